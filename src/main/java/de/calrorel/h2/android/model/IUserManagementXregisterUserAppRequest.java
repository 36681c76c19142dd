package de.calrorel.h2.android.model;

/**
 * IUserManagementXregisterUserAppRequest
 */

public class IUserManagementXregisterUserAppRequest {

    /**
     * This request has no fields, so Gson writes it as an empty JSON object.
     */
    public IUserManagementXregisterUserAppRequest() {
    }

}
