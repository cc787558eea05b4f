/*
 * Facade standing in for Cling 1.0's org.teleal.cling.support.model.item.Item over jUPnP 3.0.4.
 */
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;

/**
 * Unlike Cling, each getFirstResource call builds a new Res wrapper, so repeated calls return
 * different objects.
 */
public class Item extends DIDLObject {

	public Item(org.jupnp.support.model.item.Item item) {
		super(item);
	}

	public Res getFirstResource() {
		org.jupnp.support.model.Res res = mObject.getFirstResource();
		return res == null ? null : new Res(res);
	}
}
