/*
 * Keeps the known gateways (id, security token, name and an address set by updateIp) as a
 * singleton, saved by Java serialization to gatewayInfos.set in the app's files directory.
 * initialize sets that location and loads any saved list. updateInfos replaces the list from cloud
 * permissions, updateIp records an address, and both rewrite the file; getInfos hands out copies.
 * startDiscovery runs a local gateway search for the known ids on its own thread.
 */
package app.h2.calrorel.h2app.cloud.integration.data;

import android.content.Context;

import app.h2.calrorel.h2app.tasks.FindLocalGatewaysTask;
import app.h2.calrorel.h2app.tasks.ITaskListener;

import de.calrorel.h2.api.bos.Permission;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class GatewayInfoStore {

	private static GatewayInfoStore instance;
	/**
	 * Set by startDiscovery and never reset in this class, so discovery starts only once per
	 * instance.
	 */
	private boolean discovering;
	private ReentrantReadWriteLock lock;
	private boolean loaded;
	private String basePath;
	private GatewayInfos info;
	private boolean success = false;

	private GatewayInfoStore() {
		lock = new ReentrantReadWriteLock();
		// Starts empty so getInfos works before initialize or when no file exists.
		info = new GatewayInfos(new ArrayList<GatewayInfo>());
	}

	public static GatewayInfoStore getInstance() {
		if (instance == null) {
			instance = new GatewayInfoStore();
		}
		return instance;
	}

	public void startDiscovery(final Context context) {
		if (!discovering) {
			discovering = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					FindLocalGatewaysTask task = null;
					List<GatewayInfo> infos = getInfos();
					List<String> ids = new ArrayList<>();
					success = false;
					if (task != null) {
						task.stopSocket();
						task.interrupt();
					}
					for (GatewayInfo gi : infos) {
						ids.add(gi.getGatewayId());
					}
					task = new FindLocalGatewaysTask(context, ids, new ITaskListener<String>() {
						@Override
						public void notifyDone(Boolean success, String errorMessage, String result) {
							// Sets the field whatever result is reported; the parameter of the
							// same name shadows it, hence the qualified this.
							GatewayInfoStore.this.success = true;
						}
					});
					task.start();
					long start = System.currentTimeMillis();
					// Polls every 500 ms until the listener fires or 3.5 s per known gateway pass,
					// so 2 gateways allow 7 s. With none the limit is 0 and it does not wait.
					while (!success && System.currentTimeMillis()-start < (ids.size()*3500)) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	public List<GatewayInfo> getInfos() {
		lock.readLock().lock();
		// A copy, so callers can iterate while updateInfos swaps the list.
		List<GatewayInfo> result = new ArrayList<>(info.getInfoList());
		lock.readLock().unlock();
		return result;
	}

	public void updateInfos(List<Permission> permissions) {
		List<GatewayInfo> infos = new ArrayList<>();
		for (Permission p : permissions) {
			// Each entry starts with a null address, so addresses recorded by updateIp are not
			// carried across a refresh.
			infos.add(new GatewayInfo(p.getTarget().getGatewayId(), p.getTarget().getSecurityToken(), null, p.getGatewayName()));
		}
		lock.writeLock().lock();
		this.info.setInfoList(infos);
		store();
		lock.writeLock().unlock();
	}

	public void initialize(Context context) {
		if (!loaded) {
			loaded = true;
			// load and store build the file path from this; later calls, even with another
			// Context, change nothing.
			basePath = context.getFilesDir().getAbsolutePath() + '/';
			lock.writeLock().lock();
			load();
			lock.writeLock().unlock();
		}
	}

	private void load() {
		FileInputStream infoFileInput = null;
		ObjectInputStream infoInput = null;
		try {
			File f = new File(basePath + "gatewayInfos.set");
			if (f.exists()) {
				infoFileInput = new FileInputStream(f);
				infoInput = new ObjectInputStream(infoFileInput);
				// Replaces the whole holder; if the file is missing or unreadable, the current
				// list stays.
				info = (GatewayInfos) infoInput.readObject();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (infoInput != null) {
					infoInput.close();
				}
				if (infoFileInput != null) {
					infoFileInput.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	private void store() {
		FileOutputStream infoFileOutput = null;
		ObjectOutputStream infoOutput = null;
		try {
			File f = new File(basePath + "gatewayInfos.set");
			if (!f.exists()) {
				f.createNewFile();
			}
			infoFileOutput = new FileOutputStream(f);
			infoOutput = new ObjectOutputStream(infoFileOutput);
			// Overwrites the file with the full current list each time.
			infoOutput.writeObject(info);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (infoFileOutput != null) {
					infoFileOutput.close();
				}
				if (infoOutput != null) {
					infoOutput.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	public void updateIp(String gatewayId, String ip) {
		boolean store = false;
		for (GatewayInfo i : info.getInfoList()) {
			// ip must not be null. Only the first matching entry is changed, and an unchanged
			// address causes no write.
			if (i.getGatewayId().equals(gatewayId) && !ip.equals(i.getIp())) {
				i.setIp(ip);
				store = true;
				break;
			}
		}
		if (store) {
			lock.writeLock().lock();
			store();
			lock.writeLock().unlock();
		}
	}
}
