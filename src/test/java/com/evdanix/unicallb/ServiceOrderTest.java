/*
 * Tests the six order services against the server through their list and form screens. order()
 * logs in with a fresh phone, opens a service's list from the main menu and its form with
 * Register, and lets the test's Consumer fill the form. It then confirms the dialog, polls the
 * list's ListView until a row's key field equals the expected text, and returns that row for field
 * checks. Key values carry a per-test random tag so rows from other runs on the same server are
 * not matched. The remaining tests cover required-field toasts, empty date and time, the default
 * crash handler, and a channel closed under an open form.
 */
package com.evdanix.unicallb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

/** The six order services (flower, taxi, quick, man, cargo, heavy): a form's order shows up in its list. */
public class ServiceOrderTest extends AppTestBase {
    private static final Random RANDOM = new Random();
    /**
     * JUnit makes a new instance per test method, so each test gets its own six-digit tag from
     * 100000 to 999999; quick's expected price depends on it having six digits.
     */
    private final String tag = String.valueOf(100000 + RANDOM.nextInt(900000));
    /**
     * Set by order() so taxi can compare the row's phone with the login phone.
     */
    private String phone;

    @Test
    public void flower() {
        View row = order(R.id.ButtonFlower, form -> {
            type(form, R.id.d_Start, "Rose shop " + tag);
            type(form, R.id.d_Arrive, "Hall " + tag);
            type(form, R.id.d_Kind, "Wreath");
            pickDateTime(form, R.id.ButtonDate, R.id.ButtonTime);
        }, R.id.start, "Rose shop " + tag);
        assertEquals("Hall " + tag, text(row, R.id.arrive));
        // The picked date and time without zero padding: updateDate's month 4 is May, and 9:05
        // shows as 9:5.
        assertEquals("2030-5-17 9:5", text(row, R.id.time));
    }

    @Test
    public void taxi() {
        View row = order(R.id.ButtonTaxi, form -> {
            type(form, R.id.d_Start, "Station " + tag);
            type(form, R.id.d_Arrive, "Airport " + tag);
            type(form, R.id.d_Price, "23000");
            // Position 1 makes the row's card column show "O".
            select(form, R.id.spinner, 1);
            pickDateTime(form, R.id.ButtonDate, R.id.ButtonTime);
        }, R.id.depart, "Station " + tag);
        assertEquals("Airport " + tag, text(row, R.id.arrive));
        assertEquals("23000", text(row, R.id.price));
        assertEquals("O", text(row, R.id.card));
        assertEquals(phone, text(row, R.id.phone));
        assertEquals("2030-5-17 9:5", text(row, R.id.time));
    }

    @Test
    public void quick() {
        View row = order(R.id.ButtonQuick, form -> {
            type(form, R.id.d_Start, "Q" + tag);
            type(form, R.id.d_Arrive, "Office");
            type(form, R.id.d_Old, "2 boxes");
            type(form, R.id.d_Phone, "01055550000");
            select(form, R.id.spinner, 1);
        }, R.id.start, "Q" + tag);
        assertEquals("Office", text(row, R.id.arrive));
        // the server's quote: 10000 won plus 1000 won per character of both names
        assertEquals("23000", text(row, R.id.price));
        assertEquals("O", text(row, R.id.card));
    }

    @Test
    public void man() {
        View row = order(R.id.ButtonMan, form -> {
            type(form, R.id.d_Job, "Painting " + tag);
            type(form, R.id.d_Location, "Yard " + tag);
            type(form, R.id.d_Fair, "150000");
            type(form, R.id.d_Name, "Kim");
            type(form, R.id.d_Phone, "01055551111");
        }, R.id.job, "Painting " + tag);
        assertEquals("Yard " + tag, text(row, R.id.address));
        assertEquals("150000", text(row, R.id.price));
    }

    @Test
    public void cargo() {
        View row = order(R.id.ButtonCargo, form -> {
            select(form, R.id.spinner1, 2);
            type(form, R.id.d_Start, "Depot " + tag);
            select(form, R.id.spinner2, 8);
            type(form, R.id.d_Arrive, "Port " + tag);
            type(form, R.id.d_Cargo, "Steel");
            select(form, R.id.spinner5, 1);
            type(form, R.id.d_Fair, "310000");
            select(form, R.id.spinner8, 1);
            type(form, R.id.d_Phone, "01055552222");
        }, R.id.start, "경기Depot " + tag);
        assertEquals("부산Port " + tag, text(row, R.id.arrive));
        assertEquals("왕복", text(row, R.id.kind));
        assertEquals("310000", text(row, R.id.price));
        assertEquals("착불", text(row, R.id.card));
        // no date or time picked: they are sent empty, not as the buttons' labels
        assertEquals(" ", text(row, R.id.time));
    }

