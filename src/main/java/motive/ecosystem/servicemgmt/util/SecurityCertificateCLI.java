/*
 * Command-line tool that manages SecurityCertInfo keystore records in the ecosystem persistence
 * service and signs archives with them. main picks a command from the first argument and the
 * argument count, then calls one private method on a single instance whose constructor fetches the
 * persistence service for "domain.ecosystem"; the base class reaches the same service through
 * getPersistenceService. Records are looked up by alias with findCertificate. Failure paths print
 * to standard error and end the process with status 1, while a completed command ends it with
 * status 0.
 */
package motive.ecosystem.servicemgmt.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.servicemgmt.SecurityCertInfo;
import motive.utilities.LogUtilities;

public class SecurityCertificateCLI extends SecurityCertificateCore implements FilenameFilter
{
    /**
     * Set once in the constructor; every command reads and writes records through it.
     */
    private EcoPersistenceService _ps = null;

    public SecurityCertificateCLI()
    {
        _ps = EcoServicesManager.getInstance().getPersistenceService("domain.ecosystem");
    }

    /**
     * Accepts only names ending in .dar or .jar; the match is case sensitive, so "A.JAR" is
     * rejected.
     */
    @Override
    public boolean accept(File dir, String fileName)
    {
        if (!fileName.endsWith(".dar") && !fileName.endsWith(".jar"))
            return false;

        return true;
    }

