/*
 * Has no fields, so Gson turns an instance into an empty JSON object.
 */
package de.calrorel.h2.android.model;

/**
 * IInfrastructureManagementXgetAllGatewaysRequest
 */

public class IInfrastructureManagementXgetAllGatewaysRequest {

    public IInfrastructureManagementXgetAllGatewaysRequest() {
    }

}
