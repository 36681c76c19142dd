package com.amazonaws.services.cognitoidentityprovider.model;

// Stands in for the Cognito user pool service's ChallengeNameType: the one challenge the app names.
public enum ChallengeNameType {
	NEW_PASSWORD_REQUIRED
}
