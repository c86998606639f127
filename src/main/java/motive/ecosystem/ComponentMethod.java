/*
 * Exposes a method of a model element as a model element of its own. Name, parameters, return
 * types, description and the library and browsable flags are kept on a wrapped Method and
 * forwarded to it. The abstract flag and the command script live on this object instead. The
 * script is stored as the commandScript attribute, so it travels with the element's other
 * attributes. getSrc reads that script back through a discovery script resolver against the owning
 * component's model.
 */
package motive.ecosystem;

import java.util.Vector;

public class ComponentMethod extends ModelElement implements IMethod {
    /**
     * Created once in the constructor around the owning element and never reassigned, so every
     * forwarding call reaches the same delegate.
     */
    private Method aMethod;
    private boolean abstractFunction;

    /** Creates a method owned by the given model element. **/
    public ComponentMethod(ModelElement me) {
        // Each instance gets a fresh id, so two methods with equal names still differ by ID.
        String id = UID.newID();
        setID(id);
        aMethod = new Method(me);
        // The empty script carries the discovery key and null text, so hasCommandScript is true
        // from the start until the attribute is replaced with null.
        setCommandScript(new CommandScript());
        setReturnType(EcoServiceFacade.getInstance().getDefaultPropertyDatatype());
        setAbstract(false);
    }

    public void setAbstract(boolean abs) {
        abstractFunction = abs;
    }

    public boolean isAbstract() {
        return abstractFunction;
    }

    public CommandScript getCommandScript() {
        return (CommandScript) getAttribute("commandScript");
    }

    public void setCommandScript(CommandScript value) {
        addAttribute("commandScript", value);
    }

    public boolean hasCommandScript() {
        return getCommandScript() != null;
    }

    public DataSource getDataSource() {
        return aMethod.getDataSource();
    }

    public Component getComponent() {
        return aMethod.getComponent();
    }

    public String getName() {
        return aMethod.getName();
    }

    public int getParameterCount() {
        return aMethod.getParameterCount();
    }

    public Vector getParameters() {
        return aMethod.getParameters();
    }

    public String getReturnType() {
        return aMethod.getReturnType();
    }

    public String getReturnType(int index) {
        return aMethod.getReturnType(index);
    }

    public void setName(String name) {
        aMethod.setName(name);
    }

    public void setParameters(Vector parameters) {
        aMethod.setParameters(parameters);
    }

    public void setReturnType(PropertyDatatype datatype) {
        // Only the datatype's key is stored on the delegate, and a null datatype throws
        // NullPointerException here.
        aMethod.setReturnTypeKey(datatype.getKey());
    }

    public void setReturnType(int index, PropertyDatatype datatype) {
        aMethod.setReturnType(index, datatype);
    }

    public String getImplementation() {
        return aMethod.getImplementation();
    }

    public void setImplementation(String implementation) {
        aMethod.setImplementation(implementation);
    }

    public String getDescription() {
        return aMethod.getDescription();
    }

    public void setDescription(String description) {
        aMethod.setDescription(description);
    }

    public String getDescriptionKey() {
        return aMethod.getDescriptionKey();
    }

    public void setDescriptionKey(String descriptionKey) {
        aMethod.setDescriptionKey(descriptionKey);
    }

    public boolean isLibraryMethod() {
        return aMethod.isLibraryMethod();
    }

    public void setLibraryMethod(boolean libraryMethod) {
        aMethod.setLibraryMethod(libraryMethod);
    }

    public boolean isBrowsable() {
        return aMethod.isBrowsable();
    }

    public void setBrowsable(boolean browsable) {
        aMethod.setBrowsable(browsable);
    }

    public String toString() {
        return aMethod.toString();
    }

    public PropertyDatatype getReturnDataType() {
        return aMethod.getReturnDataType();
    }

    public PropertyDatatype getReturnDataType(int depth) {
        return aMethod.getReturnDataType(depth);
    }

    public PropertyDatatype getSubDatatype() {
        return aMethod.getSubDatatype();
    }

    public Method getMethod() {
        return aMethod;
    }

    // Return the script - resolved to user format
    public String getSrc() {
        // A new resolver is made per call, so no resolver state carries between calls. The
        // component, its model and the command script must all be non-null here.
        ScriptResolver resolver = DiscoveryScriptResolver.newInstance();
        String script = resolver.fromId(getComponent().getModel(),
                                        getCommandScript().getText());
        return script;
    }
}
