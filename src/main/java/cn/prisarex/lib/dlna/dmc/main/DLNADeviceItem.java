/*
 * Wraps a discovered UPnP device for display and comparison, keyed on its UDN, so two wrappers of
 * the same device are equal and hash alike.
 */
package cn.prisarex.lib.dlna.dmc.main;

import java.io.Serializable;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.types.UDN;

public class DLNADeviceItem implements Serializable {

	private Device device;
	private UDN udn;
	private String[] label;

	public DLNADeviceItem(Device device) {
		this.udn = device.getIdentity().getUdn();
		this.device = device;
	}

	/**
	 * Only this constructor sets label; the one-argument form leaves it null.
	 */
	public DLNADeviceItem(Device device, String... label) {
		this.udn = device.getIdentity().getUdn();
		this.device = device;
		this.label = label;
	}

	public Device getDevice() {
		return device;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		DLNADeviceItem that = (DLNADeviceItem) o;
		if (!udn.equals(that.udn)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		return udn.hashCode();
	}

	@Override
	public String toString() {
		// Prefers the friendly name from the device details and falls back to the device's own
		// display string.
		String displayString = (device.getDetails().getFriendlyName() != null)
				? device.getDetails().getFriendlyName() : device
						.getDisplayString();

		// A trailing star marks a device whose descriptor is not yet fully hydrated.
		if (!device.isFullyHydrated()) {
			displayString = displayString + " *";
		}

		return displayString;
	}

}
