/*
 * Callback taking two typed arguments and returning nothing.
 */
package com.df.global;

public interface Ifunc2 <T,T2>{
	abstract public void run(T v,T2 v2);
}
