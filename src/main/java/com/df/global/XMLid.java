/*
 * Runtime-retained field annotation holding a view id, such as R.id.titleView, for reflection
 * lookup.
 */
package com.df.global;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD }) // 要用在什么地方
public @interface XMLid {
	int value();
}
