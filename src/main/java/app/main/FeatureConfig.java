package app.main;

/**
 * The feature flag's source: the system property "app.main.feature.enabled", false when unset.
 */
class FeatureConfig {

    static boolean isEnabled() {
        return Boolean.getBoolean("app.main.feature.enabled");
    }
}
