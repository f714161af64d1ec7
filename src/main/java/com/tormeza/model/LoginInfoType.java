package com.tormeza.model;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：登入返回信息
 */

public class LoginInfoType {


    public String result;//1成功，0失败。
     public String message;//失败原因。
    public String U_ID;
     public String ES_ID;//试题ID；
     public String ESR_ID;//试题评分规则ID；
     public String  U_TrueName;//教师名字；
     public String ES_Name;//试条名称；
     public String AllocateCount; //需评试题总数量
     public String token;//本次登入的token,后续操作需全局携带
     public String E_Name;//考试名称；
     public String E_ID;//考试ID；
     public String E_Type;//考试类型
     public String mark_sheet_count;//符合条件的评分标准数量
     public String IsVirtual;//是否需要教学分开
     public String U_Role; //操作身份，老师角色名称；
     public String Room_ID;//教学点ID；
     public String Room_Name;//教学点name；
     public String SocketIP;//连接信息
     public String EU_ID;//考试下该用户关联的学员ID；
     public String IsMain;//是否主要考试
     public String Exam_Time_Num;//考试时长
     public String Score_Time_Num;
     public String HasPreSkill;//是否开放技能复评
     public String IsFirstSkill;//技能答题及评分是否同页或指对技能题
     public String IsGroup;//是否父子节点；
     public String IsAppStore;//是否开启自动上传
     public String IsGuide;
     /**
      * A null field means the key was absent, which counts the same as 0.
      */
     public String IsQuesSign;//是否使用试题签名(缺省或为0时直接进系统签到，为1时使用签名后进系统签到)
     /**
      * Test with "1".equals(IsReadyStudent) so that null and every other value read as no.
      */
     public String IsReadyStudent;//是否准备考生(1为是,其他为否)
     public String IsScoreModi;//是否使用题评分（0为使用点评，1为使用小题评分）
     public String IsGuideAuto;//“自动刷新弱项点”
     /**
      * This holds key/value pairs, so look entries up by KeyName. It stays null if the list was
      * never set.
      */
     public List<SystemAppParam> SystemAppParam;

    public static class SystemAppParam implements Serializable {
        public String KeyName;
        public String KeyValue;
        public String TypeName;
    }
}
