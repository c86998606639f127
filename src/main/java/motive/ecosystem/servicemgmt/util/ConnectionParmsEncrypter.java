package motive.ecosystem.servicemgmt.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import motive.ecosystem.Capability;
import motive.ecosystem.DataSource;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.ICapabilityService;

/**
 * Loops over each parameter found in the connection parameters properties file and, if the parameter is marked as
 * being 'masked', the parameter value is encrypted.  The connection parameters properties file is then written back
 * out, but only if at least one parameter was encrypted.
 */
public class ConnectionParmsEncrypter
{
    public static String connParmsFilename = "../classes/connectionParams.properties";
    
    /**
     * This starts the ConnectionParmsEncrypter utility..
     * @param args
     */
    public static void main(String[] args)
    {
        // There can be zero or one arg -- the optional name of the connection parms file.
        if ((args != null) && (args.length == 1)) {
            connParmsFilename = args[0];
        }
        
        // Encrypt all parameters in the connection parameters properties file that must be encrypted.  If something
        // fails, encryptParams() returns an error message, which is ultimately put on console output.
        String errorMessage = encryptParams(connParmsFilename);
        if (errorMessage == null) {
            System.out.println("Done!");
            System.exit(0);
        } else {
            System.out.println(errorMessage);
            System.exit(1);
        }
    }
    
    /*
     * This method encrypts the passwords for all parameters in the specified connections parameters properties file. 
     * 
     * It accomplishes this by reading the properties file into a TreeMap -- this handles the loading of all parameter
     * name value pairs.  Then, it determines the list of parameters that must be encrypted by looking at the known
     * ecosystem capabilities.  If that list cannot be determined, it will return an error message.  Then, it checks
     * all parameters in the connection parameter properties files and encrypts the values for the masked parameters
     * found in the file.  Note that it needs to be smart enough here to not encrypt values of masked parameters that
     * are already encrypted.
     * 
     * At the end, we write out the connection parameter properties file, but only if we have actually encrypted at
     * least one parameter value.
     */
    public static String encryptParams(String filename)
    {
        // We want to keep records in the input file in the order in which they are found.
        List<String> encryptedRecords = new ArrayList<String>();
        
        // Read the entire connection parameters properties file as a TreeMap.  We read the file into a TreeMap so we
        // can write it out in the original order when we need to update parameters.
        TreeMap<Integer, String> records = readFileAsMap(filename);
        if (records == null) {
            return "Could not read connection parameters properties file.";
        }
        
        // Get the list of parameters that must be encrypted.
        ArrayList<String> maskedParams = getMaskedParameterNames();
        if (maskedParams == null) {
            return "Could not determine parameters requiring encryption.";
        }

        // Loop over each parameter in the connection parameters properties file.  Determine if it is a parameter that
        // must be encrypted according to its definition.  Note that it is possible that we may be processing the same
        // parameter that was already processed once before.  Also, the "records" will still be coming in in the
        // proper order, thanks to how this loop is working.
        int                     encrypted = 0; // a count of parameters we encrypted during processing.
        DatasourcePasswordEncrypter dspe = new DatasourcePasswordEncrypter(); // utility for encrypting passwords.
        Iterator<Integer>       recordNumbers = records.keySet().iterator();
        while (recordNumbers.hasNext()) {
            Integer index = recordNumbers.next();
            String aRecord = records.get(index);
            
            // If the current record is an empty line, or is a comment (starts with "#" or "!"), write it back out as
            // we found it.
            String trimmedRecord = aRecord.trim();
            if (!trimmedRecord.isEmpty() && !trimmedRecord.startsWith("#") && !trimmedRecord.startsWith("!")) {
                // The line is not blank (length greater than zero) and the first character is not a "#" or "!"
                // comment indicator.  Determine whether it is a parameter that we must encrypt.
                String[] tokens = trimmedRecord.split("\\s*=\\s*", 2);
                if ((tokens.length == 2) &&
                        (maskedParams.contains(tokens[0])) &&
                        (tokens[1] != null) &&
                        !tokens[1].isEmpty() &&
                        !dspe.isPasswordEncrypted(tokens[1])) {
                    // Encrypt the password value, and update the 'aRecord' value to contain the encrypted
                    // parameter/value pair.
                    String encryptedValue = dspe.encryptPassword(tokens[1]);
                    if ((encryptedValue == null) || encryptedValue.equals(tokens[1])) {
                        return "Could not encrypt parameter " + tokens[0] + ".";
                    }
                    aRecord = tokens[0] + "=" + encryptedValue;
                    encrypted += 1;
                }
            }
            
            encryptedRecords.add(index.intValue(), aRecord);
        }
        
        // Write the file back out, but only if we encrypted one or more parameters we found in the file.
        if ((encrypted > 0) && !writeFile(encryptedRecords, filename)) {
            return "Could not write encrypted connection parameters properties file.";
        }
        
        return null;
    }
    
    /*
     * This routine uses the ecosystem capability service to find the parameters that must be encrypted.
     */
    public static ArrayList<String> getMaskedParameterNames()
    {
        ArrayList<String> maskedParams = new ArrayList<String>();
        
        // Get the list of parameter definitions.
        try {
            // Get all the capabilities found in the ecosystem descriptor.
            ICapabilityService capabilityService = EcoServicesManager.getInstance().getCapabilityService("domain.ecosystem");
            Collection<Capability> capabilities = capabilityService.findAll();
            
            // Loop over the capabilities.
            Iterator<Capability> iter = capabilities.iterator();
            while (iter.hasNext()) {
                Capability capability = iter.next();
                
                // If we found the "Default" capability, we don't want to process it.
                if (capability.getName().equals("Default")) {
                    continue;
                }

                // Loop over all implementations defined for the current capability.
                Vector<Capability.Implementation> implementations = capability.getImplementations();
                Iterator<Capability.Implementation> implIter = implementations.iterator();
                while (implIter.hasNext()) {
                    Capability.Implementation implementation = implIter.next();
                    
                    // Loop over the connection parameters for the capability implementation.
                    Vector<DataSource.Parameter> connParameters = implementation.getDataSource().getParameters();
                    Iterator<DataSource.Parameter> paramIter = connParameters.iterator();
                    while (paramIter.hasNext()) {
                        // Get the next parameter and determine if it requires masking.
                        DataSource.Parameter parameter = paramIter.next();
                        String qualifiedName = parameter.getQualifiedName();
                        if (parameter.isMasked()) {
                            maskedParams.add(qualifiedName);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            return null;
        }

        return maskedParams;
    }
    
    /*
     * Read the file, line by line, and stuff the lines into a TreeMap.  The key is an integer index incremented each
     * time we read a line.
     */
    public static TreeMap<Integer, String> readFileAsMap(String filename)
    {
        TreeMap<Integer, String> records = new TreeMap<Integer, String>();
        
        int index = 0;
        
        try {
            BufferedReader reader = new BufferedReader(new FileReader(filename));
            String line;
            while ((line = reader.readLine()) != null) {
                records.put(new Integer(index), line);
                index++;
            }
            reader.close();
        } catch (Exception e){
            return null;
        }
        
        return records;
    }
    
    /*
     * Write the file back out.
     */
    public static boolean writeFile(List<String> records, String filename)
    {
        try {
            FileWriter fstream = new FileWriter(filename);
            BufferedWriter out = new BufferedWriter(fstream);
            Iterator<String> recordsIter = records.iterator();
            while (recordsIter.hasNext()) {
                out.write(recordsIter.next());
                out.write(System.getProperty("line.separator"));
            }
            out.close();
        } catch (Exception e) {
            return false;
        }
        
        return true;
    }
}
