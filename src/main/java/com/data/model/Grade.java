package com.data.model;

import com.df.global.ShowContent;
import com.alrebex.database.GradeCourse;
import com.alrebex.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Grade {
  public String id = "0";
  @ShowContent public String name = "";
  public int term;
  public String course_subject = "";
  public String course_subject1 = "";
  public String course_subject2 = "";
  public ArrayList<Subject> subject_list = new ArrayList<Subject>();

  public static class Grad {
    public String id = "0";
    @ShowContent public String name = "";
    public String course_subject = "";
    public String course_subject1 = "";
    public String course_subject2 = "";
    public int is_ques;
  }

  public static class Subject {
    public String id = "0";
    @ShowContent public String name = "";
    public ArrayList<CourseType> list = new ArrayList<CourseType>();
  }

  public static String[] termStr = new String[] { "", "上册", "下册" };
  public static ArrayList<Grade> all = new ArrayList<Grade>();
  static HashMap<String, String> gradeIdName = new HashMap<String, String>();

  static void procSubject(String subjects, Grade grade, int term) {
    Grade newGrade = new Grade();
    newGrade.id = grade.id;
    newGrade.term = term;
    newGrade.name = grade.name + termStr[newGrade.term];
    Grade.all.add(newGrade);

    Subject allSubject = new Subject();
    allSubject.id = "0";
    allSubject.name = "全部科目";
    
    CourseType courseType = new CourseType();
    courseType.tid = "0";
    courseType.type_name = "全部教材";
    allSubject.list.add(courseType);
    newGrade.subject_list.add(allSubject);
    
    // 格式: 科目id-教材id.教材id,科目id-教材id...
    String[] subjectEntries = subjects.split(",");
    for (String entry : subjectEntries) {
      if (entry.length() == 0)
        continue;

      String[] idPair = entry.split("-");
      if (idPair.length < 2) {
        continue;
      }

      Subject subject = new Subject();
      subject.id = idPair[0];
      subject.name = "" + GradeCourse.courseData.get(subject.id);
      newGrade.subject_list.add(subject);

      String[] typeIds = idPair[1].split("\\.");
      subject.list.add(courseType);
      for (String typeId : typeIds) {
        if (typeId.length() == 0)
          continue;
        subject.list.add(CourseType.getById(typeId));
      }
    }
  }

  public static void get() {
    if (all.size() > 0 || GradeCourse.courseData.size() < 1)
      return;
    IDataModRes<CourseType.GradeType> res = new IDataModRes<CourseType.GradeType>() {
      @Override
      public void run(CourseType.GradeType data, String msg, int status) {
        if (status < 0)
          return;
        
        all.clear();
        List<Grade> resGrade = data.grade;
        CourseType.initType(data.type);

        for (Grade grade : resGrade) {
          gradeIdName.put(grade.id, grade.name);

          if (grade.course_subject.length() > 0)
            procSubject(grade.course_subject, grade, 0);
          if (grade.course_subject1.length() > 0)
            procSubject(grade.course_subject1, grade, 1);
          if (grade.course_subject2.length() > 0)
            procSubject(grade.course_subject2, grade, 2);
        }
      }
    };

    Async.getData(res, HttpUtils.course_type_list, CourseType.GradeType.class);
  }

  public static String getGradeNameById(String id) {
    String res = gradeIdName.get(id);
    return res == null ? "" : res;
  }
}
