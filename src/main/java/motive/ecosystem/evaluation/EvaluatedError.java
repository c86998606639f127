/*
 * Records one error met during evaluation: the stage, the element and component involved, cluster
 * and context ids, the element state, an error type, and a message with its arguments, plus a link
 * back to the owning OverlayEvaluation. Each field is a plain string with a getter and setter.
 * Only the message arguments get extra handling: they are kept as one comma-joined string that can
 * also be read or written as a List.
 */
package motive.ecosystem.evaluation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import motive.ecosystem.persistence.obj.EcoPersistent;

import org.apache.commons.lang.StringUtils;

public class EvaluatedError extends EcoPersistent {

    /**
     * These are possible values for errorStage; setErrorStage accepts any string and does not
     * check against them.
     */
    public static final String ERROR_STAGE_DISCOVERY = "Discovery";
    public static final String ERROR_STAGE_EVALUATION = "Evaluation";
    public static final String ERROR_STATE_ACTION = "Action";

    private String errorStage = null;
    private String elementName = null;
    private String elementID = null;
    private String componentName = null;
    private String clusterID = null;
    private String contextID = null;
    private String elementState = null;
    private String errorType = null;
    private String errorMessage = null;
    private String errorMessageArguments = null;

    // navigation links
    private OverlayEvaluation overlayEvaluation;

    public EvaluatedError() {
        super();
    }


    public String getClusterID() {
        return clusterID;
    }

    public void setClusterID(String clusterID) {
        this.clusterID = clusterID;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public String getContextID() {
        return contextID;
    }

    public void setContextID(String contextID) {
        this.contextID = contextID;
    }

    public String getElementID() {
        return elementID;
    }

    public void setElementID(String elementID) {
        this.elementID = elementID;
    }

    public String getElementName() {
        return elementName;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public String getElementState() {
        return elementState;
    }

    public void setElementState(String elementState) {
        this.elementState = elementState;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorStage() {
        return errorStage;
    }

    public void setErrorStage(String errorStage) {
        this.errorStage = errorStage;
    }

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public String getErrorMessageArguments() {
        return errorMessageArguments;
    }

    public void setErrorMessageArguments(String errorMessageArguments) {
        this.errorMessageArguments = errorMessageArguments;
    }

    /**
     * Splits on commas with commons-lang StringUtils.split, which skips empty tokens and returns
     * null for null input. For example, "a,,b" gives [a, b], and a null field gives an empty
     * ArrayList. When text is present, the list comes from Arrays.asList, so it is fixed-size and
     * add or remove throws.
     */
    public List getErrorMessageArgumentsAsList() {
        String[] errorMsgArgs = StringUtils.split(errorMessageArguments, ",");
        List errorMessageArgumentsList = new ArrayList();
        if (errorMsgArgs != null) {
            errorMessageArgumentsList = Arrays.asList(errorMsgArgs);
        }
        return errorMessageArgumentsList;
    }

    /**
     * Joins the elements with commas and no escaping, so [x, y] becomes "x,y" and an empty list
     * stores "". Elements that are not Strings throw ClassCastException, and an element that
     * itself holds a comma reads back as two entries.
     */
    public void setErrorMessageArguments(List errorMessageArgumentsList) {
        Iterator argIterator = errorMessageArgumentsList.iterator();
        String temp = "";
        while (argIterator.hasNext()) {
            temp += (String) argIterator.next();
            if (argIterator.hasNext()) {
                temp += ",";
            }
        }
        errorMessageArguments = temp;
    }

    public OverlayEvaluation getOverlayEvaluation() {
        return overlayEvaluation;
    }

    public void setOverlayEvaluation(OverlayEvaluation overlayEvaluation) {
        this.overlayEvaluation = overlayEvaluation;
    }


}
