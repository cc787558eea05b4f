/*
 * Facade standing in for Cling 1.0's org.teleal.cling.android.AndroidUpnpServiceConfiguration over
 * jUPnP 3.0.4: binds only to the Wi-Fi address that WifiManager reports. With no address (0) no
 * interface is usable, so jUPnP runs with its router disabled and sends nothing.
 */
package org.teleal.cling.android;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;

public class AndroidUpnpServiceConfiguration extends DefaultUpnpServiceConfiguration {

	private final InetAddress mWifiAddress;

	public AndroidUpnpServiceConfiguration(WifiManager wifiManager) {
		// jUPnP refuses to run on Android unless the runtime check is off
		super(false);
		mWifiAddress = wifiAddress(wifiManager);
	}

	@Override
	protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
		// a captured local is set before jUPnP's constructor asks the methods below
		final InetAddress wifi = mWifiAddress;
		return new NetworkAddressFactoryImpl(streamListenPort, multicastResponsePort) {
			@Override
			protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
				return iface.isUp() && getInetAddresses(iface).contains(wifi);
			}

			@Override
			protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
				return address.equals(wifi);
			}
		};
	}

	/** The Wi-Fi IPv4 address, or null when there is none. */
	private static InetAddress wifiAddress(WifiManager wifiManager) {
		WifiInfo info = wifiManager.getConnectionInfo();
		int ip = info == null ? 0 : info.getIpAddress();
		if (ip == 0) {
			return null;
		}
		// the int holds the address in network order from its low byte up
		byte[] bytes = { (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24) };
		try {
			return InetAddress.getByAddress(bytes);
		} catch (UnknownHostException e) {
			return null;
		}
	}
}
