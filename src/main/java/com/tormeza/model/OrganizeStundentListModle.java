/*
 * Holds the students of an organization as rows, each with user id, user name, true name and
 * organization name.
 */
package com.tormeza.model;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：组织下学员列表
 */

public class OrganizeStundentListModle {

    public List<recordList> record_list;

    public static class recordList implements Serializable {
        public String U_ID;
        public String U_Name;
        public String U_TrueName;
        public String O_Name;
    }
}
