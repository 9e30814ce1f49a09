/*
 * A plain holder whose six public fields are set once by the constructor and read directly by
 * subscribers; all are strings, so age, weight and height arrive unparsed.
 */
package com.dalvizo.copd.api;

/**
 * Posted when the profile was saved on the way to binding a doctor; carries what the bind request sends.
 */
public class BindDocEvent {
    public String fullName;
    public String gender;
    public String age;
    public String weight;
    public String height;
    public String remark;

    public BindDocEvent(String fullName, String gender, String age, String weight,
                        String height, String remark) {
        this.fullName = fullName;
        this.gender = gender;
        this.age = age;
        this.weight = weight;
        this.height = height;
        this.remark = remark;
    }
}
