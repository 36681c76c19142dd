/*
 * Caches alert rules per node and unit of measurement in one process-wide instance. It also keeps
 * a map from node id to the last time that node's rule was stamped, so callers can ask whether to
 * reload. Lookups, inserts and removals all scan the key set and match both parts of the key with
 * equals.
 */
package app.h2.calrorel.h2app.repositories;

import android.util.Pair;

import de.calrorel.h2.api.bos.Rule;
import de.calrorel.h2.api.bos.UnitOfMeasurement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensorRuleManager {

    private static SensorRuleManager instance;

    /**
     * Keyed by node id and unit together, so a node holds at most one rule per unit.
     */
    private Map<Pair<String, UnitOfMeasurement>, Rule> rulesCache;
    private Map<String, Long> updates;


    /**
     * 30 * 1000 ms; isValid treats a node as fresh for this long after its stamp.
     */
    private final static long UPDATE_RATE = 30 * 1000;// 30 sec

    public static SensorRuleManager getInstance() {
        if (instance == null) {
            instance = new SensorRuleManager();
        }

        return instance;
    }

    private SensorRuleManager() {
        rulesCache = new HashMap<>();
        updates = new HashMap<>();

    }

    public Rule getRule(String nodeId, UnitOfMeasurement unitOfMeasurement) {

        for (Pair<String, UnitOfMeasurement> pair : rulesCache.keySet()) {

            if (pair.first.equals(nodeId) && pair.second.equals(unitOfMeasurement)) {
                return rulesCache.get(pair);
            }
        }

        // null means no rule is cached for that node and unit.
        return null;
    }

    public List<Rule> getAllRules(String nodeId) {
        List<Rule> rules = new ArrayList<>();
        for (Pair<String, UnitOfMeasurement> pair : rulesCache.keySet()) {
            if (pair.first.equals(nodeId)) {
                rules.add(rulesCache.get(pair));
            }
        }
        return rules;
    }

    /**
     * Example: stamped at 100000 ms, a call at 125000 gives 25000 < 30000 and returns true; at
     * 131000 it returns false. A node with no stamp is never valid.
     */
    public boolean isValid(String nodeId) {
        //cacheTime not older than 30 sec

        return updates.containsKey(nodeId)
                && System.currentTimeMillis() - updates.get(nodeId) < UPDATE_RATE;
    }

    public void setRule(String nodeId, UnitOfMeasurement unitOfMeasurement, Rule rule) {

        boolean hit = false;

        // On a match the existing key is reused and the node's refresh time is stamped.
        for (Pair<String, UnitOfMeasurement> pair : rulesCache.keySet()) {

            if (pair.first.equals(nodeId) && pair.second.equals(unitOfMeasurement)) {
                rulesCache.put(pair, rule);
                updates.put(nodeId, System.currentTimeMillis());
                hit = true;
                break;
            }
        }

        if (!hit) {
            rulesCache.put(new Pair<>(nodeId, unitOfMeasurement), rule);
        }
    }

    public void removeRule(String nodeId, UnitOfMeasurement unitOfMeasurement) {
        for (Pair<String, UnitOfMeasurement> pair : rulesCache.keySet()) {

            if (pair.first.equals(nodeId) && pair.second.equals(unitOfMeasurement)) {
                rulesCache.remove(pair);
                // Breaking right after the removal ends the key-set iteration before it could
                // continue over the modified map.
                break;
            }
        }
    }
}
