/* Part of the backend replacement (see Backend): whole-truck orders, their pickers and the geocoder (issue 5). */
package backend;

import org.json.JSONException;

public class WholeTruck {
    final Backend b;

    WholeTruck(Backend b) {
        this.b = b;
    }

    void reset() throws JSONException {
    }
}
