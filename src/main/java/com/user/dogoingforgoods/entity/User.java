/*
 * Builds a User from one JSON object string, copying twelve of its string keys into the matching
 * public fields with optString, so absent keys become empty strings. If the JSON is malformed, the
 * error is logged and a User with all fields null is returned.
 */
package com.user.dogoingforgoods.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    public String ActionList;
    public String CreateBy;
    public String CreateTime;
    public String IsDelete;
    public String MobiePhone;
    public String Password;
    public String RoleList;
    public String ShowName;
    public String Token;
    public String UpdateBy;
    public String UpdateTime;
    public String UserName;
    public String UserType;
    public String id;

    public static User StringToClass(String str) {
        User u = new User();
        try {
            JSONObject jb = new JSONObject(str);
            // The JSON key is "Id", but it is stored in the lower-case field id.
            u.id = jb.optString("Id");
            u.UserName = jb.optString("UserName");
            u.Password = jb.optString("Password");
            u.ShowName = jb.optString("ShowName");
            u.CreateTime = jb.optString("CreateTime");
            u.UpdateBy = jb.optString("UpdateBy");
            u.UserType = jb.optString("UserType");
            u.MobiePhone = jb.optString("MobiePhone");
            u.Token = jb.optString("Token");
            u.IsDelete = jb.optString("IsDelete");
            u.RoleList = jb.optString("RoleList");
            u.ActionList = jb.optString("ActionList");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return u;
    }
}
