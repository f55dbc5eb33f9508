/*
 * Robolectric tests that drive the trade screens end to end: a logged-in user opens the trade
 * list, puts items up through the input screen, opens their detail, edits or deletes them, and
 * picks images through a faked gallery. The static helpers sit on top of the shared base class.
 * They type into and tap the input screen, find a row in the list adapter by item name, and answer
 * the picker intent with file URIs or clip data. Replies arrive asynchronously, so checks poll
 * with waitUntil instead of reading views once. Item names get a suffix taken from a newPhone()
 * value, so each test can find its own rows by name.
 */
package com.evdanix.unicallb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class TradeTest extends AppTestBase {

    /**
     * Keeps newPhone() from index 5 on, so that value must have at least five characters or
     * substring throws; for a value "01012345678", "lamp" becomes "lamp345678".
     */
    static String unique(String word) {
        return word + newPhone().substring(5);
    }

    /** A picture of that size, as the gallery would hand it over. */
    static File image(int width, int height) throws IOException {
        // The file is removed when the JVM exits; its all-black RGB pixels don't matter, since the
        // tests only compare the decoded width and height.
        File file = File.createTempFile("pick", ".png");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Taps the screen's image button and answers its picker with the file. */
    static void pick(Activity screen, int button, File image) {
        tap(screen, button);
        // Must follow the tap: this takes the intent the button just started, and receiveResult
        // sends the answer back to that screen's result handler under the matching request.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    /** A file the picker hands over that holds no image. */
    static File notImage() throws IOException {
        File file = File.createTempFile("pick", ".png");
        file.deleteOnExit();
        // The name still ends in .png, so only decoding the contents can reject it.
        Files.writeString(file.toPath(), "not an image");
        return file;
    }

    /** Answers the picker as it does for several images: in clip data, with no single data URI. */
    static void pickSeveral(Activity screen, int button, File first, File second) {
        tap(screen, button);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The item order matters: the first URI is the one the screen is expected to keep.
        ClipData clip = ClipData.newRawUri(null, Uri.fromFile(first));
        clip.addItem(new ClipData.Item(Uri.fromFile(second)));
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, result);
    }

    /**
     * Returns the adapter index of the first item whose name matches, or -1 if none does; every
     * adapter item must be a ReceiveItem or the cast throws.
     */
    static int position(FairActivity fair, String name) {
        ListView list = fair.findViewById(R.id.lv_message);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((FairActivity.ReceiveItem) list.getAdapter().getItem(i)).name.equals(name)) return i;
        }
        return -1;
    }

    /** Waits until the trade list shows the item with that address and price. */
    static void assertRow(FairActivity fair, String name, String address, String price) {
        ListView list = fair.findViewById(R.id.lv_message);
        // The row is rebuilt with no recycled view on each poll, so the check always reads the
        // adapter's current data rather than a stale view.
        waitUntil(name + " listed with " + address + ", " + price, () -> {
            int position = position(fair, name);
            if (position < 0) return false;
            View row = list.getAdapter().getView(position, null, list);
            return ((TextView) row.findViewById(R.id.name)).getText().toString().equals(name)
                    && ((TextView) row.findViewById(R.id.address)).getText().toString().equals(address)
                    && ((TextView) row.findViewById(R.id.price)).getText().toString().equals(price);
        });
    }

    /** Puts up an item from the trade list's input screen; it then shows in the list. */
    static void sell(FairActivity fair, String name, String address, String price, String content) {
        // No image is picked here, and the method returns only once the list shows the new row
        // with those values.
        FairInputActivity input = tapOpen(fair, R.id.ButtonInput);
        type(input, R.id.EditItem, name);
        type(input, R.id.EditAddress, address);
        type(input, R.id.EditPrice, price);
        type(input, R.id.EditContent, content);
        tap(input, R.id.ButtonInput);
        assertRow(fair, name, address, price);
    }

    /** Taps the item's row and waits for its detail. */
    static FairDetailActivity openRow(FairActivity fair, String name) {
        // The row may not be listed yet, so the wait comes first and the index is looked up again
        // afterwards; the click passes that index as both position and id.
        waitUntil(name + " listed", () -> position(fair, name) >= 0);
        int position = position(fair, name);
        ((ListView) fair.findViewById(R.id.lv_message)).performItemClick(null, position, position);
        FairDetailActivity detail = next(fair);
        waitUntil(name + " detail", () -> text(detail, R.id.textItem).equals(name));
        return detail;
    }

    static void waitForImage(Activity screen, int width, int height) {
        ImageView view = screen.findViewById(R.id.imageSelected);
        // The null check has to come first, because the image is set some time after the screen
        // opens.
        waitUntil("a " + width + "x" + height + " image", () -> bitmap(view) != null
                && bitmap(view).getWidth() == width && bitmap(view).getHeight() == height);
    }

    @Test
    public void listShowsItemsFromFairSearch() {
        String lamp = unique("lamp"), desk = unique("desk");
        MainActivity main = login(newPhone(), "seller");
        FairActivity fair = tapOpen(main, R.id.ButtonTrade);
        sell(fair, lamp, "Seoul 1", "1000", "bright");
        sell(fair, desk, "Busan 2", "2500", "wooden");
        tap(fair, R.id.ButtonBack);

        // A new trade screen instance has to show both rows, so the list comes from what the
        // screen loads, not from the screen that sold them.
        FairActivity again = tapOpen(main, R.id.ButtonTrade);
        assertRow(again, lamp, "Seoul 1", "1000");
        assertRow(again, desk, "Busan 2", "2500");
    }

    @Test
    public void detailShowsItemAndMessengerOpensChatWithSeller() {
        String seller = newPhone(), bike = unique("bike");
        sell(tapOpen(login(seller, "seller"), R.id.ButtonTrade), bike, "Incheon 3", "90000", "red, 21 gears");

        FairDetailActivity detail = openRow(tapOpen(login(newPhone(), "buyer"), R.id.ButtonTrade), bike);
        assertEquals("Incheon 3", text(detail, R.id.textAddress));
        assertEquals("90000", text(detail, R.id.textPrice));
        // The phone shown on the detail is the seller's login number, not the buyer's.
        assertEquals(seller, text(detail, R.id.textPhone));
        assertEquals("red, 21 gears", text(detail, R.id.textExplanation));
        // The sell helper picks no image, yet the detail must still show one 64 by 64.
        waitForImage(detail, 64, 64);

        MessageTalkActivity talk = tapOpen(detail, R.id.ButtonMessenger);
        // The messenger opens a chat whose ID is the seller's phone.
        waitUntil("the chat with the seller", () -> text(talk, R.id.messengerID).equals(seller));
    }

    /** Native graphics: the screen decodes the picked image through ImageDecoder, as Android 15 does. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inputNeedsAllFieldsAndUploadsPickedImage() throws IOException {
        // The first submit leaves the price empty: the input screen must show toast_no_information
        // and stay open, with the picked image still held.
        String chair = unique("chair");
        FairActivity fair = tapOpen(login(newPhone(), "seller"), R.id.ButtonTrade);
        FairInputActivity input = tapOpen(fair, R.id.ButtonInput);
        pick(input, R.id.ButtonFile, image(30, 20));
        type(input, R.id.EditItem, chair);
        type(input, R.id.EditAddress, "Daegu 4");
        type(input, R.id.EditPrice, "");
        type(input, R.id.EditContent, "folding");
        tap(input, R.id.ButtonInput);
        assertEquals(input.getString(R.string.toast_no_information), toast());
        assertFalse(input.isFinishing());

        // Only the price changes before the second submit, which then finishes the screen.
        type(input, R.id.EditPrice, "15000");
        tap(input, R.id.ButtonInput);
        assertTrue(input.isFinishing());
        assertRow(fair, chair, "Daegu 4", "15000");
        // The uploaded picture must come back with its own 30 by 20 size.
        waitForImage(openRow(fair, chair), 30, 20);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onlyOwnerEditsAndItemKeepsItsName() throws IOException {
        String sofa = unique("sofa"), table = unique("table");
        FairActivity fair = tapOpen(login(newPhone(), "owner"), R.id.ButtonTrade);
        sell(fair, sofa, "Ulsan 5", "300", "grey");
        sell(fair, table, "Ulsan 6", "400", "oak");
        // The sofa detail is opened and left unchanged, so that the later check on its row shows
        // the table edit left other items alone.
        tap(openRow(fair, sofa), R.id.ButtonBack);

        FairDetailEdit edit = tapOpen(openRow(fair, table), R.id.ButtonEdit);
        // The edit screen starts filled with the item's current values; it has no name field, and
        // the row is later found under the same name.
        assertEquals("Ulsan 6", text(edit, R.id.EditAddress));
        pick(edit, R.id.ButtonImgUpdate, image(40, 24));
        type(edit, R.id.EditAddress, "Ulsan 7");
        type(edit, R.id.EditPrice, "350");
        type(edit, R.id.EditContent, "oak, new legs");
        tap(edit, R.id.ButtonModi);
        assertTrue(edit.isFinishing());
        assertRow(fair, table, "Ulsan 7", "350");
        assertRow(fair, sofa, "Ulsan 5", "300");
        FairDetailActivity detail = openRow(fair, table);
        assertEquals("oak, new legs", text(detail, R.id.textExplanation));
        waitForImage(detail, 40, 24);

        // A second user reaches the same item and its edit screen, but saving must be refused with
        // toast_no_permission and the screen must stay open.
        FairDetailEdit other = tapOpen(openRow(tapOpen(login(newPhone(), "other"), R.id.ButtonTrade), table), R.id.ButtonEdit);
        type(other, R.id.EditPrice, "1");
        tap(other, R.id.ButtonModi);
        assertEquals(other.getString(R.string.toast_no_permission), toast());
        assertFalse(other.isFinishing());
    }

    /** A file that is no image is passed over; of several images picked at once the first is used. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inputAndEditTakeFirstOfSeveralImagesAndPassOverNonImage() throws IOException {
        String cup = unique("cup");
        FairActivity fair = tapOpen(login(newPhone(), "seller"), R.id.ButtonTrade);
        FairInputActivity input = tapOpen(fair, R.id.ButtonInput);
        // The non-image pick must not block input; of the two images picked next, only the 30 by
        // 20 one may be kept.
        pick(input, R.id.ButtonFile, notImage());
        pickSeveral(input, R.id.ButtonFile, image(30, 20), image(12, 12));
        type(input, R.id.EditItem, cup);
        type(input, R.id.EditAddress, "Gwangju 1");
        type(input, R.id.EditPrice, "20");
        type(input, R.id.EditContent, "white");
        tap(input, R.id.ButtonInput);
        assertRow(fair, cup, "Gwangju 1", "20");

        FairDetailEdit edit = tapOpen(openRow(fair, cup), R.id.ButtonEdit);
        pick(edit, R.id.ButtonImgUpdate, notImage());
        pickSeveral(edit, R.id.ButtonImgUpdate, image(40, 24), image(12, 12));
        tap(edit, R.id.ButtonModi);
        assertTrue(edit.isFinishing());
        // A 40 by 24 image shows that the edit kept the first picked file and replaced the 30 by
        // 20 upload.
        waitForImage(openRow(fair, cup), 40, 24);
    }

    /** An empty fair search empties the list the screen shows; a detail with an empty image field still shows. */
    @Test
    public void emptySearchReplyAndDetailWithoutImage() {
        String mug = unique("mug");
        MainActivity main = login(newPhone(), "seller");
        FairActivity fair = tapOpen(main, R.id.ButtonTrade);
        sell(fair, mug, "Mokpo 2", "30", "blue");
        FairDetailActivity detail = openRow(fair, mug);
        // The reply is fed straight to the main screen as pipe-separated fields: name, address,
        // price, phone, explanation and an empty image field; connectionID takes the phone slot.
        main.onFairDetail(mug + "|Mokpo 3|31|" + MainActivity.connectionID + "|red|");
        // Delivery is posted to the main looper, so it is drained before the detail views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mokpo 3", text(detail, R.id.textAddress));
        assertEquals("red", text(detail, R.id.textExplanation));

        // An empty reply must clear the list rather than leave the earlier rows in place.
        main.onFairSearch(new FairActivity.ReceiveItem[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) fair.findViewById(R.id.lv_message)).getCount());
    }

    @Test
    public void onlyOwnerDeletes() {
        String vase = unique("vase"), rug = unique("rug");
        FairActivity fair = tapOpen(login(newPhone(), "owner"), R.id.ButtonTrade);
        sell(fair, vase, "Suwon 8", "70", "blue");
        sell(fair, rug, "Suwon 9", "80", "wool");
        FairDetailActivity detail = openRow(fair, vase);
        // The owner's delete shows toast_done, closes the detail and removes only that row.
        tap(detail, R.id.ButtonDel);
        assertEquals(detail.getString(R.string.toast_done), toast());
        assertTrue(detail.isFinishing());
        waitUntil(vase + " removed", () -> position(fair, vase) < 0);
        assertTrue(position(fair, rug) >= 0);

        FairActivity others = tapOpen(login(newPhone(), "other"), R.id.ButtonTrade);
        FairDetailActivity other = openRow(others, rug);
        tap(other, R.id.ButtonDel);
        // Another user's delete is refused and the detail stays open.
        assertEquals(other.getString(R.string.toast_no_permission), toast());
        assertFalse(other.isFinishing());
        // The deleted vase is gone for other users too.
        assertEquals(-1, position(others, vase));
    }
}
