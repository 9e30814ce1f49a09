/*
 * LitePal row of the current user, with every field stored as text. The fields are package-private
 * so DbHelper can write them directly, and screens read them through the getters. A getter returns
 * null for any field the last save left unset.
 */
package com.dalvizo.copd.db;

import org.litepal.crud.DataSupport;

/**
 * The logged-in user: one row, written by DbHelper from the login (or profile) answer, deleted on logout.
 */
public class UserInfoDbModel extends DataSupport {
    String account;
    String avatar;
    String fullName;
    String gender;
    String birthday;
    String height;
    String weight;
    String age;
    String bindDeviceTypes;

    public String getAccount() {
        return account;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getFullName() {
        return fullName;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getAge() {
        return age;
    }

    public String getBindDeviceTypes() {
        return bindDeviceTypes;
    }
}
