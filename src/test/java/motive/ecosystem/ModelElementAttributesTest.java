/*
 * Checks that clone gives model elements and models their own state, and exercises
 * discovery-script id conversion, additional-info insertion and resource-type attribute mapping.
 * Each test builds its objects in memory; the compound test starts from the example model with a
 * compound that ModelXmlTest provides.
 */
package motive.ecosystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import motive.ecosystem.xml.ModelXmlTest;

import org.junit.Test;

public class ModelElementAttributesTest {

    @Test
    public void cloneKeepsTheOriginalsAttributesIntact() {
        ModelAction action = new ModelAction();
        action.setName("Restart");
        action.setDescription("Restarts the service");
        String id = action.getID();

        ModelAction copy = (ModelAction) action.clone();
        copy.setName("Stop");
        copy.setDescription(null);

        // The clone gets a new id, and changing the copy's name and description must leave the
        // original's id, name and description as they were.
        assertFalse(id.equals(copy.getID()));
        assertEquals(id, action.getID());
        assertEquals("Restart", action.getName());
        assertEquals("Restarts the service", action.getDescription());
        assertEquals("Stop", copy.getName());
        assertNull(copy.getDescription());
    }

    @Test
    public void cloneOfAModelCopiesItsCompoundsChildrenAndTheOriginalKeepsThem() throws Exception {
        EcoModel model = ModelXmlTest.exampleWithCompound();
        Compound links = ModelXmlTest.links(model);
        // Port is added before cloning, so both the original and the copy hold two children; the
        // last check shows that the copy's children are not the original's objects.
        links.addComponent(new Component("Port"));

        Compound copied = ModelXmlTest.links((EcoModel) model.clone());
        assertEquals(2, links.getComponents().size());
        assertEquals(2, copied.getComponents().size());
        assertFalse(copied.getComponents().contains(links.getComponents().get(0)));
    }

    @Test
    public void aLocalizedValueChangedOnACloneLeavesTheOriginalsValue() throws Exception {
        EcoModel model = new EcoModel();
        model.addLocalizedValue("title", "Host", "Default");

        EcoModel copy = (EcoModel) model.clone();
        // Replacing the Default value of title on the copy must not reach the original's localized
        // values.
        copy.addLocalizedValue("title", "Server", "Default");

        assertEquals("Host", model.getLocalizedValue("title"));
        assertEquals("Server", copy.getLocalizedValue("title"));
    }

    @Test
    public void convertingIdsReplacesTheMappedReferenceOnly() {
        // %example:host/1/10% begins with the mapped id example:host/1/1 but is a different
        // reference, so only the exact %example:host/1/1% is replaced.
        String script = "f(%example:host/1/10%, %example:host/1/1%)";
        assertEquals("f(%example:host/1/10%, %example:copy/2/1%)", DiscoveryScriptResolver.newInstance()
                .convertIds(script, Collections.singletonMap("example:host/1/1", "example:copy/2/1")));
    }

    @Test
    public void anAdditionalInfoValueWithADollarSignIsInsertedAsWritten() {
        ModelProperty property = new ModelProperty();
        property.addAdditionalInfo(AdditionalInfo.newInstance("home", "$HOME/bin", "Discovery"));
        // The $ in the value must appear literally in the result, and the value is put in double
        // quotes in place of %AI.home%.
        assertEquals("listFiles(\"$HOME/bin\")", DiscoveryScriptResolver.newInstance()
                .convertAdditionalInfoReferences(property, "listFiles(%AI.home%)"));
    }

    @Test
    public void aMappedResourceAttributeIsReturnedForItsResourceType() {
        Component disk = new Component("Disk");
        ModelProperty size = new ModelProperty();
        disk.addProperty(size, false);
        // Maps the size attribute of the Volume resource type to the property's id; the mapping is
        // then visible from the component and from the property.
        disk.mapResourceTypeAttribute("Volume", "size", size.getID());
        assertEquals(Collections.singletonMap("size", size.getID()), disk.getResourceTypeMapping("Volume"));
        assertTrue(size.isBoundToResourceType("Volume", "size"));
    }
}
