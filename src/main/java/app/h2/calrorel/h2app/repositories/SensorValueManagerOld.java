/*
 * Keeps per-sensor interval histories for an aggregation manager in memory, and saves each
 * sensor's history, the set of known sensor ids and a map of last-update times as Java-serialized
 * files under a base directory. On construction it reads the id set and the update map, then
 * starts one background thread per id to deserialize that sensor's history. Readers block in
 * getIntervalEntryInHistory until that id's load has finished. Loading, save and removeInterval
 * take a per-sensor semaphore handed out by getItemLock. addData and getLatestEntry keep a cache
 * of the newest entry per node below a fixed timestamp bound, and addData publishes changes to
 * that cache through the messaging service.
 */
package app.h2.calrorel.h2app.repositories;

import android.content.Context;

import app.h2.calrorel.h2app.messaging.IMessageObserver;
import app.h2.calrorel.h2app.messaging.MessagingService;
import app.h2.calrorel.h2app.repositories.data.IntervalEntry;
import app.h2.calrorel.h2app.repositories.data.SensorData;

import de.calrorel.h2.api.bos.DataEntry;
import de.calrorel.h2.api.bos.Interval;
import de.calrorel.h2.api.bos.IntervalType;
import de.calrorel.h2.api.bos.Node;
import de.calrorel.h2.commons.massdata.AbstractAggregationMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

/**
 * Data structure for dealing with volatile sensor data considering from different User Intervals. The manager can hold sensor data in memory for a UI interval.
 * Older sensor data will be deleted automatically. Stored data is reloaded from the storage location on creation.
 */
public class SensorValueManagerOld extends AbstractAggregationMgr implements IMessageObserver {

    private IntervalType[] intervalTypes;
    private long lastStoreTimestamp;
    private long storeInterval = 60000;
    private static final String FILE_EXTENSION = ".save";
    private static final String KEY_FILENAME = "keys" + FILE_EXTENSION;
    private static final String LAST_UPDATES_FILENAME = "last_updates" + FILE_EXTENSION;
    /**
     * Newest accepted entry per node id, filled by addData and getLatestEntry.
     */
    private Map<String, DataEntry> latestValueCache;
    /**
     * Element name to time, read from and rewritten to the last-updates file.
     */
    private Map<String, Long> lastUpdates;
    /**
     * Interval history per sensor id, filled by the loader threads or created empty on first
     * lookup.
     */
    private Map<String, IntervalEntry> data;
    /**
     * Ids whose loader thread has finished; an id is added right after it leaves loadingIds.
     */
    private Set<String> loadedSensorFiles;
    private String basePath;
    /**
     * Sensor ids read from the keys file at construction; one loader thread is started per id.
     */
    private Set<String> keys;
    /**
     * One single-permit semaphore per item id, created lazily in getItemLock.
     */
    private Map<String, Semaphore> locks;
    /**
     * Serializes writers of the keys file.
     */
    private Semaphore keyLock;
    /**
     * Serializes writers of the last-updates file.
     */
    private Semaphore updateLock;
    /**
     * Ids whose history is still being read; getIntervalEntryInHistory polls this set before
     * touching data.
     */
    private Set<String> loadingIds;


