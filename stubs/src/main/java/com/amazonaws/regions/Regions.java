package com.amazonaws.regions;

// Stands in for the AWS SDK's Regions: the one region the app uses.
public enum Regions {
	EU_CENTRAL_1
}
