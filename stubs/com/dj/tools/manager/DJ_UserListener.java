// Stand-in for the game channel's SDK (no registry serves it).
package com.dj.tools.manager;

public interface DJ_UserListener {
    void onSwitchUser(DJ_User user, int code);

    void onLogout(int code, Object message);
}
