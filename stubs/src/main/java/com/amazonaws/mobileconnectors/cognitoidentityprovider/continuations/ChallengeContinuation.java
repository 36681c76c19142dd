package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

// Stands in for the AWS Cognito challenge continuation: the sign-in service poses no challenges.
public class ChallengeContinuation {

	private final String challengeName;

	public ChallengeContinuation(String challengeName) {
		this.challengeName = challengeName;
	}

	public String getChallengeName() {
		return challengeName;
	}
}
