/*
 * Tests the photo upload and the gallery. pickImage answers the screen's ACTION_GET_CONTENT
 * request with a freshly written 8x8 PNG, and openPhoto uses it to reach an enabled Send. rows
 * lays the gallery's RecyclerView out on a very tall surface so its rows become children that row
 * can search by their "nickname(phone)" label. Whether Send posts at once or first shows an ad
 * dialog depends on the purchased flag kept by AppStorage, and tapAd drives that dialog. Gallery
 * replies are asynchronous, so tests poll with waitUntil for rows to appear and use settle before
 * asserting they are absent.
 */
package com.evdanix.unicallb;

import static com.evdanix.unicallb.FavoriteTest.tapToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest extends AppTestBase {

    /** Taps the button that asks for an image and answers the picker with a small image file. */
    static void pickImage(Activity activity, int button) throws IOException {
        tap(activity, button);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File file = new File(activity.getCacheDir(), "picked.png");
        // Written as a real PNG so the screen can decode it as an image.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        // Delivers the result to the screen as the picker would, with the file's URI as the data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Opens the photo screen and picks an image; Send is enabled only after the pick. */
    static PhotoActivity openPhoto(MainActivity main) throws IOException {
        PhotoActivity photo = tapOpen(main, R.id.ButtonPhoto);
        assertFalse(photo.findViewById(R.id.ButtonSend).isEnabled());
        pickImage(photo, R.id.ButtonSelect);
        assertTrue(photo.findViewById(R.id.ButtonSend).isEnabled());
        return photo;
    }

    /** The rows the photo list shows, laid out on a tall screen. */
    static List<View> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.lv_message);
        // A RecyclerView creates children only for rows that fit in its laid-out height;
        // unmeasured it has none, and 100_000 exact pixels leaves room for long lists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100_000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The row labelled "nickname(id)", or null. */
    static View row(Activity activity, String label) {
        for (View row : rows(activity)) {
            // Compares against the row's user_id text, which holds the "nickname(phone)" label.
            if (((TextView) row.findViewById(R.id.user_id)).getText().toString().equals(label)) return row;
        }
        return null;
    }

    /** Taps the close button (0) or the ad (1) of the interstitial ad's dialog. */
    static void tapAd(Dialog ad, int index) {
        ViewGroup content = ad.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(index).performClick();
        // Runs what the click posted to the main looper before the caller checks the dialog and
        // toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void paidPhotosShowInTheGalleryByWeekday() throws IOException {
        // Set before login so Send posts directly; without it Send first shows the ad dialog, as
        // the last test shows.
        new AppStorage(RuntimeEnvironment.getApplication()).setPurchasedItem(true);
        String ann = newPhone(), ben = newPhone();
        MainActivity main = login(ann, "ann");
        PhotoActivity photo = openPhoto(main);
        assertEquals(photo.getString(R.string.toast_done), tapToast(photo, R.id.ButtonSend));
        tap(main, R.id.ButtonExit);
        main = login(ben, "ben");
        photo = openPhoto(main);
        assertEquals(photo.getString(R.string.toast_done), tapToast(photo, R.id.ButtonSend));

        GalleryActivity gallery = tapOpen(main, R.id.ButtonGallery);
        Spinner week = gallery.findViewById(R.id.week_spinner);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7; minus one gives the spinner index, e.g. Wednesday
        // 4 becomes 3.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        assertEquals(today, week.getSelectedItemPosition());
        tap(gallery, R.id.ButtonChoose);
        // Both users' photos sent today appear once the gallery's reply arrives.
        waitUntil("both photos", () -> row(gallery, "ann(" + ann + ")") != null && row(gallery, "ben(" + ben + ")") != null);
        ImageView image = row(gallery, "ann(" + ann + ")").findViewById(R.id.image_url);
        waitUntil("ann's image", () -> bitmap(image) != null);

        // The next day, wrapping Saturday (6) to Sunday (0); photos sent today must not show for
        // it.
        week.setSelection((today + 1) % 7);
        tap(gallery, R.id.ButtonChoose);
        // Absence cannot be polled for, so a fixed wait lets any reply land before the null
        // checks.
        settle(500);
        assertNull(row(gallery, "ann(" + ann + ")"));
        assertNull(row(gallery, "ben(" + ben + ")"));

        // Special lists both photos whatever day the spinner shows.
        tap(gallery, R.id.ButtonSpecial);
        waitUntil("special", () -> row(gallery, "ann(" + ann + ")") != null && row(gallery, "ben(" + ben + ")") != null);
    }

    /** A file that is no image leaves Send disabled; of several images picked at once the first is used. */
    @Test
    public void sendWaitsForAnImageAndTakesFirstOfSeveral() throws IOException {
        PhotoActivity photo = tapOpen(login(newPhone(), "pick"), R.id.ButtonPhoto);
        TradeTest.pick(photo, R.id.ButtonSelect, TradeTest.notImage());
        assertFalse(photo.findViewById(R.id.ButtonSend).isEnabled());
        // Two images in one picker result: 30x20 first, 12x12 second.
        TradeTest.pickSeveral(photo, R.id.ButtonSelect, TradeTest.image(30, 20), TradeTest.image(12, 12));
        assertTrue(photo.findViewById(R.id.ButtonSend).isEnabled());
        // The shown image has the first one's size.
        TradeTest.waitForImage(photo, 30, 20);
    }

    /** A late download keeps to the row it was for; rows emptied by a new request are not bound while its reply is awaited. */
    @Test
    public void lateDownloadKeepsToItsRowAndGalleryScrollsWhileAwaitingReply() {
        MainActivity main = login(newPhone(), "scroll");
        GalleryActivity gallery = tapOpen(main, R.id.ButtonGallery);
        String files = "http://www.fairserver.example/bestserver/user_upload/";
        GalleryActivity.ReceiveItem[] items = new GalleryActivity.ReceiveItem[30];
        for (int i = 0; i < items.length; i++) {
            items[i] = new GalleryActivity.ReceiveItem(files + (i == 0 ? "none.png" : "kmt.png"), "id" + i, "n");
        }
        List<Runnable> downloads = new ArrayList<>();
        // Each AsyncTask started from here is queued in downloads instead of run, so the test
        // chooses the order in which they finish.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        main.onFindPhoto(items);
        RecyclerView list = gallery.findViewById(R.id.lv_message);
        GalleryActivity.ReceiveAdapter.ViewHolder holder = GalleryActivity.mAdapter.onCreateViewHolder(list, 0);
        // Drops downloads queued so far, so indexes 0 and 1 below are the ones the two binds
        // start.
        downloads.clear();
        GalleryActivity.mAdapter.onBindViewHolder(holder, 0);
        GalleryActivity.mAdapter.onBindViewHolder(holder, 1);
        // Position 1's download completes first, then the late one for position 0, which the
        // holder no longer shows; the holder still has an image afterwards.
        downloads.get(1).run();
        shadowOf(Looper.getMainLooper()).idle();
        downloads.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(bitmap(holder.oimageurl));

        // A 600-pixel list; Choose starts a new request, and scrolling while its reply is awaited
        // must not throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        gallery.findViewById(R.id.ButtonChoose).performClick();
        list.scrollBy(0, 5000);
    }

    @Test
    public void unpaidSendNeedsAClickOnTheAdBeforeItsClose() throws IOException {
        String me = newPhone();
        String label = "free(" + me + ")";
        MainActivity main = login(me, "free");
        PhotoActivity photo = openPhoto(main);
        // Unpaid, Send shows an ad dialog instead of posting.
        tap(photo, R.id.ButtonSend);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // Closing without clicking the ad dismisses it with no toast, and the photo stays out of
        // the gallery.
        tapAd(ad, 0);
        assertFalse(ad.isShowing());
        assertNull(toast());

        GalleryActivity gallery = tapOpen(main, R.id.ButtonGallery);
        tap(gallery, R.id.ButtonChoose);
        settle(500);
        assertNull(row(gallery, label));

        tap(photo, R.id.ButtonSend);
        Dialog second = ShadowDialog.getLatestDialog();
        // Each Send shows a new dialog.
        assertNotSame(ad, second);
        // The ad click alone posts nothing; the close after it posts, toasts and makes the photo
        // appear.
        tapAd(second, 1);
        assertNull(toast());
        tapAd(second, 0);
        assertEquals(photo.getString(R.string.toast_done), toast());

        tap(gallery, R.id.ButtonChoose);
        waitUntil("my photo", () -> row(gallery, label) != null);
    }
}
