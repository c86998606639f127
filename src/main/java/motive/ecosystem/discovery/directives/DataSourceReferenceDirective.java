/*
 * Holds a directive that names a data source key and a component id, tied to a parent directive
 * and to the directive set it belongs to. Equality and hashing depend only on the key and the id,
 * so the parent and the set play no part.
 */
package motive.ecosystem.discovery.directives;

import motive.ecosystem.discovery.DirectiveSet;

public class DataSourceReferenceDirective implements Directive {

    protected DirectiveSet directiveSet;
    protected Directive parent;
    protected String dataSourceKey;
    protected String componentId;

    public String getDataSourceKey() {
        return dataSourceKey;
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public void setDataSourceKey(String dataSourceKey) {
        this.dataSourceKey = dataSourceKey;
    }

    @Override
    public Directive getParent() {
        return parent;
    }

    @Override
    public void setParent(Directive parent) {
        this.parent = parent;
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument fails this test and returns false, while subclass instances pass it.
        if (!(obj instanceof DataSourceReferenceDirective)) {
            return false;
        }
        DataSourceReferenceDirective b = (DataSourceReferenceDirective)obj;

        // A null id or key counts as an empty string, so a null value equals an empty one.
        String acid = this.getComponentId()!=null?this.getComponentId():"";
        String bcid = b.getComponentId()!=null?b.getComponentId():"";

        String adskey = this.getDataSourceKey()!=null?this.getDataSourceKey():"";
        String bdskey = b.getDataSourceKey()!=null?b.getDataSourceKey():"";

        return (acid.equals(bcid) && adskey.equals(bdskey));
    }

    @Override
    public int hashCode() {
        String acid = this.getComponentId()!=null?this.getComponentId():"";
        String adskey = this.getDataSourceKey()!=null?this.getDataSourceKey():"";
        // Joining the two strings keeps hashes consistent with equals, but id "ab" with key "c"
        // and id "a" with key "bc" share a hash while being unequal.
        String hash = acid + adskey;
        return hash.hashCode();
    }

    @Override
    public DirectiveSet getDirectiveSet() {
        return directiveSet;
    }

    @Override
    public void setDirectiveSet(DirectiveSet directiveSet) {
        this.directiveSet = directiveSet;
    }
}
