package com.cytedor.push;

import android.content.Context;

/** Holds the push client together with the context it works in. */
public class PushManager {
    /**
     * Set once. The client reaches its own context through its delegate instead.
     */
    public final Context context;
    private final PushClient client;

    public PushManager(Context context, PushClient client) {
        this.context = context;
        this.client = client;
    }

    public PushClient getClient() {
        return client;
    }
}
