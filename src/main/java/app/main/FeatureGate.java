/*
 * Lazily builds one instance on the first getInstance call and caches FeatureConfig.isEnabled()
 * then, so isEnabled never sees later changes.
 */
package app.main;

public class FeatureGate {
    private final boolean enabled;

    private static final class InstanceHolder {
        private static final FeatureGate INSTANCE = new FeatureGate();
    }

    public static FeatureGate getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private FeatureGate() {
        enabled = FeatureConfig.isEnabled();
    }

    boolean isEnabled() {
        return enabled;
    }
}
