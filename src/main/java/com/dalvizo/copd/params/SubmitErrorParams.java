/*
 * Error report payload filled by the constructor.
 */
package com.dalvizo.copd.params;

public class SubmitErrorParams extends BaseParams {
    public String actionTag;
    public String errorText;
    public String uuid;

    /**
     * Takes uuid first, unlike the field declaration order.
     */
    public SubmitErrorParams(String uuid, String actionTag, String errorText) {
        this.uuid = uuid;
        this.actionTag = actionTag;
        this.errorText = errorText;
    }
}
