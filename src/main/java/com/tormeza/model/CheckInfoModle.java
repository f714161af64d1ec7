/*
 * Holds a paged reply that lists check tasks. Each task record carries its counts and flags as
 * strings, together with its users and its mark-sheet entries.
 */
package com.tormeza.model;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：检查服务上任务信息
 */

public class CheckInfoModle {

    public String result;
    public String pageIndex;
    public String pageSize;
    public String total;
    /**
     * Holds one record per task on the current page. The paging fields are strings and must be
     * parsed before any arithmetic.
     */
    public List<recordlist> recordlist;

    public static class recordlist implements Serializable {


        public String Task_ID;
        public String Task_Name;
        public String SelMsCount;
        public String Ms_Count;
        public String Student_Count;
        public String Scored_Count;
        public String IsSign;
        public String RowNum;
        public String Exam_Mode;

        public String IsScoreModi;

        public List<User_List> User_List;
        /**
         * Reuses the mark data type nested in MarkSheet.
         */
        public List<MarkSheet.MarkData> Ms_List;


    }

    public static class User_List implements Serializable {
        public String U_ID;
        public String U_Name;
        public String U_TrueName;
        public String OrgName;
        public String IsSubmitScore;
    }
}
