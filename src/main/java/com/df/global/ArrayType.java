/*
 * Runtime-visible field annotation that records a class as its value, for reading through
 * reflection.
 */
package com.df.global;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ArrayType {
   Class<?> value();
}
