/*
 * Holds a list of score sheets nested four levels deep: sheet, top item, child item, detail
 * option. Every value is kept as a string. Each nested class is Serializable, so a sheet and its
 * items can be serialized whole. Only the child items have fields that start with values, which
 * mark them as not yet scored.
 */
package com.tormeza.model;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：评分表
 */

public class MarkSheet implements Serializable {

    public String result;
    public List<MarkData> mark_sheet_list;

    public static class MarkData implements Serializable {
        public String MS_ID;
        public String MS_Name;
        public String MS_Sum;
        public String MarkSheetNumber1;
        public String MarkSheetNumber2;
        public String MS_CreateDate;
        public String MS_ModifyDate;
        public String FavorStatus;
        public String IsTop;
        public List<Items> item_list;

        /**
         * The only setter; the other fields are assigned directly.
         */
        public void setFavorStatus(String favorStatus) {
            FavorStatus = favorStatus;
        }
    }

    public static class Items implements Serializable {
        public String MSI_ID;
        public String MSI_Item;
        public String MSI_Score;
        public List<children_item> children_item_list;
    }

    public static class children_item implements Serializable {
        public String MSI_ID;
        public String MSI_Item;
        public String MSI_Score;
        public String Score_Type;
        public List<detail_item> item_detail_list;
        // "-1" = not scored yet: sheets come from the server (and the demo sheet) without these.
        public String Item_Score = "-1";
        public String rating = "-1";
        public String yesorno = "-1";
        /**
         * These start null, unlike the "-1" fields above, so code reading them must allow for
         * null.
         */
        public String detail;
        public String remark;
        public String MSIRD_ID;
        public String MSIRD_Item;
    }

    public static class detail_item implements Serializable {
        public String MSIRD_ID;
        public String MSIRD_Item;
        public String MSIRD_Score;
    }
}
