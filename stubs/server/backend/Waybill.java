/* Part of the backend replacement (see Backend): the waybill query and the map page (issue 9). */
package backend;

import org.json.JSONException;

public class Waybill {
    final Backend b;

    Waybill(Backend b) {
        this.b = b;
    }

    void reset() throws JSONException {
    }
}
