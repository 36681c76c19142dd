package com.amazonaws.auth;

// Stands in for the AWS SDK's AWSCredentialsProvider: only a type here, handed to the IoT stand-in.
public interface AWSCredentialsProvider {
}
