package com.amazonaws.mobileconnectors.cognitoidentityprovider;

// Stands in for the AWS Cognito device: only a type here (no device tracking, so null is passed).
public class CognitoDevice {
}
