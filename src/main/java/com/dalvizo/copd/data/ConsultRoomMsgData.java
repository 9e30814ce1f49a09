/*
 * Adds an isBottom flag string and a list of ConsultRoomList messages.
 */
package com.dalvizo.copd.data;

import java.util.List;

public class ConsultRoomMsgData extends BaseData{
    public String isBottom;
    public List<ConsultRoomList> dataList;
}
