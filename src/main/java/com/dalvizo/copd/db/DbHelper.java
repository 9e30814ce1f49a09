/*
 * Keeps the user table at one row: both writers load the first row and update it, and only
 * saveUserInfo creates the row when none exists. The constructor's context is never used.
 */
package com.dalvizo.copd.db;

import android.content.Context;

import com.dalvizo.copd.data.LoginNewData;

import org.litepal.crud.DataSupport;

/**
 * Writes the logged-in user's row (UserInfoDbModel), which the screens read back with findFirst.
 */
public class DbHelper {

    public DbHelper(Context context) {
    }

    /** Stores the user of a login or profile answer in the one user row and returns it. */
    public UserInfoDbModel saveUserInfo(LoginNewData data) {
        // Updating the existing row instead of inserting a new one means findFirst readers always
        // see the latest user.
        UserInfoDbModel user = DataSupport.findFirst(UserInfoDbModel.class);
        if (user == null) {
            user = new UserInfoDbModel();
        }
        // Every field is overwritten, so a null field in data becomes null in the row.
        user.account = data.account;
        user.avatar = data.avatar;
        user.fullName = data.fullname;
        user.gender = data.gender;
        user.birthday = data.birthday;
        user.height = data.height;
        user.weight = data.weight;
        user.age = data.age;
        user.bindDeviceTypes = data.bindDeviceTypes;
        user.save();
        return user;
    }

    /** The device types bound to the user, as a comma list such as "10,30". */
    public void saveBindDeviceTypes(String types) {
        // Needs the row that saveUserInfo writes to exist already.
        UserInfoDbModel user = DataSupport.findFirst(UserInfoDbModel.class);
        user.bindDeviceTypes = types;
        user.save();
    }
}
