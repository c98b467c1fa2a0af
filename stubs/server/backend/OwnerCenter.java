/* Part of the backend replacement (see Backend): owner verification, address books, feedback, update check, pages and messages. */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnerCenter {
    final Backend b;
    /** What CheckAppEdition answers: {Version, Log, Compel, DownloadUrl}; a run or a test gives it. */
    public JSONObject appVersion;

    OwnerCenter(Backend b) throws JSONException {
        this.b = b;
        reset();
        b.openRoute("api/Common/CheckAppEdition", call -> appVersion);
        b.openRoute("api/MessageInfo/GetJPushInfoReadState", call -> {
            if (call.user != null)
                for (JSONObject m : b.messages)
                    if (m.getString("UserId").equals(call.user.getString("Id")) && !m.getBoolean("IsReader"))
                        return true;
            return false;
        });
    }

    void reset() throws JSONException {
        appVersion = new JSONObject().put("Version", "1.0.0").put("Log", "").put("Compel", 0).put("DownloadUrl", "");
    }
}
