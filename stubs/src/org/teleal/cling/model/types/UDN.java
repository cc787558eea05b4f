/*
 * Facade standing in for Cling 1.0's org.teleal.cling.model.types.UDN over jUPnP 3.0.4: equal when
 * the wrapped jUPnP UDNs are equal.
 */
package org.teleal.cling.model.types;

public class UDN {

	private final org.jupnp.model.types.UDN mUdn;

	public UDN(org.jupnp.model.types.UDN udn) {
		mUdn = udn;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UDN && mUdn.equals(((UDN) o).mUdn);
	}

	@Override
	public int hashCode() {
		return mUdn.hashCode();
	}
}