    /**
     * Creates a new data manager
     *
     * @param backupPeriod - interval at which the data structure content should be saved.
     * @param basePath     - the base path to locate data.
     */
    private SensorValueManagerOld(Long backupPeriod, String basePath, IntervalType[] intervalTypes) {
        this.intervalTypes = intervalTypes;
        this.start(backupPeriod);
        this.latestValueCache = new HashMap<>();
        this.lastUpdates = new HashMap<>();
        // filled and read by the loader threads started below
        this.data = new ConcurrentHashMap<>();
        this.loadedSensorFiles = Collections.synchronizedSet(new HashSet<String>());
        this.basePath = basePath;
        this.keys = new HashSet<>();
        this.locks = new HashMap<>();
        this.keyLock = new Semaphore(1);
        this.updateLock = new Semaphore(1);
        // A missing or unreadable keys file or update file yields an empty set or map, so a first
        // run starts no loader threads.
        this.keys = loadKeysFromFile();
        this.lastUpdates = loadUpdatesFromFile();
        // Filled from keys before any thread starts, so a reader arriving before its loader has
        // even begun still waits instead of getting a fresh empty entry.
        this.loadingIds = Collections.synchronizedSet(new HashSet<>(this.keys));
        // The threads are not joined, so the constructor returns while histories may still be
        // loading.
        for (final String key : this.keys) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadIntervalFromFile(key);
                }
            }).start();
        }

        // Both names are registered on the shared messaging service with this manager as the
        // observer.
        MessagingService.getInstance().registerObserver("Sensor_Cache_Entry_Invalidated", this);
        MessagingService.getInstance().registerObserver("New_Sensor_Data_Available", this);
    }

    /**
     * Creates a new data manager
     *
     * @param context      - the context of the application requesting this manager.
     * @param intervalTypes- UI the intervals to be used by the data structure
     */
    public SensorValueManagerOld(Context context, IntervalType[] intervalTypes) {
        // The path ends in "/" because file names are appended directly, giving files dir + "/" +
        // id + ".save".
        this(10000L, context.getFilesDir().getAbsolutePath() + "/", intervalTypes);
    }


    @Override
    public IntervalType[] getIntervalTypes() {

        return this.intervalTypes;
    }

    @Override
    protected List<Interval> getHistory(String itemId) {

        // Goes through the waiting lookup, so an id still loading blocks here and an unknown id
        // gets an empty entry.
        return getIntervalEntryInHistory(itemId).getIntervals();

    }

    @Override
    protected void removeHistory(String itemId) {

        data.remove(itemId);

    }

    @Override
    protected List<Interval> getExpiredIntervals(int intervalTypeId, long currentTime) {

        List<Interval> result = new ArrayList<>();
        List<Interval> temp = null;
        // An interval counts as expired when getExpiresSec() is strictly below currentTime; one
        // expiring exactly at currentTime is kept.
        for (String key : data.keySet()) {
            temp = data.get(key).getIntervals();
            for (Interval i : temp) {

                if (i.getExpiresSec() < currentTime) {
                    result.add(i);
                }

            }
        }
        return result;
    }

    @Override
    protected void save(Interval i) {

        Interval toRemove = null;
        // The same per-sensor semaphore guards the loader, so a save for an id waits while that
        // id's file is being read.
        Semaphore lock = getItemLock(i.getNode().getId());

        try {
            lock.acquire();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // An interval with the same node id and expiry is replaced; e.g. a list expiring at 100
        // and 200, saving one at 200, ends as 100 then the new 200, since the new one is appended.
        IntervalEntry temp = getIntervalEntryInHistory(i.getNode().getId());
        List<Interval> entries = temp.getIntervals();
        for (Interval v : entries) {
            if (v.getNode().getId().equals(i.getNode().getId()) && v.getExpiresSec() == i.getExpiresSec()) {

                toRemove = v;
                break;

            }
        }
        if (toRemove != null) {
            entries.remove(toRemove);
        }
        entries.add(i);

        // Wall-clock milliseconds of the most recent save.
        lastStoreTimestamp = System.currentTimeMillis();

        try {
            lock.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void removeInterval(String itemId, long expires) {

        Semaphore lock = getItemLock(itemId);

        try {
            lock.acquire();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        List<Interval> itemsToRemove = new ArrayList<>();
        IntervalEntry temp = getIntervalEntryInHistory(itemId);
        List<Interval> entries = temp.getIntervals();

        // Matches are collected first and removed after the loop, because removing inside a
        // for-each over the list would throw ConcurrentModificationException.
        for (Interval v : entries) {

            // Strictly older only: with expires 100, intervals at 90, 100 and 110 leave 100 and
            // 110.
            if (v.getExpiresSec() < expires) {

                itemsToRemove.add(v);

            }

        }

        entries.removeAll(itemsToRemove);

        try {
            lock.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @param sensorId - the sensors id.
     * @return - the timestamp when the data was last updated
     */
    public long getLastUpdateTimestamp(String sensorId) {

        // The entry's lastUpdate is stamped by storeEntryToFile when the entry is written.
        return getIntervalEntryInHistory(sensorId).getLastUpdate();

    }

    public DataEntry getLatestEntry(Node n) {

        DataEntry value = null;
        // A cached value is returned without consulting the history again.
        if (this.latestValueCache.containsKey(n.getId())) {

            value = this.latestValueCache.get(n.getId());

        } else {

            if (n != null) {

                List<DataEntry> datas = getData(n, System.currentTimeMillis());

                if (datas.size() != 0) {

                    // Ascending by timestamp, so walking from the end meets the newest entry
                    // first.
                    Collections.sort(datas, new Comparator<DataEntry>() {
                        @Override
                        public int compare(DataEntry lhs, DataEntry rhs) {
                            return new Long(lhs.getTimestamp()).compareTo(rhs.getTimestamp());
                        }
                    });

                    int index = datas.size() - 1;

                    // newest entry whose timestamp is below the plausibility bound
                    while (index >= 0 && value == null) {

                        DataEntry e = datas.get(index);

                        // E.g. timestamps 5, 9 and one at or above the bound: the walk skips the
                        // bound one and picks 9.
                        if (e.getTimestamp() < 2000000000000L) {

                            value = e;

                        }

                        index--;

                    }

                    // Only a found value is cached, so a node with no acceptable entry is searched
                    // again on the next call.
                    if (value != null) {

                        this.latestValueCache.put(n.getId(), value);

                    }

                }

            }

        }

        return value;
    }

    public DataEntry getLatestEntry(String deviceId) {

        // Wraps the id in a Node whose other two fields are null.
        return getLatestEntry(new Node(deviceId, null, null));
    }

    private long getMax(Iterable<Long> l) {

        // An empty iterable returns Long.MIN_VALUE; a null element throws NullPointerException
        // when unboxed for the comparison.
        long result = Long.MIN_VALUE;

        for (Long v : l) {

            if (v > result) {

                result = v;

            }

        }

        return result;
    }

    /**
     * @param nodeId
     * @return - the sensor data that is available for the requesting intervals. Be aware, that there is no chunking if some historical data is needed.
     */
    public SensorData getSensorData(String nodeId) {

        SensorData result = null;
        // With no interval types configured the result is null rather than an empty SensorData.
        if (getIntervalTypes().length != 0) {

            // A start of 0 is passed to getData for this node.
            long start = 0;
            List<DataEntry> data = getData(new Node(nodeId, null, null), start);
            result = new SensorData(data, nodeId, false);

        }

        return result;
    }

    private IntervalEntry getIntervalEntryInHistory(final String sensorId) {

        // wait until the background loader has finished reading this sensor's file
        while (this.loadingIds.contains(sensorId)) {

            try {

                // Polls every 50 ms; an interruption is only logged and the wait continues.
                Thread.sleep(50);

            } catch (InterruptedException e) {

                e.printStackTrace();

            }

        }

        // An unknown id gets an empty entry, which later also shows up in the keys file written by
        // storeKeys.
        if (!this.data.containsKey(sensorId)) {

            this.data.put(sensorId, new IntervalEntry());

        }

        return this.data.get(sensorId);
    }

    @SuppressWarnings("unchecked")
    private void loadIntervalFromFile(final String sensorId) {

        // The lock is held across the read so save and removeInterval on this id wait for the
        // loaded entry.
        Semaphore lock = getItemLock(sensorId);

        try {
            lock.acquire();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        File f;
        FileInputStream fIn = null;
        ObjectInputStream oIn = null;

        try {

            f = new File(this.basePath + sensorId + FILE_EXTENSION);

            // A missing file puts nothing; getIntervalEntryInHistory creates the empty entry on
            // first use.
            if (f.exists()) {

                double mbytes = (((f.getTotalSpace() / 8.0) / 1024.0));

                fIn = new FileInputStream(f);
                oIn = new ObjectInputStream(fIn);

                long start = System.currentTimeMillis();
                IntervalEntry qMap = (IntervalEntry) oIn.readObject();
                long duration = System.currentTimeMillis() - start;

                System.out.println("Loading intervals for sensor " + sensorId + " (took " + duration + "ms)");

                this.data.put(sensorId, qMap);

            }

        } catch (Exception ex) {

            ex.printStackTrace();
            // Any read failure, such as a corrupt file or a class mismatch, leaves an empty entry
            // instead of none.
            this.data.put(sensorId, new IntervalEntry());

        } finally {

            try {

                if (fIn != null) {

                    fIn.close();

                }

                if (oIn != null) {

                    oIn.close();

                }

            } catch (Exception ex2) {

                ex2.printStackTrace();

            }

        }

        try {
            lock.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The id leaves loadingIds only after data holds its entry, so a waiting reader sees the
        // loaded history.
        this.loadingIds.remove(sensorId);
        this.loadedSensorFiles.add(sensorId);
    }

    private void storeEntryToFile(String sensorId) {

        IntervalEntry entry = getIntervalEntryInHistory(sensorId);
        // Stamped before serialization, so the written file carries this time as its lastUpdate.
        entry.setLastUpdate(System.currentTimeMillis());

        FileOutputStream fOut = null;
        ObjectOutputStream oOut = null;
        File f = null;

        try {

            f = new File(this.basePath + sensorId + FILE_EXTENSION);

            if (!f.exists()) {

                f.createNewFile();

            }

            // Opening a FileOutputStream truncates the file, so each store replaces the previous
            // content.
            fOut = new FileOutputStream(f);
            oOut = new ObjectOutputStream(fOut);

            long start = System.currentTimeMillis();
            oOut.writeObject(entry);
            long duration = System.currentTimeMillis() - start;
            System.out.println("Saved intervals for sensor " + sensorId + " (took " + duration + "ms)");

        } catch (Exception ex) {

            ex.printStackTrace();

        } finally {

            try {

                if (fOut != null) {

                    fOut.close();

                }

                if (oOut != null) {

                    oOut.close();

                }

            } catch (Exception ex2) {

                ex2.printStackTrace();

            }

        }

    }

    @SuppressWarnings("unchecked")
    private Set<String> loadKeysFromFile() {

        File f;
        FileInputStream fIn = null;
        ObjectInputStream oIn = null;
        Set<String> result = new HashSet<>();

        try {

            f = new File(this.basePath + KEY_FILENAME);

            if (f.exists()) {

                fIn = new FileInputStream(f);
                oIn = new ObjectInputStream(fIn);

                // Unchecked cast; a file holding another type fails here and the empty set is
                // returned.
                result = (Set<String>) oIn.readObject();

            }

        } catch (Exception ex) {

            ex.printStackTrace();

        } finally {

            try {

                if (fIn != null) {

                    fIn.close();

                }

                if (oIn != null) {

                    oIn.close();

                }

            } catch (Exception ex2) {

                ex2.printStackTrace();

            }

        }

        return result;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Long> loadUpdatesFromFile() {
        File f;
        FileInputStream fIn = null;
        ObjectInputStream oIn = null;
        Map<String, Long> result = new HashMap<>();

        try {

            f = new File(this.basePath + LAST_UPDATES_FILENAME);

            if (f.exists()) {

                fIn = new FileInputStream(f);
                oIn = new ObjectInputStream(fIn);

                // Unchecked cast; a read failure leaves the empty map.
                result = (Map<String, Long>) oIn.readObject();

            }

        } catch (Exception ex) {

            ex.printStackTrace();

        } finally {

            try {

                if (fIn != null) {

                    fIn.close();

                }

                if (oIn != null) {

                    oIn.close();

                }

            } catch (Exception ex2) {

                ex2.printStackTrace();

            }

        }

        return result;

    }

    private void storeUpdates() {

        try {
            // Serializes concurrent setLastUpdate calls so two writers do not interleave on the
            // same file.
            updateLock.acquire();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        FileOutputStream fOut = null;
        ObjectOutputStream oOut = null;
        File f;

        try {

            f = new File(this.basePath + LAST_UPDATES_FILENAME);

            if (!f.exists()) {

                f.createNewFile();

            }

            fOut = new FileOutputStream(f);
            oOut = new ObjectOutputStream(fOut);
            // Serializes a HashMap copy, so the file holds a snapshot taken at this moment.
            oOut.writeObject(new HashMap<>(this.lastUpdates));


        } catch (Exception ex) {

            ex.printStackTrace();

        } finally {

            try {

                if (fOut != null) {

                    fOut.close();

                }

                if (oOut != null) {

                    oOut.close();

                }

            } catch (Exception ex2) {

                ex2.printStackTrace();

            }

        }

        try {
            updateLock.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public long getLastUpdate(String element) {

        if (this.lastUpdates.containsKey(element)) {

            return this.lastUpdates.get(element);

        }

        // Unknown elements report 0.
        return 0;
    }

    public void setLastUpdate(String element, Long time) {

        this.lastUpdates.put(element, time);
        // Each call rewrites the whole update file synchronously on the caller's thread.
        storeUpdates();
    }

    private void storeKeys() {

        try {
            keyLock.acquire();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        FileOutputStream fOut = null;
        ObjectOutputStream oOut = null;
        File f;

        try {

            f = new File(this.basePath + KEY_FILENAME);

            if (!f.exists()) {

                f.createNewFile();

            }

            fOut = new FileOutputStream(f);
            oOut = new ObjectOutputStream(fOut);
            // Writes the ids present in data, including ids that only received an empty entry on
            // lookup.
            oOut.writeObject(new HashSet<>(this.data.keySet()));


        } catch (Exception ex) {

            ex.printStackTrace();

        } finally {

            try {

                if (fOut != null) {

                    fOut.close();

                }

                if (oOut != null) {

                    oOut.close();

                }

            } catch (Exception ex2) {

                ex2.printStackTrace();

            }

        }

        try {
            keyLock.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Synchronized so two threads asking for the same new id get the same semaphore rather than
     * two separate ones.
     */
    private synchronized Semaphore getItemLock(String itemId) {

        Semaphore result = null;

        if (this.locks.containsKey(itemId)) {

            result = this.locks.get(itemId);

        }

        if (result == null) {

            result = new Semaphore(1);
            this.locks.put(itemId, result);

        }

        return result;
    }

    @Override
    public boolean addData(DataEntry e, long timestampSec) {

        // The inherited result is returned unchanged, whether or not the cache below is updated.
        boolean result = super.addData(e, timestampSec);

        // The first entry for a node is cached and announced without the timestamp bound check.
        if (!this.latestValueCache.containsKey(e.getNode().getId())) {

            this.latestValueCache.put(e.getNode().getId(), e);

            MessagingService.getInstance().sendMessage("Sensor_Value_Changed", e);

        } else {

            // E.g. cached timestamp 1000: a new entry at 1500 replaces it and sends
            // Sensor_Value_Changed, while one at 900 changes nothing.
            if (e.getTimestamp() > this.latestValueCache.get(e.getNode().getId()).getTimestamp() && e.getTimestamp() < 2000000000000L) {

                this.latestValueCache.put(e.getNode().getId(), e);

                MessagingService.getInstance().sendMessage("Sensor_Value_Changed", e);

            }

        }

        return result;

    }

    @Override
    public void onMessage(String messageName, Object messageObject) {

        if (messageName.equals("Sensor_Cache_Entry_Invalidated")) {

        }

    }
}
