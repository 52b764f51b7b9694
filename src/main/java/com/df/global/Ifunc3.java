/*
 * Callback taking three typed arguments and returning nothing.
 */
package com.df.global;

public interface Ifunc3 <T,T2,T3>{
	abstract public void run(T v,T2 v2, T3 v3);
}
