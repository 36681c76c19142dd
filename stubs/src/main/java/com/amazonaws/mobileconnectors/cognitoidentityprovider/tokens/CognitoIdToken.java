package com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens;

import java.util.Date;

import standin.Accounts;

// Stands in for the AWS Cognito id token: the token string issued by standin.Accounts.
public class CognitoIdToken {

	private final String jwt;

	public CognitoIdToken(String jwt) {
		this.jwt = jwt;
	}

	public String getJWTToken() {
		return jwt;
	}

	public Date getExpiration() {
		return Accounts.get().expiration(jwt);
	}
}
