/*
 * Expects FeatureGate to keep the flag it read while the system property said true, so it still
 * reports true after the property is cleared.
 */
package app.main;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class FeatureGateTest {

    @Test
    public void flagIsReadOnceAndKept() {
        System.setProperty("app.main.feature.enabled", "true");
        try {
            assertTrue(FeatureGate.getInstance().isEnabled());
        } finally {
            System.clearProperty("app.main.feature.enabled");
        }
        assertTrue(FeatureGate.getInstance().isEnabled());
    }
}
