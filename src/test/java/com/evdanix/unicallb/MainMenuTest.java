/*
 * Robolectric tests of the main menu: each button's target screen, the usage menu entry, the exit
 * paths, and the server connection's effects. Buttons and expected screen classes are paired by
 * index in two parallel arrays. Private fields such as appRtcClient, sound_pool and the channel's
 * closed flag are read through ReflectionHelpers by name, so renaming them breaks these tests at
 * run time, not at compile time. One test sends a chat to the user's own number to reach the
 * incoming-message path without a second user.
 */
package com.evdanix.unicallb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MainMenuTest extends AppTestBase {

    @Test
    public void buttonsOpenTheirScreensAndUsageOpensHelpPage() {
        MainActivity main = login(newPhone(), "menu");
        int[] buttons = {R.id.ButtonTrade, R.id.ButtonChat, R.id.ButtonMusic, R.id.ButtonPhoto, R.id.ButtonGallery,
                R.id.ButtonBoard, R.id.ButtonDelivery, R.id.ButtonFlower, R.id.ButtonDeri, R.id.ButtonTaxi,
                R.id.ButtonQuick, R.id.ButtonMan, R.id.ButtonCargo, R.id.ButtonHeavy};
        // Kept in the same order as buttons: a shorter array fails with an index error, and a
        // shifted one fails with a wrong-class assertion.
        Class<?>[] screens = {FairActivity.class, MessageBoxActivity.class, MusicActivity.class, PhotoActivity.class,
                GalleryActivity.class, BoardListActivity.class, DeliveryActivity.class, FlowerActivity.class,
                SubstituteActivity.class, TaxiActivity.class, QuickActivity.class, ManActivity.class,
                CargoActivity.class, HeavyActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            Activity screen = tapOpen(main, buttons[i]);
            assertEquals(screens[i], screen.getClass());
        }

        // The usage entry must start a view intent for a help page, not another activity of the
        // app.
        shadowOf(main).clickMenuItem(R.id.action_usage);
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(Uri.parse("https://www.help.example/usage/favorite.html"), help.getData());
    }

    @Test
    public void exitAndBackDisconnectWithToast() {
        MainActivity main = login(newPhone(), "exit");
        tap(main, R.id.ButtonExit);
        assertEquals(main.getString(R.string.toast_exit), toast());
        assertTrue(main.isFinishing());

        // Without the reset, the exit toast from the first screen would still satisfy the second
        // assertion.
        ShadowToast.reset();
        MainActivity again = login(newPhone(), "back");
        again.onBackPressed();
        assertEquals(again.getString(R.string.toast_exit), toast());
        assertTrue(again.isFinishing());
    }

    /** Exit while the push token is fetched sends nothing; a destroy by the system closes the connection. */
    @Test
    public void exitDuringTokenFetchAndDestroyWithoutExit() {
        MainActivity main = login(newPhone(), "early");
        // The connected callback runs with a null argument, and an exit right after it must still
        // finish the screen once the looper is idled.
        main.onConnectedToServer(null);
        main.findViewById(R.id.ButtonExit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());

        // The login is stored directly, so MainActivity can be built on its own without passing
        // through the login screen.
        setLogin(newPhone(), "destroyed");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // The client is taken before destroy, so its channel can still be inspected after the
        // activity is gone.
        WebSocketRTCClient client = ReflectionHelpers.getField(screen.get(), "appRtcClient");
        screen.destroy();
        assertTrue(ReflectionHelpers.<Boolean>getField(client.channel, "closed"));
    }

    /** Sends a chat message to oneself: the reply plays the sound, and the message box lists it under the login's nickname. */
    @Test
    public void incomingMessagePlaysSoundAndNicknameOfLoginShows() {
        // The nickname ends with the phone's last four digits, for example n5678 for 01012345678,
        // so it differs between runs.
        String phone = newPhone(), nick = "n" + phone.substring(7), pen = TradeTest.unique("pen");
        MainActivity main = login(phone, nick);
        FairActivity fair = tapOpen(main, R.id.ButtonTrade);
        TradeTest.sell(fair, pen, "Jeju 1", "5", "black");
        // Messaging from one's own item row opens a talk whose partner is the logged-in user.
        MessageTalkActivity talk = tapOpen(TradeTest.openRow(fair, pen), R.id.ButtonMessenger);
        waitUntil("the talk", () -> text(talk, R.id.messengerID).equals(phone));

        SoundPool sounds = ReflectionHelpers.getField(main, "sound_pool");
        // Plays from earlier in the test are cleared so that only the reply to this message can
        // satisfy the wait below.
        shadowOf(sounds).clearPlayed();
        type(talk, R.id.message_input, "hello me");
        tap(talk, R.id.ButtonSend);
        waitUntil("the sound", () -> shadowOf(sounds).wasResourcePlayed(R.raw.dding));

        tap(talk, R.id.ButtonBack);
        tap(fair, R.id.ButtonBack);
        MessageBoxActivity box = tapOpen(main, R.id.ButtonChat);
        ListView list = box.findViewById(R.id.lv_message);
        waitUntil("the conversation", () -> list.getAdapter().getCount() > 0);
        // The row comes straight from the adapter, so no layout pass is needed before reading it.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(nick, ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(phone, ((TextView) row.findViewById(R.id.ID)).getText().toString());
        assertEquals("hello me", ((TextView) row.findViewById(R.id.content)).getText().toString());
    }
}
