package com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers;

// Stands in for the AWS Cognito generic callbacks.
public interface GenericHandler {

	void onSuccess();

	void onFailure(Exception exception);
}
