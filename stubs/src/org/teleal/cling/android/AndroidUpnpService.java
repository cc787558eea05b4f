/*
 * Facade standing in for Cling 1.0's org.teleal.cling.android.AndroidUpnpService over jUPnP 3.0.4:
 * only the members the app calls, plus get() for the jUPnP service underneath.
 */
package org.teleal.cling.android;

import org.jupnp.UpnpService;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public interface AndroidUpnpService {

	UpnpService get();

	Registry getRegistry();

	ControlPoint getControlPoint();
}
