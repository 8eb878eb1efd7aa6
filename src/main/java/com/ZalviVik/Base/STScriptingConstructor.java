package com.ZalviVik.Base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation marks a constructor as suitable for constructing a class that
 * can be used by a scripting engine
 * 
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target({ ElementType.CONSTRUCTOR})
public @interface STScriptingConstructor
{   
    // Holds the parameter names for the scripting engine, written as a comma-separated list like
    // the Parameters of STScriptingFunction.
    String Parameters();
}
