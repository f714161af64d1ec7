/*
 * Server reply listing the scores already given under a task, one record per scored student.
 */
package com.tormeza.model;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：任务下已评成绩
 */

public class OnLineScoredInfoModel {

    public String result;
    public List<recordlist> recordlist;

    public static class recordlist implements Serializable {
        public String SI_ID;
        public String Student_ID;
        public String Student_Name;
        public String Student_TrueName;
        public String Rater_ID;
        public String TaskId;
        public String Score;
        public String Remark;
        public String Submit_time;
        public String MS_ID;
        public String MS_Name;
        public String MS_Sum;
        public String MS_CreateDate;
        public String MarkSheetNumber1;
        public String MarkSheetNumber2;
        /**
         * Reuses MarkSheet.Items, so a record's items come in the same nested item and child shape
         * as a score sheet.
         */
        public List<MarkSheet.Items> item_list;
    }
}
