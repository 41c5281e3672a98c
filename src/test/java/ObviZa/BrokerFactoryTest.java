/*
 * Checks that the BrokerFactory system property decides the class of the server instance ahead of
 * the CSoap default. A missing class fails with a CBException that names it, and after the
 * property is cleared the default CSoapBrokerWrapper is returned.
 */
package ObviZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ObviZa.CSoap.CSoapBrokerWrapper;

import org.junit.Test;

public class BrokerFactoryTest {

    @Test
    public void systemPropertyComesBeforeTheResourceThatNamesTheCSoapBroker() throws Exception {
        System.setProperty("BrokerFactory", "ObviZa.Missing");
        BrokerFactory.setFactory(null);
        try {
            BrokerFactory.getServerInstance();
            fail("ObviZa.Missing was found");
        } catch (CBException e) {
            assertEquals("Class ObviZa.Missing not found", e.getDescription());
        }

        // System properties are global to the JVM, so the property is cleared to keep later tests
        // from seeing ObviZa.Missing.
        System.clearProperty("BrokerFactory");
        BrokerFactory.setFactory(null);
        assertTrue(BrokerFactory.getServerInstance() instanceof CSoapBrokerWrapper);
    }
}
