/*
 * Supplies one fixed user name and password whenever a connection it is attached to asks for
 * authentication.
 */
package motive.ecosystem.instrumentation;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class HttpAuthenticator extends Authenticator{

	private String strUser;
	private String strPasswd;
	
	public HttpAuthenticator(String strUser, String strPasswd) {
		this.strUser = strUser;
		this.strPasswd = strPasswd;
	}

	/**
	 * The password must be non-null here, because it is converted to characters on each request.
	 */
	protected PasswordAuthentication getPasswordAuthentication(){
		return new PasswordAuthentication(strUser, strPasswd.toCharArray());
	}
}
