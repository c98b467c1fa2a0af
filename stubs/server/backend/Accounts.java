/* Part of the backend replacement (see Backend): registration, login and password reset. */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class Accounts {
    final Backend b;
    /** Text-message codes by "regist:"/"reset:" + phone: kept here and printed, sent nowhere. */
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Accounts(Backend b) {
        this.b = b;
        b.openRoute("api/UserInfo/login", call -> {
            JSONObject u = b.users.get(call.text("UserName"));
            if (u == null || !u.getString("Password").equals(call.text("Password")))
                throw new Backend.Refusal("用户名或密码错误");
            b.issueToken(u);
            return u;
        });
        b.openRoute("api/UserInfo/GetAuthenCode", call -> issue("regist", call.arg, false));
        b.openRoute("api/UserInfo/GetAuthenCodeForResetassword", call -> issue("reset", call.arg, true));
        b.openRoute("api/UserInfo/Regist", call -> {
            String phone = call.text("MobiePhone");
            if (b.users.containsKey(phone))
                throw new Backend.Refusal("该手机号已注册");
            use("regist", phone, call.text("AuthenCode"));
            b.addUser(phone, call.text("Password"));
            return true;
        });
        b.openRoute("api/UserInfo/RestPassword", call -> {
            String phone = call.text("MobiePhone");
            JSONObject u = b.users.get(phone);
            if (u == null)
                throw new Backend.Refusal("该手机号未注册");
            use("reset", phone, call.text("AuthenCode"));
            u.put("Password", call.text("Password"));
            return true;
        });
        b.openRoute("mobile/page/owneragreement.html", call -> Backend.Page.html("用户协议", "货主使用本平台发货，须如实填写货物信息。"));
    }

    private Object issue(String kind, String phone, boolean registered) {
        if (b.users.containsKey(phone) != registered)
            throw new Backend.Refusal(registered ? "该手机号未注册" : "该手机号已注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(kind + ":" + phone, code);
        System.out.println("[backend] " + kind + " code for " + phone + ": " + code);
        return true;
    }

    private void use(String kind, String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(kind + ":" + phone)))
            throw new Backend.Refusal("验证码错误");
        codes.remove(kind + ":" + phone);
    }

    /** The last code sent to a phone for "regist" or "reset", as its owner reads it; null when none waits. */
    public String code(String kind, String phone) {
        synchronized (b) {
            return codes.get(kind + ":" + phone);
        }
    }

    void reset() throws JSONException {
        codes.clear();
    }
}
