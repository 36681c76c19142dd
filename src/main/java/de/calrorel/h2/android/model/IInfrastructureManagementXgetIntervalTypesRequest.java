/*
 * Declares no fields, so Gson writes any instance as an empty JSON object.
 */
package de.calrorel.h2.android.model;

/**
 * IInfrastructureManagementXgetIntervalTypesRequest
 */

public class IInfrastructureManagementXgetIntervalTypesRequest {

    public IInfrastructureManagementXgetIntervalTypesRequest() {
    }

}
