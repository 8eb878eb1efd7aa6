/*
 * Declares a memberless marker annotation for types, retained at runtime so reflection can detect
 * it.
 */
package com.ZalviVik.Base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Without RUNTIME retention, reflective checks such as isAnnotationPresent would never see this
 * marker.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface STScriptingEnum {
}
