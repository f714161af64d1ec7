/*
 * Pixel heights of a score sheet's rows: one groupHigh per group, with a childHigh for each of its
 * children.
 */
package com.tormeza.model;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：评分表各行高度
 */

public class MarkSheetHigh {

    public List<highList> highList;

    public static class highList implements Serializable {
        public int groupHigh;
        public List<children_item> children_item_list;
    }

    public static class children_item implements Serializable {
        public int childHigh;
    }
}
