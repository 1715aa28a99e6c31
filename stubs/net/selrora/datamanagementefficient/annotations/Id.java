/*
 * Replacement for the maker's data library (not served anywhere), written from its callers: marks
 * the int field that DataManager fills with an object's row id.
 */
package net.selrora.datamanagementefficient.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
