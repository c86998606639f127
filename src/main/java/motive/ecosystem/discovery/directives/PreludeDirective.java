/*
 * Holds the option-set and compound info directives that sit ahead of the rest of a directive set,
 * and keeps each child's parent and DirectiveSet links pointing at this prelude. The add methods
 * and the Vector setters set both links on each child they receive. setDirectiveSet then passes a
 * later set to every child held at that time, so children added before the set is known are
 * updated once it arrives.
 */
package motive.ecosystem.discovery.directives;

import java.util.Iterator;
import java.util.Vector;

import motive.ecosystem.discovery.DirectiveSet;

/**
 * A prelude directive allows us to place various information
 * at the top of the resulting directive file.
 */
public class PreludeDirective implements Directive {

    /**
     * Ordered OptionSetInfoDirective children. The getter returns this same Vector, so elements
     * added through it get neither link.
     */
    protected Vector optionSetInfo = new Vector();

    /**
     * Ordered CompoundInfoDirective children, linked the same way as optionSetInfo.
     */
    protected Vector compoundInfo = new Vector();

    /**
     * This directive's parent
     */
    protected Directive parent;

    /**
     * A link back to to the DirectiveSet so that children can perform
     * checks for existence of references.
     */
    protected DirectiveSet directiveSet;

    public void addOptionSetInfoDirective(OptionSetInfoDirective dir) {
        optionSetInfo.add(dir);
        dir.setParent(this);
        // The current directiveSet may still be null here; a later setDirectiveSet call overwrites
        // it.
        dir.setDirectiveSet(directiveSet);
    }

    public void addCompoundInfoDirective(CompoundInfoDirective dir) {
        compoundInfo.add(dir);
        dir.setParent(this);
        dir.setDirectiveSet(directiveSet);
    }

    public Vector getCompoundInfoDirectives() {
        return compoundInfo;
    }

    public void setCompoundInfoDirectives(Vector compoundInfo) {
        this.compoundInfo = compoundInfo;
        for (Iterator it = compoundInfo.iterator(); it.hasNext();) {
            Directive d = (Directive) it.next();
            d.setParent(this);
            d.setDirectiveSet(directiveSet);
        }
    }

    public Vector getOptionSetInfoDirectives() {
        return optionSetInfo;
    }

    public void setOptionSetInfoDirectives(Vector optionSetInfo) {
        // The given Vector is kept as is, not copied, and each element must be a Directive or the
        // cast throws ClassCastException.
        this.optionSetInfo = optionSetInfo;
        for (Iterator it = optionSetInfo.iterator(); it.hasNext();) {
            Directive d = (Directive) it.next();
            d.setParent(this);
            d.setDirectiveSet(directiveSet);
        }
    }

    /**
     * Return the Directive which contains this one.
     */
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

        for (Iterator it = optionSetInfo.iterator(); it.hasNext();) {
            Directive d = (Directive) it.next();
            d.setDirectiveSet(directiveSet);
        }

        for (Iterator it = compoundInfo.iterator(); it.hasNext();) {
            Directive d = (Directive) it.next();
            d.setDirectiveSet(directiveSet);
        }
    }
}
