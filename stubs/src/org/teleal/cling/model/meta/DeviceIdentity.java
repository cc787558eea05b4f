/*
 * Facade standing in for Cling 1.0's org.teleal.cling.model.meta.DeviceIdentity over jUPnP 3.0.4.
 */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.UDN;

public class DeviceIdentity {

	private final org.jupnp.model.meta.DeviceIdentity mIdentity;

	DeviceIdentity(org.jupnp.model.meta.DeviceIdentity identity) {
		mIdentity = identity;
	}

	public UDN getUdn() {
		return new UDN(mIdentity.getUdn());
	}
}