    @Test
    public void heavy() {
        View row = order(R.id.ButtonHeavy, form -> {
            type(form, R.id.d_Location, "Tower " + tag);
            select(form, R.id.spinner1, 12);
            select(form, R.id.spinner2, 3);
        }, R.id.address, "Tower " + tag);
        assertEquals("5t", text(row, R.id.kind));
        assertEquals("12층", text(row, R.id.floor));
    }

    /**
     * A date or time the form shows unpicked is sent empty: never picked in this process (flower), or
     * picked and then cleared by Refresh (taxi).
     */
    @Test
    public void unpickedDateAndTimeSentEmpty() {
        View row = order(R.id.ButtonFlower, form -> {
            type(form, R.id.d_Start, "Lily shop " + tag);
            type(form, R.id.d_Arrive, "Home");
        }, R.id.start, "Lily shop " + tag);
        assertEquals(" ", text(row, R.id.time));
        row = order(R.id.ButtonTaxi, form -> {
            pickDateTime(form, R.id.ButtonDate, R.id.ButtonTime);
            // Refresh after picking clears both, so the taxi row's time is a lone space just like
            // flower's unpicked one.
            tap(form, R.id.ButtonRefresh);
            type(form, R.id.d_Start, "Port " + tag);
            type(form, R.id.d_Arrive, "Mall");
        }, R.id.depart, "Port " + tag);
        assertEquals(" ", text(row, R.id.time));
    }

