/*
 * Holds a result code and a list of exams, each with a name, a start time and preparation minutes,
 * all as strings.
 */
package com.tormeza.model;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：今日计划考试
 */

public class PlanExamModel {

    public String result;
    public List<ExamList> ExamList;

    public static class ExamList implements Serializable {
        public String E_Name;
        public String E_StartTime;
        public String E_PrepareMinutes;
    }
}
