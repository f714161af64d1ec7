/*
 * Answer of the roster query, which MainActivity.loadStudentInfo parses with Gson from the
 * SearchStudentInfo JSON. A result of "-99" is read there as an expired login; otherwise each
 * student_list entry becomes one list row. Every field is a String, so numbers and flags arrive as
 * text and are compared or parsed where they are used.
 */
package com.tormeza.model;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：考站考生信息
 */

public class StudentInfo {

    public String result;
    public String MS_ID;
    public String UseQuesType;
    public String SelQuCount;
    public List<ques_list> ques_list;
    public List<ESPackageList> ESPackageList;
    public List<Student> student_list;

    public static class ques_list implements Serializable {
        public String Qu_ID;
        public String Qu_Code;
        public String MS_ID;
        public String MS_Name;
        public String PaId;
        public String Is_Must;
        public String IsDel;
    }

    public static class ESPackageList implements Serializable {
        public String PaId;
        public String PaName;
        public String SelQuesCount;
    }

    public static class Student implements Serializable {
        public String U_ID;
        public String U_TrueName;
        public String U_Name;
        public String EStu_ExamNumber;
        public String O_Name;
        public String Exam_StartTime;
        public String Exam_EndTime;
        /**
         * Parsed as a decimal index into a four-entry status name array, so "0" to "3" map to
         * names; "2" also sets the row's sore to "0".
         */
        public String student_state;
        public String student_score;
        public String IsVirtual;
        public String MS_ID;
        public String SE_Status;
        public String SI_ID;
        public String GroupNumber;
        public String Qu_ID;
        public String Qu_Code;
        public String BatchNo;
    }
}
