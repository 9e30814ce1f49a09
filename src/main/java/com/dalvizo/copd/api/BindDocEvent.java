package com.dalvizo.copd.api;

/**
 * Posted when the profile was saved on the way to binding a doctor; carries what the bind request sends.
 */
public class BindDocEvent {
    public String bindParamA;
    public String bindParamB;
    public String bindParamC;
    public String bindParamD;
    public String bindParamE;
    public String bindParamF;

    public BindDocEvent(String bindParamA, String bindParamB, String bindParamC, String bindParamD,
                        String bindParamE, String bindParamF) {
        this.bindParamA = bindParamA;
        this.bindParamB = bindParamB;
        this.bindParamC = bindParamC;
        this.bindParamD = bindParamD;
        this.bindParamE = bindParamE;
        this.bindParamF = bindParamF;
    }
}
