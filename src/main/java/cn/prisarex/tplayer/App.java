/*
 * Application object that holds the process-wide UPnP service and the currently chosen device,
 * with static helpers that forward subscriber registration and event posting to the default
 * EventBus.
 */
package cn.prisarex.tplayer;

import android.app.Application;

import cn.prisarex.lib.dlna.dmc.main.DLNADeviceItem;

import de.greenrobot.event.EventBus;

import org.teleal.cling.android.AndroidUpnpService;

public class App extends Application {

	private AndroidUpnpService upnpService;
	private DLNADeviceItem deviceItem;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Registers the subscriber only for the given event type, on the same default bus that
	 * postEvent posts to.
	 */
	public static void registerEvent(Object subscriber,
			Class<?> eventType) {

		EventBus.getDefault().register(subscriber, eventType);
	}

	public static void postEvent(Object event) {

		EventBus.getDefault().post(event);
	}

	public AndroidUpnpService getUpnpService() {
		return upnpService;
	}

	public void setUpnpService(AndroidUpnpService upnpService) {
		this.upnpService = null;
		this.upnpService = upnpService;
	}

	public DLNADeviceItem getDeviceItem() {
		return deviceItem;
	}

	public void setDeviceItem(DLNADeviceItem deviceItem) {
		this.deviceItem = deviceItem;
	}

}
