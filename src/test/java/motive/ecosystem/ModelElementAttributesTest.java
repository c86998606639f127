package motive.ecosystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ModelElementAttributesTest {

    @Test
    public void cloneKeepsTheOriginalsAttributesIntact() {
        ModelAction action = new ModelAction();
        action.setName("Restart");
        action.setDescription("Restarts the service");
        String id = action.getID();

        ModelAction copy = (ModelAction) action.clone();
        copy.setName("Stop");
        copy.setDescription(null);

        assertFalse(id.equals(copy.getID()));
        assertEquals(id, action.getID());
        assertEquals("Restart", action.getName());
        assertEquals("Restarts the service", action.getDescription());
        assertEquals("Stop", copy.getName());
        assertNull(copy.getDescription());
    }
}
