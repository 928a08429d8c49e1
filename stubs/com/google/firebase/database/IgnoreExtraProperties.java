// Stand-in for com.google.firebase.database.IgnoreExtraProperties: keys in the database that the
// class has no property for are skipped when reading it (CustomClassMapper always skips them).
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
