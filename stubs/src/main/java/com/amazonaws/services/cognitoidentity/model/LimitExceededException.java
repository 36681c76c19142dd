package com.amazonaws.services.cognitoidentity.model;

import com.amazonaws.AmazonServiceException;

// Stands in for the Cognito identity service's LimitExceededException.
public class LimitExceededException extends AmazonServiceException {

	public LimitExceededException(String message) {
		super(message);
	}
}
