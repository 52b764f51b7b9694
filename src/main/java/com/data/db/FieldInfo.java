/*
 * Adds a quoted column='value' test to its model's pending conditions and returns that model;
 * equal never inserts and, while andEqual joins to earlier tests.
 */
package com.data.db;

public class FieldInfo<TM, T extends DbModel<TM>> {
	T  mod = null;
	String fieldName=null;

	public FieldInfo(T m,String field) {
		mod=m;
		fieldName=field;
	}

	public T equal(String value) {
		mod.where.append(fieldName+"='"+ DbModel.sqlFilter(value)+"'");
		return mod;
	}
	
	
	public T andEqual(String value) {
		if(mod.where.length()>0) mod.where.append(" and ");
		mod.where.append(fieldName+"='"+ DbModel.sqlFilter(value)+"'");
		return mod;
	}

}
