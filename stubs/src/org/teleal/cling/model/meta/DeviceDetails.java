/*
 * Facade standing in for Cling 1.0's org.teleal.cling.model.meta.DeviceDetails over jUPnP 3.0.4.
 */
package org.teleal.cling.model.meta;

public class DeviceDetails {

	private final org.jupnp.model.meta.DeviceDetails mDetails;

	DeviceDetails(org.jupnp.model.meta.DeviceDetails details) {
		mDetails = details;
	}

	public String getFriendlyName() {
		return mDetails.getFriendlyName();
	}
}
