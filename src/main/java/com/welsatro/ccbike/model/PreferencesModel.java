/*
 * Stores login credentials, user id, token, cached user JSON, last app version and SMS counters in
 * one private SharedPreferences file. The static preferences field is set only by initialize, so
 * initialize must run before any other method, or they throw NullPointerException. Writers use
 * apply, which updates the in-memory values at once and writes to disk in the background.
 * saveUserId and saveUserInfo share the user_info_id key, and that key decides whether getUserInfo
 * returns a user.
 */
package com.welsatro.ccbike.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welsatro.ccbike.model.bean.User;
import com.welsatro.ccbike.utils.JsonUtil;

public class PreferencesModel {
    private static SharedPreferences preferences;

    public static void initialize(Context context) {
        preferences = context.getSharedPreferences("ccbike_preferences", Context.MODE_PRIVATE);
    }

    static void saveLoginInfo(String userName, String password) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("login_user_name", userName);
        editor.putString("login_password", password);
        editor.apply();
    }

    static String[] getLoginInfo() {
        // Returns a two-element array of user name, then password; each entry is null when it was
        // never saved.
        return new String[]{preferences.getString("login_user_name", null),
                preferences.getString("login_password", null)};
    }

    /**
     * 保存用户id
     */
    static void saveUserId(String userId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user_info_id", userId);
        editor.apply();
    }

    public static String getUserId() {
        // An empty string, not null, means no user id is stored.
        return preferences.getString("user_info_id", "");
    }


    /**
     * 保存token
     */
    static void saveUserToken(String token) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user_token", token);
        editor.apply();
    }

    public static String getUserToken() {
        return preferences.getString("user_token", "");
    }

    /**
     * The id and the JSON go through one editor, so both are applied together.
     */
    public static void saveUserInfo(User user) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user_info_id", user.userId);
        editor.putString("user_info", JsonUtil.toJson(user));
        editor.apply();
    }

    public static void clearUserInfo() {
        SharedPreferences.Editor editor = preferences.edit();
        // The token, login info and SMS counters are kept; only the user id and the cached user
        // are removed.
        editor.remove("user_info_id");
        editor.remove("user_info");
        editor.apply();
    }

    static User getUserInfo() {
        String userId = preferences.getString("user_info_id", null);

        // With no stored id, the cached JSON is ignored and null is returned; if the id exists but
        // user_info is missing, "{}" is parsed instead.
        return TextUtils.isEmpty(userId) ? null :
                JsonUtil.fromJson(preferences.getString("user_info", "{}"), User.class);
    }


    static String getLastAppVersionName() {
        // Returns 1.0 until a version has been saved.
        return preferences.getString("last_app_version", "1.0");
    }

    static void saveLastAppVersionName(String versionName) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("last_app_version", versionName);
        editor.apply();
    }

    public static String getSMSDate() {
        return preferences.getString("sms_date", "");
    }

    public static void saveSMSDate(String date) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sms_date", date);
        editor.apply();
    }

    /**
     * Defaults to 0; the date and the count are separate writes, so callers keep the two in step
     * themselves.
     */
    public static int getSMSCount() {
        return preferences.getInt("sms_count", 0);
    }

    public static void saveSMSCount(int count) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("sms_count", count);
        editor.apply();
    }


}
