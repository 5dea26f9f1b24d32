/*
 * Plain stand-in for the InMobi 4.x error code type. The app only names the type (it is a
 * parameter of the failure callbacks); the stand-ins never fail, so it has no values.
 */
package com.inmobi.monetization;

public enum IMErrorCode {
}
