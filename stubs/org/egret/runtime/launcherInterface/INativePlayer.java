// Stand-in for the Egret native runtime's player interface (no registry serves the runtime).
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
