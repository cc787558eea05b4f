/*
 * Facade standing in for Cling 1.0's org.teleal.cling.model.meta.Service over jUPnP 3.0.4: wraps a
 * jUPnP service found on a facade device.
 */
package org.teleal.cling.model.meta;

public class Service {

	private final Device mDevice;
	private final org.jupnp.model.meta.Service mService;

	Service(Device device, org.jupnp.model.meta.Service service) {
		mDevice = device;
		mService = service;
	}

	public Device getDevice() {
		return mDevice;
	}

	public org.jupnp.model.meta.Service unwrap() {
		return mService;
	}
}
