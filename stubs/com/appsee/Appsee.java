/*
 * Plain stand-in for the Appsee entry point, written from its caller (SplashActivity).
 * start does nothing: the service is not rebuilt.
 */
package com.appsee;

public final class Appsee {

    private Appsee() {
    }

    public static void start(String apiKey) {
    }
}
