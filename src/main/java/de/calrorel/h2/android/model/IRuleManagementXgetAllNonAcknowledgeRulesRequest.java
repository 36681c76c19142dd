/*
 * Declares no fields, so Gson writes each instance as an empty JSON object.
 */
package de.calrorel.h2.android.model;

/**
 * IRuleManagementXgetAllNonAcknowledgeRulesRequest
 */

public class IRuleManagementXgetAllNonAcknowledgeRulesRequest {

    public IRuleManagementXgetAllNonAcknowledgeRulesRequest() {
    }

}
