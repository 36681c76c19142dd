package com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;

// Stands in for the AWS Cognito sign-up callbacks (the older onSuccess with the confirmation flag).
public interface SignUpHandler {

	void onSuccess(CognitoUser user, boolean signUpConfirmationState,
			CognitoUserCodeDeliveryDetails cognitoUserCodeDeliveryDetails);

	void onFailure(Exception exception);
}
