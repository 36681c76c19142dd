package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoIdToken;

import standin.Accounts;

// Stands in for the AWS Cognito authentication continuation: continueTask signs in with the given
// details and answers the handler on the caller's thread.
public class AuthenticationContinuation {

	private final AuthenticationHandler callback;
	private AuthenticationDetails details;

	public AuthenticationContinuation(AuthenticationHandler callback) {
		this.callback = callback;
	}

	public void setAuthenticationDetails(AuthenticationDetails details) {
		this.details = details;
	}

	public void continueTask() {
		String jwt;
		try {
			jwt = Accounts.get().signIn(details.userId, details.password);
		} catch (RuntimeException e) {
			callback.onFailure(e);
			return;
		}
		callback.onSuccess(new CognitoUserSession(new CognitoIdToken(jwt)), null);
	}
}
