/*
 * Facade standing in for Cling 1.0's org.teleal.cling.controlpoint.ActionCallback over jUPnP 3.0.4:
 * a subclass gives the jUPnP callback that ControlPoint.execute runs.
 */
package org.teleal.cling.controlpoint;

public abstract class ActionCallback {

	protected abstract org.jupnp.controlpoint.ActionCallback createCallback();
}
