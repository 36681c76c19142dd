/*
 * Keeps one open aggregation interval per node in memory and persists it through abstract storage
 * hooks that subclasses implement. start() builds a chain of interval types, then starts a shared
 * daemon timer. That timer runs one task per type's depth, which passes expired stored intervals
 * on to their successor, and an optional task that flushes the open intervals to storage. addData
 * and getData serialize access to one node's data through a read/write lock looked up by node id.
 * Calls that create intervals need the root set by loadIntervalTypes, so start() must run before
 * addData or getData.
 */
package de.calrorel.h2.commons.massdata;

import de.calrorel.h2.api.bos.DataEntry;
import de.calrorel.h2.api.bos.Interval;
import de.calrorel.h2.api.bos.IntervalType;
import de.calrorel.h2.api.bos.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractAggregationMgr {

	private static final Logger LOG = LoggerFactory
			.getLogger(AbstractAggregationMgr.class);

	private IntervalType root;
	/**
	 * Open intervals keyed by Node; getActiveInterval creates entries on demand and saveActive
	 * drops them once they are persisted.
	 */
	private Map<Node, Interval> activeIntervals = new ConcurrentHashMap<Node, Interval>();
	/**
	 * One lock per node id, created on first request and then kept, so every caller for the same
	 * id shares the same lock; the map is plain and is guarded by getLock being synchronized.
	 */
	private final Map<String, ReentrantReadWriteLock> activeLocks = new HashMap<>();
	private Timer timer;
	/**
	 * Backup period in milliseconds, handed straight to Timer.schedule; null disables the backup
	 * task.
	 */
	private Long backupPeriod;

	/**
	 * backupPeriod must be stored before scheduleActiveCheck reads it, and loadIntervalTypes must
	 * set root before any interval is created.
	 */
	protected void start(Long backupPeriod) {
		this.backupPeriod = backupPeriod;
		loadIntervalTypes();
		scheduleActiveCheck();
	}

	private synchronized ReentrantReadWriteLock getLock(String id) {
		ReentrantReadWriteLock lock = activeLocks.get(id);
		if (lock == null) {
			lock = new ReentrantReadWriteLock();
			activeLocks.put(id, lock);
		}
		return lock;
	}

	protected void loadIntervalTypes() {

		// The first type becomes root and each later one is passed to root.append; each type also
		// gets its own transit task with a period of a third of its lifetime, e.g. 3600 s gives a
		// scan every 1200 s.
		for (IntervalType it : getIntervalTypes()) {
			if (root == null)
				root = it;
			else
				root.append(it);

			// start transit timer for this level
			scheduleTransitCheck(it.getDepth(), it.getLifetimeSec() / 3); // scan
																			// 3x
																			// more
																			// often
																			// than
																			// expected
		}
	}

	protected IntervalType getRoot() {
		return root;
	}

	private void scheduleTransitCheck(final int depth, long checkPeriodSec) {

		// Both schedulers share this daemon timer, so it does not keep the JVM alive; whichever
		// scheduler runs first creates it.
		if (timer == null)
			timer = new Timer(AbstractAggregationMgr.class.getSimpleName(), true);

		LOG.info("Starting transit timer...");

		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				try {
					// Expiry is judged in whole seconds since the epoch.
					transitAllExpiredIntervals(depth, System
							.currentTimeMillis() / 1000L);
				} catch (Exception e) {
					LOG.error("exception during scheduled interval transit", e);
				}
			}
		};

		final long startDelayMs = 5000L;
		// Timer.schedule rejects a period of zero, so a lifetime below 3 s, which integer division
		// turns into 0, makes scheduling throw.
		final long intervalMs = checkPeriodSec * 1000L;

		timer.schedule(tt, startDelayMs, intervalMs);
	}

	protected void scheduleActiveCheck() {

		if (backupPeriod == null) // disabled, if backupPeriod is not set
			return;

		if (timer == null)
			timer = new Timer(AbstractAggregationMgr.class.getSimpleName(), true);

		LOG.info("Starting save-active timer...");

		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				try {
					saveActive();
				} catch (Exception e) {
					LOG.error("exception during scheduled interval backup", e);
				}
			}
		};

		final long startDelayMs = 5000L;
		final long intervalMs = backupPeriod;

		timer.schedule(tt, startDelayMs, intervalMs);
	}

	/**
	 * Cancelling first stops further transit and backup runs, then the open intervals are flushed
	 * one final time.
	 */
	public synchronized void dispose() {
		LOG.info("disposing...");
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		saveActive();
	}

	public void saveActive() {
		if (!activeIntervals.isEmpty())
			LOG.info("saving " + activeIntervals.size()
					+ " active intervals to database");

		// Iterates over a snapshot, so removals made inside the loop cannot disturb the iteration.
		Interval[] intervals = activeIntervals.values().toArray(
				new Interval[0]);

		for (Interval active : intervals) {
			ReentrantReadWriteLock lock = getLock(active.getNode().getId());
			try {
				lock.writeLock().lock();
				save(active);
				LOG.debug("saved active: " + active);
				// Removed only after save succeeds; a failed save leaves the interval in memory
				// for the next backup, and a later addData for that node starts a fresh interval
				// from root.
				activeIntervals.remove(active.getNode());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				lock.writeLock().unlock();
			}
		}
	}

	public boolean addData(DataEntry e, long currentTimeSec) {
		ReentrantReadWriteLock lock = getLock(e.getNode().getId());
		try {
			lock.writeLock().lock();
			// Creates the node's interval if absent and returns putData's answer; any exception
			// yields false.
			return getActiveInterval(e.getNode(), currentTimeSec).putData(e);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			lock.writeLock().unlock();
		}
	}

	public Interval getActiveInterval(Node sensor, long currentTimeSec) {
		Interval i = activeIntervals.get(sensor);
		if (i == null) {
			i = root.createInterval(sensor, currentTimeSec);
			activeIntervals.put(sensor, i);
		}
		return i;
	}

	public List<DataEntry> getData(String nodeId, long currentTimeMs) {
		return getData(new Node(nodeId, null, null), currentTimeMs);
	}

	public List<DataEntry> getData(Node sensor, long currentTimeMs) {
		List<DataEntry> list = new ArrayList<DataEntry>();

		// find all saved data + active interval
		ReentrantReadWriteLock lock = getLock(sensor.getId());
		try {
			lock.readLock().lock();
			// Stored history is added first and the open interval last, so older data precedes
			// current data; the open interval is created if the node has none yet.
			final List<Interval> result = getHistory(sensor.getId());
			Interval[] intervals = result.toArray(new Interval[0]);
			for (Interval interval : intervals) {
				list.addAll(interval.convertData());
			}
			list.addAll(getActiveInterval(sensor, currentTimeMs / 1000L)
					.convertData());
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure callers get an empty list, never partial data.
			return new ArrayList<>();
		} finally {
			lock.readLock().unlock();
		}
		return list;
	}

	public void removeAllData(String sensorId) {
		removeHistory(sensorId);
		activeIntervals.remove(new Node(sensorId, null, null));
	}

	private void transitAllExpiredIntervals(int depth, long currentTimeSec) {

		List<Interval> result = getExpiredIntervals(depth, currentTimeSec);

		if (!result.isEmpty()) {
			LOG.info("transiting " + result.size() + " intervals of depth "
					+ depth);
			for (Interval old : result)
				transitInterval(old, currentTimeSec);
		}
	}

	private void transitInterval(Interval i, long currentTimeSec) {

		// transit may return null, in which case nothing is saved; the old interval is removed by
		// node id and expiry time either way.
		Interval after = i.transit(currentTimeSec);
		LOG.debug("transiting " + i + " to " + after);

		if (after != null)
			save(after);
		removeInterval(i.getNode().getId(), i.getExpiresSec());
	}

	protected abstract List<Interval> getExpiredIntervals(int depth, long currentTimeSec);

	protected abstract List<Interval> getHistory(String nodeId);

	public abstract IntervalType[] getIntervalTypes();

	protected abstract void removeHistory(String sensorId);

	protected abstract void removeInterval(String nodeId, long expiresSec);

	protected abstract void save(Interval interval);

}
