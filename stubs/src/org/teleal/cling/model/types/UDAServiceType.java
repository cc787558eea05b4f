/*
 * Facade standing in for Cling 1.0's org.teleal.cling.model.types.UDAServiceType over jUPnP 3.0.4:
 * a service type in the schemas-upnp-org namespace, version 1.
 */
package org.teleal.cling.model.types;

public class UDAServiceType extends ServiceType {

	public UDAServiceType(String type) {
		super(new org.jupnp.model.types.UDAServiceType(type));
	}
}
