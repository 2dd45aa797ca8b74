// Stands in for the push SDK's InstanceID (com.google.android.gms.iid), not served: hands out a token made here.
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static InstanceID instance;
    private final String token = UUID.randomUUID().toString();

    private InstanceID() {
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }

    /**
     * Ignores both arguments and never throws; it returns one random UUID per process, not a
     * registered token.
     */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        return token;
    }
}
