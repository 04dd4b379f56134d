// Stand-in for the game channel's SDK (no registry serves it).
package com.dj.tools.manager;

public interface DJ_ExitCallback {
    void onGameExit();

    void onChannelExit();
}
