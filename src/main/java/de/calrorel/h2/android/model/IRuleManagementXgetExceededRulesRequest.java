/*
 * Declares no fields, so Gson writes an instance as an empty object.
 */
package de.calrorel.h2.android.model;

/**
 * IRuleManagementXgetExceededRulesRequest
 */

public class IRuleManagementXgetExceededRulesRequest {

    public IRuleManagementXgetExceededRulesRequest() {
    }

}
