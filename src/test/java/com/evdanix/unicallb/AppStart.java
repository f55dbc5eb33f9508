/*
 * Launches the app's launcher activity and prints its title and visible texts. If the system
 * properties nick and phone are both set, it then fills the login fields, clicks login and
 * launches whatever screen that click started. launch builds an activity through its whole
 * lifecycle and prints it, print walks the view tree, and printToast prints the latest toast and
 * then clears it. Because of that clearing, each printToast call shows only the toasts raised
 * since the previous call.
 */
package com.evdanix.unicallb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric, as Android does: the launcher activity of the
 * manifest's MAIN/LAUNCHER intent, against the running stub servers, printing the texts that
 * each screen shows. With -Dnick=... -Dphone=... it logs in and shows the main menu.
 * Not a test: run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity first = launch(launch);
        String nick = System.getProperty("nick"), phone = System.getProperty("phone");
        // Without both properties the run ends once the first screen is printed.
        if (nick == null || phone == null) return;

        ((EditText) first.findViewById(R.id.name_input)).setText(nick);
        ((EditText) first.findViewById(R.id.phonenum_input)).setText(phone);
        first.findViewById(R.id.ButtonLogin).performClick();
        printToast();
        Intent next = shadowOf(first).getNextStartedActivity();
        // If the click started no activity, there is no next screen to show.
        if (next == null) return;
        launch(next);
        // Thirty rounds of idling plus 100 ms sleeps, about 3 s in all, let server replies reach
        // the new screen before its toast is read.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        printToast();
    }

    private static Activity launch(Intent intent) throws Exception {
        // The class comes from the intent's component; asSubclass throws ClassCastException if it
        // is not an Activity.
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("== " + type.getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView());
        return activity;
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins over hint, and a hint is shown in parentheses. A view with neither prints
            // nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.isEmpty()) System.out.println("   [" + view.getClass().getSimpleName() + "] " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void printToast() {
        if (ShadowToast.getLatestToast() != null) System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        // Resetting keeps a later printToast from printing the same toast again.
        ShadowToast.reset();
    }
}
