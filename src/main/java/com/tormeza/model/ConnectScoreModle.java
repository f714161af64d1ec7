/*
 * Server reply with a result string and a list pairing each item's MSI_ID with its MSI_SCORE.
 */
package com.tormeza.model;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：设备评分
 */

public class ConnectScoreModle {

    public String result;
    public List<score_list> score_list;

    public static class score_list implements Serializable {
        public String MSI_ID;
        public String MSI_SCORE;
    }
}
