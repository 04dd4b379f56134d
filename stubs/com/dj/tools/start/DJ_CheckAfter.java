// Stand-in for the game channel's SDK (no registry serves it).
package com.dj.tools.start;

public interface DJ_CheckAfter<T> {
    void afterSuccess(T result);

    void afterFailed(String message, Exception e);
}
