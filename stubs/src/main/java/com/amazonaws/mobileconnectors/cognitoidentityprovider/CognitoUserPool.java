package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.amazonaws.regions.Regions;

import java.util.Map;

import standin.Accounts;

// Stands in for the AWS Cognito user pool client: every pool shares the in-process standin.Accounts.
public class CognitoUserPool {

	/**
	 * Every argument is ignored, so pool id, client id, secret and region select nothing, unlike
	 * the AWS pool client.
	 */
	public CognitoUserPool(Context context, String userPoolId, String clientId, String clientSecret,
			ClientConfiguration clientConfiguration, Regions region) {
	}

	public CognitoUser getUser(String userId) {
		return new CognitoUser(userId);
	}

	/** The last signed-in user, or null. */
	public CognitoUser getCurrentUser() {
		String userId = Accounts.get().current();
		return userId == null ? null : new CognitoUser(userId);
	}

	public void signUp(String userId, String password, CognitoUserAttributes userAttributes,
			Map<String, String> validationData, SignUpHandler callback) {
		try {
			Accounts.get().signUp(userId, password, userAttributes.attributes.get("email"));
		} catch (RuntimeException e) {
			callback.onFailure(e);
			return;
		}
		callback.onSuccess(new CognitoUser(userId), false, new CognitoUserCodeDeliveryDetails());
	}
}
