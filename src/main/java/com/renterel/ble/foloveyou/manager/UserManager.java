/*
 * Keeps login state in SPUtil storage: the user object under "UserInfo" and the token under
 * "Token". A non-empty token means logged in. OkHttpManager reads the token for its Authorization
 * header and calls logout on a "401" reply.
 */
package com.renterel.ble.foloveyou.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renterel.ble.foloveyou.MainActivity;
import com.renterel.ble.foloveyou.bean.UserInfo;
import com.renterel.ble.foloveyou.event.Event_Logout;
import com.renterel.ble.foloveyou.tool.SPUtil;

import org.greenrobot.eventbus.EventBus;

public class UserManager
{
    // 存储用户信息
    public static void saveUserInfo(Context context, UserInfo userInfo)
    {
        SPUtil.putObjectValue(context, "UserInfo", userInfo);
    }

    // 获取本地存储的用户信息
    public static UserInfo getUserInfo(Context context)
    {
        // Never returns null; with nothing stored, the caller gets an empty UserInfo.
        UserInfo userInfo = (UserInfo) SPUtil.getObjectValue(context, UserInfo.class, "UserInfo");
        if (userInfo == null)
        {
            userInfo = new UserInfo();
        }
        return userInfo;
    }

    // 存token
    public static void saveToken(Context context, String token)
    {
        SPUtil.putValue(context, "Token", token);
    }

    // 取token
    public static String getToken(Context context)
    {
        // Empty string when no token was saved, which isLogin treats as logged out.
        return SPUtil.getStringValue(context, "Token", "");
    }

    // 判断用户是否登录
    public static boolean isLogin(Context context)
    {
        return !TextUtils.isEmpty(getToken(context));
    }

    // 进入登录页
    public static void showLogin(Activity activity)
    {
    }

    // 退出登录
    public static void logout(Context context)
    {
        // Storage is cleared before the event is posted, so subscribers calling isLogin already
        // see false.
        saveUserInfo(context, null);
        saveToken(context, "");
        // 发布退出登录通知
        EventBus.getDefault().post(new Event_Logout());
    }

    // 进入主页面
    public static void showMainActivty(Activity activity)
    {
        // Finishing the current Activity takes it off the back stack, so Back does not return to
        // it.
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
