package com.amazonaws;

// Stands in for the AWS SDK's ClientConfiguration: nothing to configure in process.
public class ClientConfiguration {
}
