/*
 * Facade standing in for Cling 1.0's org.teleal.cling.registry.Registry over jUPnP 3.0.4: wraps the
 * jUPnP registry; its devices come out as facade devices.
 */
package org.teleal.cling.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

public class Registry {

	private final org.jupnp.registry.Registry mRegistry;

	public Registry(org.jupnp.registry.Registry registry) {
		mRegistry = registry;
	}

	/**
	 * Builds a new list of fresh wrappers on each call, unlike Cling, which returns the devices it
	 * stores.
	 */
	public Collection<Device> getDevices() {
		List<Device> devices = new ArrayList<>();
		for (org.jupnp.model.meta.Device device : mRegistry.getDevices()) {
			if (device instanceof org.jupnp.model.meta.LocalDevice) {
				devices.add(new LocalDevice((org.jupnp.model.meta.LocalDevice) device));
			} else {
				devices.add(new RemoteDevice((org.jupnp.model.meta.RemoteDevice) device));
			}
		}
		return devices;
	}

	/**
	 * Adding the same listener again changes nothing, as in Cling: jUPnP keeps its listeners in a set
	 * and the adapters of one listener are equal.
	 */
	public void addListener(DefaultRegistryListener listener) {
		mRegistry.addListener(new ListenerAdapter(this, listener));
	}

	public void removeListener(DefaultRegistryListener listener) {
		mRegistry.removeListener(new ListenerAdapter(this, listener));
	}

	/** Hands jUPnP's registry callbacks on to a facade listener, with facade devices. */
	private static class ListenerAdapter extends org.jupnp.registry.DefaultRegistryListener {

		private final Registry mRegistry;
		private final DefaultRegistryListener mListener;

		ListenerAdapter(Registry registry, DefaultRegistryListener listener) {
			mRegistry = registry;
			mListener = listener;
		}

		@Override
		public void remoteDeviceDiscoveryStarted(org.jupnp.registry.Registry registry,
				org.jupnp.model.meta.RemoteDevice device) {
			mListener.remoteDeviceDiscoveryStarted(mRegistry, new RemoteDevice(device));
		}

		@Override
		public void remoteDeviceDiscoveryFailed(org.jupnp.registry.Registry registry,
				org.jupnp.model.meta.RemoteDevice device, Exception ex) {
			mListener.remoteDeviceDiscoveryFailed(mRegistry, new RemoteDevice(device), ex);
		}

		/**
		 * Each callback wraps the device anew, and Device has no equals here, so the device passed
		 * to remoteDeviceAdded is not equal to the one later passed to remoteDeviceRemoved,
		 * whereas Cling passes its own stored instance.
		 */
		@Override
		public void remoteDeviceAdded(org.jupnp.registry.Registry registry, org.jupnp.model.meta.RemoteDevice device) {
			mListener.remoteDeviceAdded(mRegistry, new RemoteDevice(device));
		}

		@Override
		public void remoteDeviceRemoved(org.jupnp.registry.Registry registry,
				org.jupnp.model.meta.RemoteDevice device) {
			mListener.remoteDeviceRemoved(mRegistry, new RemoteDevice(device));
		}

		@Override
		public void localDeviceAdded(org.jupnp.registry.Registry registry, org.jupnp.model.meta.LocalDevice device) {
			mListener.localDeviceAdded(mRegistry, new LocalDevice(device));
		}

		@Override
		public void localDeviceRemoved(org.jupnp.registry.Registry registry, org.jupnp.model.meta.LocalDevice device) {
			mListener.localDeviceRemoved(mRegistry, new LocalDevice(device));
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof ListenerAdapter && mListener == ((ListenerAdapter) o).mListener;
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(mListener);
		}
	}
}
