// Stand-in for the game channel's SDK (no registry serves it).
package com.dj.tools.manager;

public interface DJ_InitCallback {
    void onSuccess(String message);

    void onFailed(int code, String message);
}
