package com.belrevio.sg.xm;

import android.app.Activity;

import com.dj.tools.manager.DJ_GameProxy;
import com.dj.tools.manager.DJ_User;

import fileserver.FileServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The app's start under Robolectric (see README): plays the game page with the messages of a file,
 * one a line, and the user at the SDK's sign-in screen with the given account, and prints what the
 * page received, what the SDK logged, each toast and each dialog; at the end it presses back and
 * closes the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        // Needs the files, account and messages properties. account is "id,name" and is split at
        // the first comma only, so the name may contain commas.
        FileServer.serve(System.getProperty("files"));
        Host report = new Host();
        ActivityController<? extends Activity> app = Host.launch();
        // Lets appInit's queued success run before the first message.
        Host.settle(report);
        String[] account = System.getProperty("account").split(",", 2);
        // Set after the launch, because appInit clears it. The id is used for both the user id and
        // the channel user id.
        DJ_GameProxy.getInstance().signInAccount = new DJ_User(account[0], account[0], account[1], "");
        for (String line : Files.readAllLines(Paths.get(System.getProperty("messages")))) {
            System.out.println("page -> " + line);
            EgretNativeAndroid.callFromPage("sendToNative", line);
            Host.settle(report);
        }
        System.out.println("back pressed");
        app.get().onBackPressed();
        Host.settle(report);
        app.pause().stop().destroy();
        // Prints the lifecycle entries logged by pause, stop and destroy.
        report.print();
    }
}
