package motive.ecosystem.servicemgmt.impl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.servicemgmt.EcoSecurityService;
import motive.ecosystem.servicemgmt.SecurityCertInfo;
import motive.logging.Log;

/**
 * Implementation for the security service which signs jar files and other
 * files using the certificates stored in the repository.
 *
 */
public class EcoSecurityServiceImpl implements EcoSecurityService {
    
	/**
	 * The debug flag is read once when the class loads, so later changes to the log level do not
	 * switch the extra logging in this class on or off.
	 */
	private static final Log log = Log.getLog(EcoSecurityServiceImpl.class);
	private static boolean debugging = log.isDebugEnabled();	
		
    public static final String DOMAIN_ECOSYSTEM = "domain.ecosystem";
    
    // alias of the certificate to be used. Configured through the init parameters
    private String alias;
        
    // information about certificate
    private volatile SecurityCertInfo certInfo = null;
        
    /** This method will create a temporary keystore file
     * using the certificate data in the byte array
     * @param cert Security certificate informaton
     * @throws IOException
     */
    private synchronized void CreateTempKeystoreFile(SecurityCertInfo cert) throws IOException{
    	
    	// null check
    	if(cert == null){
    		return;
    	}
    	
    	// check if cert exists in memory. If so, there is no need to re-create 
    	// the file
		if (cert == certInfo){
			// This is an identity check. Only the exact cached instance skips the rewrite; any
			// other object, even with the same data, gets a new temp file.
			return;
		}
    	
		//local files cert files
		File f = File.createTempFile("keystore", null, new File("."));
		// The file is removed when the JVM exits. signJarFile deletes the files it creates for
		// certificates other than the cached one once signing is done.
		f.deleteOnExit();
		
		// update filename in cert obj
		String keystorelocation = f.getCanonicalPath();
		// The location is set on the cert object itself. signJarFile reads it back from there, so
		// this must run before that read.
		cert.setKeystoreLocation(keystorelocation);
		
		BufferedOutputStream fout = new BufferedOutputStream(new FileOutputStream(f));
		try{
			fout.write(cert.getKeystoreData());
		}finally{
			fout.close();
		}
   	   	    	    	
    }
    
	/**
	 * @see EcoSecurityService#signJarFile(File, SecurityCertInfo)
	 */
	@Override
	public void signJarFile(File jarFile, SecurityCertInfo cert) throws IOException{

		Runtime rt = Runtime.getRuntime();
		
		String signjarmacro = System.getProperty("file.separator"); 
		
		// getCertificateInfo returns null when no certificate could be loaded, so the one-argument
		// overload ends here in that case.
		if (cert == null){
			throw new RuntimeException("Certificate information doesnt exist in the repository");
		}
		
		// create temp file if not available
		boolean tempKeystore = (cert != certInfo);
		if(tempKeystore){
			// The cached certInfo already had its file written when it was cached, so it skips
			// this step.
			CreateTempKeystoreFile(cert);			
		}
		
		File keyStoreFile = new File(cert.getKeystoreLocation());
		
		if(keyStoreFile == null){
			throw new RuntimeException("keystore file is null");
		}		
		
		keyStoreFile = keyStoreFile.getAbsoluteFile();
		
		if (!keyStoreFile.exists()) {
            throw new FileNotFoundException("keystore "+ keyStoreFile.getAbsolutePath() + " not found");
        }
		
        // Argument layout: the options come first, then the jar path, then the alias. The last
        // entry passes -Xmx1024m to the JVM that runs jarsigner.
        String[] command =  new String[8];
       
        if(debugging){
            log.debug(">>>>>>> Signing jar: "+jarFile.getAbsolutePath()+" with keystore file: "+keyStoreFile.getAbsolutePath());
        }
               
        command[0] = "jarsigner";             
        command[1] = "-keystore";
        command[2] = keyStoreFile.getAbsolutePath();
        command[3]  = "-storepass";
        // The store password goes on the command line. executeProcess masks whatever follows
        // "-storepass" in its debug log, so that option must stay directly before the password.
        command[4]  = cert.getDecryptedPassword();
        command[5] = jarFile.getAbsolutePath();
        command[6] = cert.getAlias();
        command[7] = "-J-Xmx1024m";
        
        
		try{
            
            // A nonzero exit throws here. The catch below wraps that exception again, so callers
            // always see "Failed to sign the jar" with the real failure as its cause.
            int processExitCode = executeProcess(command, log, debugging);
   		    if(processExitCode != 0){
               throw new RuntimeException("Failed to sign the jar: System command execution error.");
            }
		}catch(Exception e){
			// unable to run jarsigner
			log.fatal(e);
			throw new RuntimeException("Failed to sign the jar",e);
		}finally{
			if(tempKeystore){
				keyStoreFile.delete();
			}
		}
		
	}
    
    
    
