/*
 * ArrayList whose contents count as stale once markDirty is called or the update range (20000 ms
 * by default) has passed since update. Before the first update the timestamp is 0, so it reads as
 * dirty.
 */
package app.h2.calrorel.h2app.cloud.integration.data;

import java.util.ArrayList;
import java.util.List;

public class Cache<T> extends ArrayList<T> {
	private long updateTimestamp;
	private int _updateRange = 20000;
	private boolean markedDirty = false;

	public Cache() {
	}

	public Cache(int updateRange) {
		_updateRange = updateRange;
	}

	public void update(List<T> list) {
		markedDirty = false;
		clear();
		addAll(list);
		updateTimestamp = System.currentTimeMillis();
	}

	public boolean isDirty() {
		return markedDirty || System.currentTimeMillis()-updateTimestamp > _updateRange;
	}

	public void markDirty() {
		this.markedDirty = true;
	}
}
