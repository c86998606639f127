package motive.ecosystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import motive.logging.Log;
import motive.utilities.RootModel;

/**
 * This class represents the ecosystem model for the declaration of generic
 * ecosystem elements. All "model" classes have public get, set
 * methods for their attributes (properties).
 *
 */
public abstract class ModelElement extends RootModel {

    // Used to do all logging for this class.
    private static final Log log = Log
            .getLog(ModelElement.class);

    private static final String A_ID = "id";
    static final String BASE_ID = "baseId";
    private static final String A_NAME = "name";
    private static final String A_DESCRIPTION = "description";

    public static final String A_DESCRIPTIONKEY = "descriptionKey";
    public static final String A_NAMEKEY = "nameKey";

    public ModelElement() {
        // setID is dispatched to any subclass override here, before subclass fields are
        // initialized.
        String id = UID.newID();
        setID(id);
    }

    public boolean supportsQueryParams() {
        return true;
    }

    /**
     * Unlike the no-argument constructor, no new ID is generated here.
     */
    public ModelElement(RootModel anObject) {

        super(anObject);
    }

    /**
     * Returns the id of the object. The ID can be a UID or not.
     *
     * @return The ID (UID) of the element
     */
    public String getID() {
        return (String) getAttribute(A_ID);
    }

    /**
     * Returns the base ID of the element. An element base ID is not changed if
     * the element is cloned/deep copied. If the element has not been cloned the
     * base ID == getID()
     *
     * @return The base ID of the element
     */
    public String getBaseID() {
        String baseId = (String) getAttribute(BASE_ID);

        return (baseId != null) ? baseId : getID();
    }

    public void setBaseID(String id) {
        // A null id is ignored, keeping any earlier base ID.
        if (id == null)
            return;
        addAttribute(BASE_ID, id);
    }

    /**
     * Sets a new ID for the ModelElement
     *
     * @param id - the new ID of the ModelElement
     */
    public void setID(String id) {

        // Only null is rejected here; an empty ID is accepted.
        if (id == null) {
            throw new IllegalArgumentException();
        }
        // The base ID is reset to the new ID on every call, so a base ID carried over by cloning
        // is lost if setID is used afterwards.
        setBaseID(id);
        addAttribute(A_ID, id);
    }

    /**
     * Returns the ID attribute name
     *
     * @return A_ID
     */
    public static String getIDAttribute() {
        return A_ID;
    }

    /**
     * @return String the ID (UID) value used to uniquely identify the element
     */
    public String getId() {
        return getID();
    }

    public void setNameKey(String key) {
        addAttribute(A_NAMEKEY, key);
    }

    public String getNameKey() {
        return (String) getAttribute(A_NAMEKEY);
    }

    /**
     * @return String the name of the element
     */
    public String getName() {
        String nameKey = getNameKey();
        // A name key takes precedence over the plain name. With the default getLocalizedValue the
        // key itself is returned, e.g. name key n.k gives the name n.k even when a plain name is
        // set.
        return (nameKey == null) ? (String) getAttribute(A_NAME)
                : getLocalizedValue(nameKey);
    }

    /**
     * @param string The name to set.
     */
    public void setName(String string) {
        addAttribute(A_NAME, string);
    }

    /**
     * Gets the description assigned to this ModelElement
     *
     * @return the description of the ModelElement
     */
    public String getDescription() {
        // If no description key is present get the original description
        String descKey = getDescriptionKey();
        // As with the name, a description key wins over the plain description.
        return (descKey == null) ? (String) getAttribute(A_DESCRIPTION)
                : getLocalizedValue(descKey);
    }

    /**
     * Gets the description key assigned to this ModelElement
     *
     * @return the description key of the ModelElement
     */
    public String getDescriptionKey() {
        return (String) getAttribute(A_DESCRIPTIONKEY);
    }

    /**
     * Sets the description attached to the element
     *
     * @param string the description to be set
     */
    public void setDescription(String string) {
        addAttribute(A_DESCRIPTION, string);
    }

    /**
     * Sets the description key attached to the element
     *
     * @param key the description key to be set
     */
    public void setDescriptionKey(String key) {
        addAttribute(A_DESCRIPTIONKEY, key);
    }

    /**
     * Resolves a localized value for the given key. The default
     * implementation returns the key itself.
     */
    public String getLocalizedValue(String key) {
        return key;
    }

