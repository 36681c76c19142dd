package com.amazonaws.services.cognitoidentityprovider.model;

import com.amazonaws.AmazonServiceException;

// Stands in for the Cognito user pool service's UserNotFoundException.
public class UserNotFoundException extends AmazonServiceException {

	public UserNotFoundException(String message) {
		super(message);
	}
}
