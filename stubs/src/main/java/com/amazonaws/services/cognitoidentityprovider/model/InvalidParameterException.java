package com.amazonaws.services.cognitoidentityprovider.model;

import com.amazonaws.AmazonServiceException;

// Stands in for the Cognito user pool service's InvalidParameterException.
public class InvalidParameterException extends AmazonServiceException {

	public InvalidParameterException(String message) {
		super(message);
	}
}
