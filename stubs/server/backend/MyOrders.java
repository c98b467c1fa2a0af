/* Part of the backend replacement (see Backend): order lists, receipt and carpool re-measure (issue 8). */
package backend;

import org.json.JSONException;

public class MyOrders {
    final Backend b;

    MyOrders(Backend b) {
        this.b = b;
    }

    void reset() throws JSONException {
    }
}
