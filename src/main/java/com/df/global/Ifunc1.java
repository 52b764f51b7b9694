/*
 * Callback taking one typed argument and returning nothing.
 */
package com.df.global;

public interface Ifunc1 <T>{
	abstract public void run(T v);
}
