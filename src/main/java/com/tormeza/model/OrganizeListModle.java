/*
 * Holds an organization list: a total count as text plus rows of id, name, row number and student
 * count.
 */
package com.tormeza.model;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：组织列表
 */

public class OrganizeListModle {

    public String totalCount;
    public List<recordList> record_list;

    public static class recordList implements Serializable {
        public String O_ID;
        public String O_Name;
        public String RowNo;
        public String StuCount;
    }
}
