package com.ZalviVik.Base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation marks a class as suitable for use by a scripting engine
 * 
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE})
public @interface STScriptingClass 
{    
}
