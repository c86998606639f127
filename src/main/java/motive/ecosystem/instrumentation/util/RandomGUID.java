package motive.ecosystem.instrumentation.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Returns a random GUID (globally unique identifier) string.
 *
 * Create a RandomGUID object by calling: RandomGUID myGUID = new RandomGUID();
 *
 * Get the GUID string value by reading the String variable: myGUID.strAfterMD5;
 *
 */
public class RandomGUID
{
    public String            strBeforeMD5         = new String();
    public String            strAfterMD5          = new String();

    private static Random    randValue            = null;
    private static SecureRandom secureRandamValue = null;

    /**
     * One SecureRandom is created per class load and shared by all instances.
     */
    static
    {
       secureRandamValue = new SecureRandom();
        long secureInitializer = secureRandamValue.nextLong();
        randValue = new Random(secureInitializer);
    }

    /**
     * Read once at class load. If the lookup fails it stays null, and StringBuffer.append writes
     * the text "null" in its place.
     */
    private static String    strInetAddress       = null;
    static {
    	 try {
			   strInetAddress = InetAddress.getLocalHost().toString();
		   } catch (UnknownHostException e1) {
			   e1.printStackTrace();
		   }

    }

  /*
   * Used to finish the making the MD5 hash and then convert the resulting byte array
   * to an ASCII hex string.
   */

    public RandomGUID()
    {

	MessageDigest md5 = null;
	StringBuffer sBeforeMD5 = new StringBuffer();

        // If MD5 is unavailable, md5 stays null. md5.update then throws, and the outer catch
        // leaves strAfterMD5 as an empty string.
        try
        {
            md5 = MessageDigest.getInstance( "MD5" );
        }
        catch ( NoSuchAlgorithmException e )
        {
            System.out.println( "Error: " + e );
        }
        try
        {

	      long    time  = System.currentTimeMillis();
              long    rand  = 0;

              rand = secureRandamValue.nextLong();

              // The following is used to create a hash of the local host address
              // (if available), the current System time and a random number.

              sBeforeMD5.append( strInetAddress );
              sBeforeMD5.append( ":" );
              sBeforeMD5.append( Long.toString( time ) );
              sBeforeMD5.append( ":" );
              sBeforeMD5.append( Long.toString( rand ) );

              strBeforeMD5 = sBeforeMD5.toString();
              // getBytes uses the platform default charset.
              md5.update( strBeforeMD5.getBytes() );

              byte[] bArray = md5.digest();
              StringBuffer sBuff = new StringBuffer();

              // The following is used to convert the byte array to a hex string
              // preserving each byte as a pair of characters.  In other words,
              // the returned AfterMD5 string will always be 32 characters long.

              for ( int j = 0; j < bArray.length; ++j )
              {
                  // Masks the signed byte to 0..255, e.g. byte -1 becomes 255, written "ff".
                  int b = bArray[ j ] & 0xFF;

                  // Pads one-digit values, e.g. 0x0a gives "0a" and not "a", so 16 digest bytes
                  // give 32 characters.
                  if ( b < 0x10 )
                      sBuff.append( '0' );

                  sBuff.append( Integer.toHexString( b ) );
              }

              strAfterMD5 = sBuff.toString();

          }
       catch ( Exception e )
          {
            System.out.println( "Error:" + e );
          }

    }

    public String toString()
        {
        // Needs the 32-character strAfterMD5. It is grouped 8-4-4-4-12 in upper case, e.g.
        // "0123456789ABCDEF..." becomes "01234567-89AB-CDEF-...". A shorter string makes substring
        // throw StringIndexOutOfBoundsException.
        String raw = strAfterMD5.toUpperCase();
        StringBuffer sBuff = new StringBuffer();

        sBuff.append(raw.substring(0, 8));
        sBuff.append("-");
        sBuff.append(raw.substring(8, 12));
        sBuff.append("-");
        sBuff.append(raw.substring(12, 16));
        sBuff.append("-");
        sBuff.append(raw.substring(16, 20));
        sBuff.append("-");
        sBuff.append(raw.substring(20));
        return sBuff.toString();
    }

}
