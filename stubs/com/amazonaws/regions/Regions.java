/*
 * Plain stand-in for the AWS region enum, written from its caller
 * (content/queueing/PlayupActivity). Only the region the app names.
 */
package com.amazonaws.regions;

public enum Regions {
    US_EAST_1
}
