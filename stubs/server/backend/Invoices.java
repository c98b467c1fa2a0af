/* Part of the backend replacement (see Backend): invoices (issue 10). */
package backend;

import org.json.JSONException;

public class Invoices {
    final Backend b;

    Invoices(Backend b) {
        this.b = b;
    }

    void reset() throws JSONException {
    }
}
