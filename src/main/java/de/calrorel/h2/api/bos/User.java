/*
 * Serializable user record holding an id, a list of app services, friend ids, language and
 * country.
 */
package de.calrorel.h2.api.bos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Identity rests on userId alone. hashCode reads only userId, and equals compares it, so
 * userId must be set before either is called or they throw NullPointerException.
 */
public class User implements Serializable{

	private static final long serialVersionUID = 4015407943662673929L;

	private String userId;
	
	private List<AppService> userApps = new ArrayList<AppService>();

    private List<String> friendIds = new ArrayList<String>();

	private String language;
	private String country;

	public User() {
	}

	public User(String userId, List<AppService> userApps, String language,
			String country) {
		this();
		this.userId = userId;
		this.language = language;
		this.country = country;
		// Stores the caller's list itself, so later changes to it show in this user, and a null
		// argument replaces the empty default list with null.
		setUserApps(userApps);
	}
	
	/**
	 * Returns the live list and there is no setter, so friend ids are added or removed through
	 * this list.
	 */
	public List<String> getFriendIds() {
		return friendIds;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public List<AppService> getUserApps() {
		return userApps;
	}

	public void setUserApps(List<AppService> userApps) {
		this.userApps = userApps;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	@Override
	public boolean equals(Object obj) {
		// The instanceof test admits subclasses, so a subclass instance with the same userId
		// counts as equal.
		return (obj != null
				&& obj instanceof User && userId.equals(((User)obj).userId));
	}

	@Override
	public int hashCode() {
		// Class.hashCode is an identity hash, so this value can differ between JVM runs even for
		// the same userId.
		return userId.hashCode() + User.class.hashCode();
	}

	@Override
	public String toString() {
		return "User [userId=" + userId + "]";
	}

}
