/*
 * Serializable option with a thank name, price and id as strings.
 */
package com.dalvizo.copd.data;

import java.io.Serializable;

public class ThankListData implements Serializable{
    public String thankName;
    public String thankPrice;
    public String id;
}
