package com.evdanix.unicallb;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SmokeTest extends AppTestBase {
    @Test
    public void music() {
        MainActivity main = login(newPhone(), "nick");
        MusicActivity music = tapOpen(main, R.id.ButtonMusic);
        waitUntil("listeners", () -> text(music, R.id.textNum).matches("\\d+"));
        assertTrue(text(music, R.id.textNum).matches("\\d+"));
    }
}
