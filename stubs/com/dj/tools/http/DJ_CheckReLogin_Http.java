// Stand-in for the game channel's SDK (no registry serves it): the login token check, which
// accepts only the account that the SDK has signed in when the answer comes.
package com.dj.tools.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dj.tools.manager.DJ_GameProxy;
import com.dj.tools.manager.DJ_User;
import com.dj.tools.start.DJ_CheckAfter;

public class DJ_CheckReLogin_Http {
    public DJ_CheckReLogin_Http(Context context) {
    }

    /** Answers later on the main thread, as the check server's reply would. */
    public void checkLogin(final DJ_User user, final DJ_CheckAfter<String> after) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DJ_User signedIn = DJ_GameProxy.getInstance().getSignedInUser();
                if (signedIn != null && signedIn.getUserId().equals(user.getUserId())) {
                    after.afterSuccess(user.getUserId());
                } else {
                    after.afterFailed("token refused", new Exception("token refused: " + user.getUserId()));
                }
            }
        });
    }
}
