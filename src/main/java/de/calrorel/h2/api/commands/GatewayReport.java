/*
 * Gateway message carrying one Report that describes the gateway itself: its id, MAC address,
 * firmware version and the status of its registered nodes.
 */
package de.calrorel.h2.api.commands;

import java.util.List;

public class GatewayReport extends GatewayMessage {

	private Report gw_report;

	/**
	 * Takes the gateway id as int, widened to long for GatewayMessage, so ids above
	 * Integer.MAX_VALUE cannot be passed here.
	 */
	public GatewayReport(int gwID, String security_token, Report report) {
		super(gwID, security_token);
		this.gw_report = report;
	}

	public Report getGw_report() {
		return gw_report;
	}

	public void setGw_report(Report report) {
		this.gw_report = report;
	}

	@Override
	public String toString() {
		// Prints only the report; the outer gateway id and token are left out.
		return "GatewayReport [gw_report=" + gw_report + "]";
	}

	/**
	 * Keeps its own gw_id, separate from the message's; nothing here keeps the two equal.
	 */
	public static final class Report {
		private long gw_id;
		private String MAC_address;
		private String firmware_version;
		private List<NodeStatus> reg_nodes;

		/**
		 * Also takes the id as int while the field and setter use long; reg_nodes is stored by
		 * reference.
		 */
		public Report(int gw_id, String mAC_address, String firmware_version,
				List<NodeStatus> reg_nodes) {
			this.gw_id = gw_id;
			this.MAC_address = mAC_address;
			this.firmware_version = firmware_version;
			this.reg_nodes = reg_nodes;
		}

		public long getGw_id() {
			return gw_id;
		}

		public void setGw_id(long gw_id) {
			this.gw_id = gw_id;
		}

		public String getMAC_address() {
			return MAC_address;
		}

		public void setMAC_address(String mAC_address) {
			MAC_address = mAC_address;
		}

		public String getFirmware_version() {
			return firmware_version;
		}

		public void setFirmware_version(String firmware_version) {
			this.firmware_version = firmware_version;
		}

		public List<NodeStatus> getReg_nodes() {
			return reg_nodes;
		}

		public void setReg_nodes(List<NodeStatus> reg_nodes) {
			this.reg_nodes = reg_nodes;
		}

		@Override
		public String toString() {
			return "Report [gw_id=" + gw_id + ", MAC_address=" + MAC_address
					+ ", firmware_version=" + firmware_version + ", reg_nodes="
					+ reg_nodes + "]";
		}

	}
}
