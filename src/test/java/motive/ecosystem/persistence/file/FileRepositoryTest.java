package motive.ecosystem.persistence.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.EcoModel;
import motive.ecosystem.EcoServiceFacade;
import motive.ecosystem.IPersistable;
import motive.ecosystem.Overlay;
import motive.ecosystem.PropertyDatatype;
import motive.ecosystem.xml.EcoGlossaryReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file back end keeps models, overlays and glossary terms as XML files under its root; the
 * resource back end reads a glossary that the file back end wrote from the class path.
 */
public class FileRepositoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static EcoFilePersistenceServiceImpl create(EcoFilePersistenceServiceImpl service, String root) {
        service.setInitParameters(Collections.singletonMap("rootdir", root));
        return service;
    }

    @Test
    public void modelIsFoundByIdAndItsOverlayByTheModelQueryParameter() throws Exception {
        EcoFilePersistenceServiceImpl files =
                create(new EcoFilePersistenceServiceImpl(), folder.getRoot().getPath());
        // the example model under an id of its own: other tests store the example model in the repository too
        String xml = new String(Files.readAllBytes(Paths.get("example/host.xml")), "UTF-8")
                .replace("id=\"example-host-1\"", "id=\"example-host-files\"");
        EcoModel model = new EcoModel();
        model = (EcoModel) model.getReader().read(new StringReader(xml), model);
        // an overlay read from its file finds its model through the model service, i.e. the repository
        EcoServiceFacade.getInstance().saveModel(model);
        Overlay overlay = new Overlay();
        overlay = (Overlay) overlay.getReader().read(new StringReader("<overlay id=\"host-checks-1\" modelRefId=\""
                + model.getID() + "\"><name>Host checks</name><description/><typeId/></overlay>"), overlay);
        files.save(model);
        files.save(overlay);
        files.close(model);
        files.close(overlay);

        EcoModel found = (EcoModel) files.findByURI(EcoModel.class, "example-host-files");
        assertNotSame(model, found);
        assertEquals("Example host", found.getName());
        assertEquals(model.getComponents().size(), found.getComponents().size());
        Collection overlays = files.findAll(Overlay.class, Collections.singletonMap("queryParams.modelRefId", "example-host-files"));
        assertEquals(1, overlays.size());
        assertEquals("Host checks", ((Overlay) overlays.iterator().next()).getName());
        assertEquals(0, files.findAll(Overlay.class, Collections.singletonMap("queryParams.modelRefId", "other-1")).size());
    }

    @Test
    public void glossaryWrittenByTheFileBackEndIsReadFromTheClassPath() throws Exception {
        // the root is relative to the working folder, which the resource back end's loader has on its class path
        String root = "target/file-repository-test/store/ecosystem";
        EcoFilePersistenceServiceImpl files = create(new EcoFilePersistenceServiceImpl(), root);
        Collection terms = (Collection) EcoGlossaryReader.newInstance(PropertyDatatype.class)
                .read(EcoGlossaryReader.class.getResourceAsStream("/motive/ecosystem/DefaultGlossary.xml"));
        for (Iterator it = terms.iterator(); it.hasNext();) {
            PropertyDatatype term = (PropertyDatatype) it.next();
            files.save(term);
            files.close(term);
        }

        // the resource back end reads through the loader that defined it: define it in one that
        // has the working folder on its class path
        URL[] path = {EcoResourcePersistenceServiceImpl.class.getProtectionDomain().getCodeSource().getLocation(),
                new File("").toURI().toURL()};
        final String name = EcoResourcePersistenceServiceImpl.class.getName();
        ClassLoader loader = new URLClassLoader(path, getClass().getClassLoader()) {
            protected Class loadClass(String n, boolean resolve) throws ClassNotFoundException {
                if (!n.equals(name))
                    return super.loadClass(n, resolve);
                Class c = findLoadedClass(n);
                return c != null ? c : findClass(n);
            }
        };
        EcoFilePersistenceServiceImpl resources =
                create((EcoFilePersistenceServiceImpl) loader.loadClass(name).getDeclaredConstructor().newInstance(), root);

        PropertyDatatype password = (PropertyDatatype) resources.findByURI(PropertyDatatype.class, "http://www.motive.com/contexts/Default/Password");
        assertEquals("Password", password.getName());
        Map defaults = new HashMap();
        defaults.put("isDefault", Boolean.TRUE);
        Collection found = resources.findAll(PropertyDatatype.class, defaults);
        assertEquals(1, found.size());
        assertEquals("http://www.motive.com/contexts/Default/String", ((PropertyDatatype) found.iterator().next()).getKey());
    }

    @Test
    public void documentsAreSortedByAQueryParameterThatHasNoGetter() throws Exception {
        EcoFilePersistenceServiceImpl files = create(new EcoFilePersistenceServiceImpl(), folder.getRoot().getPath());
        Vector models = new Vector();
        for (String rank : new String[] {"b", "c", "a"}) {
            EcoModel model = new EcoModel();
            model.addQueryParameter("rank", rank);
            models.add(model);
        }
        IPersistable[] sorted = files.sortByAttribute(models, "rank", true);
        assertEquals("a", sorted[0].getQueryParameter("rank"));
        assertEquals("c", sorted[2].getQueryParameter("rank"));
    }
}
