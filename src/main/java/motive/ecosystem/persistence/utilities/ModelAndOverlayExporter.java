package motive.ecosystem.persistence.utilities;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import motive.ecosystem.EcoModel;
import motive.ecosystem.Overlay;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IEcoModelService;
import motive.ecosystem.services.IOverlayService;
import motive.logging.Log;
import motive.utilities.LogUtilities;

/**
 * The ModelAndOverlayExporter exports all models and overlays to XML files.
 * It utilizes the EcoModelService and OverlayService to read all models and
 * overlays and write them to files in the local file system.
 *
 */
public class ModelAndOverlayExporter {

	private static String currentDir = System.getProperty("user.dir");
	private static File currentDirectory = new File( currentDir );
	
    /**
     * Paths hang off the JVM working directory, and the trailing separator lets a file name be
     * appended directly.
     */
    private static String expectedModelDir = "/Motive/Exported_Models/";
    private static String modelExportDir = currentDir + expectedModelDir;
    private static File modelExportDirectory;

    private static String expectedOverlayDir = "/Motive/Exported_Overlays/";
    private static String overlayExportDir = currentDir + expectedOverlayDir;
    private static File overlayExportDirectory;
    
    private static final Log log = Log.getLog(ModelAndOverlayExporter.class);	

    // The characters that EcoModel.INVALID_FILENAME_PATTERN keeps out of a model name.
    private static final String UNSAFE_FILE_NAME_CHARACTERS = "[/\\\\:*\"<>|!&]";
    
	/**
	 * Creates both export directories up front, because exportModels and exportOverlays exit with
	 * status 6 when their directory does not exist.
	 */
	public static void initialize()
	{
		System.out.println("initializing...");
		LogUtilities.initialize();

        modelExportDirectory = new File( modelExportDir );
        createDirectories( modelExportDirectory );
        
        overlayExportDirectory = new File( overlayExportDir );
        createDirectories( overlayExportDirectory );
	}
    
    public static void main(String[] args)
    {
        initialize();
    	
    	log.info("Exporting Models...");
        exportModels();
    	
        log.info("Exporting Overlays...");
        exportOverlays();
    	
        log.info("Export Completed.");
    }
    
