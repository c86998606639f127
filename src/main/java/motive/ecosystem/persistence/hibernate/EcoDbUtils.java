package motive.ecosystem.persistence.hibernate;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Clob;
import java.sql.SQLException;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;

/**
 * Helper methods for storing and reading clob values, depending on the JDBC clob implementation.
 * 
 */
public class EcoDbUtils {

	
	/**
	 * For the HSQLDB and inet clob classes the clob is not written in place: a new one is built
	 * from the string and passed to method on classObj, so method must be a setter taking one
	 * Clob.
	 */
	public static void saveClob(Method method, Object classObj, Clob clob, String stringStream)
	throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, SQLException, IOException {

		String implementationName = clob.getClass().getName();

		if (implementationName.equals("org.hsqldb.jdbc.jdbcClob")) {
			
			// Save clob with embedded database
			clob = Hibernate.createClob(stringStream);
    		Object[] args = { clob };
    		method.invoke(classObj, args);
		} 
		else if (implementationName.equals("com.inet.tds.l")) {
			
			// Replace the clob through the setter as well
			clob = Hibernate.createClob(stringStream);
    		Object[] args = { clob };
    		method.invoke(classObj, args);
    	}
		else {
    		// Clob positions start at 1, so writing begins at the first character; closing the
    		// writer completes the write.
    		Writer pw = clob.setCharacterStream(1);
    		pw.write(stringStream);
			pw.close();
			clob.truncate(stringStream.length());
		}
	}
	
	/* 
	 * Returns a reader over the clob contents
	 */
	public static Reader  readClob(Clob clob) throws SQLException, IOException, HibernateException{

		return clob.getCharacterStream();

	}

}
