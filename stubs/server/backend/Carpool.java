/* Part of the backend replacement (see Backend): carpool orders (issue 6). */
package backend;

import org.json.JSONException;

public class Carpool {
    final Backend b;

    Carpool(Backend b) {
        this.b = b;
    }

    void reset() throws JSONException {
    }
}
