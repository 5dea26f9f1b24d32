/*
 * Plain stand-in for the Fabric kit type, written from its caller (PlayupApplication passes a
 * Crashlytics kit to Fabric.with). It carries nothing: the Fabric service is not rebuilt.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
