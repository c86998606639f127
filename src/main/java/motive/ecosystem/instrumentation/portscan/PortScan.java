package motive.ecosystem.instrumentation.portscan;

import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * Checks whether a TCP port accepts connections.
 */
public class PortScan {

    private static Logger logger = Logger.getLogger(PortScan.class);
    private static final int CONNECT_TIMEOUT = 3000;

    private String host;
    private String port;

    public PortScan(String host, String port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Opens and closes a TCP connection to host:port.
     * @return "true" when the connection succeeds within the timeout, "false" otherwise
     *         (including a missing or non-numeric port)
     */
    public String tcpScan() {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, Integer.parseInt(port.trim())), CONNECT_TIMEOUT);
            return "true";
        } catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logger.debug("TCP scan of " + host + ":" + port + " failed: " + e);
            }
            return "false";
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }
}
