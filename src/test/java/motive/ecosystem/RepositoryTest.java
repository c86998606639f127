/*
 * Runs the repository through EcoServiceFacade and the per-domain services of EcoServicesManager
 * against the database named by the Hibernate settings. A model read from a test resource is
 * stored once before any test, and the tests then save and look up overlays, blueprints, directive
 * sets, glossary defaults, revision history, shared functions and stencils. Several tests depend
 * on the stored model with id model-router-1, so storeTheModel must run first. Tests that save
 * rows read them back in the same run.
 */
package motive.ecosystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import motive.ecosystem.discovery.DefaultDirectiveGenerator;
import motive.ecosystem.discovery.DirectiveSet;
import motive.ecosystem.discovery.directives.ComponentDirective;
import motive.ecosystem.javascript.functions.SharedFunction;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IEcoService;
import motive.ecosystem.services.ISharedFunctionService;
import motive.ecosystem.services.IStencilService;
import motive.ecosystem.xml.ModelXmlTest;
import motive.ecosystem.xml.schema.OverlayMissingModelException;

import org.hibernate.criterion.Restrictions;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The repository's jobs, through EcoServiceFacade and EcoServicesManager, on the local PostgreSQL
 * test database that Hibernate makes anew at each run.
 */
public class RepositoryTest {

    /**
     * Id of the model in the repository/model.xml resource. Tests use it to find the stored model
     * and the rows linked to it.
     */
    private static final String MODEL_ID = "model-router-1";

    /**
     * Set in storeTheModel, so it can only be used after the class setup has run.
     */
    private static EcoServiceFacade facade;
    private static EcoServicesManager services = EcoServicesManager.getInstance();

    /**
     * Reads a test resource from the classpath under /repository. If the resource is missing,
     * getResourceAsStream returns null and the InputStreamReader constructor fails.
     */
    private static Reader resource(String name) {
        return new InputStreamReader(RepositoryTest.class.getResourceAsStream("/repository/" + name));
    }

    @BeforeClass
    public static void storeTheModel() throws Exception {
        facade = EcoServiceFacade.getInstance();
        EcoModel model = new EcoModel();
        // read fills the empty model passed in, and the model it returns is the one saved.
        model = (EcoModel) model.getReader().read(resource("model.xml"), model);
        facade.saveModel(model);
    }

    @Test
    public void modelReadFromXmlIsFoundByIdAndFamilyWithTheRepositoryVersion() throws Exception {
        EcoModel found = facade.findModelById(MODEL_ID);
        assertEquals("Router", found.getName());
        assertEquals("WAN", ((Component) found.getComponents().iterator().next()).getName());

        // The family is looked up by its base id model-router. Only one model was saved, so one
        // version is expected, and it is recorded as ECO:001.
        List family = facade.getVersionMetaDataForModelFamily("model-router");
        assertEquals(1, family.size());
        EcoModel.ModelMetaData meta = (EcoModel.ModelMetaData) family.get(0);
        assertEquals(MODEL_ID, meta.getID());
        assertEquals("ECO:001", meta.getVersion());
    }

    @Test
    public void overlayReadFromXmlFindsItsModelAndIsFoundForIt() throws Exception {
        Overlay overlay = new Overlay();
        // While reading, the overlay's model is resolved by its model id to the model stored in
        // setup. Without that model the reader throws, as the next test shows.
        overlay = (Overlay) overlay.getReader().read(resource("overlay.xml"), overlay);
        assertEquals(MODEL_ID, overlay.getEcoModel().getID());
        services.getOverlayService(IEcoService.DOMAIN_ECOSYSTEM).saveOverlay(overlay);

        Overlay found = facade.findOverlayForModelById("overlay-router-1", MODEL_ID);
        assertEquals("Router checks", found.getName());
        // The lookup needs both ids to match, so the same overlay under another model id gives
        // null.
        assertNull(facade.findOverlayForModelById("overlay-router-1", "model-other"));
        assertEquals(1, services.getOverlayService(IEcoService.DOMAIN_ECOSYSTEM).findDistinctMetaDataForModel(MODEL_ID).size());

        // models and overlays share a table: a model query must not return the overlay
        Collection routers = services.getPersistenceService(IEcoService.DOMAIN_ECOSYSTEM)
                .findByCriteria(EcoModel.class, Restrictions.like("name", "Router%"), null, true, -1);
        // Only the model is expected, although the overlay's name, Router checks, also begins with
        // Router.
        assertEquals(1, routers.size());
        assertEquals(MODEL_ID, ((EcoModel) routers.iterator().next()).getID());
    }

    @Test
    public void overlayOfAModelThatIsNotStoredIsReported() throws Exception {
        // The overlay refers to model-lost, which no test stores. Reading it into an Overlay that
        // has no model must fail with a message that names that id.
        String xml = "<overlay id=\"overlay-lost\" modelRefId=\"model-lost\"><name>Lost</name></overlay>";
        try {
            new Overlay().getReader().read(new StringReader(xml), new Overlay());
            fail();
        } catch (OverlayMissingModelException e) {
            assertTrue(e.getMessage().indexOf("model-lost") >= 0);
        }
    }

