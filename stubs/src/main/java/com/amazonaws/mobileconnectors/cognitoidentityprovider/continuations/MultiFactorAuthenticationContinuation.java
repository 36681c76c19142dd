package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

// Stands in for the AWS Cognito MFA continuation: only a type here (no MFA).
public class MultiFactorAuthenticationContinuation {
}
