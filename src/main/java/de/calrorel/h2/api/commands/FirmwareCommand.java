/*
 * Gateway command of type TYPE_FIRMWARE_UPDATE carrying one firmware block: the total block count,
 * the index of this block and its payload string.
 */
package de.calrorel.h2.api.commands;

public class FirmwareCommand extends GatewayCommand {

	private int total_blocks;
	private int current_block;
	private String payload;

	public FirmwareCommand(int total_blocks, int current_block, String payload) {
		super(TYPE_FIRMWARE_UPDATE);
		this.total_blocks = total_blocks;
		this.current_block = current_block;
		this.payload = payload;
	}

	public int getTotal_blocks() {
		return total_blocks;
	}

	public void setTotal_blocks(int total_blocks) {
		this.total_blocks = total_blocks;
	}

	public int getCurrent_block() {
		return current_block;
	}

	public void setCurrent_block(int current_block) {
		this.current_block = current_block;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	@Override
	public String toString() {
		// Leaves the payload out and shows only the two block counters.
		return "FirmwareCommand [total_blocks=" + total_blocks
				+ ", current_block=" + current_block + "]";
	}

}
