package com.amazonaws.mobileconnectors.apigateway;

// Stands in for the AWS API Gateway client's raw response: only a type here.
public class ApiResponse {
}
