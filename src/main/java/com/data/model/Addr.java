/*
 * Stores province, city and district rows in local database tables and resolves ids and names
 * against them. Each nested row type keeps a static TableInfo built from its class, and its m()
 * opens a query model on Var.getDb(). init() fills all three tables from one remote download when
 * no districts are stored. isInit() uses the same district count as its readiness test. getAddStr
 * joins the names found for a province, city and district id.
 */
package com.data.model;

import com.data.db.DbAutoincrement;
import com.data.db.DbIndex;
import com.data.db.DbModel;
import com.data.db.DbPrimary;
import com.data.db.TableInfo;
import com.df.global.ArrayType;
import com.df.global.ShowContent;
import com.df.global.Var;
import com.alrebex.util.HttpUtils;

import java.util.ArrayList;

public class Addr {

	public static class Province {
		/**
		 * Built once per class and shared by every model that m() creates.
		 */
		static TableInfo<Province> info = new TableInfo<Province>(Province.class);
		@DbAutoincrement
		@DbPrimary
		public int p_id;
		@ShowContent
		public String p_name="";
		public Province() {
		}
		public Province(String name) {
			p_name=name;
		}
		/**
		 * Returns a new model on each call, so each query chain starts from a fresh model.
		 */
		public synchronized static DbModel<Province> m(){
			return new DbModel<Province>(null, info, Var.getDb());
		}
	}

	public static class City {		
		static TableInfo<City> info = new TableInfo<City>(City.class);
		@DbAutoincrement
		@DbPrimary
		public int c_id;
		/**
		 * Links a city to its Province row; getCity filters on this column.
		 */
		public int p_id;
		@ShowContent
		public String c_name="";
		public String zip_code = "";
		public synchronized static DbModel<City> m(){
			return new DbModel<City>(null, info, Var.getDb());
		}
	}

	public static class District {
		static TableInfo<District> info = new TableInfo<District>(District.class);
		@DbAutoincrement
		@DbPrimary
		public int d_id;
		/**
		 * Links a district to its City row; getDistrict filters on this column.
		 */
		@DbIndex
		public int c_id;
		@ShowContent
		public String d_name="";
		public synchronized static DbModel<District> m(){
			return new DbModel<District>(null, info, Var.getDb());
		}
	}

	/**
	 * Shape of the single download that init() parses; its three lists are inserted table by
	 * table.
	 */
	public static class AllAddr {
		@ArrayType(Province.class)
		public ArrayList<Province> province = new ArrayList<Province>();
		@ArrayType(District.class)
		public ArrayList<District> district = new ArrayList<District>();
		@ArrayType(City.class)
		public ArrayList<City> city = new ArrayList<City>();
	}

	/**
	 * Names are appended with no separator, in province, city, district order, and an id that
	 * matches no row adds nothing. A province id of 0 skips the lookup and adds a fixed label
	 * instead, so province 0 with an unknown city and district returns only that label.
	 */
	public static String getAddStr(int province_id, int city_id,
			int district_id) {
		String loca = "";
		if (province_id == 0) {
			loca = loca + "全部地区";
		} else {
			Province p = Province.m().getById(province_id);
			if (p != null) {
				loca = loca + p.p_name;
			}
		}
		City c = City.m().getById(city_id);
		if (c != null) {
			loca = loca + c.c_name;
		}
		District d = District.m().getById(district_id);
		if (d != null) {
			loca = loca + d.d_name;
		}
		return loca;
	}

	/**
	 * Only the district table is counted, so stored provinces or cities alone do not count as
	 * initialised.
	 */
	public static boolean isInit() {
		if (District.m().count() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public static int findProvinceId(String name) {
		// Matches the first two characters of the name anywhere in p_name, and returns the id of
		// the first match or 0 when none matches.
		String n = name==null?"":name;
		// quotes are doubled so the name cannot break out of the SQL literal
		Province p = Province.m()
				.andWhere("p_name like '%" + n.substring(0, 2).replace("'", "''") + "%'")
				.getFirst();
		return p != null ? p.p_id : 0;
	}

	public static ArrayList<District> getDistrict(int city_id) {
		return District.m().andEqual("c_id", city_id).get();
	}

	public static ArrayList<City> getCity(int province_id) {
		return City.m().andEqual("p_id", province_id).get();
	}

	/**
	 * The district count is checked here before the request starts and again in the callback, so a
	 * download that finishes after the tables were filled inserts nothing. Rows are written only
	 * when status is non-negative, in province, city, district order.
	 */
	public synchronized static void init() {
		if (District.m().count() <= 0) {
			Async.getData(new IDataModRes<Addr.AllAddr>() {

				@Override
				public void run(AllAddr d, String msg, int status) {
					try {
						if (status >= 0 && District.m().count() <= 0) {
							Province.m().insert(d.province);
							City.m().insert(d.city);
							District.m().insert(d.district);
						}
					} catch (Throwable e) {
					}
				}
			}, HttpUtils.get_all_addr, AllAddr.class);
		}

	}

}
