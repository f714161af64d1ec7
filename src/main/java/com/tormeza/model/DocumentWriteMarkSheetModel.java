/*
 * Holds a reply with a result, a message and score items, each keyed by its own ID and a question
 * ID.
 */
package com.tormeza.model;

import java.io.Serializable;
import java.util.List;

public class DocumentWriteMarkSheetModel {
    public String result;
    public String msg;

    public List<ScoreList> ScoreList;

    public static class ScoreList implements Serializable {
        public String ESM_ID;
        public String ESM_Items;
        public String Score;
        public String Remark;
        public String EQu_ID;
    }
}
