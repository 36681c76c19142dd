package com.amazonaws.services.cognitoidentityprovider.model;

import com.amazonaws.AmazonServiceException;

// Stands in for the Cognito user pool service's UserNotConfirmedException.
public class UserNotConfirmedException extends AmazonServiceException {

	public UserNotConfirmedException(String message) {
		super(message);
	}
}
