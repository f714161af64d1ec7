package com.tormeza.model;

import java.util.List;

/**
 * 功能描述：考生多评分表成绩查看
 */

public class MarkSheetScoreSeeNewS {

    public List<MarkSheetScoreSee> StudentScoreList;
}
