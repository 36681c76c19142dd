/*
 * Serializable holder for the gateway list, the object GatewayInfoStore writes to and reads from
 * its file; the no-argument constructor leaves the list null.
 */
package app.h2.calrorel.h2app.cloud.integration.data;

import java.io.Serializable;
import java.util.List;

public class GatewayInfos implements Serializable {
	private List<GatewayInfo> infoList;

	public GatewayInfos() {}

	public GatewayInfos(List<GatewayInfo> infoList) {
		this.infoList = infoList;
	}

	public List<GatewayInfo> getInfoList() {
		return infoList;
	}

	public void setInfoList(List<GatewayInfo> infoList) {
		this.infoList = infoList;
	}
}
