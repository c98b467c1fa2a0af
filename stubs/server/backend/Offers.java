/* Part of the backend replacement (see Backend): drivers' offers, insurance, confirmation and payment (issue 7). */
package backend;

import org.json.JSONException;

public class Offers {
    final Backend b;

    Offers(Backend b) {
        this.b = b;
    }

    void reset() throws JSONException {
    }
}
