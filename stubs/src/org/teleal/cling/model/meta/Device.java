/*
 * Facade standing in for Cling 1.0's org.teleal.cling.model.meta.Device over jUPnP 3.0.4: wraps a
 * jUPnP device.
 */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.ServiceType;

public abstract class Device {

	protected final org.jupnp.model.meta.Device mDevice;

	protected Device(org.jupnp.model.meta.Device device) {
		mDevice = device;
	}

	/**
	 * Each getter wraps anew, whereas Cling returns the objects it holds, so identity comparisons
	 * differ.
	 */
	public DeviceIdentity getIdentity() {
		return new DeviceIdentity(mDevice.getIdentity());
	}

	public DeviceDetails getDetails() {
		return new DeviceDetails(mDevice.getDetails());
	}

	public DeviceType getType() {
		return new DeviceType(mDevice.getType());
	}

	public String getDisplayString() {
		return mDevice.getDisplayString();
	}

	public boolean isFullyHydrated() {
		return mDevice.isFullyHydrated();
	}

	public Service findService(ServiceType serviceType) {
		org.jupnp.model.meta.Service service = mDevice.findService(serviceType.unwrap());
		return service == null ? null : new Service(this, service);
	}
}
