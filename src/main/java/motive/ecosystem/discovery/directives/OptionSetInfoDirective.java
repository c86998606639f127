package motive.ecosystem.discovery.directives;

import java.util.Vector;

import motive.ecosystem.discovery.DirectiveSet;

/**
 * This directive gives the order in which to resolve the optionset
 * specified by optionSetId.The components specified in optionComponentIds
 * will be resolved in the order in which they appear in this vector.
 */
public class OptionSetInfoDirective implements Directive {

    /**
     * Id of a OptionSet Component
     */
    protected String optionSetId;

    /**
     * Ordered vector of ids of Components contained by this
     * option set
     */
    protected Vector optionComponentIds = new Vector();

    /**
     * This directive's parent
     */
    protected Directive parent;

    //The id of a DefaultOption set
    protected String defaultOptionId;

    /**
     * A link back to the DirectiveSet.
     */
    protected DirectiveSet directiveSet;

    /**
     * Adding order is resolution order, and duplicate ids are kept.
     */
    public void addComponentId(String id) {
        optionComponentIds.add(id);
    }

    public void removeComponentId(String id) {
        // Removes only the first occurrence of id.
        optionComponentIds.remove(id);
    }

    public String getOptionSetId() {
        return optionSetId;
    }

    public void setOptionSetId(String optionSetId) {
        this.optionSetId = optionSetId;
    }

    public Vector getOptionComponentIds() {
        return optionComponentIds;
    }

    public void setOptionComponentIds(Vector optionComponentIds) {
        // Stored without copying; addComponentId and removeComponentId then work on the caller's
        // vector.
        this.optionComponentIds = optionComponentIds;
    }

    public String getDefaultOptionId() {
        return defaultOptionId;
    }

    public boolean hasDefaultOptionId() {
        // An empty string counts as having no default.
        return (defaultOptionId != null && defaultOptionId.length() > 0);
    }

    public void setDefaultOptionId(String defaultOption) {
        this.defaultOptionId = defaultOption;
    }

    public Directive getParent() {
        return parent;
    }

    public void setParent(Directive parent) {
        this.parent = parent;
    }

    public DirectiveSet getDirectiveSet() {
        return directiveSet;
    }

    public void setDirectiveSet(DirectiveSet directiveSet) {
        this.directiveSet = directiveSet;
    }
}