    /**
     * Returns the name attribute of the element
     *
     * @return the names attribute
     */
    public static String getNameAttribute() {
        return A_NAME;
    }

    /**
     * gets the resource id
     *
     * @return the resource id
     */
    public String getResourceId() {
        return (String) getAttribute("resourceId");
    }

    /**
     * Sets the resource id
     *
     * @param string the resource id
     */
    public void setResourceId(String string) {
        addAttribute("resourceId", string);
    }

    /**
     * Checks if this ModelElements has a resource id defined.
     *
     * @return true if a resource id value exists, false otherwise
     */
    public boolean hasResourceId() {
        return getResourceId() != null;
    }

    /**
     * returns true if the ModelElement is logged in the comparison framework or
     * not
     *
     * @return true if logged, false otherwise
     */
    public boolean useForComparison() {
        // Unset reads as true.
        return getBoolean("useForComparison", true);
    }

    /**
     * Sets the flag which indicates if the ModelElemnt is scanned in the
     * comparison framework or not
     *
     */
    public void setUseForComparison(boolean value) {
        addBoolean("useForComparison", value);
    }

    /**
     * Checks if the ModelElement is used by the discover component
     *
     * @return true if it is used
     */
    public boolean isDiscoverable() {
        // Unset reads as true.
        return getBoolean("isDiscoverable", true);
    }

    /**
     * Sets the ModelElement to be discoverable. False value means that the
     * ModelElement cannot be used by the discover component
     *
     * @param value - sets the disover flag
     */
    public void setDiscoverable(boolean value) {
        addBoolean("isDiscoverable", value);
    }

    /**
     * Get the layer the component is part of, a ModelElement cannot span
     * multiple layers.
     *
     * @return Layer. If the getLayerKey() is null, the default layer element is
     *         returned. in case the findByKey method
     *         returns null the getDefaultLayer is returned
     */
    public Layer getLayer() {
        String key = getLayerKey();
        if (key == null) {
            // Both a missing key and a key with no matching layer give the default layer.
            return EcoServiceFacade.getInstance().getDefaultLayer();
        }
        Layer layer = EcoServiceFacade.getInstance().findLayerByKey(key);
        if (layer == null)
            layer = EcoServiceFacade.getInstance().getDefaultLayer();
        return layer;
    }

    /**
     * Get the layer key, a ModelElement cannot span multiple layers.
     *
     * @return String the layer key. Can be <b>null</b>
     */
    public String getLayerKey() {
        return (String) getAttribute("layerKey");
    }

    /**
     * Sets the layer this component is part of, a ModelElement cannot span
     * multiple layers.
     *
     * @param value - the layer
     */
    public void setLayer(Layer value) {
        // A null layer throws here; ModelConstraint overrides this to ignore null.
        setLayerKey(value.getKey());

    }

    /**
     * Sets the layer this component is part of, a ModelElement cannot span
     * multiple layers.
     *
     * @param key - the layer key
     */
    public void setLayerKey(String key) {
        addAttribute("layerKey", key);
    }

