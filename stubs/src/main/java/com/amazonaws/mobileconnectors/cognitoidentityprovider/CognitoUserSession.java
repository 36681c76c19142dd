package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoIdToken;

// Stands in for the AWS Cognito user session: only its id token.
public class CognitoUserSession {

	private final CognitoIdToken idToken;

	public CognitoUserSession(CognitoIdToken idToken) {
		this.idToken = idToken;
	}

	public CognitoIdToken getIdToken() {
		return idToken;
	}
}
