package com.amazonaws.mobileconnectors.cognitoidentityprovider;

// Stands in for the AWS Cognito code delivery details: only a type here.
public class CognitoUserCodeDeliveryDetails {
}
