/*
 * Robolectric tests of the favourites screens reached from the message box: adding a number,
 * setting the user's status message, listing, deleting and opening a chat from a row. The helpers
 * chain screen openings from the main menu, and MessageTest reuses addFavorite. Rows are found
 * with MessageTest.await, which polls because the list fills from the server asynchronously. Every
 * test uses fresh phone numbers, so favourites from other runs cannot disturb positions or counts.
 */
package com.evdanix.unicallb;

import static com.evdanix.unicallb.MessageTest.await;
import static com.evdanix.unicallb.MessageTest.find;
import static com.evdanix.unicallb.MessageTest.row;
import static com.evdanix.unicallb.MessageTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FavoriteTest extends AppTestBase {

    /** From the main menu: message box, then Favorite. */
    static FavoriteActivity openFavorites(MainActivity main) {
        MessageBoxActivity box = tapOpen(main, R.id.ButtonChat);
        return tapOpen(box, R.id.ButtonFavorite);
    }

    static FavoriteAddActivity openAdd(MainActivity main) {
        return tapOpen(openFavorites(main), R.id.ButtonAdd);
    }

    /** Registers phone as a favourite of the logged-in user. */
    static void addFavorite(MainActivity main, String phone) {
        FavoriteAddActivity add = openAdd(main);
        type(add, R.id.LoginID_edittxt, phone);
        // Asserting the done toast makes callers fail here if the add is refused, rather than
        // later when a row never shows up.
        assertEquals(main.getString(R.string.toast_done), tapToast(add, R.id.ButtonAdd));
    }

    /** Taps the view and returns the toast that the tap showed, or null. */
    static String tapToast(Activity activity, int id) {
        // Resetting first means the result comes from this tap alone, so a null really means this
        // tap showed no toast.
        ShadowToast.reset();
        tap(activity, id);
        return toast();
    }

    @Test
    public void favouritesListDeleteOpenChatAndAdd() {
        String one = newPhone(), two = newPhone();
        MainActivity main = login(newPhone(), "fan");
        addFavorite(main, one);
        addFavorite(main, two);

        FavoriteActivity favorites = openFavorites(main);
        int first = await(favorites, R.id.lv_message, R.id.ID, one);
        await(favorites, R.id.lv_message, R.id.ID, two);
        ((CheckBox) row(favorites, R.id.lv_message, first).findViewById(R.id.checkbox)).performClick();
        // Only one's row is checked, so only that favourite is deleted, after which the screen
        // closes itself.
        tap(favorites, R.id.ButtonDelete);
        assertEquals("Deleted.", toast());
        assertTrue(favorites.isFinishing());

        favorites = openFavorites(main);
        int second = await(favorites, R.id.lv_message, R.id.ID, two);
        // find returning -1 means no row shows one's number any more.
        assertEquals(-1, find(favorites, R.id.lv_message, R.id.ID, one));
        MessageTest.tapRow(favorites, R.id.lv_message, second);
        // Nothing has been sent to two, so the opened talk reports a count of 0.
        assertEquals("0", text(MessageTest.waitForTalk(favorites, two).get(), R.id.messengerCount));

        assertTrue(tapOpen(favorites, R.id.ButtonAdd) instanceof FavoriteAddActivity);
    }

    @Test
    public void statusMessageShowsInAnotherUsersFavourites() {
        String star = newPhone();
        MainActivity main = login(star, "star");
        FavoriteAddActivity add = openAdd(main);
        // A single character is below the allowed length, so the length toast appears and the
        // screen stays for another try.
        type(add, R.id.Message_edittxt, "x");
        tap(add, R.id.ButtonMessage);
        assertEquals(add.getString(R.string.toast_length), toast());
        type(add, R.id.Message_edittxt, "on holiday");
        tap(add, R.id.ButtonMessage);
        assertEquals(add.getString(R.string.toast_done), toast());
        // Exiting logs star out, so the next login is a different user who must see star's name
        // and status.
        tap(main, R.id.ButtonExit);

        main = login(newPhone(), "fan");
        addFavorite(main, star);
        FavoriteActivity favorites = openFavorites(main);
        int position = await(favorites, R.id.lv_message, R.id.ID, star);
        assertEquals("star", rowText(row(favorites, R.id.lv_message, position), R.id.name));
        assertEquals("on holiday", rowText(row(favorites, R.id.lv_message, position), R.id.message));
    }

    @Test
    public void numberNeedsElevenDigitsAndStatusTwoToTwentyCharacters() {
        String good = newPhone();
        MainActivity main = login(newPhone(), "rules");
        FavoriteAddActivity add = openAdd(main);
        // Ten and twelve digits sit on either side of the eleven-digit rule. The bad value doubles
        // as the failure message, so a failing case names itself.
        for (String bad : new String[] {good.substring(0, 10), good + "0"}) {
            type(add, R.id.LoginID_edittxt, bad);
            assertEquals(bad, add.getString(R.string.toast_phone_input), tapToast(add, R.id.ButtonAdd));
            assertFalse(add.isFinishing());
        }
        // The trailing letter is refused by the field's input filter, which here leaves the field
        // empty rather than keeping the ten digits.
        type(add, R.id.LoginID_edittxt, good.substring(0, 10) + "a");
        assertEquals("Only numbers can be entered!", toast());
        assertEquals("", text(add, R.id.LoginID_edittxt));
        type(add, R.id.LoginID_edittxt, good);
        assertEquals(add.getString(R.string.toast_done), tapToast(add, R.id.ButtonAdd));
        assertTrue(add.isFinishing());

        // The twenty letters mark the upper bound: "a" and twenty-one letters fall outside, while
        // "ab" and these twenty are the accepted bounds.
        String twenty = "abcdefghijklmnopqrst";
        add = openAdd(main);
        for (String bad : new String[] {"a", twenty + "u"}) {
            type(add, R.id.Message_edittxt, bad);
            assertEquals(bad, add.getString(R.string.toast_length), tapToast(add, R.id.ButtonMessage));
            assertFalse(add.isFinishing());
        }
        for (String ok : new String[] {"ab", twenty}) {
            // Each accepted status finishes the add screen, so it is reopened for every attempt.
            add = openAdd(main);
            type(add, R.id.Message_edittxt, ok);
            assertEquals(ok, add.getString(R.string.toast_done), tapToast(add, R.id.ButtonMessage));
            assertTrue(add.isFinishing());
        }

        FavoriteActivity favorites = openFavorites(main);
        await(favorites, R.id.lv_message, R.id.ID, good);
        // Exactly one row, because every refused number was rejected and only good was added;
        // status messages add no rows.
        assertEquals(1, ((ListView) favorites.findViewById(R.id.lv_message)).getAdapter().getCount());
    }
}
