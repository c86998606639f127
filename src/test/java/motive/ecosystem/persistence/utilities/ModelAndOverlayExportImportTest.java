package motive.ecosystem.persistence.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;

import motive.ecosystem.EcoModel;
import motive.ecosystem.Overlay;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IEcoModelService;
import motive.ecosystem.services.IEcoService;
import motive.ecosystem.services.IOverlayService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The exporter writes the repository's models and overlays under Motive/ of the working directory,
 * and the importer stores them back where they are missing. Both mains run in this JVM with
 * user.dir set to a new folder (they read it when their class is loaded).
 */
public class ModelAndOverlayExportImportTest {

    private static final String MODEL = "<ecoModel baseId=\"export-me\" id=\"export-me-1\"><name>Export me</name></ecoModel>";
    private static final String OVERLAY = "<overlay baseId=\"export-checks\" id=\"export-checks-1\" modelRefId=\"export-me-1\">"
            + "<name>Export me checks</name><typeId>demo</typeId></overlay>";
    private static final String TWIN = "<ecoModel baseId=\"export-twin\" id=\"export-twin-1\"><name>Export me</name></ecoModel>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void exportedModelAndOverlayAreImportedWhereMissing() throws Exception {
        IEcoModelService models = EcoServicesManager.getInstance().getEcoModelService(IEcoService.DOMAIN_ECOSYSTEM);
        IOverlayService overlays = EcoServicesManager.getInstance().getOverlayService(IEcoService.DOMAIN_ECOSYSTEM);
        EcoModel model = new EcoModel();
        models.saveModel((EcoModel) model.getReader().read(new StringReader(MODEL), model));
        EcoModel twin = new EcoModel();
        models.saveModel((EcoModel) twin.getReader().read(new StringReader(TWIN), twin));
        overlays.importOverlay(new StringReader(OVERLAY), true);

        File dir = folder.getRoot();
        String userDir = System.getProperty("user.dir");
        System.setProperty("user.dir", dir.getPath());
        try {
            ModelAndOverlayExporter.main(new String[0]);
            File modelDir = new File(dir, "Motive/Exported_Models");
            File overlayDir = new File(dir, "Motive/Exported_Overlays");
            // one file per model, also where two models share a name (other tests' models share
            // the test database)
            assertEquals(models.findAllModelMetaData().size(), modelDir.list().length);
            assertTrue(new File(modelDir, "Export me.xml").isFile());
            File overlayFile = new File(overlayDir, "Export me checks (demo).xml");
            assertTrue(overlayFile.isFile());

            // only this test's files are imported, into a repository that lacks them
            for (File f : modelDir.listFiles())
                if (!f.getName().startsWith("Export me")) f.delete();
            for (File f : overlayDir.listFiles())
                if (!f.equals(overlayFile)) f.delete();
            overlays.deleteOverlay(overlays.findOverlayById("export-checks-1"));
            models.deleteModel(models.findModelById("export-me-1"));
            assertNull(models.findModelById("export-me-1"));
            assertNull(overlays.findOverlayById("export-checks-1"));

            ModelAndOverlayImporter.main(new String[0]);
        } finally {
            System.setProperty("user.dir", userDir);
        }
        assertEquals("Export me", models.findModelById("export-me-1").getName());
        Overlay overlay = overlays.findOverlayById("export-checks-1");
        assertEquals("Export me checks", overlay.getName());
        assertEquals("export-me-1", overlay.getEcoModel().getID());
    }
}
