package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import standin.Accounts;

// Stands in for the AWS Cognito identity pool credentials provider: no network, it keeps the logins
// and derives an identity id from the signed-in user.
public class CognitoCachingCredentialsProvider implements AWSCredentialsProvider {

	private Map<String, String> logins = new HashMap<>();
	private String identityId;

	public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
	}

	public void setLogins(Map<String, String> logins) {
		this.logins = new HashMap<>(logins);
	}

	public void refresh() {
		for (String jwt : logins.values()) {
			String user = Accounts.get().userForToken(jwt);
			identityId = UUID.nameUUIDFromBytes((user == null ? jwt : user).getBytes()).toString();
		}
	}

	public String getIdentityId() {
		return identityId;
	}
}
