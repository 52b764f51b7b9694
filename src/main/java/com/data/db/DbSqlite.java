/*
 * Wraps one SQLiteDatabase opened through an inner SQLiteOpenHelper and creates tables from model
 * classes by reflection. reInit opens a writable database, then runs createTable for each class in
 * mTables under its simple name, logging and skipping any table that fails. Column names, types
 * and constraints come from getFiledName, getFieldType and getFieldInfo, which TableInfo and
 * DbModel also rely on. update and get pass SQL straight to execSQL and rawQuery.
 */
package com.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.df.global.Sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class DbSqlite {
	Helper helper=null;
	SQLiteDatabase db=null;
	String mName="";
	int mVersion=0;
	Class<?>[] mTables=null;
	
	public DbSqlite(String dbName,int version,Class<?>[] tables){
		mName=dbName;
		mVersion=version;
		mTables=tables;
		reInit();
		
	}
	
	/**
	 * Creation uses IF NOT EXISTS, so a repeat call leaves existing tables and data alone, and new
	 * fields in a class do not become columns of a table that already exists.
	 */
	public void reInit(){
		helper=new Helper(mName,mVersion,mTables,this);
		db=helper.getWritableDatabase();	
		if (mTables!=null){
			 for (Class<?> table:mTables) {
				 try{
					 createTable(table.getSimpleName(),table);
				 }catch(Exception e){
					 Sys.logErr(e);
				 }
		    }
		} 
	}
	
	
	/**
	 * A field with DbPrimary and DbAutoincrement yields "  PRIMARY KEY  AUTOINCREMENT ";
	 * DbDefaultValue's text is inserted as is, so a string default must carry its own quotes.
	 */
	static String getFieldInfo(Field f){
		String r="";
		if (f.getAnnotation(DbPrimary.class)!=null) r+="  PRIMARY KEY ";
		if (f.getAnnotation(DbAutoincrement.class)!=null) r+=" AUTOINCREMENT ";
		if (f.getAnnotation(DbNotnull.class)!=null) r+=" NOT NULL ";
		DbDefaultValue d=f.getAnnotation(DbDefaultValue.class);
		if (d!=null) r+=" DEFAULT "+d.value();
		return r;
	}
	
	/**
	 * int and long map to INTEGER, and float and double to REAL; everything else, including
	 * boolean and boxed types, maps to TEXT.
	 */
	static String getFieldType(Field f){
		if (f.getType()==int.class||f.getType()==long.class)   return " INTEGER ";
	 	if (f.getType()==float.class||f.getType()==double.class)   return " REAL ";
	    return " TEXT ";
	}
	
	static String getFiledName(Field f){
		DbFieldStr str=f.getAnnotation(DbFieldStr.class);
		if (str!=null) return str.value();
		return f.getName();
	}
	
	
	public void update(String sql,Object... p)throws Exception{
		db.execSQL(sql,p);
	}
	
	public Cursor get(String sql,String... param)  throws Exception{
	    return db.rawQuery(sql, param);
	}
	
	/**
	 * Returns the first column of the first row as text, or an empty string when there is no row
	 * or any error occurs.
	 */
	public String getOne(String sql,String... param){
		Cursor cursor=null;
		try{
		   cursor=db.rawQuery(sql, param);
		   if (cursor.moveToNext()){
			   if (cursor.getCount()>0){			
			       return cursor.getString(0);
			   }
		   }
		}catch(Exception e){	
			e.printStackTrace();
		}finally{
			if(cursor!=null) cursor.close();
		}
		return "";
	}

	/**
	 * Counts sqlite_master entries of type table with that name, which is bound as a query
	 * parameter.
	 */
	public boolean tableExist(String tableName){
		return Sys.toLong(getOne("SELECT COUNT(*) FROM sqlite_master where type='table' and name=?",tableName))>0;
	}
	
	
	

	
	
	
	public void closeDB(){db.close();}
	
	
	public void createTable(String tableName,Class<?> table)throws Exception{
		createTable(tableName,table,false);
		
	}
	/**
	 * When del is true the table is dropped first, and a null class then stops there, so
	 * createTable(name,null,true) only deletes. Only public fields (getFields, including inherited
	 * ones) that are neither final nor static become columns. Indexes are named like user_i_uid,
	 * and an index that fails is logged without stopping the others.
	 */
	public void createTable(String tableName,Class<?> table,boolean del)throws Exception{
		if (del) db.execSQL("DROP TABLE IF EXISTS "+tableName+";");	
		if (table==null) return;
	    StringBuilder sqlStr=new StringBuilder("CREATE TABLE IF NOT EXISTS "+tableName+" (");
	    ArrayList<String> indexs=new ArrayList<String>();
	    for (Field f:table.getFields()){
	    	if (Modifier.isFinal(f.getModifiers()))continue;
	    	if (Modifier.isStatic(f.getModifiers()))continue;
	    	String fName= getFiledName(f);
	    	sqlStr.append(fName+getFieldType(f)+getFieldInfo(f)+",");
	    	if (f.getAnnotation(DbIndex.class)!=null){
	    		indexs.add("CREATE INDEX  IF NOT EXISTS  "+tableName+"_i_"+fName+"  ON "+tableName+" ("+fName+" ASC);");
	    	}
	 	}
	    sqlStr.setLength(sqlStr.length()-1);
	    sqlStr.append(");");
	    db.execSQL(sqlStr.toString());	    
	    for(String s:indexs){
	    	 try{
		    	 db.execSQL(s);
	    	 }catch(Exception e){
	    		 Sys.writeLog(e.toString());
	    	 }
	    }
	    
    }
	

    
	
	/**
	 * onCreate does nothing, so the schema comes from reInit's createTable calls; onUpgrade only
	 * calls onCreate, so a version bump changes no tables.
	 */
	static class Helper extends SQLiteOpenHelper {
		Class<?>[] tableList=null;
		DbSqlite sqlite=null;
		public  Helper(String dbName,int dbVersion,Class<?>[] tables,DbSqlite s) {
			super(Sys.appContext,dbName,null, dbVersion );
			this.tableList=tables;
			this.sqlite=s;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {	
			onCreate(db);
		}

	}
	
	

}
