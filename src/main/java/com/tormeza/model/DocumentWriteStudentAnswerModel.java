/*
 * Holds a reply that lists student answers, each tied to a question, an item and a score record by
 * string IDs.
 */
package com.tormeza.model;

import java.io.Serializable;
import java.util.List;

public class DocumentWriteStudentAnswerModel {
    public String result;
    public String msg;

    public List<AnswerList> AnswerList;

    public static class AnswerList implements Serializable {
        public String EQu_ID;
        public String EQu_Type;
        public String ESI_ID;
        public String Answer;
        public String EQu_Item_IDs;
        public String Score;
        public String Score_ID;
    }
}
