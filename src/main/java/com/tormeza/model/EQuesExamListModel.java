/*
 * Holds a reply that lists exams, each with its name, its ID, a start time, and student and scored
 * counts kept as strings.
 */
package com.tormeza.model;

import java.io.Serializable;
import java.util.List;

public class EQuesExamListModel {

    public String result;


    public String msg;

    public List<examList> examList;

    public static class examList implements Serializable{
        public String ExamName;
        public String ExamID;
        public String ShowStuName;
        public String studentCount;
        public String hasScoreCount;
        public String StartTime;
    }
}
