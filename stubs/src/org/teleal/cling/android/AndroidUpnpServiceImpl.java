/*
 * Facade standing in for Cling 1.0's org.teleal.cling.android.AndroidUpnpServiceImpl over jUPnP 3.0.4:
 * an Android service that runs a jUPnP UpnpService with the configuration createConfiguration gives
 * and hands out a binder implementing AndroidUpnpService.
 */
package org.teleal.cling.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public class AndroidUpnpServiceImpl extends Service {

	protected UpnpService mUpnpService;
	protected Binder mBinder = new Binder();
	private Registry mRegistry;
	private ControlPoint mControlPoint;

	@Override
	public void onCreate() {
		super.onCreate();
		// Unlike Cling, which also registers a receiver for connectivity changes and switches its
		// router with Wi-Fi, this stub reads the Wi-Fi address only once, at creation.
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mUpnpService = new UpnpServiceImpl(createConfiguration(wifiManager));
		mUpnpService.startup();
		mRegistry = new Registry(mUpnpService.getRegistry());
		mControlPoint = new ControlPoint(mUpnpService.getControlPoint());
	}

	protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {
		return new AndroidUpnpServiceConfiguration(wifiManager);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		mUpnpService.shutdown();
		super.onDestroy();
	}

	protected class Binder extends android.os.Binder implements AndroidUpnpService {

		@Override
		public UpnpService get() {
			return mUpnpService;
		}

		@Override
		public Registry getRegistry() {
			return mRegistry;
		}

		@Override
		public ControlPoint getControlPoint() {
			return mControlPoint;
		}
	}
}
