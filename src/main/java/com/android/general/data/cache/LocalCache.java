/*
 * Persists the signed-in user's profile, login data, group list and assorted flags and strings in
 * one private SharedPreferences store. Users are turned into JSON strings under three keys,
 * userInfo, userLoginInfo and userGroupsList, each with a save, get and clear method. The getters
 * return null when the key is absent, empty or holds JSON that cannot be parsed. Each write opens
 * its own editor and commits it synchronously; when a JSON put fails the error is logged and the
 * stored value is left unchanged.
 */
package com.android.general.data.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.general.data.entity.User;
import com.zaldavex.library.util.SmartLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地缓存处理类
 *
 *
 */
public class LocalCache {
    /**
     * Tag passed to SmartLog for the warnings logged on JSON failures.
     */
    private final String TAG = "LocalCache";

    private SharedPreferences sp;

    /**
     * One shared instance; the first Context handed to getInstance decides which store is opened.
     */
    private static LocalCache localCache;

    private LocalCache(Context context) {
        String storeKey = context.getPackageName();
        // The store is named after the package name and opened in private mode.
        sp = context.getSharedPreferences(storeKey, Context.MODE_PRIVATE);
    }

    /**
     * Creates the instance lazily on the first call; later calls ignore their context argument and
     * return the same object.
     */
    public static LocalCache getInstance(Context context) {
        if (localCache == null) {
            localCache = new LocalCache(context);
        }
        return localCache;
    }

    // 读取用户信息
    public User getUserInfo() {
        // Stays null when nothing is stored or when the JSONObject constructor throws; the opt
        // reads below never throw, so a parsed string always gives a fully filled User.
        User user = null;
        String userInfo = sp.getString("userInfo", null);
        if (!TextUtils.isEmpty(userInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(userInfo);
                user = new User();
                // Keys here must mirror those written by saveUserInfo; renaming one side makes
                // that field read back as its default.
                user.setUserGuid(jsonObject.optString("id", ""));
                user.setNickName(jsonObject.optString("name", ""));
                // Missing counts default to -1 rather than 0, so a count that was never stored
                // reads differently from a stored zero.
                user.setUnReadMessageNumber(jsonObject.optInt("unReadMessageNumber", -1));
                user.setRealName(jsonObject.optBoolean("isRealName", false));
                user.setIdCard(jsonObject.optString("idCard", ""));
                user.setTelphone(jsonObject.optString("telphone", ""));
                user.setInviteRemains(jsonObject.optInt("inviteRemains", -1));
                user.setJoinedActivityNumber(jsonObject.optInt("joinedActivityNumber", -1));
                user.setRealName(jsonObject.optString("realName", ""));
                user.setCash(jsonObject.optInt("cash", -1));
                user.setHeadImage(jsonObject.optString("headImage", ""));
                user.setGrade(jsonObject.optString("grade", ""));
                user.setOrganizedActivityNumber(jsonObject.optInt("organizedActivityNumber", -1));
                user.setIntroduction(jsonObject.optString("introduction", ""));
                user.setMobile(jsonObject.optString("mobile", ""));
                user.setTags(jsonObject.optString("tags", ""));
            } catch (JSONException e) {
                SmartLog.w(TAG, "getUserInfo", e);
            }
        }
        return user;
    }

    /**
     * The whole userInfo entry is rebuilt from the given user and replaces the old one; user must
     * not be null.
     */
    public void saveUserInfo(User user) {
        try {
            SharedPreferences.Editor editor = sp.edit();
            JSONObject jsonObject = new JSONObject();
            // Android's JSONObject.put with a null value drops the key, so a null guid here reads
            // back as an empty string.
            jsonObject.put("id", user.getUserGuid());
            jsonObject.put("name", user.getNickName());
            jsonObject.put("unReadMessageNumber", user.getUnReadMessageNumber());
            jsonObject.put("isRealName", user.isRealName());
            jsonObject.put("idCard", user.getIdCard());
            jsonObject.put("telphone", user.getTelphone());
            jsonObject.put("inviteRemains", user.getInviteRemains());
            jsonObject.put("joinedActivityNumber", user.getJoinedActivityNumber());
            jsonObject.put("realName", user.getRealName());
            jsonObject.put("cash", user.getCash());
            jsonObject.put("headImage", user.getHeadImage());
            jsonObject.put("grade", user.getGrade());
            jsonObject.put("organizedActivityNumber", user.getOrganizedActivityNumber());
            jsonObject.put("introduction", user.getIntroduction());
            jsonObject.put("mobile", user.getMobile());
            jsonObject.put("tags", user.getTags());
            editor.putString("userInfo", jsonObject.toString());
            // commit writes to disk before returning, unlike apply.
            editor.commit();
        } catch (JSONException e) {
            SmartLog.w(TAG, "saveUserInfo", e);
        }
    }

    /**
     * Removes only the profile entry; the login and group entries stay.
     */
    public void clearUserInfo() {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("userInfo");
        editor.commit();
    }

