package app.main;

/**
 * Receives what a BaseBridgeModule's script calls ask of the page.
 */
public interface BridgeModuleHandler {
    void setTitle(String title);
}
