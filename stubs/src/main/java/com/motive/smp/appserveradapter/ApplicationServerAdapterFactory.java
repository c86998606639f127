/* Stand-in for the application server's com.motive.smp.appserveradapter.ApplicationServerAdapterFactory (the host, not
   available); a plain stand-in: the server name is the system property motive.serverName or the host name, and the ehcache
   configuration is the ehcache.xml on the class path. */
package com.motive.smp.appserveradapter;

import java.net.InetAddress;
import java.net.URL;

public class ApplicationServerAdapterFactory {
    private static final ApplicationServerAdapter adapter = new ApplicationServerAdapter() {
        public String getServerName() {
            String name = System.getProperty("motive.serverName");
            if (name == null) {
                try {
                    name = InetAddress.getLocalHost().getHostName();
                } catch (Exception e) {
                    name = null;
                }
            }
            return name;
        }

        public URL getEhCacheConfiguration() {
            return ApplicationServerAdapterFactory.class.getResource("/ehcache.xml");
        }
    };

    public static ApplicationServerAdapter getAdapter() {
        return adapter;
    }
}
