/*
 * Carries only the result code of a remark update, as text.
 */
package com.tormeza.model;

/**
 * 功能描述：修改评语返回信息
 */

public class UpdateScoreRemark {

    public String result;
}