    // 保存个人信息应登录信息
    public void saveUserLoginInfo(User user) {
        // Login data lives in its own entry, separate from the profile written by saveUserInfo.
        SharedPreferences.Editor editor = sp.edit();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", user.getUserGuid());
            jsonObject.put("token", user.getToken());
            jsonObject.put("headImage", user.getHeadImage());
            jsonObject.put("easemobName", user.getUserEasemobName());
            jsonObject.put("easemobPassword", user.getUserEasemobPassword());
            jsonObject.put("expire", user.getExpire());
            // The phone number is stored under login_id and read back into telphone by
            // getUserLoginInfo.
            jsonObject.put("login_id", user.getTelphone());
            editor.putString("userLoginInfo", jsonObject.toString());
            editor.commit();
        } catch (JSONException e) {
            SmartLog.w(TAG, "saveUserLoginInfo", e);
        }
    }

    public User getUserLoginInfo() {
        // Fills only the seven login fields; returns null when nothing is stored or the string
        // cannot be parsed.
        User user = null;
        String userInfo = sp.getString("userLoginInfo", null);
        if (!TextUtils.isEmpty(userInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(userInfo);
                user = new User();
                user.setUserGuid(jsonObject.optString("id", ""));
                // An entry saved without an expire value reads back as 0.
                user.setExpire(jsonObject.optLong("expire", 0));
                user.setTelphone(jsonObject.optString("login_id", ""));
                user.setUserEasemobName(jsonObject.optString("easemobName", ""));
                user.setToken(jsonObject.optString("token", ""));
                user.setHeadImage(jsonObject.optString("headImage", ""));
                user.setUserEasemobPassword(jsonObject.optString("easemobPassword", ""));
            } catch (JSONException e) {
                SmartLog.w(TAG, "getUserLoginInfo", e);
            }
        }
        return user;
    }

    public void clearUserLoginInfo() {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("userLoginInfo");
        editor.commit();
    }

    //保存登录后群组列表
    public void saveUserGroupsInfo(User user) {
        // The group list is wrapped in an object under the groupList key before it is stored.
        SharedPreferences.Editor editor = sp.edit();

        JSONObject jsonObject = new JSONObject();
        try {
            // getUserGroupsInfo reads this with optJSONArray, so the value must serialize as a
            // JSON array to come back non-null.
            jsonObject.put("groupList", user.getGroupList());
            editor.putString("userGroupsList", jsonObject.toString());
            editor.commit();
        } catch (JSONException e) {
            SmartLog.w(TAG, "saveUserGroupsInfo", e);
        }
    }

    public User getUserGroupsInfo() {
        // Returns a User that carries only the group list, or null when nothing is stored or the
        // string cannot be parsed.
        User user = null;
        String userInfo = sp.getString("userGroupsList", null);
        if (!TextUtils.isEmpty(userInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(userInfo);
                user = new User();
                // A missing groupList key, or one that is not an array, passes null to
                // setGroupList.
                user.setGroupList(jsonObject.optJSONArray("groupList"));

            } catch (JSONException e) {
                SmartLog.w(TAG, "getUserGroupsInfo", e);
            }
        }
        return user;
    }

    public void clearUserGroupsInfo() {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("userGroupsList");
        editor.commit();
    }

    public String getImagePath() {
        // Gives an empty string when no path has been saved.
        return sp.getString("imagepath", "");
    }

    public void saveImagePath(String path) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("imagepath", path);
        editor.commit();
    }

    public String getMOBILE_REGEX() {
        // The pattern is kept as a plain string and gives an empty string when never saved.
        return sp.getString("MOBILE_REGEX", "");
    }

    public void saveMOBILE_REGEX(String MOBILE_REGEX) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("MOBILE_REGEX", MOBILE_REGEX);
        editor.commit();
    }


    //选择的城市
    public String getLocation() {
        // The chosen city reads as an empty string until setLocation has been called.
        return sp.getString("location", "");
    }

    public void setLocation(String location) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("location", location);
        editor.commit();
    }

    //第一次启动
    public Boolean getIsFirst0() {
        // Each IsFirst flag is a separate key and defaults to false, so a flag never saved reads
        // the same as one saved as false.
        return sp.getBoolean("IsFirst0", false);
    }

    public void saveIsFirst0(Boolean IsFirst) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("IsFirst0", IsFirst);
        editor.commit();
    }

    //第一次启动
    public Boolean getIsFirst1() {
        return sp.getBoolean("IsFirst1", false);
    }

    public void saveIsFirst1(Boolean IsFirst) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("IsFirst1", IsFirst);
        editor.commit();
    }

    //第一次启动
    public Boolean getIsFirst2() {
        return sp.getBoolean("IsFirst2", false);
    }

    public void saveIsFirst2(Boolean IsFirst) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("IsFirst2", IsFirst);
        editor.commit();
    }

    //登陆后是否第一次群组变化
    public Boolean getIsFirst3() {
        return sp.getBoolean("IsFirst3", false);
    }

    public void saveIsFirst3(Boolean IsFirst) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("IsFirst3", IsFirst);
        editor.commit();
    }

    //聊天页面群成员是否改变
    public Boolean getGroupisChange() {
        // Defaults to false when the flag has never been written.
        return sp.getBoolean("GroupisChange", false);
    }

    public void saveGroupisChange(Boolean GroupisChange) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("GroupisChange", GroupisChange);
        editor.commit();
    }

    //清除Url
    public void clearUrl() {
        // Removes only the url key; every other entry is kept.
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("url");
        editor.commit();
    }

    public String getChatList() {
        // The chat list is stored as a single string and reads as empty when unset.
        return sp.getString("chatlist", "");
    }

    public void saveChatList(String chatlist) {
        // Each save replaces the whole previous string.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("chatlist", chatlist);
        editor.commit();
    }
}
