/*
 * Builds an http URL from a host, port and path, opens a URLConnection to it and attaches an
 * authenticator holding the given user and password. getConnector stores its arguments in fields
 * and calls connect, which reads them back, so an instance keeps the settings and connection from
 * its latest call, and threads sharing one instance share that state. The returned connection is
 * only opened and not yet connected, so the caller sends the request itself.
 */
package motive.ecosystem.instrumentation;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import motive.ecosystem.instrumentation.exception.DatasourceConnectorException;

import org.apache.log4j.Logger;

public class HTTPBaseConnector {

    private static Logger logger = Logger.getLogger(HTTPBaseConnector.class);
    private String strHostAddress;
    private String strPort;
    private String strPath = null;
    private String strUser = null;
    private String strPasswd = null;
    private URLConnection objConnection = null;
    private static final String PROTOCOL = "http";
    private static final String COLON = ":";
    private static final String PATH_SEPERATOR = "/";
    private static final String PROTOCOL_SEPERATOR = "//";

    /**
     * Returns the connection made by connect; every failure reaches the caller as
     * DatasourceConnectorException.
     */
    public URLConnection getConnector(String strHostAddress, String strPort, String strPath, String strUser,String strPasswd) throws DatasourceConnectorException {
        if (logger.isDebugEnabled()) {
            logger.debug(" getConnector () start ");
        }			
        this.strHostAddress = strHostAddress;
        this.strPort = strPort;
        this.strPath = strPath;
        this.strUser = strUser;
        this.strPasswd = strPasswd;

        connect();

        if (logger.isDebugEnabled()) {
            logger.debug(" getConnector () end ");
        }		
        return objConnection;
    }

    private void connect() throws DatasourceConnectorException {
        if (logger.isDebugEnabled()) {
            logger.debug("inside connect method");
        }
        // A null or empty host fails before any URL is built.
        if (strHostAddress != null && strHostAddress.length() > 0) {
            String strurlString = PROTOCOL + COLON + PROTOCOL_SEPERATOR + strHostAddress + COLON + strPort + PATH_SEPERATOR + strPath;
            try {
                // The authenticator is set on this connection only, so these credentials
                // answer authentication requests for this connection and no other.
                URL url = new URL(strurlString);
                objConnection = url.openConnection();
                ((HttpURLConnection) objConnection).setAuthenticator(new HttpAuthenticator(strUser, strPasswd));

            } catch (MalformedURLException e) {
                // URL and I/O failures are wrapped, so callers handle a single exception type.
                throw new DatasourceConnectorException(e);
            } catch (IOException e) {
                throw new DatasourceConnectorException(e);
            }
        } else {
            throw new DatasourceConnectorException("Host Name or Address required");
        }

    }
}
