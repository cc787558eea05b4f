/*
 * Facade standing in for Cling 1.0's org.teleal.cling.model.meta.RemoteDevice over jUPnP 3.0.4.
 */
package org.teleal.cling.model.meta;

public class RemoteDevice extends Device {

	public RemoteDevice(org.jupnp.model.meta.RemoteDevice device) {
		super(device);
	}
}
