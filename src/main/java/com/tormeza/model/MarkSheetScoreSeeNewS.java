package com.tormeza.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：考生多评分表成绩查看
 */

public class MarkSheetScoreSeeNewS {

    // Starts empty: callers build the list with add() on a new instance.
    public List<MarkSheetScoreSee> StudentScoreList = new ArrayList<>();
}
