// Plain stand-in for Google's com.google.android.gms.iid.InstanceID (GCM, served by no registry): makes a token
// from the app and its inputs, with no network.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class InstanceID {
    private final String mPackageName;

    private InstanceID(Context context) {
        mPackageName = context.getPackageName();
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String source = mPackageName + "/" + authorizedEntity + "/" + scope;
        // Never throws IOException, unlike the library's network call.
        return UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
