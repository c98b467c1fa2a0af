/* Part of the backend replacement (see Backend): registration, login and password reset. */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

public class Accounts {
    final Backend b;

    Accounts(Backend b) {
        this.b = b;
        b.openRoute("api/UserInfo/login", call -> {
            JSONObject u = b.users.get(call.text("UserName"));
            if (u == null || !u.getString("Password").equals(call.text("Password")))
                throw new Backend.Refusal("用户名或密码错误");
            b.issueToken(u);
            return u;
        });
    }

    void reset() throws JSONException {
    }
}