    @Test
    public void snapshotSavedAsBlueprintIsTheLatestForItsModel() throws Exception {
        EcoModel model = facade.findModelById(MODEL_ID);
        // The two snapshots are saved a short sleep apart so that their collection dates differ;
        // the latest must then be snap-2.
        for (int i = 1; i <= 2; i++) {
            Snapshot snapshot = new Snapshot("run " + i, "snap-" + i, MODEL_ID, model);
            snapshot.setCollectionDate(new Date());
            snapshot.setInstrumentationExecutiveId("test");
            services.getBlueprintService(IEcoService.DOMAIN_ECOSYSTEM).saveBlueprint(snapshot);
            Thread.sleep(20);
        }

        Snapshot latest = services.getBlueprintService(IEcoService.DOMAIN_ECOSYSTEM).findLatestBlueprintForModel(MODEL_ID);
        assertEquals("snap-2", latest.getID());
        assertEquals(MODEL_ID, latest.getModelId());
    }

    @Test
    public void directiveSetSavedForTheModelIsFoundByItsId() throws Exception {
        EcoModel model = new EcoModel();
        model = (EcoModel) model.getReader().read(new FileReader("example/host.xml"), model);
        // Directives are generated for the example host model under session id session-1, saved,
        // then read back by the set's id without the cache.
        DirectiveSet set = new DefaultDirectiveGenerator().generateDirectives("session-1", model);
        services.getBlueprintService(IEcoService.DOMAIN_ECOSYSTEM).saveDirectiveSet(set);

        DirectiveSet found = (DirectiveSet) services.getPersistenceService(IEcoService.DOMAIN_ECOSYSTEM)
                .findByURINoCache(DirectiveSet.class, set.getID());
        // example-host-1 is the example model's id, and the first component directive must point
        // at the Host element.
        assertEquals("example-host-1", found.getModelId());
        assertEquals("example:host/1/0", ((ComponentDirective) found.getComponentDirectives().iterator().next()).getComponentId());
    }

    @Test
    public void eachDefaultGlossaryTermIsFound() throws Exception {
        // Each default glossary term must exist. For datatypes the key is the BASE prefix plus the
        // type name, so Integer is looked up as BASE followed by Integer.
        String base = PropertyDatatype.BASE;
        assertEquals(PropertyDatatype.STRING, facade.getDefaultPropertyDatatype().getKey());
        assertNotNull(facade.getDefaultLayer());
        assertNotNull(facade.getDefaultComponentType());
        assertNotNull(facade.getDefaultComponentRelationshipType());
        assertNotNull(facade.getDefaultCapability());
        assertNotNull(facade.getDefaultNamespace());
        assertNotNull(facade.getDefaultModelConstraintTemplate());
        assertNotNull(services.getOverlayTypeService(IEcoService.DOMAIN_ECOSYSTEM).findDefaultOverlayType());
        assertNotNull(services.getResourceTypeService(IEcoService.DOMAIN_ECOSYSTEM).getDefaultTerm());
        assertEquals(base + "Ecosystem", facade.getDefaultDataSource().getKey());
        String[] datatypes = { "String", "File", "Character", "Password", "Integer", "Boolean", "Date" };
        for (int i = 0; i < datatypes.length; i++) {
            assertEquals(base + datatypes[i], facade.findPropertyDatatypeByKey(base + datatypes[i]).getKey());
        }
    }

    @Test
    public void revisionHistoryEntryIsFoundForItsModel() throws Exception {
        // The entry refers to the stored model by its id and its base id; the lookup by model must
        // return exactly this one entry.
        EcoRevisionHistory revision = new EcoRevisionHistory();
        revision.setModelID(MODEL_ID);
        revision.setModelBaseID("model-router");
        revision.setComment("first import");
        services.getRevisionHistoryService(IEcoService.DOMAIN_ECOSYSTEM).saveRevisionHistory(revision);

        Iterator found = facade.getRevisionHistoryForModel(facade.findModelById(MODEL_ID)).iterator();
        assertEquals("first import", ((EcoRevisionHistory) found.next()).getComment());
        assertTrue(!found.hasNext());
    }

    @Test
    public void sharedFunctionIsFoundThroughTheSpringBean() throws Exception {
        ISharedFunctionService service = services.getSharedFunctionService(IEcoService.DOMAIN_ECOSYSTEM);
        SharedFunction function = new SharedFunction();
        function.setName("double");
        function.setNamespace("http://example.com/functions");
        function.setFunctionBody("return x * 2;");
        function.setParameters(new ArrayList());
        // The return type is given as the Integer datatype key. The first function the service
        // returns is expected to be this one, with its body unchanged.
        function.setReturnTypes(Collections.singletonList(PropertyDatatype.INTEGER));
        service.addSharedFunction(function);

        SharedFunction found = (SharedFunction) service.findAllSharedFunctions().iterator().next();
        assertEquals("return x * 2;", found.getFunctionBody());
    }

    @Test
    public void stencilOfACompoundIsFoundWithTheCompoundsChildren() throws Exception {
        EcoModel model = ModelXmlTest.exampleWithCompound();
        ModelXmlTest.links(model).addComponent(new Component("Port"));
        // The stencil is built from the Links compound, which holds two children once Port is
        // added. It is saved in the glossary domain, not the ecosystem domain.
        Stencil stencil = Stencil.createStencil("Links", "http://example.com/stencils", model.getComponentsByName("Links"), new Vector());
        stencil.setCategoryPath("Network");
        IStencilService service = services.getStencilService(IEcoService.DOMAIN_ECOGLOSSARY);
        service.saveStencil(stencil);

        // The stencil is looked up again by its key, and its first component is read back as the
        // compound.
        Compound links = (Compound) service.findStencilByKey(stencil.getKey()).getComponents().get(0);
        assertEquals(2, links.getComponents().size());
        // The children come back in order, with the example's option set before the added Port.
        assertTrue(links.getComponents().get(0) instanceof OptionSet);
    }
}
