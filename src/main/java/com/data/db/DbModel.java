/*
 * Builds SQL text for one table by string concatenation, runs it through a DbSqlite, and maps
 * result rows back to model objects by reflection. Conditions collect in the shared where buffer
 * through andEqual, where, andWhere and FieldInfo, together with order and limit. A final call
 * such as get, getFirst, count, getOne, delete or Update appends them through addCondition. The
 * sql and where buffers belong to the instance, so one chain must finish before another starts on
 * the same object. The insert, update and delete methods are synchronized, but the condition
 * builders and queries are not.
 */
package com.data.db;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public  class DbModel<M> {

	protected DbSqlite db=null;
	protected TableInfo<M> tInfo=null;
	protected String  formName =null;
	protected StringBuilder sql  =new StringBuilder(64);
	/**
	 * Holds condition text between builder calls; insert also uses it briefly for its values list
	 * and clears it afterwards.
	 */
	protected StringBuilder where=new StringBuilder(32);	
	/**
	 * limit and order hold complete clauses with their leading keyword, ready to append after the
	 * where clause.
	 */
	protected String limit=null;
	protected String order=null;
	
  


	/**
	 * A null name falls back to the model class's simple name, which is the same name
	 * DbSqlite.reInit gives createTable.
	 */
	public DbModel(String name,TableInfo<M> info,DbSqlite s){
		tInfo=info;
		this.db=s;
		if (name==null) 
			formName=tInfo.mClass.getSimpleName();
		else 
			this.formName=name;
		
	}
	
	//插入数据
	public synchronized void insert(List<M> list) throws Exception {
		db.db.beginTransaction();      // 手动设置开始事务
		try{
            // Each row's insert resets and reuses the shared buffers; the synchronized lock is
            // reentrant, so the nested call does not block.
            for(M obj:list){
            	 insert(obj);
            }
            db.db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        }finally{
            db.db.endTransaction();        // 处理完成
        }
		
		
	}
	
	/**
	 * Columns follow tInfo.allField order; each non-null value becomes a quoted literal and null
	 * becomes NULL, so fields id=5,name=null on table T give insert into T(id,name)
	 * values('5',NULL).
	 */
	public  synchronized void insert(M obj) throws Exception {
		initSql();
		sql.append("insert into "+formName+"(");
		where.append(") values(");
		
		for(Field f:tInfo.allField){
			sql.append(DbSqlite.getFiledName(f)+",");
			Object o=f.get(obj);
			where.append(o==null?"NULL,":"'"+sqlFilter(o+"")+"',");
		}
		sql.setLength(sql.length()-1);
		where.setLength(where.length()-1);
		// where is cleared next so this values list does not leak into the next condition chain.
		sql.append(where+")");
		where.setLength(0);
		db.update(sql.toString());
		
	}
	
	
	
	protected void initSql(){
		sql.setLength(0);
		where.setLength(0);
		limit=null;
		order=null;
	}
	
	//empty field will not be update;
	public synchronized void update(M obj)  throws Exception{
		// Sets every non-null field except the primary key, matched on the key's current value;
		// primitive fields are never null, so they are always written. With id=7, name="a" and
		// note=null this gives update T set name='a' where id='7'.
		initSql();
		sql.append("update "+formName+" set ");
		for(int i=0;i<tInfo.allField.length;i++){
			Object o=tInfo.allField[i].get(obj);
			if (o!=null&&i!=tInfo.primayKey){
				sql.append(tInfo.fieldsName[i]+"='"+sqlFilter(o.toString())+"',");
			}
		}
		sql.setLength(sql.length()-1);
		sql.append(" where "+tInfo.fieldsName[tInfo.primayKey]+"='"+sqlFilter(String.valueOf(tInfo.allField[tInfo.primayKey].get(obj)))+"'");
		db.update(sql.toString());
		
	}
	
	/**
	 * Unlike update, this keeps any pending conditions, order and limit; setStr is raw SQL, and p
	 * binds its ? placeholders through execSQL.
	 */
	public synchronized void Update(String setStr,Object... p)  throws Exception{
		sql.setLength(0);
		sql.append("update "+formName+" set "+setStr);
		addCondition();
		db.update(sql.toString(),p);
	}
	/**
	 * Doubles single quotes so a value can sit inside a '...' literal, e.g. O'Brien becomes
	 * O''Brien.
	 */
	public static String sqlFilter(String sql){
		return sql.replace("'", "''");
	}
	//where string parameter builder
	
	public  DbModel<M>  andEqual(String column,Object val){
		if(where.length()>0) where.append(" and ");
		where.append(column+"='"+sqlFilter(val.toString())+"' ");
		return this;
	}
	
	/**
	 * Appends where (then clears it), order and limit in that order; order and limit stay set and
	 * reach later queries until initSql runs.
	 */
	void addCondition(){
		if(where.length()>0) sql.append(" where "+where);
		where.setLength(0);
		if (order!=null)	sql.append(order);
		if (limit!=null) sql.append(limit);
	
	}
	
	/**
	 * Maps cursor column i to allField[i] by position, so the query must list columns in field
	 * order, as initSelect does. Field types outside the listed ones keep their defaults, and a
	 * failure on any column is swallowed. A boolean is parsed from the column text, so only "true"
	 * in any letter case gives true.
	 */
	@SuppressWarnings("all")
	M  getObj(Cursor cursor)throws Exception{
		M obj=tInfo.mClass.newInstance();
		for(int i=0;i<cursor.getColumnCount();i++ ){
			try{
				Field field = tInfo.allField[i];
				if(field.getType()==String.class){
					field.set(obj,cursor.getString(i));
				}else if(field.getType()==int.class){
					field.set(obj,cursor.getInt(i));
				}else if(field.getType()==long.class){
					field.set(obj,cursor.getLong(i));
				}else if(field.getType()==double.class){
					field.set(obj,cursor.getDouble(i));
				}else if(field.getType()==float.class){
					field.set(obj,cursor.getFloat(i));
				}else if(field.getType()==boolean.class){
					field.set(obj,Boolean.parseBoolean(cursor.getString(i)));
				}
			}catch(Exception e){
			}
			
		}
		return obj;
	}
	

	/**
	 * In SQLite's comma form the first number is the rows skipped and the second is the row count,
	 * so limit(20,10) returns rows 21 to 30.
	 */
	public  DbModel<M>  limit(int start,int offset){
		limit=" limit "+start+","+offset;
		return this;
	}
	public  DbModel<M>  limit(int start){
		limit=" limit "+start;
		return this;
	}
	public DbModel<M> order(String order){
		this.order=" order by "+order+" ";
		return this;
	}
	public DbModel<M> orderDesc(String order){
		this.order=" order by "+order+" desc ";
		return this;
	}
	
	
	/**
	 * With no pending condition this removes every row in the table.
	 */
	public synchronized void delete() throws Exception {;
		sql.setLength(0);
		sql.append("delete from "+formName+" ");
		addCondition();
		db.update(sql.toString());
		
	}	
	
	
	
	/**
	 * Clears pending conditions, order and limit first, so earlier where calls do not narrow this
	 * delete.
	 */
	public synchronized void deleteById(long id) throws Exception {
		initSql();
		sql.append("delete from "+formName+" where ");
		sql.append(tInfo.fieldsName[tInfo.primayKey]+"='"+id+"' ");
		db.update(sql.toString());
	}
	
	
       
	//"?" is replaced by the next parameter, "??" stands for a literal "?"
	public DbModel<M> where(String where,Object... p){
		int pIdx=0;
		for(int i=0;i<where.length();i++){
			char c=where.charAt(i);
			if (c=='?'){ 
				if(i+1<where.length()&& where.charAt(i+1)=='?'){
					this.where.append('?');
					i++;
				}else{
					this.where.append("'"+sqlFilter(p[pIdx++].toString())+"'");
				}
			}else 
				this.where.append(c);
		}
		return this;
	}
	
	public  DbModel<M> andWhere(String where,Object... p){
		if (this.where.length()>0) this.where.append(" and ");
		where(where, p);
		return this;
	}


	
	/**
	 * Selects the columns in field order so that getObj can map them by position.
	 */
	void initSelect(){
		sql.setLength(0);
		sql.append("select "+tInfo.fieldsString+" from "+formName);
		addCondition();
	}
	
	/**
	 * Discards pending conditions, order and limit, then looks up the key through getFirst.
	 */
	public M getById(long id){
		initSql();
		where.append(tInfo.fieldsName[tInfo.primayKey]+"='"+id+"' ");
		return getFirst();
	}
	
	/**
	 * Returns null when no row matches or when any error occurs (its trace is printed); the cursor
	 * is closed on every path.
	 */
	public M getFirst(){
		initSelect();
		Cursor cursor=null;
		try{
			cursor=db.get(sql.toString());
			if (cursor.moveToNext()){
				M obj=getObj(cursor);
				cursor.close();
				return obj ;
			} else return null;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}finally{
			if(cursor!=null) cursor.close();
		}
	}
	
	
	/**
	 * sel is raw select text; returns column 0 of the first row as a long, and 0 both for no row
	 * and for any error.
	 */
	public long getOne(String sel){
		sql.setLength(0);
		sql.append("select "+sel+" from "+formName);		
		addCondition();
		Cursor cursor=null;
		try{
			cursor=db.get(sql.toString());
			if (cursor.moveToNext()){
				return cursor.getLong(0);
			} 
			return 0;
		}catch(Exception e){
			return 0;
		}finally{
			if(cursor!=null) cursor.close();
		}
	}
	
	public long count(){
		sql.setLength(0);
		sql.append("select count(*) from "+formName);		
		addCondition();
		Cursor cursor=null;
		try{
			cursor=db.get(sql.toString());
			if (cursor.moveToNext()){
				return cursor.getLong(0);
			}else return 0;
		}catch(Exception e){
			return 0;
		}finally{
			if(cursor!=null) cursor.close();
		}
	}
	
	/**
	 * A row that fails to map is skipped with a printed trace; a failing query gives an empty
	 * list.
	 */
	public ArrayList<M> get(){
		initSelect();
		ArrayList<M> list=new ArrayList<M>();
		Cursor cursor=null;
		try{
			cursor=db.get(sql.toString());
			while(cursor.moveToNext()){
				try{
					M obj=getObj(cursor);
					list.add(obj);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			cursor.close();
		}catch(Exception e){
		}finally{
			if(cursor!=null) cursor.close();
		}
		return list;
	}
	
	
	

}
