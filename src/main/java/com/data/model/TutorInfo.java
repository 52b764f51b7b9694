/*
 * One entry of TeacherDetail.tutor_info, pairing a type id and subject id with a mode and a price.
 */
package com.data.model;

public class TutorInfo {
	public String iid = "0";
	public String teacher_id = "0";
	public String type_id = "";
	public String subject_id = "";
	public int teach_mode = 0;
	public double price; // 价格
}
