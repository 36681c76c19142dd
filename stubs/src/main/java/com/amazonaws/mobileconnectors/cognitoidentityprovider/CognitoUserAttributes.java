package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import java.util.HashMap;
import java.util.Map;

// Stands in for the AWS Cognito user attributes given at sign-up.
public class CognitoUserAttributes {

	final Map<String, String> attributes = new HashMap<>();

	public void addAttribute(String name, String value) {
		attributes.put(name, value);
	}
}
