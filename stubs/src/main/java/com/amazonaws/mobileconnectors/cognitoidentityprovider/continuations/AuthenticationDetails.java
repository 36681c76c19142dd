package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

import java.util.Map;

// Stands in for the AWS Cognito authentication details: user id and password.
public class AuthenticationDetails {

	final String userId;
	final String password;

	public AuthenticationDetails(String userId, String password, Map<String, String> validationData) {
		this.userId = userId;
		this.password = password;
	}
}
