/*
 * Source-only marker listing the field classes a customizer type serves, read at compile time by
 * the processor.
 */
package com.im.commons.nbcommons;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface IJCCustomizer {

    Class[] fields();

}
