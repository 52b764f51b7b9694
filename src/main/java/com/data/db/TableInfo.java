/*
 * Caches, for one model class, the fields from Global.getField, their column names, a comma-joined
 * column list for select, and the primary key's position. The field order held here sets the
 * column order that DbModel uses for insert, select and row mapping.
 */
package com.data.db;

import com.df.global.Global;

import java.lang.reflect.Field;

public class TableInfo<M> {
	public Class<M> mClass=null;
	public Field[] allField=null;
	public String[] fieldsName=null;
	public StringBuilder fieldsString=new StringBuilder(16);
    public int primayKey;
  

	public TableInfo(Class<M> clss) {
		mClass = clss;
		allField = Global.getField(clss);
		fieldsName=new String[allField.length];
		for (int i=0;i<allField.length;i++) {
			String fieldName=getFieldName(allField[i]);
			fieldsName[i]=fieldName;
			fieldsString.append(fieldName+",");
			if (allField[i].getAnnotation(DbPrimary.class)!=null){
			    // The last DbPrimary field wins; with none, primayKey stays 0 and the first field
			    // serves as the key.
			    primayKey=i;
			}
		}
		fieldsString.setLength(fieldsString.length()-1);
	}
	
	String getFieldName(Field f){
		return DbSqlite.getFiledName(f);
	}
    
}
