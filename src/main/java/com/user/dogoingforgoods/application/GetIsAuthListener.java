/*
 * Callback base that holds a Context; ApplicationHelp calls authTrue when an authentication check
 * passes.
 */
package com.user.dogoingforgoods.application;

import android.content.Context;

public abstract class GetIsAuthListener {

    public Context context;

    public GetIsAuthListener(Context context) {
        this.context = context;
    }

    public abstract void authTrue();
}
