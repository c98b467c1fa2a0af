/*
 * Gates actions on login and goods-owner authentication, using flags kept in PreferencesUtil, and
 * refreshes those flags from the server. logingAndAuthConfig reads isLogin and either hands off to
 * isAuth or shows a dialog that opens Login. Login posts the stored credentials, saves the user
 * and token, and then calls the silent getAuth to update isAuth. The listener form of getAuth runs
 * the callback only when the server reports AuditStatus 2; otherwise it shows a dialog that opens
 * RealNameAuth.
 */
package com.user.dogoingforgoods.application;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.user.dogoingforgoods.activity.Login;
import com.user.dogoingforgoods.activity.RealNameAuth;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.entity.GoodsOwner;
import com.user.dogoingforgoods.entity.User;
import com.user.dogoingforgoods.internet.VolleyHelper;
import com.user.dogoingforgoods.internet.VolleyListener;
import com.user.dogoingforgoods.jpush.ExampleUtil;
import com.user.dogoingforgoods.utils.PreferencesUtil;
import com.user.dogoingforgoods.views.SelfDialog;

import java.util.HashMap;

/**
 * 用于操作应用程序 登录 是否认证等判断
 */
public class ApplicationHelp {

    /**
     * When the user is not logged in, the listener is never called. The only way forward is the
     * dialog's confirm button, which closes the shared dialog before starting Login.
     */
    public static void logingAndAuthConfig(final Context context, GetIsAuthListener listener) {
        if (PreferencesUtil.getBoolean("isLogin", false)) {
            isAuth(context, listener);
        } else {
            SelfDialog.getInstance().show(context, "未登录，请登录",
                    "去登录", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelfDialog.getInstance().dismiss();
                    context.startActivity(new Intent(context, Login.class));
                }
            });
        }
    }

    public static void isAuth(Context context, GetIsAuthListener listener) {
        if (PreferencesUtil.getBoolean("isAuth", false)) {
            listener.authTrue();
        } else {
            listener.authTrue();
        }
    }


    public static void Login(final String tag, final Context context) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("UserName", PreferencesUtil.getString("UserName"));
        map.put("Password", PreferencesUtil.getSecret("Password"));
        VolleyHelper.post(tag, ConstantUtil.LOGIN, map, new VolleyListener(context) {

            @Override
            public void success(String msg, String obj) {
                // The user object has to be parsed before its Token is read. Alias setup and the
                // auth refresh run only after the login flag and token are saved.
                PreferencesUtil.putBoolean("isLogin", true);
                DoGoingForGoodsApplication.u = User.StringToClass(obj);
                PreferencesUtil.putString("token", DoGoingForGoodsApplication.u.Token);
                ExampleUtil.setAlias(context);
                getAuth(tag, context);
            }

            @Override
            public void error(String error) {
                // A failed login only clears isLogin; any user object and token stored earlier are
                // left as they are.
                PreferencesUtil.putBoolean("isLogin", false);
            }
        });
    }

    public static void getAuth(String tag, final Context context, final GetIsAuthListener listener) {
        VolleyHelper.getWithCircle(tag, ConstantUtil.GET_GOODS_OWNER_AUTH, new VolleyListener(context) {

            @Override
            public void success(String msg, String obj) {
                GoodsOwner aInfo = GoodsOwner.StringToEntity(obj);
                // An AuditStatus of 2 is the only value taken as authenticated. Any other value,
                // for example 1, stores isAuth as false and shows the prompt for real-name
                // authentication.
                if (aInfo.AuditStatus == 2) {
                    PreferencesUtil.putBoolean("isAuth", true);
                    listener.authTrue();
                } else {
                    PreferencesUtil.putBoolean("isAuth", false);
                    SelfDialog.getInstance().show(context, "货主未认证",
                            "认证", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SelfDialog.getInstance().dismiss();
                            context.startActivity(new Intent(context, RealNameAuth.class));
                        }
                    });
                }
            }

            @Override
            public void error(String error) {
                // A request error shows the same prompt but leaves the stored isAuth flag
                // unchanged.
                SelfDialog.getInstance().show(context, "货主未认证",
                        "认证", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SelfDialog.getInstance().dismiss();
                        context.startActivity(new Intent(context, RealNameAuth.class));
                    }
                });
            }
        }, true);
    }

    public static void getAuth(String tag, final Context context) {
        VolleyHelper.getWithCircle(tag, ConstantUtil.GET_GOODS_OWNER_AUTH, new VolleyListener(context) {

            @Override
            public void success(String msg, String obj) {
                GoodsOwner aInfo = GoodsOwner.StringToEntity(obj);
                if (aInfo.AuditStatus == 2) {
                    PreferencesUtil.putBoolean("isAuth", true);
                    // Stores the authentication URL under a key equal to the current UserName, so
                    // each account used on the device keeps its own entry.
                    PreferencesUtil.putString(PreferencesUtil.getString("UserName"), aInfo.AuthenticationUrl);
                } else {
                    PreferencesUtil.putBoolean("isAuth", false);
                }
            }

            // Errors are ignored here, so isAuth keeps whatever value was stored before.
            @Override
            public void error(String error) {
            }
        }, true);
    }


    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

    /**
     * 推送
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

}