    /**
     * Replaces the stored records for an alias with one built from the keystore at path by handing
     * alias, path and password to the inherited addKeystore; checked file and parameter failures
     * exit with status 1.
     */
    private void add(String alias, String path, String password) throws ServiceInvocationException
    {
        // The query matches on alias alone, so the delete below removes every record with that
        // alias, not just the first.
        HashMap qMap = new HashMap();
        qMap.put("alias", alias);

        try {
            // the stored records are replaced only once the new keystore file can be read
            File file = new File(path.trim()).getAbsoluteFile();
            if (!file.isFile() || !file.canRead())
                throw new FileNotFoundException(path);
            _ps.delete(SecurityCertInfo.class, qMap);
            addKeystore(alias, path, password);
        } catch (EmptyParameterException ex) {
            ex.printStackTrace();
            System.exit(1);
        } catch (FileNotFoundException ex) {
            System.err.println("File not found: "+path);
            System.exit(1);
        } catch (IOException ex) {
            System.err.println("Error reading keystore data");
            ex.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Scans all records and returns the first whose alias equals the given one exactly, or null
     * when none does; with duplicate aliases the later ones are never returned.
     */
    private SecurityCertInfo findCertificate(String alias) throws ServiceInvocationException
    {  
        Collection certs = _ps.findAll(SecurityCertInfo.class, null);
        Iterator iterator = certs.iterator();
        while (iterator.hasNext()) {
            SecurityCertInfo sInfo = (SecurityCertInfo)iterator.next();
            
            if (sInfo.getAlias().equals(alias)) {
                return sInfo;
            }
        }
        
        return null;
    }

    private Collection findCertificates(String alias) throws ServiceInvocationException
    {	
    	HashMap qMap = new HashMap();
        qMap.put("alias", alias);
        
        Collection certs = _ps.findAll(SecurityCertInfo.class, qMap);

        return certs;
    }

    /**
     * An unknown alias is reported on standard error but, unlike the other commands, leaves the
     * exit status at 0.
     */
    private void remove(String alias) throws ServiceInvocationException
    {
        if (!_remove(alias)) {
            System.err.println("Unknown certificate: alias="+alias);
        }    
    }

    /**
     * Deletes only the first record found for the alias, and returns false without touching
     * storage when there is none.
     */
    private boolean _remove(String alias) throws ServiceInvocationException
    {
        SecurityCertInfo sInfo = findCertificate(alias);
        if (sInfo == null) return false;

        _ps.delete(sInfo);

        return true;
    }

    /**
     * Prints one line per record: the alias, a space, then the keystore location.
     */
    private void list() throws ServiceInvocationException
    {
        Collection certs = _ps.findAll(SecurityCertInfo.class, null);
        Iterator iterator = certs.iterator();
        while (iterator.hasNext()) {
            SecurityCertInfo sInfo = (SecurityCertInfo)iterator.next();
            System.out.println(sInfo.getAlias()+" "+sInfo.getKeystoreLocation());
        }
    }

    /**
     * Looks the alias up once and signs each path in order with the inherited signFile; an unknown
     * alias exits with status 1 before any file is touched.
     */
    private void sign(String alias, String[] paths) throws ServiceInvocationException, IOException
    {
        SecurityCertInfo sInfo = findCertificate(alias);
        if (sInfo == null){
            System.err.println("Unknown certificate: alias="+alias);
            System.exit(1);
        } else {
            for (int i=0 ; i<paths.length ; i++) {
                signFile(sInfo, paths[i]);
            }
        }
    }

    private void signDarDirs(String alias, String[] dirs) throws ServiceInvocationException, IOException
    {
        for (int i=0 ; i<dirs.length ; i++) {
            signDarDir(alias, dirs[i]);
        }
    }

    /**
     * Signs each .dar file directly inside dir, without descending into subdirectories.
     */
    private void signDarDir(String alias, String dir) throws ServiceInvocationException, IOException
    {
        File _dir = new File(dir);
        File[] files = _dir.listFiles(new FilenameFilter() {
            public boolean accept(File d, String fileName) {
                return fileName.endsWith(".dar");
            }
        });
        // listFiles returns null when dir is not a readable directory; that case and an empty
        // directory return quietly before the alias lookup, so a bad alias goes unreported.
        if (files == null || files.length == 0) return;

        SecurityCertInfo sInfo = findCertificate(alias);
        if (sInfo == null) {
            System.err.println("Unknown certificate: alias="+alias);
            System.exit(1);
        } else {
            for (int i=0 ; i<files.length ; i++) {
                signFile(sInfo, files[i].getPath());
            }
        }
    }

    private void signJarDirs(String alias, String[] dirs) throws ServiceInvocationException, IOException
    {
        for (int i=0 ; i<dirs.length ; i++) {
            signJarDir(alias, dirs[i]);
        }
    }

    /**
     * Same flow as signDarDir, applied to .jar files.
     */
    private void signJarDir(String alias, String dir) throws ServiceInvocationException, IOException
    {
        File _dir = new File(dir);
        File[] files = _dir.listFiles(new FilenameFilter() {
            public boolean accept(File d, String fileName) {
                return fileName.endsWith(".jar");
            }
        });
        if (files == null || files.length == 0) return;

        SecurityCertInfo sInfo = findCertificate(alias);
        if (sInfo == null) {
            System.err.println("Unknown certificate: alias="+alias);
            System.exit(1);
        } else {
            for (int i=0 ; i<files.length ; i++) {
                signFile(sInfo, files[i].getPath());
            }
        }
    }
    
    /**
     * Rebuilds the keystore from the stored bytes with the stored password and writes the alias's
     * certificate to filename in its encoded DER form.
     */
    private void listCertificate(String alias, String filename) throws ServiceInvocationException, IOException, CertificateEncodingException
    {
        SecurityCertInfo sInfo = findCertificate(alias);
        // System.exit stops the process here, so the code below only runs when stored keystore
        // data exists.
        if (sInfo==null || sInfo.getKeystoreData() == null) {
        	System.err.println("No Keystore information in the database for alias "+alias);
        	System.exit(1);
        }
        KeyStoreUtil ksUtil = new KeyStoreUtil();
        ksUtil.Init(new ByteArrayInputStream(sInfo.getKeystoreData()),sInfo);
        X509Certificate ksCert = ksUtil.getKeyStoreCertificate();
        byte[] certificateData = ksCert.getEncoded();
        FileOutputStream out = new FileOutputStream(new File(filename));
        out.write(certificateData);
        out.close();
        
    }
    
    /**
     * Writes the stored keystore bytes to filename unchanged.
     */
    private void dumpKeystore(String alias, String filename) throws ServiceInvocationException, IOException, CertificateEncodingException
    {
        SecurityCertInfo sInfo = findCertificate(alias);
        if ( sInfo==null || sInfo.getKeystoreData() == null) {
        	System.err.println("No Keystore information in the database for alias "+alias);
        	System.exit(1);
        }
        FileOutputStream out = new FileOutputStream(new File(filename));
        out.write(sInfo.getKeystoreData());
        out.close();
    }
    
    /**
     * Swaps in a new keystore file for an existing alias, reusing the record's decrypted password,
     * so the new file must open with that same password; add then replaces the old record.
     */
    private void updateCertificate(String alias, String filename) throws ServiceInvocationException, IOException, CertificateEncodingException
    {
        SecurityCertInfo sInfo = findCertificate(alias);
        if (sInfo == null) {
            System.err.println("Unknown certificate: alias="+alias);
            System.exit(1);
        }
        add(alias, filename, sInfo.getDecryptedPassword());
    }

    /**
     * Gives the base class the same service instance the commands use.
     */
    @Override
    protected EcoPersistenceService getPersistenceService()
    {
        return _ps;
    }

    /**
     * Prints the command summary and always exits with status 1.
     */
    private static void usage()
    {
        System.err.println("Usage: add ALIAS KEYSTOREPATH PASSWORD");
        System.err.println("       list");
        System.err.println("       listCertificate ALIAS <outputfilename>");
        System.err.println("       updateKeystoredata ALIAS KEYSTOREPATH");
        System.err.println("       remove ALIAS KEYSTOREPATH");
        System.err.println("       sign ALIAS KEYSTOREPATH SIGNEEPATH...");
        System.err.println("       signDarDirs ALIAS KEYSTOREPATH SIGNEEDIR...");
        System.err.println("       signJarDirs ALIAS KEYSTOREPATH SIGNEEDIR...");
        System.err.println("       dumpKeystore ALIAS <outputfilename>");
        System.exit(1);
    }

    public static void main(String[] args)
    {
        try {
        	LogUtilities.initialize();
            SecurityCertificateCLI cli = new SecurityCertificateCLI();

            // usage() exits, so args[0] below is only read when at least one argument exists.
            if (args.length == 0) usage();

            // Each command needs an exact argument count except the sign commands, which take one
            // or more targets; a known name with the wrong count falls through to usage().
            if (args[0].equals("add") && args.length == 4) {
                cli.add(args[1], args[2], args[3]);
            } else if (args[0].equals("listCertificate") && args.length == 3) {
                cli.listCertificate(args[1], args[2]);
            } else if (args[0].equals("dumpKeystore") && args.length == 3) {
                cli.dumpKeystore(args[1],args[2]);
            } else if (args[0].equals("updateKeystoredata") && args.length == 3) {
                cli.updateCertificate(args[1],args[2]);
            } else if (args[0].equals("remove") && args.length == 3) {
                cli.remove(args[1]);
            } else if (args[0].equals("list") && args.length == 1) {
                cli.list();
            } else if (args[0].equals("sign") && args.length >= 4) {
                // Targets start at index 3, so "sign A K x.jar y.jar" gives paths {x.jar, y.jar}
                // and args[2] is not passed on.
                String[] paths = new String[args.length-3];
                System.arraycopy(args, 3, paths, 0, paths.length);
                cli.sign(args[1], paths);
            } else if (args[0].equals("signDarDirs") && args.length >= 4) {
                String[] paths = new String[args.length-3];
                System.arraycopy(args, 3, paths, 0, paths.length);
                cli.signDarDirs(args[1], paths);
            } else if (args[0].equals("signJarDirs") && args.length >= 4) {
                String[] paths = new String[args.length-3];
                System.arraycopy(args, 3, paths, 0, paths.length);
                cli.signJarDirs(args[1], paths);
            } else {
                usage();
            }
        } catch (Exception ex) {
            // Any exception, including a RuntimeException from keystore loading, prints its stack
            // trace and exits with status 1.
            ex.printStackTrace();
            System.exit(1);
        }

        // Reached only when the chosen command returned normally.
        System.exit(0);
    }
}
