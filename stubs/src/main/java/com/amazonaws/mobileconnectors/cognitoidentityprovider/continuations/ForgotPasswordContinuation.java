package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;

import standin.Accounts;

// Stands in for the AWS Cognito forgot-password continuation: continueTask sets the new password
// when the code matches.
public class ForgotPasswordContinuation {

	private final String userId;
	private final ForgotPasswordHandler callback;
	private String password;
	private String code;

	/**
	 * Takes only the user id and handler, unlike the SDK's constructor, which also takes code
	 * delivery details and a background-thread flag.
	 */
	public ForgotPasswordContinuation(String userId, ForgotPasswordHandler callback) {
		this.userId = userId;
		this.callback = callback;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setVerificationCode(String code) {
		this.code = code;
	}

	public void continueTask() {
		try {
			Accounts.get().reset(userId, code, password);
		} catch (RuntimeException e) {
			callback.onFailure(e);
			return;
		}
		callback.onSuccess();
	}
}
