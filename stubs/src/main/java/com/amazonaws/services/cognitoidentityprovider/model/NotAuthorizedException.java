package com.amazonaws.services.cognitoidentityprovider.model;

import com.amazonaws.AmazonServiceException;

// Stands in for the Cognito user pool service's NotAuthorizedException.
public class NotAuthorizedException extends AmazonServiceException {

	public NotAuthorizedException(String message) {
		super(message);
	}
}
