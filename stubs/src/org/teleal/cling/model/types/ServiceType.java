/*
 * Facade standing in for Cling 1.0's org.teleal.cling.model.types.ServiceType over jUPnP 3.0.4.
 */
package org.teleal.cling.model.types;

public class ServiceType {

	private final org.jupnp.model.types.ServiceType mType;

	protected ServiceType(org.jupnp.model.types.ServiceType type) {
		mType = type;
	}

	public org.jupnp.model.types.ServiceType unwrap() {
		return mType;
	}
}
