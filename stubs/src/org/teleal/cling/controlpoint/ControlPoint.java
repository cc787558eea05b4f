/*
 * Facade standing in for Cling 1.0's org.teleal.cling.controlpoint.ControlPoint over jUPnP 3.0.4.
 */
package org.teleal.cling.controlpoint;

import java.util.concurrent.Future;

public class ControlPoint {

	private final org.jupnp.controlpoint.ControlPoint mControlPoint;

	public ControlPoint(org.jupnp.controlpoint.ControlPoint controlPoint) {
		mControlPoint = controlPoint;
	}

	/**
	 * Cling's search overloads and subscription execute are absent here.
	 */
	public void search() {
		mControlPoint.search();
	}

	public Future execute(ActionCallback callback) {
		return mControlPoint.execute(callback.createCallback());
	}
}
