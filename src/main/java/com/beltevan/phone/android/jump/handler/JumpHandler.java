/*
 * Base of a handler chain: setNext links the handlers, and dispatch on the first one tries each in
 * turn.
 */
package com.beltevan.phone.android.jump.handler;

import android.content.Context;
import android.net.Uri;

/**
 * A link of the jump chain: handles the URI when it can, else hands it to the next handler.
 */
public abstract class JumpHandler {

    protected JumpHandler next;

    public void setNext(JumpHandler next) {
        this.next = next;
    }

    public abstract boolean canHandle(Uri uri);

    public abstract void handle(Context context, Uri uri);

    /**
     * The first handler whose canHandle is true takes the URI and the chain stops; if none
     * matches, nothing happens.
     */
    public void dispatch(Context context, Uri uri) {
        if (canHandle(uri)) {
            handle(context, uri);
        } else if (next != null) {
            next.dispatch(context, uri);
        }
    }
}
