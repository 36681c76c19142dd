/*
 * Holds a node's measurement intervals with a lastUpdate timestamp and is Serializable so it can
 * be stored as one object. getLatestDataEntry sorts the intervals by start second, takes the one
 * that started last, and wraps the measurements recorded at that interval's latest second into a
 * DataEntry.
 */
package app.h2.calrorel.h2app.repositories.data;

import de.calrorel.h2.api.bos.DataEntry;
import de.calrorel.h2.api.bos.Interval;
import de.calrorel.h2.api.bos.Measurement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IntervalEntry implements Serializable {

    private List<Interval> intervals;

    /**
     * Stays 0 when the no-argument constructor is used.
     */
    private long lastUpdate;

    public IntervalEntry() {
        this.intervals = new ArrayList<>();
    }

    public IntervalEntry(List<Interval> intervals, long lastUpdate) {
        // The caller's list is kept by reference, so the in-place sort in getLatestDataEntry
        // reorders the caller's list too.
        this.intervals = intervals;
        this.lastUpdate = lastUpdate;
    }

    public List<Interval> getIntervals() {
        return intervals;
    }

    public void setIntervals(List<Interval> intervals) {
        this.intervals = intervals;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public DataEntry getLatestDataEntry() {
        // Sorts the stored list ascending by start second, so the last element is the most
        // recently started interval; this changes the order callers see through getIntervals.
        Collections.sort(this.intervals, new Comparator<Interval>() {
            @Override
            public int compare(Interval lhs, Interval rhs) {
                return new Long(lhs.getStartedSec()).compareTo(rhs.getStartedSec());
            }
        });
        // An empty list gives null. Otherwise the measurements keyed by the last interval's latest
        // second are copied into a new list, and that second and the interval's node become the
        // entry's timestamp and node.
        return this.intervals.size() == 0 ? null : new DataEntry(
                new ArrayList<Measurement>(this.intervals.get(this.intervals.size() - 1).getData().get(this.intervals.get(this.intervals.size() - 1).getLatestSec())),
                this.intervals.get(this.intervals.size() - 1).getLatestSec(),
                this.intervals.get(this.intervals.size() - 1).getNode());
    }

}
