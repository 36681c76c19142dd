/*
 * Gateway message that reports firmware progress as a list of FirmwareStatus entries, each holding
 * a current block number.
 */
package de.calrorel.h2.api.commands;

import java.util.Arrays;
import java.util.List;

public class FirmwareResponse extends GatewayMessage {

	private List<FirmwareStatus> firmware;

	public FirmwareResponse(long gwID, FirmwareStatus status,
			String security_token) {
		super(gwID, security_token);
		// Arrays.asList gives a fixed-size one-element list: set works, but add or remove throws
		// UnsupportedOperationException, so replace the whole list through setFirmware.
		this.firmware = Arrays.asList(status);
	}

	public List<FirmwareStatus> getFirmware() {
		return firmware;
	}

	public void setFirmware(List<FirmwareStatus> firmware) {
		this.firmware = firmware;
	}

	@Override
	public String toString() {
		return "FirmwareResponse [firmware=" + firmware + "]";
	}

	public static class FirmwareStatus {

		int current_block;

		public FirmwareStatus(int current_block) {
			this.current_block = current_block;
		}

		public int getCurrent_block() {
			return current_block;
		}

		public void setCurrent_block(int current_block) {
			this.current_block = current_block;
		}

		@Override
		public String toString() {
			return "FirmwareStatus [current_block=" + current_block + "]";
		}

	}

}
