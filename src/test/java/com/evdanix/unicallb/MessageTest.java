/*
 * Robolectric tests of one-to-one chat and the message box, plus list helpers that the other test
 * classes reuse. The helpers build row views straight from a list's adapter, search them by text,
 * and poll until a row appears, because server replies arrive asynchronously. A chat is reached
 * through favourites, and the row tap's started intent is replayed into a new MessageTalkActivity
 * controller. send types, taps Send and waits for the echo. The tests cover deleting
 * conversations, text with an emoticon or image, multi-image picks, and the chat file written on
 * stop.
 */
package com.evdanix.unicallb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class MessageTest extends AppTestBase {

    /** The row that the list's adapter shows at that position. */
    static View row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // A null convertView makes the adapter build a new view on each call, so the result is
        // detached from the list and works whatever the scroll position.
        return list.getAdapter().getView(position, null, list);
    }

    static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The position of the first row whose view textId shows text, or -1. */
    static int find(Activity activity, int listId, int textId, String text) {
        ListView list = activity.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every check builds a fresh row view, so one search costs one getView per row up to
            // the match.
            if (rowText(row(activity, listId, i), textId).equals(text)) return i;
        }
        return -1;
    }

    /** Waits for the row whose view textId shows text and returns its position. */
    static int await(Activity activity, int listId, int textId, String text) {
        waitUntil("row " + text, () -> find(activity, listId, textId, text) >= 0);
        // The position comes from a second scan after the wait, so a row that moves between the
        // two scans returns its newer position.
        return find(activity, listId, textId, text);
    }

    static void tapRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // The position doubles as the item id, so click listeners that read the id see the
        // position.
        list.performItemClick(row(activity, listId, position), position, position);
    }

    /** From the main menu: message box, favourites, the partner's row; waits for the talk's count. */
    static ActivityController<MessageTalkActivity> openChat(MainActivity main, String partner) {
        MessageBoxActivity box = tapOpen(main, R.id.ButtonChat);
        FavoriteActivity favorites = tapOpen(box, R.id.ButtonFavorite);
        tapRow(favorites, R.id.lv_message, await(favorites, R.id.lv_message, R.id.ID, partner));
        return waitForTalk(favorites, partner);
    }

    static ActivityController<MessageTalkActivity> waitForTalk(Activity from, String partner) {
        // Under Robolectric the tap only records the intent. The talk is built from it here so the
        // test holds the controller for later pause and stop.
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<MessageTalkActivity> talk =
                Robolectric.buildActivity(MessageTalkActivity.class, intent).setup();
        // A non-empty count marks that the server's answer for this partner has been shown.
        waitUntil("message count", () -> text(talk.get(), R.id.messengerID).equals(partner)
                && !text(talk.get(), R.id.messengerCount).isEmpty());
        return talk;
    }

    /** Sends text and waits until the server's echo shows it as a sent message. */
    static View send(MessageTalkActivity talk, String text) {
        type(talk, R.id.message_input, text);
        tap(talk, R.id.ButtonSend);
        // Searching the talk_send view matches only sent messages, so a received message with the
        // same text cannot satisfy the wait.
        return row(talk, R.id.chat_message, await(talk, R.id.chat_message, R.id.talk_send, text));
    }

    @Test
    public void messageBoxListsDeletesAndOpensChats() {
        String one = newPhone(), two = newPhone();
        MainActivity main = login(newPhone(), "boxer");
        FavoriteTest.addFavorite(main, one);
        FavoriteTest.addFavorite(main, two);
        send(openChat(main, one).get(), "to one");
        send(openChat(main, two).get(), "to two");

        MessageBoxActivity box = tapOpen(main, R.id.ButtonChat);
        int first = await(box, R.id.lv_message, R.id.ID, one);
        int second = await(box, R.id.lv_message, R.id.ID, two);
        assertEquals("to one", rowText(row(box, R.id.lv_message, first), R.id.content));
        assertEquals("to two", rowText(row(box, R.id.lv_message, second), R.id.content));

        ((CheckBox) row(box, R.id.lv_message, first).findViewById(R.id.checkbox)).performClick();
        // Only one's conversation was checked, and deleting it closes the box.
        tap(box, R.id.ButtonDelete);
        assertTrue(box.isFinishing());

        box = tapOpen(main, R.id.ButtonChat);
        second = await(box, R.id.lv_message, R.id.ID, two);
        assertEquals(-1, find(box, R.id.lv_message, R.id.ID, one));

        tapRow(box, R.id.lv_message, second);
        MessageTalkActivity talk = waitForTalk(box, two).get();
        // Only "to two" was sent to two, so its talk counts 1 message.
        assertEquals("1", text(talk, R.id.messengerCount));
        await(talk, R.id.chat_message, R.id.talk_send, "to two");

        assertTrue(tapOpen(box, R.id.ButtonFavorite) instanceof FavoriteActivity);
    }

    @Test
    public void chatSendsTextEmoticonAndImageAndTheyArrive() throws IOException {
        String alice = newPhone(), bob = newPhone();
        MainActivity main = login(alice, "alice");
        FavoriteTest.addFavorite(main, bob);
        MessageTalkActivity talk = openChat(main, bob).get();
        assertEquals("0", text(talk, R.id.messengerCount));

        tap(talk, R.id.ButtonEmoticon);
        IntentForResult pick = shadowOf(talk).getNextStartedActivityForResult();
        // The emoticon screen is built from the requested intent, and its result is handed back to
        // the talk by hand.
        EmoticonActivity emoticons = Robolectric.buildActivity(EmoticonActivity.class, pick.intent).setup().get();
        tap(emoticons, R.id.selected3);
        shadowOf(talk).receiveResult(pick.intent, shadowOf(emoticons).getResultCode(),
                shadowOf(emoticons).getResultIntent());
        View smile = send(talk, "hi with a smile");
        // A background on the emoticon view shows the picked emoticon went out with this message.
        assertNotNull(((ImageView) smile.findViewById(R.id.emoticon)).getBackground());

        PhotoTest.pickImage(talk, R.id.ButtonImage);
        View picture = send(talk, "a picture");
        // The picture message has no emoticon background, so the earlier pick applied only to the
        // first send.
        assertNull(((ImageView) picture.findViewById(R.id.emoticon)).getBackground());
        ImageView image = picture.findViewById(R.id.imageSelected);
        // The image is shown only after the upload completes, so it is polled rather than read at
        // once.
        waitUntil("uploaded image", () -> bitmap(image) != null);

        // Alice exits so that Bob can log in on the same device and see her messages as received.
        tap(main, R.id.ButtonExit);
        main = login(bob, "bob");
        MessageBoxActivity box = tapOpen(main, R.id.ButtonChat);
        int position = await(box, R.id.lv_message, R.id.ID, alice);
        assertEquals("alice", rowText(row(box, R.id.lv_message, position), R.id.name));
        assertEquals("a picture", rowText(row(box, R.id.lv_message, position), R.id.content));

        tapRow(box, R.id.lv_message, position);
        talk = waitForTalk(box, alice).get();
        // The smile message and the picture message make the count of 2.
        assertEquals("2", text(talk, R.id.messengerCount));
        View received = row(talk, R.id.chat_message, await(talk, R.id.chat_message, R.id.talk_receive, "hi with a smile"));
        // In a received row the sent view is hidden, and the text shows in talk_receive instead.
        assertEquals(View.GONE, received.findViewById(R.id.talk_send).getVisibility());
        assertNotNull(((ImageView) received.findViewById(R.id.emoticon)).getBackground());
        await(talk, R.id.chat_message, R.id.talk_receive, "a picture");
        send(talk, "hello back");
    }

    @Test
    public void chatSendsTheFirstOfSeveralPickedImages() throws IOException {
        String partner = newPhone();
        MainActivity main = login(newPhone(), "picker");
        FavoriteTest.addFavorite(main, partner);
        MessageTalkActivity talk = openChat(main, partner).get();
        tap(talk, R.id.ButtonImage);
        IntentForResult pick = shadowOf(talk).getNextStartedActivityForResult();
        ClipData clip = null;
        for (String name : new String[] {"one.png", "two.png"}) {
            File file = new File(talk.getCacheDir(), name);
            // Each 8x8 RGB PNG is written to the cache. The first becomes the clip via newRawUri,
            // and the others are added as items.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
            if (clip == null) clip = ClipData.newRawUri(name, Uri.fromFile(file));
            else clip.addItem(new ClipData.Item(Uri.fromFile(file)));
        }
        Intent several = new Intent();
        several.setClipData(clip);
        // The result carries only clip data and no data URI, which is the shape a multi-select
        // picker returns.
        shadowOf(talk).receiveResult(pick.intent, Activity.RESULT_OK, several);
        ImageView image = send(talk, "two pictures").findViewById(R.id.imageSelected);
        waitUntil("uploaded image", () -> image.getDrawable() != null);
    }

    @Test
    public void chatIsSavedToAFileOnStop() throws IOException {
        String partner = newPhone();
        String me = newPhone();
        MainActivity main = login(me, "saver");
        FavoriteTest.addFavorite(main, partner);
        ActivityController<MessageTalkActivity> talk = openChat(main, partner);
        send(talk.get(), "first line");
        send(talk.get(), "second line");
        tap(talk.get(), R.id.ButtonBack);
        // pause then stop runs onStop, which writes the chat file read below.
        talk.pause().stop();
        // The file holds one line per sent message in sender|text form, named F plus the partner's
        // number plus .txt.
        File file = new File(talk.get().getFilesDir(), "F" + partner + ".txt");
        assertEquals(me + "|first line\n" + me + "|second line\n",
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // The file is read on opening, but the talk shown is the server's: each message once.
        MessageTalkActivity again = openChat(main, partner).get();
        assertEquals("2", text(again, R.id.messengerCount));
        // The list shows 2 rows, not 4, so the file's lines are not added on top of the server's
        // messages.
        assertEquals(2, ((ListView) again.findViewById(R.id.chat_message)).getAdapter().getCount());
    }
}
