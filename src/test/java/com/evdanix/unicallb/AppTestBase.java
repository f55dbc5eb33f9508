package com.evdanix.unicallb;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: they run the app's screens under Robolectric against the running stub
 * servers, so each test logs in with a fresh phone number and sees only its own records.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static final Random RANDOM = new Random();

    protected static String newPhone() {
        return String.format("010%08d", RANDOM.nextInt(100_000_000));
    }

    /** Sets the login that FirstActivity stores and every screen copies once, as a fresh start would. */
    protected static void setLogin(String phone, String nick) {
        FirstActivity.loginID = phone;
        FirstActivity.nickName = nick;
        MainActivity.connectionID = phone;
        MainActivity.nickName = nick;
        CargoActivity.connectionID = phone;
        DeliveryActivity.connectionID = phone;
        FlowerActivity.connectionID = phone;
        HeavyActivity.connectionID = phone;
        ManActivity.connectionID = phone;
        QuickActivity.connectionID = phone;
        SubstituteActivity.connectionID = phone;
        TaxiActivity.connectionID = phone;
    }

    /** Logs in as phone/nick and opens the main menu, connected to the main server. */
    protected static MainActivity login(String phone, String nick) {
        setLogin(phone, nick);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the activity that from asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Taps the view with that id and starts the activity the tap asked for, before the main looper
     * runs again: a reply to a request sent by the tap must find the new screen already created.
     */
    protected static <T extends Activity> T tapOpen(Activity from, int id) {
        from.findViewById(id).performClick();
        return next(from);
    }

    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds (replies come from the servers), 10 s at most. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets pending replies arrive for a while, for checks that something did not happen. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The decoded image the view shows, or null. */
    protected static Bitmap bitmap(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
