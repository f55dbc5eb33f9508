/*
 * Tests the music screen. Each test logs in and opens the screen from the main menu. It registers
 * a media length for one genre's stream so Robolectric's shadow player can prepare it, then picks
 * that genre in the spinner before tapping Play. openMusic waits until the listener count has
 * arrived as digits so callers can parse it. The replay test builds the activity itself and keeps
 * its ActivityController to drive pause, stop and destroy, and the suggestion test walks the 6 and
 * 100 character bounds.
 */
package com.evdanix.unicallb;

import static com.evdanix.unicallb.FavoriteTest.tapToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

public class MusicTest extends AppTestBase {

    static MusicActivity openMusic(MainActivity main) {
        MusicActivity music = tapOpen(main, R.id.ButtonMusic);
        // The count arrives later, and the Integer.parseInt calls in the callers would throw on
        // anything but digits.
        waitUntil("listeners", () -> text(music, R.id.textNum).matches("\\d+"));
        return music;
    }

    @Test
    public void genreIsPlayedPausedSoughtAndResumedAndCountsAListener() {
        MainActivity main = login(newPhone(), "listener");
        MusicActivity music = openMusic(main);
        int listeners = Integer.parseInt(text(music, R.id.textNum));
        DataSource rock = DataSource.toDataSource(music, Uri.parse("http://files.example/server/music/rock/rock.mp3"));
        // The shadow player only accepts data sources with registered MediaInfo; 200_000 ms is the
        // length the seek bar takes as its max, and 0 is the preparation delay.
        ShadowMediaPlayer.addMediaInfo(rock, new MediaInfo(200_000, 0));

        ((Spinner) music.findViewById(R.id.genreSpinner)).setSelection(3);
        // Lets the spinner's selection callback run before Play reads the chosen genre.
        shadowOf(Looper.getMainLooper()).idle();
        tap(music, R.id.ButtonPlay);
        assertEquals(rock, shadowOf(music.mPlayer).getDataSource());
        assertTrue(music.mPlayer.isPlaying());
        assertEquals(music.getString(R.string.text_pause), text(music, R.id.ButtonPlay));

        tap(music, R.id.ButtonPlay);
        assertFalse(music.mPlayer.isPlaying());
        assertEquals(music.getString(R.string.button_play), text(music, R.id.ButtonPlay));

        SeekBar progress = music.findViewById(R.id.music_progress);
        assertEquals(200_000, progress.getMax());
        // A key step moves a SeekBar by max / 20, here 200_000 / 20 = 10_000 ms, which the screen
        // passes on to the player as a seek.
        progress.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10_000, music.mPlayer.getCurrentPosition());

        tap(music, R.id.ButtonPlay);
        assertTrue(music.mPlayer.isPlaying());
        // Resuming after the seek continues from 10_000, not from the start.
        assertEquals(10_000, music.mPlayer.getCurrentPosition());
        tap(music, R.id.ButtonBack);
        assertFalse(music.mPlayer.isPlaying());

        MusicActivity again = openMusic(main);
        // Reopening shows a higher count, so the first visit was counted as a listener.
        assertTrue(Integer.parseInt(text(again, R.id.textNum)) > listeners);
    }

    @Test
    public void trackPlayedToTheEndPlaysAgainAndStopsWhenLeftByBack() {
        MainActivity main = login(newPhone(), "replayer");
        main.findViewById(R.id.ButtonMusic).performClick();
        ActivityController<MusicActivity> screen =
                Robolectric.buildActivity(MusicActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        MusicActivity music = screen.get();
        DataSource pop = DataSource.toDataSource(music, Uri.parse("http://files.example/server/music/pop/pop.mp3"));
        // A 1_000 ms track, so the two seconds idled below play it through to its end.
        ShadowMediaPlayer.addMediaInfo(pop, new MediaInfo(1_000, 0));
        ((Spinner) music.findViewById(R.id.genreSpinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        tap(music, R.id.ButtonPlay);
        assertTrue(music.mPlayer.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(music.mPlayer.isPlaying());
        // as on a device: a call in a state the finished player does not allow throws
        shadowOf(music.mPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        tap(music, R.id.ButtonPlay);
        assertTrue(music.mPlayer.isPlaying());

        music.onBackPressed();
        // Runs the rest of the lifecycle after Back; the player must not be playing afterwards.
        screen.pause().stop().destroy();
        assertFalse(music.mPlayer.isPlaying());
    }

    @Test
    public void suggestionNeedsSixToHundredCharacters() {
        MusicActivity music = openMusic(login(newPhone(), "critic"));
        String six = "abcdef", hundred = "0123456789".repeat(10);
        // Lengths 5, 6, 101 and 100, each paired below with its expected toast: both bounds are
        // inclusive.
        String[] texts = {six.substring(1), six, hundred + "x", hundred};
        int[] toasts = {R.string.toast_length, R.string.toast_done, R.string.toast_length, R.string.toast_done};
        for (int i = 0; i < texts.length; i++) {
            type(music, R.id.editSuggestion, texts[i]);
            // The text is the assertion message, so a failure names the input that broke.
            assertEquals(texts[i], music.getString(toasts[i]), tapToast(music, R.id.ButtonSend));
        }
    }
}
