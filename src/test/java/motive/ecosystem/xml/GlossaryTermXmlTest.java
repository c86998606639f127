/*
 * Checks the glossary XML writers and readers on single terms and on whole glossaries. roundTrip
 * writes a term with EcoGlossaryElementWriter and parses the text with EcoGlossaryElementReader,
 * so one check covers both directions. Other tests use a term's own toXML, the two-argument read
 * that fills an existing object, and include elements. Include elements are resolved as classpath
 * resources and their terms are read before the glossary's own.
 */
package motive.ecosystem.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import motive.ecosystem.ComponentType;
import motive.ecosystem.Layer;

import org.junit.Test;

public class GlossaryTermXmlTest {

    /**
     * Returns a new object parsed from the written text, so the assertions compare two separate
     * instances.
     */
    private static Object roundTrip(Object term, Class clazz) throws Exception {
        StringWriter out = new StringWriter();
        EcoGlossaryElementWriter.newInstance(clazz, true).write(out, term);
        return EcoGlossaryElementReader.newInstance(clazz).read(new StringReader(out.toString()));
    }

    @Test
    public void componentTypeWithContextAttributesSurvivesWriteAndRead() throws Exception {
        ComponentType type = new ComponentType("Router", "http://example.com/net");
        type.setIsDefault(true);
        // Two attributes in the same display context, one a String and one an Integer, so the read
        // also checks that value types survive.
        type.addContextAttribute("icon", "router.png", "display");
        type.addContextAttribute("order", Integer.valueOf(3), "display");
        // Transients are not written, so this one is gone after the round trip.
        type.addTransient("scratch", "not written");

        ComponentType read = (ComponentType) roundTrip(type, ComponentType.class);

        assertEquals("Router", read.getName());
        assertEquals("http://example.com/net", read.getNamespace());
        assertEquals(type.getKey(), read.getKey());
        assertTrue(read.getIsDefault());
        assertEquals("router.png", read.getContextAttribute("icon", "display"));
        assertEquals(Integer.valueOf(3), read.getContextAttribute("order", "display"));
        assertNull(read.getTransient("scratch"));
        // equals holds although the original still has its transient, so equals does not compare
        // transients.
        assertEquals(type, read);
    }

    @Test
    public void readFillsAGivenTerm() throws Exception {
        Layer layer = new Layer("Network", "http://example.com/net");
        String xml = layer.toXML();

        Layer target = new Layer();
        // The two-argument read fills target instead of creating a new Layer.
        EcoGlossaryElementReader.newInstance(Layer.class).read(new StringReader(xml), target);

        assertEquals(layer.getKey(), target.getKey());
        assertEquals("Network", target.getName());
        assertTrue(xml.indexOf("<layer") >= 0);
    }

    @Test
    public void glossaryReadsIncludedTermsFirst() throws Exception {
        List layers = new ArrayList();
        layers.add(new Layer("Network", "http://example.com/net"));
        layers.add(new Layer("Service", "http://example.com/net"));
        String xml = EcoGlossaryWriter.newInstance().write(layers);
        // Puts an include right after the opening tag; the included resource must hold exactly one
        // layer, named Physical, for the counts below.
        xml = xml.replace("<ecoglossary>", "<ecoglossary><include>/glossary/layers.xml</include>");

        List read = new ArrayList((Collection) EcoGlossaryReader.newInstance(Layer.class).read(new StringReader(xml)));

        // Three terms: the included one first, then the glossary's own in the order they were
        // written.
        assertEquals(3, read.size());
        Iterator it = read.iterator();
        assertEquals("Physical", ((Layer) it.next()).getName());
        assertEquals("Network", ((Layer) it.next()).getName());
        assertEquals("Service", ((Layer) it.next()).getName());
    }

    @Test
    public void glossaryWithAMissingIncludeFails() throws Exception {
        // No resource exists at this classpath path.
        String xml = "<ecoglossary><include>/glossary/none.xml</include></ecoglossary>";
        try {
            EcoGlossaryReader.newInstance(Layer.class).read(new StringReader(xml));
            fail();
        } catch (RuntimeException e) {
            // The failure is an unchecked exception whose message names the include path.
            assertEquals("Could not include: /glossary/none.xml", e.getMessage());
        }
    }
}
