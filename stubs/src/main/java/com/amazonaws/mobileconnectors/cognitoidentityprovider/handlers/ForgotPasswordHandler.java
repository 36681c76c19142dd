package com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;

// Stands in for the AWS Cognito forgot-password callbacks.
public interface ForgotPasswordHandler {

	void onSuccess();

	void getResetCode(ForgotPasswordContinuation continuation);

	void onFailure(Exception exception);
}
