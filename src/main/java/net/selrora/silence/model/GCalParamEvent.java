package net.selrora.silence.model;

/**
 * A calendar event chosen by parameters rather than one by one (the "multiple" mode, not
 * supported yet).
 */
public class GCalParamEvent extends Event {
}
