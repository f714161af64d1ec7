/*
 * Server reply with a result string and a list of stock remarks, each holding one Content text.
 */
package com.tormeza.model;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：常用评语
 */

public class CommentInfoModle {

    public String result;
    public List<remarkList> remarkList;

    public static class remarkList implements Serializable {
        public String Content;
    }
}
