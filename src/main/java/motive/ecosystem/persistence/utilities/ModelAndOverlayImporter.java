/*
 * Imports models and then overlays from the two folders under the working directory that
 * ModelAndOverlayExporter writes to, one XML file per object. Each model file is parsed by the
 * reader of a fresh EcoModel and saved through the model service only when no model with its id
 * exists yet. Each overlay file is then parsed and saved through the overlay service. Models go
 * first so that overlays can find the models they refer to. A failure on one file is reported and
 * that file is skipped. A missing folder ends the process with status 6.
 */
package motive.ecosystem.persistence.utilities;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import motive.ecosystem.EcoModel;
import motive.ecosystem.Overlay;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IEcoModelService;
import motive.ecosystem.services.IOverlayService;
import motive.ecosystem.xml.schema.OverlayMissingModelException;
import motive.logging.Log;
import motive.utilities.LogUtilities;

import org.xml.sax.SAXException;

/**
 * The ModelAndOverlayImporter imports models and overlays from XML files.
 * It reads the files from the local file system and saves them through
 * the EcoModelService and OverlayService.
 *
 */
public class ModelAndOverlayImporter {

    private static String currentDir = System.getProperty("user.dir");
    private static File currentDirectory = new File(currentDir);

    private static String expectedModelDir = "/Motive/Exported_Models/";
    private static String modelImportDir = currentDir + expectedModelDir;
    private static File modelImportDirectory;

    private static String expectedOverlayDir = "/Motive/Exported_Overlays/";
    private static String overlayImportDir = currentDir + expectedOverlayDir;
    private static File overlayImportDirectory;

    private static final Log log = Log.getLog(ModelAndOverlayImporter.class);

    /**
     * Only sets up console and logging output; unlike the exporter, no folders are created, so an
     * import folder that is not there ends the run.
     */
    public static void initialize() {
        System.out.println("initializing...");
        LogUtilities.initialize();
    }

    public static void main(String[] args) {
        initialize();

        log.info("Importing Models...");
        importModels();

        log.info("Importing Overlays...");
        importOverlays();

        log.debug("Import Completed.");
    }

    private static void importModels() {
        log.info("=================  Importing Models  =================");

        // Status 6 here matches the exporter, so scripts can treat a missing folder the same way
        // in both tools.
        if (!(new File(modelImportDir)).exists()) {
            log.info("current Directory does not contain the expected Model Directory: " + modelImportDir);
            System.exit(6);
        }

        log.info("InputDir: " + modelImportDir);

        modelImportDirectory = new File(modelImportDir);

        log.info("Getting EcoModelService...");
        IEcoModelService modelSvc = EcoServicesManager.getInstance().getEcoModelService("domain.ecosystem");

        File[] modelFiles = modelImportDirectory.listFiles();

        Date overallStartTime = new Date();

        // Files are taken in the order listFiles returns them, which is not sorted, and each file
        // gets its own timer.
        for (int i = 0; i < modelFiles.length; i++) {

            Date startTime = new Date();

            EcoModel aModel = new EcoModel();
            try {
                System.out.println("Attempting Import of Model: " + modelFiles[i].getName());

                // The reader returns a new object that is cast and replaces the blank instance,
                // which only serves to reach a reader. A SAXException is taken to mean the file no
                // longer matches the schema, and the file is skipped like an unreadable one.
                aModel = (EcoModel) aModel.getReader().read(modelFiles[i]);
            } catch (SAXException e1) {
                System.out.println("Model Schema is out of date, skipping import of Model: "
                        + modelFiles[i].getName());
                continue;
            } catch (IOException e1) {
                System.out.println("IOException Occurred, skipping import of Model: " + modelFiles[i].getName());
                continue;
            }

            try {
                // An id already present is left untouched and not overwritten, so running the
                // import twice saves nothing the second time. The time is logged only for models
                // that were actually saved.
                if (modelSvc.findModelById(aModel.getId()) == null) {
                    log.info("Importing Model: " + aModel.getName());
                    modelSvc.saveModel(aModel);

                    Date endTime = new Date();
                    // Whole seconds, truncated: a 2500 ms save logs 2.
                    long duration = (endTime.getTime() - startTime.getTime()) / 1000L;

                    log.info("import time: " + duration);
                }
            } catch (ServiceInvocationException e) {
                e.printStackTrace();
            }
        }
        Date overallEndTime = new Date();
        long totalDuration = (overallEndTime.getTime() - overallStartTime.getTime()) / 1000L;
        log.info("TOTAL import time: " + totalDuration);

        log.info("=================  Completed Importing Models  =================\n\n\n");
    }

    private static void importOverlays() {
        log.info("=================  Importing Overlays  =================");

        if (!(new File(overlayImportDir)).exists()) {
            log.info("current Directory does not contain the expected Overlay Directory: " + overlayImportDir);
            System.exit(6);
        }

        log.info("InputDir: " + modelImportDir);

        modelImportDirectory = new File(modelImportDir);

        LogUtilities.initialize();

        // The outer catch covers failures in getting the service or listing the folder. Per-file
        // failures are handled inside the loop so that one bad overlay does not stop the rest.
        try {
            log.info("Getting OverlayService...");
            IOverlayService overlaySvc =
                    EcoServicesManager.getInstance().getOverlayService("domain.ecosystem");

            Date overallStartTime = new Date();

            overlayImportDirectory = new File(overlayImportDir);
            File[] overlayFiles = overlayImportDirectory.listFiles();

            for (int i = 0; i < overlayFiles.length; i++) {
                try {
                    log.info("Importing Overlay: " + overlayFiles[i].getName());

                    Date startTime = new Date();

                    Overlay anOverlay = new Overlay();
                    anOverlay = (Overlay) anOverlay.getReader().read(overlayFiles[i]);
                    overlaySvc.saveOverlay(anOverlay);

                    Date endTime = new Date();
                    long duration = (endTime.getTime() - startTime.getTime()) / 1000L;

                    log.info("import time: " + duration);
                } catch (OverlayMissingModelException e) {
                    log.debug("skipping overlay fileName: " + overlayFiles[i].getName());
                } catch (Exception e) {
                    log.info("Import failed, skipping overlay fileName: " + overlayFiles[i].getName());
                    e.printStackTrace();
                }
            }
            Date overallEndTime = new Date();
            long totalDuration = (overallEndTime.getTime() - overallStartTime.getTime()) / 1000L;
            log.info("TOTAL import time: " + totalDuration);

        } catch (Exception e) {
            e.printStackTrace();
        }

        log.info("=================  Completed Importing Overlays  =================\n\n\n");
    }

}
