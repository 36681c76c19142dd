package de.calrorel.h2.api.services;

import de.calrorel.h2.api.bos.Rule;
import de.calrorel.h2.api.bos.UnitOfMeasurement;

/**
 * The rule management api is used to manage rules on nodes and their units of measurement.
 * 
 * 
 */

public interface IRuleManagement {

    /**
     * Returns the rules, which have been exceeded.
     * 
     * @return exceeded rules
     */
    public Rule[] getExceededRules();

    /** Returns all rules, which are not acknowledged */
    public Rule[] getAllNonAcknowledgeRules();

    /** Returns all rules */
    public Rule[] getAllRules();

    /** Returns the rule concerned by type and node */
    public Rule getRule(String id, UnitOfMeasurement type);

    /**
     * Sets a rule with the minimal and maximal value concerned by uom and node.
     */
    public Rule setRule(String id, UnitOfMeasurement type, Double min, Double max, boolean enable);

    /**
     * Removes the rule concerned by type and node.
     */
    public void removeRule(String id, UnitOfMeasurement type);

    /** Acknowledges that the status of this rule has been changed. */
    public void acknowledgeRule(String id, UnitOfMeasurement type);

    /** Acknowleges all rules */
    public void acknowledgeAllRules();
}