    /** Leaving a service screen keeps the process-wide crash handler another part of the app set. */
    @Test
    public void leavingKeepsCrashHandler() {
        // The current handler is saved and a no-op one installed, so any screen that replaced it
        // is caught by the identity check.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler(), mine = (t, e) -> {};
        Thread.setDefaultUncaughtExceptionHandler(mine);
        try {
            login(newPhone(), "nick");
            for (Class<? extends Activity> c : List.of(FlowerActivity.class, TaxiActivity.class,
                    QuickActivity.class, ManActivity.class, CargoActivity.class, HeavyActivity.class)) {
                // setup() then destroy() runs each screen through its whole lifecycle.
                Robolectric.buildActivity(c).setup().destroy();
                assertEquals(c.getSimpleName(), mine, Thread.getDefaultUncaughtExceptionHandler());
            }
        } finally {
            // Restores the handler for later tests in the same JVM.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /**
     * The channel closes while the form is open: confirming the order and tapping Close after it
     * crash nothing, and Close ends the screen.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void channelClosedUnderForm() {
        MainActivity main = login(newPhone(), "nick");
        // Each row holds the menu button, the fields that make the form complete, and a call that
        // closes the list screen's channel.
        Object[][] services = {
                {R.id.ButtonMan, new int[] {R.id.d_Job, R.id.d_Location, R.id.d_Fair, R.id.d_Phone},
                        (Consumer<Activity>) a -> ((ManActivity) a).onChannelClose()},
                {R.id.ButtonQuick, new int[] {R.id.d_Arrive, R.id.d_Start, R.id.d_Phone},
                        (Consumer<Activity>) a -> ((QuickActivity) a).onChannelClose()},
                {R.id.ButtonFlower, new int[] {R.id.d_Arrive, R.id.d_Start},
                        (Consumer<Activity>) a -> ((FlowerActivity) a).onChannelClose()},
        };
        for (Object[] s : services) {
            Activity list = tapOpen(main, (Integer) s[0]);
            Activity form = tapOpen(list, R.id.ButtonRegister);
            for (int field : (int[]) s[1]) type(form, field, "x");
            ((Consumer<Activity>) s[2]).accept(list);
            // Runs what closing the list screen's channel, not the form's, posted.
            idle();
            tap(form, R.id.ButtonRegister);
            // Confirming sends through the closed channel; reaching the next lines shows it did
            // not throw.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            tap(list, R.id.ButtonClose);
            assertTrue(list.isFinishing());
        }
    }

    /**
     * Each form names its first empty required field in a toast and sends nothing until all are
     * filled; then it asks for confirmation. Back leaves the service.
     */
    @Test
    public void requiredFieldsInOrder() {
        MainActivity main = login(newPhone(), "nick");
        // Each row holds the menu button, the required fields in the order the form checks them,
        // and the toast expected while each is the first empty one; flower's d_Arrive is named by
        // the location toast.
        Object[][] forms = {
                {R.id.ButtonFlower, new int[] {R.id.d_Arrive, R.id.d_Start},
                        new int[] {R.string.toast_information_location, R.string.toast_information_agency}},
                {R.id.ButtonTaxi, new int[] {R.id.d_Arrive, R.id.d_Start},
                        new int[] {R.string.toast_information_arrive, R.string.toast_information_start}},
                {R.id.ButtonQuick, new int[] {R.id.d_Arrive, R.id.d_Start, R.id.d_Phone},
                        new int[] {R.string.toast_information_arrive, R.string.toast_information_start, R.string.toast_phone_input}},
                {R.id.ButtonMan, new int[] {R.id.d_Job, R.id.d_Location, R.id.d_Fair, R.id.d_Phone},
                        new int[] {R.string.toast_information_job, R.string.toast_information_start,
                                R.string.toast_information_price, R.string.toast_phone_input}},
                {R.id.ButtonCargo, new int[] {R.id.d_Arrive, R.id.d_Start},
                        new int[] {R.string.toast_information_arrive, R.string.toast_information_start}},
                {R.id.ButtonHeavy, new int[] {R.id.d_Location}, new int[] {R.string.toast_information_location}},
        };
        for (Object[] f : forms) {
            int[] fields = (int[]) f[1], toasts = (int[]) f[2];
            Activity list = tapOpen(main, (Integer) f[0]);
            Activity form = tapOpen(list, R.id.ButtonRegister);
            // Clears dialogs from earlier forms so the null check sees only this form's.
            ShadowAlertDialog.reset();
            for (int i = 0; i < fields.length; i++) {
                // Cleared each round so toast() returns the toast of this tap.
                ShadowToast.reset();
                tap(form, R.id.ButtonRegister);
                assertEquals(RuntimeEnvironment.getApplication().getString(toasts[i]), toast());
                assertNull("no confirmation while a field is missing", ShadowAlertDialog.getLatestAlertDialog());
                // Filling field i moves the complaint to field i + 1 on the next tap.
                type(form, fields[i], "x");
            }
            ShadowToast.reset();
            tap(form, R.id.ButtonRegister);
            // All filled: no toast, only the confirmation dialog.
            assertNull(toast());
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(confirm.isShowing());
            // Cancel must leave the form open; settle gives any posted finish time to run.
            confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            settle(50);
            assertTrue("cancel keeps the form", !form.isFinishing());
            list.onBackPressed();
            assertTrue(list.isFinishing());
        }
    }

    /**
     * Opens the service from the main menu, fills its form, confirms, and returns the list row whose
     * keyId field shows key; then checks Admin's toast and that Close ends the screen.
     */
    private View order(int menuButton, Consumer<Activity> fill, int keyId, String key) {
        phone = newPhone();
        MainActivity main = login(phone, "nick");
        Activity list = tapOpen(main, menuButton);
        Activity form = tapOpen(list, R.id.ButtonRegister);
        fill.accept(form);
        tap(form, R.id.ButtonRegister);
        // The positive button sends the order; the list is polled for it next.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView lv = list.findViewById(R.id.lv_message);
        // A one-element array lets the lambda hand out the row it found.
        View[] row = new View[1];
        waitUntil("row " + key, () -> (row[0] = row(lv, keyId, key)) != null);
        tap(list, R.id.ButtonAdmin);
        // Admin on the list screen only shows this toast.
        assertEquals("Coming soon.", toast());
        tap(list, R.id.ButtonClose);
        assertTrue(list.isFinishing());
        return row[0];
    }

    private static View row(ListView lv, int keyId, String key) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each index, so rows are
            // read without laying out the ListView.
            View v = lv.getAdapter().getView(i, null, lv);
            if (key.equals(text(v, keyId))) return v;
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void select(Activity form, int spinner, int position) {
        ((Spinner) form.findViewById(spinner)).setSelection(position);
        // Lets the spinner's selection callback run before the next field is filled.
        idle();
    }

    /** Picks 17 May 2030, 9:05 in the form's date and time dialogs. */
    private static void pickDateTime(Activity form, int dateButton, int timeButton) {
        tap(form, dateButton);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, so 4 is May.
        date.updateDate(2030, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(form, timeButton);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the two positive buttons posted.
        idle();
    }
}