    /**
     * @see EcoSecurityService#signJarFile(File)
     */
    @Override
    public void signJarFile(File jarFile) throws IOException{
    	SecurityCertInfo cert = getCertificateInfo();    	
    	signJarFile(jarFile, cert);    	
    }
    
	/**
	 * Sets the domain of the service.
	 */
	public void setDomain(String domain) {
		//don't do anything here for now
	}

	/**
	 * Reads the alias of the signing certificate from the configuration.
	 */
	public void setInitParameters(Map configParams) {
		// A null or empty map leaves alias null. getCertificateInfo then falls back to "motive".
		if(configParams == null || configParams.size() == 0){
			log.error("Security service is not configured. Will use defaults");
			return;
		}
		// this map should contain the alias for the certificate that is used
		// for signing.
		alias = (String)configParams.get("alias");
		// A blank alias is still stored as it is. Only null gets the default, so a blank alias is
		// searched and then falls through to the any-certificate lookup.
		if(alias == null || alias.trim().length() == 0){
			log.error("Security Service is not configured properly. It needs the alais for the key that is used for signing");
			return;
		       
		}
	}
	
	
	/**
	 * The lookup runs once and its result is cached. If it fails, certInfo stays null and the next
	 * call tries again.
	 */
	private SecurityCertInfo getCertificateInfo(){
		if(certInfo == null){
		   // fetch the local machine encryption keystore  and password
		   synchronized(this) { 			
			   if(certInfo == null){
			   	   //use default alias
					if(alias == null){
						alias = "motive";
					}	    	   
					Map filter = new HashMap();
					filter.put("alias", alias);
					
				    EcoServicesManager sm = EcoServicesManager.getInstance();
					EcoPersistenceService ps = 
					   (EcoPersistenceService)sm.getPersistenceService(DOMAIN_ECOSYSTEM);
	
				    try{
					    // find by alias 				    	
						
						Collection certs = ps.findAll(SecurityCertInfo.class, filter);
						
						
						if(certs.size() == 0){
							// no certs found with this alias, then fall back and get all certs
							// NOTE: This means, the alias specified in the configuration is stale
							// and any certificate is returned back to the user.
							certs = ps.findAll(SecurityCertInfo.class, null);
						}
						if(certs.size() > 0){
							// get the first one							
							SecurityCertInfo tmp = (SecurityCertInfo)(certs.iterator().next());
							// The keystore file is written before certInfo is set. At this point
							// certInfo is still null, so the identity check cannot skip the write,
							// and the cached instance always has a location.
							CreateTempKeystoreFile(tmp);
							certInfo = tmp;						
							
						}else{
							log.error("Security certificate information is not available for jar signing");
						}				    										
				    }catch(IOException ioe){
				    	// Lookup errors are only logged, and the method returns null.
				    	log.fatal(ioe);
				    }catch(ServiceInvocationException e){
				    	log.fatal(e);
				    }
			   }
			}   
		}
		return certInfo;
	}

	
	/***********************************************************
	 *                                                         *
	 * Begin inner class for managing the process launched.    *
	 *                                                         *
	 ************************************************************/	
	
	
	/**
	 * Class to manage the streams of the process that is launched.
	 *   
	 */	
	private static class ProcessThread extends Thread {
		private InputStream input = null;
		private boolean debugMode = false;
		
		
		/**
	     * @param in, the stream to read
	     */
	    public ProcessThread( InputStream in) {    
	    	super("");    	
	    	input = in;    	    	
	    }
	    /**
	     * @param in, the stream to read
	     * @param debug, if true log the messages read from the process
	     */
	    public ProcessThread( InputStream in, boolean debug) {    
	    	super("");    	
	    	input = in;  
	    	debugMode = debug;
	    }
        
