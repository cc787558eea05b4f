/*
 * Facade standing in for Cling 1.0's org.teleal.cling.support.model.DIDLObject over jUPnP 3.0.4:
 * wraps a jUPnP DIDL object.
 */
package org.teleal.cling.support.model;

public abstract class DIDLObject {

	protected final org.jupnp.support.model.DIDLObject mObject;

	protected DIDLObject(org.jupnp.support.model.DIDLObject object) {
		mObject = object;
	}

	public String getId() {
		return mObject.getId();
	}

	public void setId(String id) {
		mObject.setId(id);
	}

	public String getTitle() {
		return mObject.getTitle();
	}

	public void setTitle(String title) {
		mObject.setTitle(title);
	}

	@Override
	public int hashCode() {
		return mObject.hashCode();
	}
}
