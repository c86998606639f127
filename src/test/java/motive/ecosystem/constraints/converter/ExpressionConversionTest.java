/*
 * Converts a compound overlay check on the example model into script text and runs that text
 * against a snapshot. The check joins three simple expressions with AND: a property compared to a
 * literal, a property tested for presence, and an Integer global variable compared to a literal.
 * The converted text is asserted exactly. It is then evaluated by the constraint engine's
 * JavaScript invoker, whose scope supplies the snapshot and the global-variable map. The model and
 * the Integer datatype come from the repository.
 */
package motive.ecosystem.constraints.converter;

import static org.junit.Assert.assertEquals;

import java.io.FileReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import motive.ecosystem.EcoModel;
import motive.ecosystem.GlobalVariable;
import motive.ecosystem.ModelProperty;
import motive.ecosystem.Overlay;
import motive.ecosystem.PropertyDatatype;
import motive.ecosystem.Snapshot;
import motive.ecosystem.SnapshotValue;
import motive.ecosystem.constraints.AndOperator;
import motive.ecosystem.constraints.CompoundConstraintExpression;
import motive.ecosystem.constraints.EqualOperator;
import motive.ecosystem.constraints.GlobalVariableValueOperand;
import motive.ecosystem.constraints.GreaterThanEqualToOperator;
import motive.ecosystem.constraints.IBooleanOperator;
import motive.ecosystem.constraints.IOperand;
import motive.ecosystem.constraints.IsNotNullOperator;
import motive.ecosystem.constraints.PropertyReferenceOperand;
import motive.ecosystem.constraints.PropertyValueOperand;
import motive.ecosystem.constraints.SimpleConstraintExpression;
import motive.ecosystem.evaluation.ConstraintEngine;
import motive.ecosystem.evaluation.ConstraintEngineJSInvoker;
import motive.ecosystem.evaluation.GlobalVariablesMap;
import motive.utilities.ExecutionSupervisor;

import org.junit.Test;

/**
 * A check of an overlay on the example model (example/host.xml), converted to script and run the
 * way the constraint engine runs it. The model and the Integer datatype come from the repository.
 */
public class ExpressionConversionTest {

    /**
     * Builds one simple comparison from a left operand, an operator and a right operand; the right
     * operand is null for unary operators such as IsNotNull.
     */
    private static SimpleConstraintExpression simple(IOperand left, IBooleanOperator operator, IOperand right) {
        SimpleConstraintExpression e = new SimpleConstraintExpression();
        e.setLeftOperand(left);
        e.setOperator(operator);
        e.setRightOperand(right);
        return e;
    }

    /**
     * Builds a snapshot value whose type slot 0 is the property's datatype, with the given cluster
     * and context ids; both ids may be null for values outside a cluster.
     */
    private static SnapshotValue value(ModelProperty property, Object value, String clusterId, String contextId) {
        SnapshotValue v = new SnapshotValue(property.getID());
        v.setValueType(0, property.getDatatype());
        v.setValue(value);
        v.setClusterId(clusterId);
        v.setContextId(contextId);
        return v;
    }

    @Test
    public void compoundCheckBecomesAScriptThatHoldsOnTheSnapshot() throws Throwable {
        EcoModel model = new EcoModel();
        model = (EcoModel) model.getReader().read(new FileReader("example/host.xml"), model);
        Overlay overlay = new Overlay(model, null);
        GlobalVariable disks = new GlobalVariable();
        disks.setName("diskCount");
        // The variable is typed Integer, which is why the converted text reads it with intValue().
        disks.setDataType(PropertyDatatype.INTEGER);
        overlay.addGlobalVariable(disks);
        GlobalVariableValueOperand diskCount = new GlobalVariableValueOperand();
        diskCount.setName("diskCount");
        ModelProperty hostName = (ModelProperty) model.getElementWithID("example:host/1/1");

        // Host.name == "example-42" && Disk.name != null && diskCount >= 3
        CompoundConstraintExpression check = new CompoundConstraintExpression();
        check.setOperator(AndOperator.operator());
        // An equality on a property becomes a null guard followed by .equals with the literal in
        // single quotes, as the expected text shows.
        check.addExpression(simple(new PropertyReferenceOperand("example:host/1/1"), EqualOperator.operator(),
                new PropertyValueOperand(hostName.getDatatype(), "example-42")));
        check.addExpression(simple(new PropertyReferenceOperand("example:disk/2/1"), IsNotNullOperator.operator(), null));
        check.addExpression(simple(diskCount, GreaterThanEqualToOperator.operator(),
                new PropertyValueOperand(disks.getPropertyDataType(), "3")));

        // The host's model element is passed as the context for resolving the property references.
        String script = Expression2EcoScript.convert(check, overlay, hostName.getModelElement());
        // Each simple expression appears in order, joined by && and wrapped in one pair of
        // parentheses. Property references stay as %id% placeholders, and the numeric literal
        // becomes an Integer built from "3".
        assertEquals("(%example:host/1/1% != null && %example:host/1/1%.equals('example-42')"
                + " && %example:disk/2/1% != null"
                + " && globalVariables.getValue(\"diskCount\").intValue()>=(new java.lang.Integer(3).intValue()))", script);

        Snapshot snapshot = new Snapshot("discovered", null, model.getID(), model);
        snapshot.addValue(value(hostName, "example-42", null, null));
        // The disk value gets the cluster id example:disk/2/0:113712 and context sda; the same
        // cluster id is handed to execute below.
        snapshot.addValue(value((ModelProperty) model.getElementWithID("example:disk/2/1"), "disk sda", "example:disk/2/0:113712", "sda"));
        GlobalVariablesMap globals = new GlobalVariablesMap();
        // The map is limited to the overlay's declared variables, which include diskCount, before
        // the value is set.
        globals.setAllowedKeyList(overlay.getGlobalVariables());
        globals.setValue("diskCount", Integer.valueOf(3));
        // The scope gives the invoker the snapshot under PROPERTY_CACHE and the globals under
        // GLOBAL_VARIABLES, the names the engine reads them under.
        Map scope = new HashMap();
        scope.put(ConstraintEngine.PROPERTY_CACHE, snapshot);
        scope.put(ConstraintEngine.GLOBAL_VARIABLES, globals);
        ConstraintEngineJSInvoker invoker = new ConstraintEngineJSInvoker(scope, ExecutionSupervisor.inactiveExecutionSupervisor);
        // All three parts hold: the name is example-42, a disk name is present, and 3 >= 3. The
        // script therefore returns TRUE.
        assertEquals(Boolean.TRUE, invoker.execute("ExpressionConversionTest.check", script, null,
                Collections.singletonList("example:disk/2/0:113712")));
    }
}
