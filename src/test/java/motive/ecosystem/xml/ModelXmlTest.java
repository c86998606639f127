/*
 * Round-trips models, overlays and model references through XML. Each test builds an object,
 * writes it with toXML or write, and parses the text with a reader taken from a fresh instance,
 * passing an empty instance in to be filled. exampleWithCompound loads example/host.xml from the
 * working directory and moves one option set into a new compound named Links. links finds that
 * compound again by name.
 */
package motive.ecosystem.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FileReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;

import motive.ecosystem.Compound;
import motive.ecosystem.EcoModel;
import motive.ecosystem.EcoModelReference;
import motive.ecosystem.EcoServiceFacade;
import motive.ecosystem.ModelConstraint;
import motive.ecosystem.OptionSet;
import motive.ecosystem.Overlay;
import motive.ecosystem.constraints.AndOperator;
import motive.ecosystem.constraints.CompoundConstraintExpression;
import motive.ecosystem.constraints.IsNullOperator;
import motive.ecosystem.constraints.PropertyReferenceOperand;
import motive.ecosystem.constraints.SimpleConstraintExpression;

import org.junit.Test;

/** Models, overlays and model references written to XML and read back through their own readers. */
public class ModelXmlTest {

    /**
     * The example path is relative, so tests must run from the directory that holds example/. The
     * option set is removed from the model before it joins the compound, so it is held in one
     * place only.
     */
    public static EcoModel exampleWithCompound() throws Exception {
        EcoModel model = new EcoModel();
        // read returns the filled model, and that result is what the method keeps.
        model = (EcoModel) model.getReader().read(new FileReader("example/host.xml"), model);
        OptionSet network = (OptionSet) model.getElementWithID("example:network/3/0");
        model.removeComponent(network);
        Compound links = new Compound();
        links.setName("Links");
        links.addComponent(network);
        model.addComponent(links);
        return model;
    }

    public static Compound links(EcoModel model) {
        return (Compound) model.getComponentsByName("Links").get(0);
    }

    @Test
    public void optionSetInACompoundIsReadBack() throws Exception {
        EcoModel model = exampleWithCompound();
        // The reader fills the second EcoModel; the first only supplies the reader.
        EcoModel read = (EcoModel) new EcoModel().getReader().read(new StringReader(model.toXML()), new EcoModel());
        // The option set keeps its id inside the compound after reading.
        assertEquals("example:network/3/0", ((OptionSet) links(read).getComponents().get(0)).getID());
    }

    /** An overlay's own compound, and an "is null" check, which has no right operand; the operator is written between the operands. */
    @Test
    public void overlayKeepsItsCompoundAndItsIsNullCheck() throws Exception {
        EcoModel model = new EcoModel();
        model = (EcoModel) model.getReader().read(new FileReader("example/host.xml"), model);
        // The model is saved only when the facade has no model with this id, so repeated runs do
        // not store it twice.
        if (EcoServiceFacade.getInstance().findModelById(model.getID()) == null)
            EcoServiceFacade.getInstance().saveModel(model);
        Overlay overlay = new Overlay(model, "overlay-links");
        // The compound comes from a second copy of the model, so the overlay gets its own
        // component objects.
        overlay.addComponent(links(exampleWithCompound()));
        SimpleConstraintExpression noUptime = new SimpleConstraintExpression();
        noUptime.setLeftOperand(new PropertyReferenceOperand("example:host/1/4"));
        // Only a left operand is set, because the is-null operator takes no right one.
        noUptime.setOperator(IsNullOperator.operator());
        CompoundConstraintExpression expression = new CompoundConstraintExpression();
        // The check sits in an AND compound with a single member.
        expression.setOperator(AndOperator.operator());
        expression.addExpression(noUptime);
        overlay.addConstraint(new ModelConstraint("noUptime", null, ModelConstraint.TYPE_ECOSCRIPT, null, null, expression));

        String xml = overlay.toXML();
        // Whitespace is stripped so layout does not matter; the operator element must follow the
        // left operand directly.
        assertTrue(xml, xml.replaceAll("\\s", "").contains("</leftOperand><operator>"));
        Overlay read = (Overlay) new Overlay().getReader().read(new StringReader(xml), new Overlay());
        // After reading, the compound in the overlay holds exactly one component.
        assertEquals(1, links(read).getComponents().size());
        CompoundConstraintExpression readExpression = (CompoundConstraintExpression)
                ((ModelConstraint) read.getOverlayConstraints().iterator().next()).getExpression();
        SimpleConstraintExpression check = (SimpleConstraintExpression) readExpression.expressions().next();
        assertEquals(IsNullOperator.operator(), check.getOperator());
        // Reading does not add a right operand.
        assertNull(check.getRightOperand());
    }

    @Test
    public void modelReferenceKeepsItsVersionCreatorAndDates() throws Exception {
        EcoModelReference reference = new EcoModelReference();
        reference.setLinkingModelID("example-host-1");
        reference.setVersion("ECO:002");
        reference.setCreatorId("admin");
        reference.setCreationDate(new Date(0));
        reference.addBusinessAttribute("site", "lab");
        StringWriter xml = new StringWriter();
        // write produces the reference's XML, and init below parses it into an empty reference.
        reference.write(xml);

        EcoModelReference read = new EcoModelReference();
        read.init(new StringReader(xml.toString()));
        assertEquals("ECO:002", read.getVersion());
        assertEquals("admin", read.getCreatorId());
        // The creation date comes back equal, not just close.
        assertEquals(new Date(0), read.getCreationDate());
        assertEquals("lab", read.getBusinessAttribute("site"));
        // The linking model id is written as an attribute, not as a child element.
        assertTrue(xml.toString().contains("linkingModelID=\"example-host-1\""));
    }
}