    @Override
    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append("Name: " + getName());
        // The casts below are guarded by these instanceof checks.
        if (allowsProperties())
            s.append(((IAllowsProperties) this).getProperties());
        if (allowsConstraints())
            s.append(((IAllowsConstraints) this).getConstraints());
        return s.toString();
    }

    public IAllowsProperties getAllowsProperties() {
        if (allowsProperties()) {
            return (IAllowsProperties) this;
        } else {
            throw new RuntimeException(
                    "Unexpected error: Object does not implement IAllowsProperties interface");
        }
    }

    private boolean allowsProperties() {
        return this instanceof IAllowsProperties;
    }

    public IAllowsConstraints getAllowsConstraints() {
        if (allowsConstraints()) {
            return (IAllowsConstraints) this;
        } else {
            throw new RuntimeException(
                    "Unexpected error: Object does not implement IAllowsConstraints interface");
        }
    }

    private boolean allowsConstraints() {
        return this instanceof IAllowsConstraints;
    }

    /**
     * Performs a deep copy of this Object except for the UID field which is
     * initialized to a new value
     */
    @Override
    public synchronized Object clone() throws CloneNotSupportedException {

        // The clone starts with no attributes; only those set below carry over, so any other
        // attribute, the parent included, is dropped.
        ModelElement clone = (ModelElement) super.clone();
        clone.clearAllAttributes();
        // Written directly rather than through setID, which would replace the base ID and, in
        // ModelConstraint, notify the model.
        clone.addAttribute("id", UID.newID());
        clone.setBaseID(this.getBaseID());

        // Set the model attribute and cache the element
        if (this instanceof ICacheableModelElement) {
            // The model is attached and the clone cached before its name and other attributes are
            // copied.
            EcoModel model = ((ICacheableModelElement) this).getModel();
            ((ICacheableModelElement) clone).setModel(model);
            if (model != null) {
                model.cacheElementWithID((ICacheableModelElement) clone);
            }
        }

        // Copies the resolved name; with a name key set this is the localized value, stored next
        // to the key itself.
        clone.setName(this.getName());
        clone.addAttribute(A_NAMEKEY, this.getNameKey());
        clone.setDescription(this.getDescription());
        clone.addAttribute(A_DESCRIPTIONKEY, this.getDescriptionKey());
        clone.addAttribute("namespace", this.getAttribute("namespace"));
        clone.setUseForComparison(this.useForComparison());
        clone.setDiscoverable(this.isDiscoverable());
        clone.setResourceId(this.getResourceId());
        // Both calls dispatch to subclass overrides. Through this base getLayer, an unknown layer
        // key becomes the default layer's key in the clone.
        Layer layer = this.getLayer();
        clone.setLayer(layer);

        // clone properties of ModelElement
        if (this.allowsProperties()) {
            // Properties are cloned one by one and added to the clone in iteration order.
            Vector props = ((IAllowsProperties) this).getProperties();
            Iterator it = props.iterator();
            while (it.hasNext()) {
                ModelProperty p = (ModelProperty) it.next();
                ModelProperty cloneP = (ModelProperty) p.clone();
                ((IAllowsProperties) clone).addProperty(cloneP);
            }
        }

        // clone constraints of ModelElement
        if (this.allowsConstraints()) {
            Collection constraints = ((IAllowsConstraints) this)
                    .getConstraints();
            Iterator it = constraints.iterator();
            while (it.hasNext()) {
                ModelConstraint mc = (ModelConstraint) it.next();
                // Each constraint clone comes back with its owning element set to null.
                ModelConstraint cloneP = (ModelConstraint) mc.clone();
                ((IAllowsConstraints) clone).addConstraint(cloneP);
            }
        }

        return clone;
    }

    /**
     * Returns if present the parent ModelElement which owns this one.
     *
     * @return The parent ModelElement
     */
    public ModelElement getParent() {
        return (ModelElement) getAttribute("parent");
    }

    public void setParent(ModelElement parent) {
        if (parent == null) {
            // Null removes the attribute rather than storing a null parent.
            removeParent();
        } else {
            addAttribute("parent", parent);
        }
    }

    /**
     * Removes the parent from the element.
     */
    public void removeParent() {
        removeAttribute("parent");
    }

    @Override
    public boolean equals(Object another) {
        if (another instanceof ModelElement) {
            ModelElement anotherME = (ModelElement) another;
            // Identity is the ID alone: elements of different classes with the same ID are equal.
            return this.getID().equals(anotherME.getID());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: the hash of the ID, or 0 without one.
        if (this.getID() != null)
            return this.getID().hashCode();
        return 0;
    }

    /**
     * Identifies an issue during the validation of a model element
     *
     */
    public static class ValidationIssue {

        private String msg;
        // The ModelElement where the issue happens
        private ModelElement element;

        public ValidationIssue(ModelElement element, String message) {
            super();
            this.element = element;
            this.msg = message;
        }

        public ModelElement getElement() {
            return element;
        }

        public String getMessage() {
            return msg;
        }
    }

    /**
     * Validates an Object to ensure that it has been properly constructed so
     * that it can be used in the ecosystem.
     *
     * @return Collection<ValidationIssue> issues happening at validation.
     */
    public Collection validate() {
        // A fresh list is made for each call; subclasses add issues through validate(Collection).
        Collection problems = new ArrayList();
        return validate(problems);
    }

    /**
     * Validates an Object to ensure that it has been properly constructed so
     * that it can be used in the ecosystem.
     *
     * @return Collection<ValidationIssue> issues happening at validation.
     */
    public Collection validate(Collection problems) {
        // Base elements report nothing; overrides append to the given collection and return it.
        return problems;
    }
}
