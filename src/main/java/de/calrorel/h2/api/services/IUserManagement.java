package de.calrorel.h2.api.services;

import de.calrorel.h2.api.bos.AppService;
import de.calrorel.h2.api.bos.User;

/**
 * The user management is used for everything which is related to user accounts, app services and
 * friends.
 *
 */
public interface IUserManagement {

    /** Authenticates the caller with the given certificate */
    public void authenticate(String certificate);

    /**
     * Returns the user object of the calling user
     * 
     * @return the user
     */
    public User getMe();

    /** register a new user app */
    public void registerUserApp(AppService service);

    /** Delete the App entry */
    public void removeUserApp(AppService app);

    /** register a new app service */
    public void registerAppService(String id, String name);

    /** Delete an app service */
    public void removeAppService(String keyName, String userId);

    /** Delete actual user */
    public void removeMe();

    /** Adds a friend to the calling user */
    public void addFriend(String userId);

    /**
     * Removes a friendship of two users.
     */
    public void removeFriend(String userId);

    /**
     * Sets the language of the given user.
     */
    public void setLanguage(String language, String userId);

    /**
     * Maps a user id to the user's name. getUserId does the reverse lookup.
     */
    public String getUserName(String userId);

    /**
     * Reverse of getUserName: takes a name and returns an id.
     */
    public String getUserId(String userName);

}
