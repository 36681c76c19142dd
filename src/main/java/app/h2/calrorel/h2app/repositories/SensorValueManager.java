/*
 * Keeps sensor readings in memory per node: a sorted history list and a cache of each node's
 * newest entry. Only the newest-entry cache is saved, to a file in the app's files directory.
 * initialize must run before getInstance returns anything; construction replays the saved newest
 * entries through addData and starts a background thread that rewrites the file every ten seconds.
 * addData is the write path: it rejects timestamps already present, keeps each list sorted and
 * posts a message saying whether the entry is new or historical. Each node has its own read-write
 * lock, and a shared write lock guards the newest-entry cache against the store thread.
 */
package app.h2.calrorel.h2app.repositories;

import android.content.Context;

import app.h2.calrorel.h2app.messaging.MessagingService;
import app.h2.calrorel.h2app.repositories.data.SensorData;

import de.calrorel.h2.api.bos.DataEntry;
import de.calrorel.h2.api.bos.Node;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SensorValueManager {

    /**
     * Newest entry per node id; the only state written to and read back from disk.
     */
    private Map<String, DataEntry> _latestValueCache;
    private static SensorValueManager _instance;
    private static Semaphore _singletonLock = new Semaphore(1);

    /**
     * Milliseconds the store thread sleeps between writes, so ten seconds.
     */
    private static final int STORE_DELAY = 10000;
    private Thread _storeThread;

    /**
     * Full history per node id, kept in ascending timestamp order by addData and held only in
     * memory.
     */
    private Map<String, List<DataEntry>> _entries;

    /**
     * One lock per node id, created on demand by getLock; guards that node's list in _entries.
     */
    private Map<String, ReentrantReadWriteLock> _locks;
    /**
     * Shared lock over _latestValueCache and the file writes; addData takes it after the node
     * lock.
     */
    private ReentrantReadWriteLock _writeLock;
    private String basePath;

    private SensorValueManager(String basePath) {

        this.basePath = basePath;

        _latestValueCache = new HashMap<>();
        // getEntries adds a new node under that node's read lock only, while others add theirs
        _entries = Collections.synchronizedMap(new HashMap<String, List<DataEntry>>());
        _locks = new HashMap<>();
        _writeLock = new ReentrantReadWriteLock();

        // Replaying the saved entries fills both _entries and the newest-entry cache before the
        // store thread starts.
        readLatestEntries();
        scheduleStore();
    }

    private SensorValueManager(Context context) {
        // The trailing slash lets file names be appended straight onto basePath.
        this(context.getFilesDir().getAbsolutePath() + "/");
    }

    public static SensorValueManager getInstance() {

        // Returns null until initialize has run.
        return _instance;
    }

    public static void initialize(Context context) {

        // Later calls are ignored, so the first Context's files directory fixes basePath.
        if (_instance == null) {
            _instance = new SensorValueManager(context);
        }
    }

    public long getLastUpdateTimestamp(String nodeId) {

        // Returns -1 when no entry has been cached for the node.
        return _latestValueCache.containsKey(nodeId) ? _latestValueCache.get(nodeId).getTimestamp() : -1;
    }

    public SensorData getSensorData(String nodeId) {
        List<DataEntry> entries = getEntries(nodeId);

        return new SensorData(entries, nodeId, false);
    }

    /**
     * Linear scan for an exact timestamp match; returns the first match or null.
     */
    public DataEntry getEntryByTimestamp(List<DataEntry> list, long ts) {

        for (DataEntry d : list) {
            if (d.getTimestamp() == ts) {
                return d;
            }
        }

        return null;
    }

    public boolean addData(DataEntry e) {

        ReentrantReadWriteLock lock = getLock(e.getNode().getId());

        try {

            // The node lock is taken before the shared one; keeping that order in new code that
            // needs both keeps two threads from waiting on each other.
            lock.writeLock().lock();
            _writeLock.writeLock().lock();

            List<DataEntry> list = getEntriesInternal(e.getNode().getId());

            DataEntry dataEntry = getEntryByTimestamp(list, e.getTimestamp());

            // A reading whose timestamp is already in the list counts as a duplicate and is
            // dropped with false.
            if (dataEntry == null) {

                list.add(e);

                // Sorting after each insert keeps the list in ascending timestamp order for
                // readers.
                Collections.sort(list, new Comparator<DataEntry>() {
                    @Override
                    public int compare(DataEntry lhs, DataEntry rhs) {

                        return new Long(lhs.getTimestamp()).compareTo(rhs.getTimestamp());
                    }
                });

                DataEntry latest = getLatestEntry(e.getNode().getId());

                // Example: with the cached newest at 1000, an entry at 900 or 1000 is historical
                // and leaves the cache alone; an entry at 1100 replaces it and is announced as a
                // value change.
                if (latest != null && latest.getTimestamp() >= e.getTimestamp()) {
                    MessagingService.getInstance().sendMessageAsynch("HistoricalValueAdded", e);
                } else {
                    _latestValueCache.put(e.getNode().getId(), e);
                    MessagingService.getInstance().sendMessageAsynch("Sensor_Value_Changed", e);
                }

                return true;
            } else {

                return false;
            }

        } catch (Exception ex) {
            // Exceptions are printed and end in false, the same result as a duplicate.
            ex.printStackTrace();
        } finally {
            _writeLock.writeLock().unlock();
            lock.writeLock().unlock();
        }

        return false;
    }

    public DataEntry getLatestEntry(String nodeId) {

        return !_latestValueCache.containsKey(nodeId) ? null : _latestValueCache.get(nodeId);
    }

    public DataEntry getLatestEntry(Node node) {

        return getLatestEntry(node.getId());
    }

    public List<DataEntry> getEntries(String nodeId) {

        ReentrantReadWriteLock lock = getLock(nodeId);
        lock.readLock().lock();

        try {

            // A missing node gets an empty list registered, so later calls find it.
            if (!_entries.containsKey(nodeId)) {
                _entries.put(nodeId, new LinkedList<DataEntry>());
            }

            List<DataEntry> list = _entries.get(nodeId);

            // Returns a copy so callers can iterate while addData changes the live list.
            return new LinkedList<>(list);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            lock.readLock().unlock();
        }

        // Reached only after an exception, giving callers an empty list instead of null.
        return new LinkedList<DataEntry>();
    }

    /**
     * Returns the live list with no locking of its own; addData calls it while holding the node's
     * write lock.
     */
    private List<DataEntry> getEntriesInternal(String nodeId) {

        if (!_entries.containsKey(nodeId)) {
            _entries.put(nodeId, new LinkedList<DataEntry>());
        }

        return _entries.get(nodeId);
    }

    /**
     * synchronized so two threads asking for a new node at once get the same lock object rather
     * than two.
     */
    private synchronized ReentrantReadWriteLock getLock(String nodeId) {

        if (!_locks.containsKey(nodeId)) {
            _locks.put(nodeId, new ReentrantReadWriteLock());
        }

        return _locks.get(nodeId);
    }

    private void storeLatestEntries() {

        FileOutputStream fileOut = null;
        ObjectOutputStream out = null;
        long timeStart = System.currentTimeMillis();

        // copied under the lock that addData holds while it puts
        _writeLock.writeLock().lock();
        // A snapshot of the cache values, as an ArrayList, is what gets serialized.
        List<DataEntry> list = new ArrayList<>(_latestValueCache.values());
        System.out.println("Storing latest entries (" + list.size() + " entries)");

        try {

            // The file is overwritten each time, so it holds only the latest snapshot.
            File file = new File(basePath + "latestValues.set");

            if (!file.exists()) {
                file.createNewFile();
            }

            fileOut = new FileOutputStream(file);
            out = new ObjectOutputStream(fileOut);
            out.writeObject(list);


        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            _writeLock.writeLock().unlock();

            try {
                // the object stream is closed first so its buffered data reaches the file
                if (out != null) {
                    out.close();
                }

                if (fileOut != null) {
                    fileOut.close();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            System.out.println("Latest entries stored (" + (System.currentTimeMillis() - timeStart) + "ms)");
        }

    }

    private void readLatestEntries() {

        FileInputStream fileIn = null;
        ObjectInputStream in = null;
        List<DataEntry> list = null;

        System.out.println("Loading latest entries");

        try {

            _writeLock.writeLock().lock();

            File file = new File(basePath + "latestValues.set");

            // A missing file leaves list null, so startup goes on with an empty cache.
            if (file.exists()) {

                fileIn = new FileInputStream(file);
                in = new ObjectInputStream(fileIn);
                list = (List<DataEntry>) in.readObject();

                System.out.println("Loading latest entries completed (" + list.size() + " entries)");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Released before the replay below because addData takes the node lock first and this
            // one second.
            _writeLock.writeLock().unlock();

            try {

                if (in != null) {
                    in.close();
                }

                if (fileIn != null) {
                    fileIn.close();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (list != null) {
            for (DataEntry e : list) {
                // Each saved entry goes through addData, rebuilding the history list and newest
                // cache and posting one message per entry.
                addData(e);
            }
        }
    }

    private void scheduleStore() {

        try {

            _writeLock.writeLock().lock();

            // Only the first call starts a thread.
            if (_storeThread == null) {

                _storeThread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Exceptions are caught inside the loop, so one failed sleep or store does
                        // not end the thread.
                        while (true) {

                            try {
                                Thread.sleep(STORE_DELAY);
                                storeLatestEntries();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });

                _storeThread.start();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            _writeLock.writeLock().unlock();
        }
    }

    public void clear() {

        _writeLock.writeLock().lock();
        // Only the newest-entry cache is reset; histories in _entries stay as they were.
        _latestValueCache = new HashMap<>();
        // Storing right away writes an empty list to the file instead of waiting for the next
        // ten-second cycle; the lock is reentrant, so storeLatestEntries can lock again while it
        // is held here.
        storeLatestEntries();
        _writeLock.writeLock().unlock();

    }

}
