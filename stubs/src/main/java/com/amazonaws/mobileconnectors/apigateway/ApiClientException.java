package com.amazonaws.mobileconnectors.apigateway;

import com.amazonaws.AmazonServiceException;

// Stands in for the AWS API Gateway client's error: unchecked, with a message.
public class ApiClientException extends AmazonServiceException {

	public ApiClientException(String message) {
		super(message);
	}
}
