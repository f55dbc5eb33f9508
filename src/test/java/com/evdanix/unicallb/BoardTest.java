/*
 * Checks the board. A post without content is refused with a toast and leaves the input screen
 * open. Posts with and without a picture both reach the list, and the one tapped opens in
 * BoardActivity. A raw reply handed to MainActivity.onBoard is checked for how it fills the open
 * board screen. The last test checks how the image picker handles a non-image and several images
 * at once.
 */
package com.evdanix.unicallb;

import static com.evdanix.unicallb.FavoriteTest.tapToast;
import static com.evdanix.unicallb.MessageTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardTest extends AppTestBase {

    @Test
    public void postsAreListedAndShown() throws IOException {
        // Titles carry random digits, so this run's posts can be told apart from older ones on the
        // shared server.
        String first = "first " + newPhone(), second = "second " + newPhone();
        MainActivity main = login(newPhone(), "writer");
        BoardListActivity list = tapOpen(main, R.id.ButtonBoard);

        BoardInputActivity input = tapOpen(list, R.id.ButtonBook);
        type(input, R.id.EditItem, first);
        type(input, R.id.EditContent, "");
        // tapToast returns the toast raised by the tap. With empty content the post is refused and
        // the screen stays open.
        assertEquals(input.getString(R.string.toast_no_information), tapToast(input, R.id.ButtonInput));
        assertFalse(input.isFinishing());
        type(input, R.id.EditContent, "no picture here");
        assertEquals(input.getString(R.string.toast_done), tapToast(input, R.id.ButtonInput));
        assertTrue(input.isFinishing());

        input = tapOpen(list, R.id.ButtonBook);
        type(input, R.id.EditItem, second);
        type(input, R.id.EditContent, "with a picture");
        PhotoTest.pickImage(input, R.id.ButtonFile);
        assertEquals(input.getString(R.string.toast_done), tapToast(input, R.id.ButtonInput));

        list = tapOpen(main, R.id.ButtonBoard);
        // The list is a new screen, so both posts must arrive from the server before the second
        // one is tapped.
        await(list, R.id.lv_message, R.id.title, first);
        MessageTest.tapRow(list, R.id.lv_message, await(list, R.id.lv_message, R.id.title, second));
        BoardActivity board = next(list);
        waitUntil("the post", () -> text(board, R.id.textTitle).equals(second));
        assertEquals("with a picture", text(board, R.id.textContent));
        // The date view shows fourteen digits.
        assertTrue(text(board, R.id.textDate).matches("\\d{14}"));

        // The reply goes to main, yet after the looper idles it is the open board screen that
        // shows it. A blank last field leaves the content empty.
        main.onBoard("20260101120000|empty|");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("empty", text(board, R.id.textTitle));
        assertEquals("", text(board, R.id.textContent));
    }

    /** A file that is no image is passed over; of several images picked at once the first is used. */
    @Test
    public void inputTakesFirstOfSeveralImagesAndPassesOverNonImage() throws IOException {
        BoardInputActivity input = tapOpen(tapOpen(login(newPhone(), "writer"), R.id.ButtonBoard), R.id.ButtonBook);
        TradeTest.pick(input, R.id.ButtonFile, TradeTest.notImage());
        TradeTest.pickSeveral(input, R.id.ButtonFile, TradeTest.image(30, 20), TradeTest.image(12, 12));
        TradeTest.waitForImage(input, 30, 20);
    }
}
