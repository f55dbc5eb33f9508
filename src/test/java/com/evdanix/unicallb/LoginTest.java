/*
 * Robolectric tests of the login screen: nickname and phone validation, the digit-only input
 * filter, and the skip to the main menu when a login is stored. tryLogin reads the next started
 * intent, so a null result means the input was refused. The test sets FirstActivity's static
 * loginID and nickName to null and shows that a launch restores them from stored state. Clearing
 * the login_state shared preferences then shows that the login screen stays again.
 */
package com.evdanix.unicallb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestBase {
    private static final String BAD_NICK = "너무 짧거나 깁니다.";
    private static final String BAD_PHONE = "전화번호를 입력하세요.";

    private static FirstActivity launch() {
        // setup drives create, start and resume, so any redirect for a stored login has already
        // been recorded when this returns.
        return Robolectric.buildActivity(FirstActivity.class).setup().get();
    }

    /** Types both fields, taps Login and returns the class name of the screen it opened, or null. */
    private static String tryLogin(FirstActivity first, String nick, String phone) {
        type(first, R.id.name_input, nick);
        type(first, R.id.phonenum_input, phone);
        tap(first, R.id.ButtonLogin);
        Intent started = shadowOf(first).getNextStartedActivity();
        // The started intent names its component, and its class name lets callers compare against
        // MainActivity without building the screen.
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void goodLoginOpensMainMenu() {
        FirstActivity first = launch();
        String phone = newPhone();
        assertNull(tryLogin(first, "", phone));
        assertEquals(BAD_NICK, toast());

        assertEquals(MainActivity.class.getName(), tryLogin(first, "홍길동", phone));
        assertTrue(first.isFinishing());
        assertEquals(phone, FirstActivity.loginID);
        assertEquals("홍길동", FirstActivity.nickName);
    }

    @Test
    public void nicknameAndPhoneRulesAndStoredLoginSkip() {
        String phone = newPhone();
        FirstActivity first = launch();
        assertNull("nothing stored: the login screen stays", shadowOf(first).getNextStartedActivity());

        assertNull(tryLogin(first, "", phone));
        assertEquals(BAD_NICK, toast());
        // Eleven letters are refused, while the last block accepts ten, so ten is the longest
        // nickname.
        assertNull(tryLogin(first, "abcdefghijk", phone));
        assertEquals(BAD_NICK, toast());
        // Dropping the first digit gives one digit too few, and appending one gives one too many,
        // bracketing the required length.
        assertNull(tryLogin(first, "nick", phone.substring(1)));
        assertEquals(BAD_PHONE, toast());
        assertNull(tryLogin(first, "nick", phone + "1"));
        assertEquals(BAD_PHONE, toast());

        // the input filter refuses a chunk with a non-digit and keeps what was typed before
        EditText phoneField = first.findViewById(R.id.phonenum_input);
        phoneField.setText("010");
        // The appended chunk holds a dash, so the whole chunk is refused, not just the dash.
        phoneField.append("12-34");
        assertEquals("숫자만 입력할 수 있습니다!", toast());
        assertEquals("010", phoneField.getText().toString());
        // A chunk of digits only is accepted in full, giving the eleven characters 010 plus
        // 12345678.
        phoneField.append("12345678");
        assertEquals("01012345678", phoneField.getText().toString());

        assertEquals(MainActivity.class.getName(), tryLogin(first, "a", phone));

        // a later launch goes straight to the main menu with the stored login
        FirstActivity.loginID = null;
        FirstActivity.nickName = null;
        FirstActivity later = launch();
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
        assertEquals(phone, FirstActivity.loginID);
        assertEquals("a", FirstActivity.nickName);

        // after the app's data was cleared, a 10-character nickname is accepted too
        RuntimeEnvironment.getApplication().getSharedPreferences("login_state", 0).edit().clear().commit();
        FirstActivity fresh = launch();
        assertNull(shadowOf(fresh).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), tryLogin(fresh, "abcdefghij", phone));
    }
}
