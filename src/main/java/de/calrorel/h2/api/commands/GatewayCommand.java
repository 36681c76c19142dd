/*
 * Abstract base for commands sent to a gateway: each subclass passes one TYPE_ constant to the
 * constructor, and com_type carries that code.
 */
package de.calrorel.h2.api.commands;

public abstract class GatewayCommand {

	public static final int TYPE_REGISTER_NODE = 1;
	public static final int TYPE_UPDATE_TOKEN = 2;
	public static final int TYPE_DELETE_NODE = 3;
	public static final int TYPE_LIST_NODES = 4;
	public static final int TYPE_DISLPLAY_NODE = 5;
	public static final int TYPE_ACTUATOR_CMD = 6;
	public static final int TYPE_FIRMWARE_UPDATE = 7;
	public static final int TYPE_RESET_GATEWAY = 8;
	public static final int TYPE_UPDATE_COUNTER = 9;
	public static final int TYPE_REBOOT = 10;
	public static final int TYPE_DISPLAY_REPORT = 11;

	/**
	 * Holds one of the TYPE_ codes above; the setter accepts any int without checking it against
	 * them.
	 */
	private int com_type;

	public GatewayCommand(int comType) {
		this.com_type = comType;
	}

	public int getCom_type() {
		return com_type;
	}

	public void setCom_type(int comType) {
		this.com_type = comType;
	}

	@Override
	public String toString() {
		return "GatewayCommand [comType=" + com_type + "]";
	}

}