    private static void exportModels()
    {   	
        log.info("=================  Exporting Models  =================");

        // Only reached when createDirectories could not make the directory, since its mkdir result
        // is not checked.
        if ( !modelExportDirectory.exists() )
        {
        	log.info("current Directory does not contain the expected Model Directory: " + modelExportDir);
            System.exit(6);
        }

        log.info("InputDir: " + modelExportDir);
    
        try 
        {
			log.info("Getting EcoModelService...");
        	IEcoModelService modelSvc = EcoServicesManager.getInstance().getEcoModelService("domain.ecosystem");
        	
        	log.info("Finding all Models... (this may take some time: 4sec/model)");

        	Date startTime = new Date();
        	List<EcoModel.ModelMetaData> modelMetaData = modelSvc.findAllModelMetaData();
        	Date endTime = new Date();
			long duration = (endTime.getTime() - startTime.getTime() )/1000L;
			
        	Iterator<EcoModel.ModelMetaData> iter = modelMetaData.iterator();
        	Set<String> usedNames = new HashSet<String>();
        	
        	while ( iter.hasNext() )
        	{
        		// Declared outside the try so the catch can name the model being skipped.
        		EcoModel.ModelMetaData md = null;
        		try
        		{
	        		md = iter.next();
	        		EcoModel model = modelSvc.findModelById( md.getID() );
	        		
	        		// The file name is the model name; a name already used in this run gets the
	        		// model id appended ("_" for each character a file name cannot hold), so each
	        		// model keeps its own file. createNewFile leaves an existing file in place, and
	        		// the writer is still given it.
	        		String destination = modelExportDir + uniqueFileName( usedNames, model.getName(), md.getID() ) + ".xml";
	        		log.info("Exporting Model: " + model.getName() + " To: " + destination);
	        		
	        		File aFile = new File( destination );
	        		aFile.createNewFile();
	        		model.getWriter().write(aFile, model);
	        		System.out.print(".");
        		}
        		catch (ServiceInvocationException e)
        		{
        			System.out.println("\nSkipping EcoModel: " + md.getName() );
        		}
        		catch (IOException e)
        		{
        			System.out.println("\nUnable to write to File for EcoModel: " + md.getName() );
        		}
        	}
        	System.out.print("\n");
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        System.out.println("=================  Completed Exporting Models  =================\n\n\n" );
    }
    
    private static void exportOverlays()
    {   	
        log.info("=================  Exporting Overlays  =================" );

        if ( !overlayExportDirectory.exists() )
        {
        	log.info("current Directory does not contain the expected Overlay Directory: " + overlayExportDir);
            System.exit(6);
        }
    
    	log.info("Getting OverlayService...");
    	IOverlayService overlaySvc = EcoServicesManager.getInstance().getOverlayService("domain.ecosystem");
    	
    	log.info("Finding all Overlays...  (this may take some time: 4sec/overlay)");
    	Date startTime = new Date();
    	Collection<String> overlayIds = null;
    	
		// With no id list there is nothing to iterate, so the whole run ends with status 1.
		try {
			overlayIds = overlaySvc.findAllOverlayIds();
		} catch (ServiceInvocationException e) {
			System.err.println("Unable to retrieve all overlay ids.");
			e.printStackTrace();
			System.exit(1);
			
		}
		
    	
    	Date endTime = new Date();
		long duration = (endTime.getTime() - startTime.getTime() )/1000L;
		
		log.info("Total Time for findAllModels()... count = " + overlayIds.size() + "; time= " + duration + " seconds" );

		Iterator<String> iter = overlayIds.iterator();
		Set<String> usedNames = new HashSet<String>();
    	
    	while ( iter.hasNext() )
    	{
    		String overlayID = iter.next();
    		
    		try
    		{
    			Overlay anOverlay = overlaySvc.findOverlayById(overlayID);
    			
    			String overlayType = anOverlay.getTypeId();
    			
    			// The type id in parentheses keeps overlays that share a name but differ in type
    			// in separate files; a name and type already used in this run also get the overlay id,
    			// made file-safe the same way.
    			String destination = overlayExportDir + uniqueFileName( usedNames, anOverlay.getName() + " (" + overlayType + ")", overlayID ) + ".xml";
        		
    			log.info("Exporting Model: " + anOverlay.getName() + " To: " + destination);
    			
        		File aFile = new File( destination );
        		aFile.createNewFile();
        		anOverlay.getWriter().write(aFile, anOverlay);
    		}
    		catch (ServiceInvocationException e)
    		{
    			System.err.println("Unable to Export Overlay with ID: " + overlayID );
    		}
    		catch (IOException e)
    		{
    			System.err.println("Unable to write to File for Overlay: " + overlayID );
    		}
    	}
    	
        System.out.println("=================  Completed Exporting Overlays  =================\n\n\n" );
    }
	
    /**
     * The name itself the first time it is used in this run; after that the name with the id
     * appended, "_" standing for each character a file name cannot hold.
     */
    private static String uniqueFileName( Set<String> usedNames, String name, String id )
    {
    	return usedNames.add( name ) ? name : name + " (" + id.replaceAll(UNSAFE_FILE_NAME_CHARACTERS, "_") + ")";
    }
	
    /**
     * Creates missing ancestors first, parent before child, and stops at the first ancestor that
     * exists.
     */
    private static void createDirectories( File directory )
    {
    	File parentDir = directory.getParentFile();
    	
    	if ( ! parentDir.exists() )
    	{
    		createDirectories( parentDir );
    	}
    	
    	log.info("Creating Direcotry: " + directory.getAbsolutePath() );
    	directory.mkdir();
    }
}
