/*
 * Error code plus a list of NewReplyList1 entries; does not extend BaseData.
 */
package com.dalvizo.copd.data;

import java.util.List;

public class NewReplyData1 {
    public String errorCode;
    public List<NewReplyList1> dataList;
}
