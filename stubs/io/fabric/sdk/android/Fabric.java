/*
 * Plain stand-in for the Fabric entry point, written from its caller (PlayupApplication).
 * Fabric.with does nothing but return the one Fabric instance: the service is not rebuilt.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return INSTANCE;
    }
}
