package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoIdToken;

import standin.Accounts;

// Stands in for the AWS Cognito user: each call goes to standin.Accounts and answers its handler
// on the caller's thread.
public class CognitoUser {

	private final String userId;

	CognitoUser(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * forcedAliasCreation is ignored in this stub, unlike the SDK, which passes it to the service
	 * so that an alias held by another user can be taken over.
	 */
	public void confirmSignUp(String confirmationCode, boolean forcedAliasCreation, GenericHandler callback) {
		try {
			Accounts.get().confirm(userId, confirmationCode);
		} catch (RuntimeException e) {
			callback.onFailure(e);
			return;
		}
		callback.onSuccess();
	}

	/** Answers at once from a cached valid session, else asks the handler for the password. */
	public void getSession(AuthenticationHandler callback) {
		String jwt = Accounts.get().session(userId);
		if (jwt != null) {
			// The session carries only an id token, unlike the SDK's session, which also holds
			// access and refresh tokens.
			callback.onSuccess(new CognitoUserSession(new CognitoIdToken(jwt)), null);
		} else {
			callback.getAuthenticationDetails(new AuthenticationContinuation(callback), userId);
		}
	}

	public void signOut() {
		Accounts.get().signOut(userId);
	}

	public void forgotPassword(ForgotPasswordHandler callback) {
		try {
			Accounts.get().mailReset(userId);
		} catch (RuntimeException e) {
			callback.onFailure(e);
			return;
		}
		callback.getResetCode(new ForgotPasswordContinuation(userId, callback));
	}
}