        @Override
        public void run(){
        	try{
                int nextByte=0;
        		byte bytes[] = new byte[8192];
        		// Drains the stream even when nothing is logged. Without that, a child that fills
        		// its pipe buffer would block and never exit. The loop ends at end of stream, when
        		// read returns -1.
        		while((nextByte = input.read(bytes)) > 0){
                    try{
                    	if(debugMode){ // only log the output in debug mode
                            // Uses the platform default charset. A multibyte character split
                            // across two reads is decoded badly in the logged text.
                            String mesg = new String(bytes,0,nextByte);
                            log.debug(mesg);
                            mesg = null;
                    	}
                    }catch(Exception e){
                        log.error("Error in reading from the exec process stream ", e);
                    }		
                }
        	}catch(Exception e){
        		log.error("Error in reading from the exec process stream ", e);
        	}
        }
	
	}// end of class	
	
    
	/**
	 * Execute a process with the specified array of parameters
	 * @param cmdLine array of strings which represent the process to execute
	 * @param logger to log messages to
	 * @param debug true to log system out messages
	 * @return exit code of the process. 0 = success
	 * @throws Exception if there was an exception when executing the process, or reading the output streams
	 */
    public static int executeProcess(String[] cmdLine, Log logger, boolean debug) throws Exception{
    	// A null command returns -1, which callers treat as a failed exit code.
    	if(cmdLine == null){
    		logger.error("Executing null command ");
    		return -1;
    	}
    	
    	StringBuffer cmd = null;
    	if(debug){
			cmd = new StringBuffer(cmdLine.length);
			for(int i=0; i < cmdLine.length;i++){
				// hide the value that follows a password option
				if(i > 0 && "-storepass".equals(cmdLine[i-1])){
					cmd.append("****" + " ");
				}else{
					cmd.append(cmdLine[i]+" ");
				}
			}
        	logger.debug(" Command to execute: " + cmd);
    	}
    	
        // Array form: no shell is involved, and each element is passed to the program as one
        // argument.
        Process proc = Runtime.getRuntime().exec(cmdLine);
        InputStream prcIn = null;
        InputStream prcErr = null;
		
		// wait for the process to return
		try{
			prcIn = proc.getInputStream();
			prcErr = proc.getErrorStream();
			
			if(debug){
				logger.debug("Creating Thread to read from processStreams");
			}
            // the following line is required to read from the process
			Thread t = new ProcessThread(prcIn,debug);    
			t.start();
			
			// getError thread
			Thread et = new ProcessThread(prcErr,debug);    
			et.start();
			
			proc.waitFor();						
			
			int processExitCode = proc.exitValue();
			if(debug){
				logger.debug(" SIGN PROCESS "+processExitCode);
				logger.debug("Waiting for thread to finish");
			}
			// Joining after waitFor lets the readers finish the output still buffered after the
			// process ends.
			t.join();
			
			if(debug){
				logger.debug("Reading thread finished");
			}
			et.join();
			
			if(debug){
				logger.debug("Error Reading thread finished");
			}
			
			return processExitCode;
		}catch(Exception ie){
			logger.error("Error executing the process "+cmdLine, ie);
			throw ie;
		}finally{
			try{
				if(debug){
					logger.debug("Closing all the process Streams");
				}
				
				// close streams
				if(prcIn != null){
					prcIn.close();
				}
				
				if(prcErr != null){
					prcErr.close();
				}	
				
				// Also closes the child's stdin, which this method never writes.
				if(proc.getOutputStream() != null){
					proc.getOutputStream().close();
				}
				logger.debug("Done closing all the process Streams");
				
			}catch(Exception e){
				logger.error("Error in closing the process batch for signing maps streams "+ cmdLine, e);
			}
		}		
    }

	/**
	 * @see EcoSecurityService#close()
	 */
	@Override
	public void close() {
		
	}

