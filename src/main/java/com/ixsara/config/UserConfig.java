/*
 * Keeps the login token in a private SharedPreferences file. The shared instance holds no fields,
 * so each read and write goes straight to storage through the Context passed in.
 */
package com.ixsara.config;

import android.content.Context;

/**
 * 用户信息：登录令牌保存在 SharedPreferences
 */
public class UserConfig {

    private static final String PREFS = "user_config";
    private static final String LOGIN_TOKEN = "login_token";
    private static final UserConfig instance = new UserConfig();

    public static UserConfig getInstance() {
        return instance;
    }

    public String getLoginToken(Context context) {
        // A token that was never stored comes back as an empty string, not null.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(LOGIN_TOKEN, "");
    }

    public void setLoginToken(Context context, String token) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // following getLoginToken already sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(LOGIN_TOKEN, token).apply();
    }
}
