/*
 * Saves two VERSION_INFO rows in one committed transaction through the shared persistence manager,
 * then checks that ProductVersionManager joins them into one product_version text per row,
 * separated by newlines.
 */
package motive.ecosystem.productversion;

import static org.junit.Assert.assertEquals;

import motive.ecosystem.persistence.hibernate.EcoPersistenceManager;

import org.junit.Test;

/** The product version text built from the VERSION_INFO rows of the repository. */
public class ProductVersionTest {

    /**
     * Builds a row that is not yet saved; the test saves it inside its own transaction.
     */
    private static VersionInfo row(String product, String version) {
        VersionInfo info = new VersionInfo();
        info.setProduct(product);
        info.setProductVersion(version);
        return info;
    }

    @Test
    public void oneProductVersionLinePerRow() throws Exception {
        EcoPersistenceManager.getInstance().beginTransaction();
        EcoPersistenceManager.getInstance().save(row("Ecosystem", "5.2"));
        EcoPersistenceManager.getInstance().save(row("Studio", "5.2.1"));
        EcoPersistenceManager.getInstance().commitTransaction();
        // The exact match only holds if the table has no other rows and the rows come back in the
        // order they were saved.
        assertEquals("Ecosystem_5.2\nStudio_5.2.1", ProductVersionManager.getVersionInfo());
    }
}
