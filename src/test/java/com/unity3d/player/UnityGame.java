/*
 * The start: the Unity game's part. Starts SyojyoActivity and makes each call of -Dcalls (see README),
 * printing the dialog on top. Run by the README's start command only.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;

/**
 * Runs as a Robolectric test so the activity and its dialogs exist without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGame {
    @Test
    public void play() throws Exception {
        // Sends the Robolectric log, including UnityPlayer and ChannelSDK lines, to standard
        // output.
        ShadowLog.stream = System.out;
        Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("the process ends")));
        ActivityController<SyojyoActivity> controller = Robolectric.buildActivity(SyojyoActivity.class).setup();
        SyojyoActivity activity = controller.get();
        for (String call : System.getProperty("calls", "initSDK").split(";")) {
            System.out.println("> " + call);
            String[] words = call.trim().split(" ");
            if (words[0].equals("tap")) {
                tap(activity, words[1]);
            } else if (words[0].equals("android")) {
                android(controller, words[1]);
            } else if (words[0].equals("append")) {
                Files.writeString(Paths.get(words[1]), words[2], StandardOpenOption.APPEND);
            } else {
                // Looks up a method taking as many Strings as words follow, so "eventReport a b c"
                // calls eventReport(String, String, String); no such method throws and ends play.
                Class<?>[] types = new Class<?>[words.length - 1];
                Arrays.fill(types, String.class);
                SyojyoActivity.class.getMethod(words[0], types).invoke(activity, (Object[]) Arrays.copyOfRange(words, 1, words.length));
            }
            // About one second of idling lets worker threads finish and their UI posts run before
            // the dialog is printed.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            Dialog top = topDialog();
            System.out.println(top == null ? "  no dialog" : "  dialog:" + texts(top.getWindow().getDecorView()));
        }
    }

    private static void android(ActivityController<SyojyoActivity> controller, String step) throws Exception {
        if (step.equals("newIntent")) {
            controller.newIntent(new Intent("demo"));
        } else if (step.equals("activityResult")) {
            controller.get().onActivityResult(1, Activity.RESULT_OK, null);
        } else if (step.equals("permissionsResult")) {
            controller.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        } else {
            // Any other step names a no-argument ActivityController method, such as pause or
            // resume.
            ActivityController.class.getMethod(step).invoke(controller);
        }
    }

    static String texts(View view) {
        // A TextView with text adds " [text]"; its children's text follows depth-first in child
        // order.
        String text = view instanceof TextView && ((TextView) view).length() > 0 ? " [" + ((TextView) view).getText() + "]" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += texts(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    // The dialog on top that is still showing, or null.
    static Dialog topDialog() {
        // Shown dialogs stay in this list after dismissal, so it is searched from the newest for
        // one still showing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    // Presses the view of that id name, the app's or Android's (an alert's button1, button2), in the dialog on top.
    static void tap(Activity activity, String name) {
        // An id name not in the app gives 0, so Android's ids are tried, e.g. button1.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        View view = topDialog().findViewById(id != 0 ? id : activity.getResources().getIdentifier(name, "id", "android"));
        view.performClick();
        // Idling lets work the click posted run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
