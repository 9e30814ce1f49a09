/*
 * Holds an assessment id, its step value and summary text, all set together through the
 * constructor.
 */
package com.dalvizo.copd.params;

/**
 * 评估结束保存评估内容接口请求参数
 *
 */
public class SaveAssessSummaryParams extends BaseParams {

    public String id;
    public String assessStepValue;
    public String assessSummary;

    public SaveAssessSummaryParams(String id, String assessStepValue, String assessSummary) {
        this.id = id;
        this.assessStepValue = assessStepValue;
        this.assessSummary = assessSummary;
    }
}
