/*
 * Holds a reply that lists questions with their scoring-standard details and the attachments of
 * each.
 */
package com.tormeza.model;

import java.io.Serializable;
import java.util.List;

public class DocumentWriteQuestionDescriptionModel {
    public String result;//1成功，需要看详情界面
         //0失败。
    public String msg;
    public List<QuesList> QuesList;

    /**
     * Each entry is Serializable, so Java serialization can write it out whole, attachment array
     * included.
     */
    public static class QuesList implements Serializable {
        public String EQu_ID;//题ID；
         public String EQu_MsID;//评分标准ID；
         public String EQu_MsName;//评分标准名称；
         public String EQu_Score;//总分(可能为空)；
         public String EQu_Title;//题型
         public String Standard;//评分标准；
         public String[] AttachList;//附件列表数组
    }
}
