/*
 * Binds the Attach model to the table named Attach and builds condition tests on its id column.
 */
package com.data.db;

import com.data.model.Attach;

public class Attach_ extends DbModel<Attach> {
	public static final String id_ = "id";
	static TableInfo<Attach> info =new TableInfo<Attach>(Attach.class);

	public Attach_() {
		super("Attach", info, null);
	}

	public FieldInfo<Attach,Attach_> _id(){
		return new FieldInfo<Attach,Attach_>(this,"id");
	}

	
}
