/*
 * Plain stand-in for the AWS Cognito credentials provider, written from its caller
 * (content/queueing/PlayupActivity). It fetches no credentials: the service is not rebuilt.
 */
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider implements AWSCredentialsProvider {

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
    }
}
