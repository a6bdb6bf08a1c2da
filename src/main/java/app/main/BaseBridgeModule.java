/*
 * Abstract base for a bridge module: setHandler stores a BridgeModuleHandler in a protected field
 * for subclasses, and each subclass implements setTitle, exposed under the setTitle name with a
 * "title" parameter.
 */
package app.main;

import com.bytedance.sdk.bridge.annotation.BridgeContext;
import com.bytedance.sdk.bridge.annotation.BridgeMethod;
import com.bytedance.sdk.bridge.annotation.BridgeParam;

import app.wrapper.bridge.authjsbridge.JsCallContext;

public abstract class BaseBridgeModule {
    protected BridgeModuleHandler handler;

    public void setHandler(BridgeModuleHandler handler) {
        this.handler = handler;
    }

    @BridgeMethod(value = BridgeNames.PageMethods.SET_TITLE)
    public abstract void setTitle(@BridgeContext JsCallContext bridgeContext, @BridgeParam("title") String title);
}
