/*
 * Facade standing in for Cling 1.0's org.teleal.cling.model.types.DeviceType over jUPnP 3.0.4.
 */
package org.teleal.cling.model.types;

/**
 * Lacks Cling's equals, so equal types compare unequal.
 */
public class DeviceType {

	private final org.jupnp.model.types.DeviceType mType;

	public DeviceType(org.jupnp.model.types.DeviceType type) {
		mType = type;
	}

	public String getNamespace() {
		return mType.getNamespace();
	}

	public String getType() {
		return mType.getType();
	}

	public String getDisplayString() {
		return mType.getDisplayString();
	}
}
