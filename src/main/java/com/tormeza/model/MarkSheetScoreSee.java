/*
 * One student's result on one score sheet: the sheet and student fields, the total, and a
 * two-level list of item scores.
 */
package com.tormeza.model;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：考生成绩查看
 */

public class MarkSheetScoreSee {

    public String SI_ID;
    public String MS_ID;
    public String MS_Name;
    public String MS_Sum;
    public String SI_Score;
    public String Remark;
    public String Qu_ID;
    public String Qu_Code;
    public String U_Name;
    public String U_TrueName;
    public String EStu_ExamNumber;
    public String O_Name;
    public String SI_IsHasSign2;
    /**
     * Mirrors MarkSheet's item and child levels but drops the ids and keeps only item text,
     * MSI_Score and Item_Score.
     */
    public List<item_score> item_score_list;

    public static class item_score implements Serializable {
        public String MSI_Item;
        public String MSI_Score;
        public String Item_Score;
        public List<children_item> children_item_list;
    }

    public static class children_item implements Serializable {
        public String MSI_Item;
        public String MSI_Score;
        public String Item_Score;
    }
}
