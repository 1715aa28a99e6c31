package net.selrora.silence.ads;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
