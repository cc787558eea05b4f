/*
 * Facade standing in for Cling 1.0's org.teleal.cling.registry.RegistryListener over jUPnP 3.0.4:
 * the callbacks the app overrides.
 */
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

public interface RegistryListener {

	void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device);

	void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex);

	void remoteDeviceAdded(Registry registry, RemoteDevice device);

	void remoteDeviceRemoved(Registry registry, RemoteDevice device);

	void localDeviceAdded(Registry registry, LocalDevice device);

	void localDeviceRemoved(Registry registry, LocalDevice device);
}
