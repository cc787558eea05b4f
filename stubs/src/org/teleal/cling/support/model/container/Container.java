/*
 * Facade standing in for Cling 1.0's org.teleal.cling.support.model.container.Container over jUPnP
 * 3.0.4.
 */
package org.teleal.cling.support.model.container;

import org.teleal.cling.support.model.DIDLObject;

public class Container extends DIDLObject {

	public Container() {
		super(new org.jupnp.support.model.container.Container());
	}
}
