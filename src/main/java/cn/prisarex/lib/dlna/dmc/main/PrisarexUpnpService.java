package cn.prisarex.lib.dlna.dmc.main;

import android.net.wifi.WifiManager;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

/**
 * Android UPnP service whose configuration is built from the WifiManager passed in.
 */
public class PrisarexUpnpService extends AndroidUpnpServiceImpl {

    @Override
    protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {
        return new AndroidUpnpServiceConfiguration(wifiManager) {
            // connection timeouts and thread pool sizes can be overridden here, see AndroidUpnpServiceConfiguration
        };
    }

}
