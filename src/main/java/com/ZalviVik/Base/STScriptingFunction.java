package com.ZalviVik.Base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// This just adds a label to a method that indicates that the method
// should be included in the scripting language.
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface STScriptingFunction {
	// Read by reflection at runtime, so a value is required on every annotated method.
	String ReturnName();

	// This also identifies the syntax of the parameters
	String Parameters();
}
