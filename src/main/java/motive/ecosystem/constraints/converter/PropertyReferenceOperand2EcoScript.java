/*
 * Turns a property-reference operand into EcoScript text that names the property by its ID between
 * percent signs, followed by an array index or a map key when the operand has one. convert checks
 * the operand's type, casts it and hands it to go2Eco, which writes the ID part and lets
 * formatElement append the suffix. The single converter instance is created lazily by converter().
 */
package motive.ecosystem.constraints.converter;

import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelElement;
import motive.ecosystem.ModelProperty;
import motive.ecosystem.constraints.IOperand;
import motive.ecosystem.constraints.PropertyReferenceOperand;
import motive.logging.Log;

public class PropertyReferenceOperand2EcoScript implements IOperand2EcoScript {
	public static final String ECO_CONTEXT = "this";
	public static final String ECO_RESOLUTION = ".";
	public static final String ECO_RESOLVER = ECO_CONTEXT + ECO_RESOLUTION;
	public static final String ECO_NAME_OPEN = "'";
	public static final String ECO_NAME_CLOSE = ECO_NAME_OPEN;

    public static final String ECO_REFID_OPEN = "%";
    public static final String ECO_REFID_CLOSE = ECO_REFID_OPEN;

	public static final String ECO_INDEX_OPEN = "[";
	public static final String ECO_INDEX_CLOSE = "]";

	private static PropertyReferenceOperand2EcoScript instance = null;

	/**
	 * Private so it can't be instantiated.
	 */
	private PropertyReferenceOperand2EcoScript() {
		super();
	}

	/**
	 * Obtain a reference to the singleton instance of the
	 * IOperand2EcoScript converter.
	 *
	 * @return the converter
	 */
	public static PropertyReferenceOperand2EcoScript converter() {
		// The instance is only created on first use; every later call returns the same object.
		if (instance == null) {
			instance = new PropertyReferenceOperand2EcoScript();
		}
		return instance;
	}

	/**
	 * Convert an operand.
	 *
	 * @param operand
	 *            the operand to convert
	 * @param ecoModel
	 *            the ecosystem in which the expression is used
	 * @return the eco script representation of the operand
	 */
	public String convert(IOperand operand, EcoModel ecoModel,
			ModelElement context) {
		// Rejects any other operand type with an IllegalArgumentException before the cast below.
		checkOperandType(operand);
		PropertyReferenceOperand property = (PropertyReferenceOperand) operand;
		return go2Eco(ecoModel, context, property);
	}

	private String go2Eco(EcoModel ecoModel, ModelElement context,
			PropertyReferenceOperand operand) {
		ModelProperty property = operand.getProperty();
		// A reference with no property cannot be written, so it is logged with the model name and
		// rejected.
		if (property == null) {
			log.error("property for operand: " + operand + " is null. model: "
					+ ecoModel.getName());
			throw new IllegalArgumentException("property for operand: "
					+ operand + " is null");
		}
		StringBuffer buf = new StringBuffer();
		// The %ID% form is what SingularOperator2EcoScript.getModelElement recognises by its
		// literal "%" ends and strips to look the property up, so changing ECO_REFID_OPEN breaks
		// that lookup.
		buf.append(ecoIDWrap(property.getID()));
		buf = formatElement(buf, operand);
		return buf.toString();
	}

	private String ecoIndexWrap(int index) {
		return ECO_INDEX_OPEN + index + ECO_INDEX_CLOSE;
	}

	private String ecoKeyWrap(String key) {
		return ecoNameWrap(key);
	}

	private String ecoNameWrap(String name) {
		return ECO_NAME_OPEN + name + ECO_NAME_CLOSE;
	}

    private String ecoIDWrap(String id) {
        return ECO_REFID_OPEN + id + ECO_REFID_CLOSE;
    }

	private String version2Eco(String property) {
		return "version(" + property + ")";
	}

	private String date2Eco(String property) {
		return "date(" + property + ")";
	}

	private String size2Eco(String property) {
		return "size(" + property + ")";
	}

	private String cpuSpeed2Eco(String property) {
		return "cpuSpeed(" + property + ")";
	}

	/**
	 * The index check comes first, so an operand flagged as both array and map gets only the
	 * index. For property ID p1: index 2 gives %p1%[2]; key k gives %p1%.'k'; neither leaves %p1%.
	 */
	private StringBuffer formatElement(StringBuffer buf,
			PropertyReferenceOperand operand) {
		if (operand.isIndexedArray()) {
			buf.append(ecoIndexWrap(operand.getIndex()));
		} else if (operand.isKeyedMap()) {
			buf.append(ECO_RESOLUTION).append(ecoKeyWrap(operand.getKey()));
		}
		return buf;
	}

	private void checkOperandType(IOperand operand) {
		if (!(operand instanceof PropertyReferenceOperand)) {
			throw new IllegalArgumentException("This operand converter of type "
					+ getClass().getName()
					+ " does not convert operands of type "
					+ operand.getClass().getName());
		}
	}

	private static Log log = Log.getLog(PropertyReferenceOperand2EcoScript.class);
	private static boolean debugging = log.isDebugEnabled();

}
