package com.tormeza.model;

import java.io.Serializable;
import java.util.List;

public class DocumentWriteStudentListModel {


    public String result;//1成功，0失败
     public String msg;//失败原因
    public String pageIndex;//下标
     public String pageSize;//每页记录数
     public String total;//总记录数
     public List<StudentList> StudentList;

    public static class StudentList implements Serializable {
        public String ExamStuID;//考生ID
         public String StudentId;//学生ID
         public String StudentName;//学生名称
         public String OrderNum;//进度
         /**
          * Score and ScoreCount are both described as the total score, but they are separate
          * fields and nothing here keeps them in sync.
          */
         public String Score;//总分
         public String U_Name;//用户名
         public String RowNum ;//排序序号；
        public String ScoreCount ;//总分；
        public String AnswerScore_ID;//评分ID；
    }
}
