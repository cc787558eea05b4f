/*
 * Facade standing in for Cling 1.0's org.teleal.cling.support.model.Res over jUPnP 3.0.4: a DIDL
 * resource, whose value is its URL.
 */
package org.teleal.cling.support.model;

public class Res {

	private final org.jupnp.support.model.Res mRes;

	public Res(org.jupnp.support.model.Res res) {
		mRes = res;
	}

	public String getValue() {
		return mRes.getValue();
	}
}
