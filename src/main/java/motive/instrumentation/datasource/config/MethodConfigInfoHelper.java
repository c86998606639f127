/*
 * Reads a script resource from the classpath into a String, turning every failure into a
 * RuntimeException.
 */
package motive.instrumentation.datasource.config;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import motive.logging.Log;

public class MethodConfigInfoHelper
{
    private static final Log log = Log.getLog(MethodConfigInfoHelper.class);

    public static final int BUFFER_LEN = 65536;
    
    public String getScriptCode( String aScriptFileName )
    {
        log.debug("getScriptCode(" + aScriptFileName + ")");

        try
        {
            // read the contents of the script
            char[] buffer = new char[BUFFER_LEN];
            // The leading slash makes the name resolve from the classpath root rather than
            // relative to this class's package.
            InputStream is = MethodConfigInfoHelper.class.getResourceAsStream( "/" + aScriptFileName );
            if( is == null )
            {
                // This is caught by the catch below and wrapped again with the read message.
                throw new RuntimeException("Cannot find driver script in the classpath: " + aScriptFileName);
            }
            
            // InputStreamReader without a charset decodes with the platform default.
            BufferedReader reader = new BufferedReader( new InputStreamReader(is) );
            StringBuffer sb = new StringBuffer();
            int length = -1;
            while( (length = reader.read(buffer)) != -1 )
            {
               sb.append(buffer, 0, length);               
            }
            reader.close();
            return sb.toString();
        }
        catch(Exception ioe)
        {
           throw new RuntimeException("Cannot read script file: " + aScriptFileName, ioe);
        }
    }
}
