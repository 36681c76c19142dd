/*
 * Declares no fields, so Gson writes an instance as an empty object.
 */
package de.calrorel.h2.android.model;

/**
 * IUserManagementXremoveMeRequest
 */

public class IUserManagementXremoveMeRequest {

    public IUserManagementXremoveMeRequest() {
    }

}
