/* Stand-in for the application server's adapter (the host, not available); a plain stand-in that lets the project's code run. */
package com.motive.smp.appserveradapter;

import java.net.URL;

public interface ApplicationServerAdapter {
    String getServerName();

    URL getEhCacheConfiguration();
}
