// Stand-in for the Egret native runtime (no registry serves it): it renders nothing and runs no
// script. What the activity sends to the page is logged under PAGE_TAG for whoever plays the page,
// and whoever plays the page calls the registered interfaces through callFromPage.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

public class EgretNativeAndroid {
    public static final String PAGE_TAG = "EgretPage";
    private static EgretNativeAndroid current;

    public final Config config = new Config();
    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private FrameLayout rootLayout;

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
    }

    public EgretNativeAndroid(Context context) {
        this.context = context;
        current = this;
    }

    /** The runtime loads only an http or https address. */
    public boolean initialize(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return false;
        }
        rootLayout = new FrameLayout(context);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    public void callExternalInterface(String name, String message) {
        Log.i(PAGE_TAG, name + " " + message);
    }

    /** The page's side: calls the interface registered under name on the player made last. */
    public static void callFromPage(String name, String message) {
        current.interfaces.get(name).callback(message);
    }
}
