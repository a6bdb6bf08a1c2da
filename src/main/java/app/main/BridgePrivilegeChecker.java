/*
 * A single shared instance answers hasPrivilege for each script call; a null context or URL is
 * refused before any parsing.
 */
package app.main;

import android.net.Uri;

import app.wrapper.bridge.authjsbridge.JsCallContext;

/**
 * Grants the bridge's methods only to pages loaded over https.
 */
public final class BridgePrivilegeChecker {
    public static final BridgePrivilegeChecker INSTANCE = new BridgePrivilegeChecker();

    private BridgePrivilegeChecker() {
    }

    public boolean hasPrivilege(JsCallContext bridgeContext) {
        if (bridgeContext == null || bridgeContext.getUrl() == null) {
            return false;
        }
        return "https".equalsIgnoreCase(Uri.parse(bridgeContext.getUrl()).getScheme());
    }
}