	@Override
	public synchronized void signFile(File file, X509Certificate cert, PrivateKey key) throws IOException
	{
		int prExitCode = 0;
		String workingDir = System.getProperty("user.dir");
	    String slash = System.getProperty("file.separator");  
	    String pathSeparator = System.getProperty("path.separator");		
	    String path = System.getProperty("java.library.path");

		// These are fixed names in the working directory. signFile is synchronized so that calls
		// do not read and write the same files at once.
		String certDataFile = "cert.out";
		String certPEMFile = "pem.crt";
		String keyDataFile = "key.out";
		String keyPEMFile = "pem.key";
		String fileName = file.getAbsolutePath();
		
		// Each call appends the working directory again, so the property grows by one entry per
		// call.
		System.setProperty("java.library.path", path + pathSeparator + workingDir);

		if (debugging)
		{
			log.debug("PATH env: " + System.getProperty("java.library.path"));
		}
		
		String openSSLBinary = "openssl";
		// X509Certificate.getEncoded gives DER. This converts the certificate to the PEM file that
		// smime takes as -signer.
		String[] x509Command = { 
				openSSLBinary,
				"x509",	
				"-inform", "DER",
				"-outform", "PEM",
				"-in", workingDir + slash + certDataFile,
				"-out", workingDir + slash + certPEMFile 
		};
		
		// Converts the key's DER encoding to PEM, read without a password (-nocrypt), for smime
		// -inkey.
		String[] pkcs8Command = { 
				openSSLBinary,
				"pkcs8", 
				"-inform", "DER",
				"-outform", "PEM", 
				"-nocrypt",
				"-in", workingDir + slash + keyDataFile,
				"-out", workingDir + slash + keyPEMFile 
		};
		
		// Writes a DER signature with the content included (-nodetach), no signed attributes, and
		// no newline translation, to fileName plus ".sig".
		String[] smimeCommand = { 
				openSSLBinary, 
				"smime", 
				"-sign", 
				"-noattr",
				"-binary",  
				"-outform", "DER", 
				"-nodetach", 
				"-signer",  workingDir + slash + certPEMFile,
				"-inkey",   workingDir + slash + keyPEMFile,
				"-in", fileName,
				"-out", fileName + ".sig" 
		};
			
		File certOut = new File(workingDir + slash + certDataFile);
		File keyOut = new File(workingDir + slash + keyDataFile);
		try
		{
			//write the certificate data to the temp file
			byte[] certData = cert.getEncoded();
			FileOutputStream certStream = new FileOutputStream(certOut);
			try{
				certStream.write(certData);
			}finally{
				certStream.close();
			}
			
			//write  the key data to the temp file
			byte[] keyData = key.getEncoded();
			FileOutputStream keyStream = new FileOutputStream(keyOut);                    
			try{
				keyStream.write(keyData);  
			}finally{
				keyStream.close();                    
			}

		}
		catch(Exception e)
		{		
			throw new RuntimeException("Error encoding key/certificate from keystore", e);		
		}
		
		try
		{    
			prExitCode = executeProcess(x509Command, log, debugging);  
			// The DER file is deleted as soon as it has been used. The finally block deletes it
			// again if an exception came first.
			certOut.delete(); //clean up temp file immediately
			if(prExitCode != 0)
			{
				throw new RuntimeException("Error creating certificate file: " + certPEMFile + ". Exit code: " + prExitCode);
			}
			
			prExitCode = executeProcess(pkcs8Command, log, debugging);  
			keyOut.delete();  //clean up temp file immediately
			if(prExitCode != 0)
			{
				throw new RuntimeException("Error creating key file: " + keyPEMFile + ". Exit code: " + prExitCode);
			}		    
			
			//sanity check
			File certPEM = new File(workingDir + slash + certPEMFile);
			// A zero exit code alone is not trusted; both PEM outputs must also exist.
			if (!certPEM.exists())
			{
				throw new RuntimeException("Failed to create certificate file: " + certPEMFile + ".  File does not exist.");
			}
			
			File keyPEM = new File(workingDir + slash + keyPEMFile);
			if (!keyPEM.exists())
			{
				throw new RuntimeException("Failed to create key file: " + keyPEMFile + ".  File does not exist.");
			}
			
			prExitCode = executeProcess(smimeCommand, log, debugging);  
			// The PEM files are deleted whether or not smime succeeded.
			certPEM.delete();
			keyPEM.delete();
			if(prExitCode != 0)
			{
				throw new RuntimeException("Error signing the file " + fileName + ".  Exit code: " + prExitCode);
			}		    
			
		}
		catch(Exception e)
		{
			// Every failure, including the exceptions thrown above, is wrapped again as "Failed to
			// sign the file".
			log.fatal(e);
			throw new RuntimeException("Failed to sign the file: " + fileName, e);
		}
		
		finally
		{
			//remove the 2 temp files and the certificate /  key PEMS created during this process  
			if (certOut.exists()) certOut.delete(); //clean up temp files immediately
			if (keyOut.exists()) keyOut.delete(); 
			new File(workingDir + slash + certPEMFile).delete();
			new File(workingDir + slash + keyPEMFile).delete();
		}
	}
}
