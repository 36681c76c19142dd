/*
 * Has no fields, so Gson serializes an instance as an empty object.
 */
package de.calrorel.h2.android.model;

/**
 * IUserManagementXremoveUserAppRequest
 */

public class IUserManagementXremoveUserAppRequest {

    public IUserManagementXremoveUserAppRequest() {
    }

}
