/*
 * Plain stand-in for the AWS Mobile Analytics start-up failure, written from its caller
 * (content/queueing/PlayupActivity catches it). The stand-in manager never throws it.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class InitializationException extends Exception {

    private static final long serialVersionUID = 1L;
}
