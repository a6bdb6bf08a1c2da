package app.main;

import app.wrapper.bridge.authjsbridge.JsCallContext;

/**
 * Hands the script's title to the handler, once setHandler has given one.
 */
public class TitleBridgeModule extends BaseBridgeModule {

    @Override
    public void setTitle(JsCallContext bridgeContext, String title) {
        if (handler != null) {
            handler.setTitle(title);
        }
    }
}
