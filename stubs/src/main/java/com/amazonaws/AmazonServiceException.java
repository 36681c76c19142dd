package com.amazonaws;

// Stands in for the AWS SDK's AmazonServiceException: the unchecked base of the service errors.
public class AmazonServiceException extends RuntimeException {

	public AmazonServiceException(String message) {
		super(message);
	}
}
