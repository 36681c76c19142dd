package com.amazonaws.mobileconnectors.apigateway;

// Stands in for the AWS API Gateway client's raw request: only a type here.
public class ApiRequest {
}
