/*
 * Drives DeliveryAdminActivity, opened from DeliveryActivity after a fresh login, against the
 * servers. It covers the order, driver, wait-time and Back tabs, plus the screen's formatting
 * helpers and keyword search. Orders are registered through DeliveryTest.register with labels that
 * carry the test's phone, and mine narrows the shared static order list to this login's orders,
 * each as "arrival/state". menu taps or long-presses a row and picks an item from the latest
 * AlertDialog, and title and confirm read or accept the confirmation dialog that follows. The
 * driver list holds three drivers, whose IDs the tests expect by number.
 */
package com.evdanix.unicallb;

import static com.evdanix.unicallb.DeliveryTest.confirm;
import static com.evdanix.unicallb.DeliveryTest.film;
import static com.evdanix.unicallb.DeliveryTest.register;
import static com.evdanix.unicallb.DeliveryTest.row;
import static com.evdanix.unicallb.DeliveryTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalTime;
import java.util.List;
import java.util.stream.Collectors;

public class DeliveryAdminTest extends AppTestBase {
    /**
     * Indexes of the adminTab tabs, in tab order.
     */
    private static final int ORDERS = 0, DRIVERS = 1, WAIT = 2, BACK = 3;

    /** Job 17, order tab: search, then cancel, change driver and change arrival through the row menu, tapped or long-pressed. */
    @Test
    public void ordersAreSearchedCancelledAndChanged() {
        String phone = newPhone();
        DeliveryActivity delivery = tapOpen(login(phone, "admin"), R.id.ButtonDelivery);
        // Each arrival label names what will happen to that order, so order() can find the row by
        // arrival.
        register(delivery, "가" + phone, "취소될곳" + phone);
        register(delivery, "나" + phone, "배차될곳" + phone);
        register(delivery, "다" + phone, "바뀔곳" + phone);
        DeliveryAdminActivity admin = tapOpen(delivery, R.id.ButtonAdmin);
        // mine keeps only orders whose name is this login's phone, so orders from other tests on
        // the shared server are not counted.
        waitUntil("my orders", () -> mine(phone).size() == 3);

        // ReceiptChange serves both as the search field and as the input for a new arrival. Here
        // it narrows the list to this phone's orders.
        type(admin, R.id.ReceiptChange, phone);
        // A tap followed by item 0 cancels the order.
        menu(order(admin, "취소될곳" + phone), false, 0);
        waitUntil("cancelled", () -> mine(phone).contains("취소될곳" + phone + "/취소"));
        // The cancelled order stays in the list with state 취소, so three orders remain.
        assertEquals(3, DeliveryAdminActivity.rList.size());

        // A long-press followed by item 1 starts a driver change. A toast asks for a driver and
        // the screen switches to the driver tab.
        menu(order(admin, "배차될곳" + phone), true, 1);
        assertEquals("변경할 기사를 선택하세요.", toast());
        assertEquals(DRIVERS, tabs(admin).getCurrentTab());
        // All three drivers must be loaded before a row can be picked.
        waitUntil("drivers", () -> DeliveryAdminActivity.dList.size() >= 3);
        // row finds the ListView row whose item matches; here the match is on the raw ID, without
        // hyphens.
        row(admin.findViewById(R.id.DriverList), (DeliveryAdminActivity.DriverItem d) -> d.ID.equals("01033334444")).performClick();
        assertEquals("기사를 <01033334444>로 변경하시겠습니까?", title());
        confirm();
        // Confirming switches back to the order tab. The row then shows the chosen driver and the
        // state 배차.
        assertEquals(ORDERS, tabs(admin).getCurrentTab());
        waitUntil("driver set", () -> mine(phone).contains("배차될곳" + phone + "/배차"));
        View changed = order(admin, "배차될곳" + phone);
        assertEquals("01033334444", shown(changed, R.id.driver));
        assertEquals("배차", shown(changed, R.id.state));

        // Item 2 starts an arrival change. The new arrival is typed into ReceiptChange, and
        // ButtonReceipt asks for confirmation before sending it.
        menu(order(admin, "바뀔곳" + phone), true, 2);
        type(admin, R.id.ReceiptChange, phone + "서울역");
        tap(admin, R.id.ButtonReceipt);
        assertEquals("도착지를 <" + phone + "서울역>으로 변경하시겠습니까?", title());
        confirm();
        // The moved order keeps the state 접수 under its new arrival.
        waitUntil("arrival changed", () -> mine(phone).contains(phone + "서울역" + "/접수"));

        // The delivery screen below highlights the changed orders.
        waitUntil("pushed change", () -> DeliveryActivity.mMessageList.stream().anyMatch(r -> r.arrival.equals(phone + "서울역")));
        // Rows are found by departure. The moved row keeps its former arrival in arrivalOld, and
        // film reads the #33FF8800 tint on both changed rows. The cancelled row shows 취소 in the
        // arrive view.
        ListView pushed = delivery.findViewById(R.id.lv_message);
        View moved = row(pushed, (DeliveryActivity.ReceiveItem r) -> r.departure.equals("다" + phone));
        assertEquals("바뀔곳" + phone, shown(moved, R.id.arrivalOld));
        assertEquals(Color.parseColor("#33FF8800"), film(moved));
        View cancelled = row(pushed, (DeliveryActivity.ReceiveItem r) -> r.departure.equals("가" + phone));
        assertEquals("취소", shown(cancelled, R.id.arrive));
        assertEquals(Color.parseColor("#33FF8800"), film(cancelled));
    }

    /** A driver change goes to the order it was picked on, though another order's menu opened since; declining it frees Back. */
    @Test
    public void driverChangeKeepsItsOrderAndDecliningEndsIt() {
        String phone = newPhone();
        DeliveryActivity delivery = tapOpen(login(phone, "admin"), R.id.ButtonDelivery);
        register(delivery, "라" + phone, "배차할곳" + phone);
        register(delivery, "마" + phone, "그대로" + phone);
        DeliveryAdminActivity admin = tapOpen(delivery, R.id.ButtonAdmin);
        waitUntil("my orders", () -> mine(phone).size() == 2);

        // Item 1 on the first order makes that order the target of the driver change.
        menu(order(admin, "배차할곳" + phone), true, 1);
        tabs(admin).setCurrentTab(ORDERS);
        // Another order's menu is opened and dismissed without a pick. The change must still go to
        // the first order.
        order(admin, "그대로" + phone).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        tabs(admin).setCurrentTab(DRIVERS);
        waitUntil("drivers", () -> DeliveryAdminActivity.dList.size() >= 3);
        // driver finds rows by the hyphenated phone that parsePhone produces.
        driver(admin, "010-3333-4444").performClick();
        confirm();
        waitUntil("driver set", () -> mine(phone).contains("배차할곳" + phone + "/배차"));
        // The other order is untouched and still has the state 접수.
        assertTrue(mine(phone).contains("그대로" + phone + "/접수"));

        // A second driver change is started and then declined with the negative button.
        menu(order(admin, "그대로" + phone), true, 1);
        driver(admin, "010-1111-2222").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back is sent as a down and up pair. The screen finishing shows that no change is still
        // holding it open.
        admin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        admin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(admin.isFinishing());
    }

    /** The change buttons send only a picked change with a typed value; a penalty stays a penalty after an unused top-up. */
    @Test
    public void changeButtonsSendOnlyAPickedChangeWithAValue() {
        String phone = newPhone();
        DeliveryActivity delivery = tapOpen(login(phone, "admin"), R.id.ButtonDelivery);
        register(delivery, "바" + phone, "안바뀔곳" + phone);
        DeliveryAdminActivity admin = tapOpen(delivery, R.id.ButtonAdmin);
        waitUntil("my order", () -> mine(phone).size() == 1);

        // Clearing the last dialog lets assertNull see only a dialog raised by the next tap.
        ShadowAlertDialog.reset();
        type(admin, R.id.ReceiptChange, phone);
        // A typed value with no change picked from a menu opens no dialog, so nothing is sent.
        tap(admin, R.id.ButtonReceipt);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        menu(order(admin, "안바뀔곳" + phone), true, 2);
        ShadowAlertDialog.reset();
        tap(admin, R.id.ButtonReceipt); // the field is empty
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The same rule holds on the driver tab.
        tabs(admin).setCurrentTab(DRIVERS);
        waitUntil("drivers", () -> DeliveryAdminActivity.dList.size() >= 3);
        ShadowAlertDialog.reset();
        type(admin, R.id.DriverChange, "7");
        tap(admin, R.id.ButtonDriver);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A top-up is picked first and a penalty second. ButtonDriver then asks to set the penalty
        // to 3, so the later pick replaces the earlier one.
        menu(driver(admin, "010-3333-4444"), true, 1);
        menu(driver(admin, "010-1111-2222"), true, 2);
        type(admin, R.id.DriverChange, "3");
        tap(admin, R.id.ButtonDriver);
        assertEquals("벌칙수를 <3>로 변경하시겠습니까?", title());
    }

    /** Job 17, driver tab: search, each driver's own phone and balance, call, then top-up and penalty on long-pressed rows. */
    @Test
    public void driversAreSearchedCalledToppedUpAndPenalised() {
        DeliveryActivity delivery = tapOpen(login(newPhone(), "admin"), R.id.ButtonDelivery);
        DeliveryAdminActivity admin = tapOpen(delivery, R.id.ButtonAdmin);
        // Typed before the tab opens, "3333 5555" keeps the drivers that match either word once
        // the list arrives.
        type(admin, R.id.DriverChange, "3333 5555");
        tabs(admin).setCurrentTab(DRIVERS);
        waitUntil("drivers", () -> !DeliveryAdminActivity.dList.isEmpty());
        assertEquals(List.of("01033334444", "01055556666"),
                DeliveryAdminActivity.dList.stream().map(d -> d.ID).collect(Collectors.toList()));
        View first = driver(admin, "010-3333-4444");
        assertEquals("010-3333-4444", shown(first, R.id.ID));
        assertEquals("배달중", shown(first, R.id.state));
        // The balance is shown with thousands marks, and stripping the commas gives the number,
        // e.g. "120,000" → 120000.
        long balance = Long.parseLong(shown(first, R.id.balance).replace(",", ""));
        // This is a lower bound only, since each run's top-up below adds 7000 to this driver on
        // the server.
        assertTrue(balance >= 120000);
        assertEquals("휴무", shown(driver(admin, "010-5555-6666"), R.id.state));

        // A tap followed by item 0 on a driver starts ACTION_CALL to the driver's phone without
        // hyphens.
        menu(driver(admin, "010-5555-6666"), false, 0);
        Intent call = shadowOf(admin).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01055556666", call.getDataString());

        menu(driver(admin, "010-3333-4444"), true, 1);
        type(admin, R.id.DriverChange, "7000");
        tap(admin, R.id.ButtonDriver);
        assertEquals("잔액을 <7000>원 증액하시겠습니까?", title());
        confirm();
        // The expected text is the old balance plus 7000 with thousands marks, e.g. 120000 →
        // "127,000".
        String topped = String.format("%,d", balance + 7000);
        waitUntil("topped up", () -> shown(driver(admin, "010-3333-4444"), R.id.balance).equals(topped));
        assertEquals(3, DeliveryAdminActivity.dList.size());

        // The new penalty is 7, or 8 if 7 is already shown, so the wait below sees a real change
        // and not a stale value.
        String penalty = shown(driver(admin, "010-1111-2222"), R.id.penalty).equals("7") ? "8" : "7";
        menu(driver(admin, "010-1111-2222"), true, 2);
        type(admin, R.id.DriverChange, penalty);
        tap(admin, R.id.ButtonDriver);
        assertEquals("벌칙수를 <" + penalty + ">로 변경하시겠습니까?", title());
        confirm();
        waitUntil("penalty", () -> shown(driver(admin, "010-1111-2222"), R.id.penalty).equals(penalty));
    }

    /** Each tab sends its request, at most one per list in 10 s; the Back tab closes the screen. */
    @Test
    public void tabsRequestTheirListsAtMostEveryTenSeconds() {
        String phone = newPhone();
        DeliveryActivity delivery = tapOpen(login(phone, "admin"), R.id.ButtonDelivery);
        register(delivery, "탭" + phone, "탭" + phone);
        DeliveryAdminActivity admin = tapOpen(delivery, R.id.ButtonAdmin);
        waitUntil("orders", () -> mine(phone).size() == 1);
        // The first order object is kept because a new request replaces the list's items. Object
        // identity therefore shows whether a request went out.
        Object orders = DeliveryAdminActivity.rListAll.get(0);
        TabHost tabs = tabs(admin);
        // waitTime is the panel shown only while the wait tab is current.
        View panel = admin.findViewById(R.id.waitTime);

        tabs.setCurrentTab(DRIVERS);
        waitUntil("drivers", () -> DeliveryAdminActivity.dListAll.size() == 3);
        Object drivers = DeliveryAdminActivity.dListAll.get(0);
        assertEquals(View.GONE, panel.getVisibility());
        tabs.setCurrentTab(WAIT);
        assertEquals(View.VISIBLE, panel.getVisibility());
        tabs.setCurrentTab(ORDERS);
        assertEquals(View.GONE, panel.getVisibility());
        tabs.setCurrentTab(DRIVERS);
        // Coming back to either tab within 10 s sends no new request, so the same objects stay at
        // index 0.
        settle(500);
        assertSame(orders, DeliveryAdminActivity.rListAll.get(0));
        assertSame(drivers, DeliveryAdminActivity.dListAll.get(0));

        // The screen times its requests with the wall clock: the last ones now lie 10 s back.
        admin.recReq -= 10_000;
        admin.driReq -= 10_000;
        tabs.setCurrentTab(ORDERS);
        waitUntil("new orders", () -> DeliveryAdminActivity.rListAll.get(0) != orders);
        tabs.setCurrentTab(DRIVERS);
        waitUntil("new drivers", () -> DeliveryAdminActivity.dListAll.get(0) != drivers);

        // The Back tab finishes only the admin screen; the delivery screen beneath it stays open.
        tabs.setCurrentTab(BACK);
        assertTrue(admin.isFinishing());
        assertFalse(delivery.isFinishing());
    }

    /** The wait time steps within 10..35, and the applied one sets new orders' expected arrival. */
    @Test
    public void waitTimeStaysWithinTenToThirtyFiveAndApplies() {
        String phone = newPhone();
        DeliveryActivity delivery = tapOpen(login(phone, "admin"), R.id.ButtonDelivery);
        DeliveryAdminActivity admin = tapOpen(delivery, R.id.ButtonAdmin);
        // EditTime receives the current wait time from the server and must hold a number before
        // stepping.
        waitUntil("wait time", () -> text(admin, R.id.EditTime).matches("\\d+"));
        tabs(admin).setCurrentTab(WAIT);
        // Any start within range is 25 steps or fewer from either end, so 30 taps reach 10 going
        // down and 35 going up.
        for (int i = 0; i < 30; i++) tap(admin, R.id.ButtonMinus);
        assertEquals("10", text(admin, R.id.EditTime));
        for (int i = 0; i < 30; i++) tap(admin, R.id.ButtonPlus);
        assertEquals("35", text(admin, R.id.EditTime));
        // The clock's second picks a value from 15 to 34, e.g. second 47 gives 35 - 1 - 7 = 27.
        // Successive runs therefore tend to set different values, so a setting left by an earlier
        // run is unlikely to pass for this one.
        int minutes = 35 - 1 - LocalTime.now().getSecond() % 20;
        // Each tap lowers the value by one, from 35 down to minutes.
        for (int i = 35; i > minutes; i--) tap(admin, R.id.ButtonMinus);
        tap(admin, R.id.ButtonTime);
        tabs(admin).setCurrentTab(BACK);
        assertTrue(admin.isFinishing());

        assertEquals(minutes, waitOfNewOrder(delivery, "대기" + phone));
    }

    /** A wait time typed into the field applies, and + and - hold a typed one within 10..35. */
    @Test
    public void typedWaitTimeApplies() {
        String phone = newPhone();
        DeliveryActivity delivery = tapOpen(login(phone, "admin"), R.id.ButtonDelivery);
        DeliveryAdminActivity admin = tapOpen(delivery, R.id.ButtonAdmin);
        waitUntil("wait time", () -> text(admin, R.id.EditTime).matches("\\d+"));
        // The value chosen differs from the current one, so a stale setting cannot pass the check.
        int minutes = text(admin, R.id.EditTime).equals("12") ? 13 : 12;
        tabs(admin).setCurrentTab(WAIT);
        // A value typed at the ceiling stays 35 after +, and one typed at the floor stays 10 after
        // -.
        type(admin, R.id.EditTime, "35");
        tap(admin, R.id.ButtonPlus);
        assertEquals("35", text(admin, R.id.EditTime));
        type(admin, R.id.EditTime, "10");
        tap(admin, R.id.ButtonMinus);
        assertEquals("10", text(admin, R.id.EditTime));
        type(admin, R.id.EditTime, String.valueOf(minutes));
        tap(admin, R.id.ButtonTime);
        tabs(admin).setCurrentTab(BACK);
        assertEquals(minutes, waitOfNewOrder(delivery, "입력" + phone));
    }

    /** Registers an order from start and returns the minutes from its order time to its expected arrival. */
    private static int waitOfNewOrder(DeliveryActivity delivery, String start) {
        register(delivery, start, start);
        waitUntil("order", () -> DeliveryActivity.mMessageList.stream().anyMatch(r -> r.departure.equals(start)));
        DeliveryActivity.ReceiveItem order = DeliveryActivity.mMessageList.stream()
                .filter(r -> r.departure.equals(start)).findFirst().get();
        // The difference, in seconds, between the order time and the expected arrival, both parsed
        // as times of day.
        int wait = LocalTime.parse(order.arrive).toSecondOfDay() - LocalTime.parse(order.start).toSecondOfDay();
        // floorMod wraps the difference across midnight. For example, 23:50 to 00:15 gives -1415
        // minutes, which becomes 25.
        return Math.floorMod(wait / 60, 24 * 60);
    }

    /** The screen's formatting helpers: thousands marks, phone hyphens and Korean particles. */
    @Test
    public void numbersPhonesAndParticlesAreFormatted() {
        DeliveryActivity delivery = tapOpen(login(newPhone(), "admin"), R.id.ButtonDelivery);
        DeliveryAdminActivity admin = tapOpen(delivery, R.id.ButtonAdmin);
        // tMark puts a comma every three digits from the right and keeps a leading minus; an empty
        // string stays empty.
        assertEquals("", admin.tMark(""));
        assertEquals("999", admin.tMark("999"));
        assertEquals("1,000", admin.tMark("1000"));
        assertEquals("1,234,567", admin.tMark("1234567"));
        assertEquals("-5,000", admin.tMark("-5000"));

        // parsePhone examples: 8 digits split 4-4, a 02 number splits 2-4-4, other 10-digit
        // numbers split 3-3-4, 11 digits split 3-4-4, and 5 digits come back unchanged.
        assertEquals("1588-0000", admin.parsePhone("15880000"));
        assertEquals("02-1234-5678", admin.parsePhone("0212345678"));
        assertEquals("031-123-4567", admin.parsePhone("0311234567"));
        assertEquals("010-1234-5678", admin.parsePhone("01012345678"));
        assertEquals("12345", admin.parsePhone("12345"));

        // byByHangul gives 으 after a syllable with a final consonant. It gives nothing after a
        // vowel-final syllable or after digits.
        assertEquals("으", admin.byByHangul("서울역"));
        assertEquals("으", admin.byByHangul("부산"));
        assertEquals("", admin.byByHangul("학교"));
        assertEquals("", admin.byByHangul("7000"));
        // With true, the word comes before the particle, as in 역 + 을. Without it, only the
        // particle is returned, here 를 after the vowel of 기사.
        assertEquals("역을", admin.forByHangul("역", true));
        assertEquals("를", admin.forByHangul("기사"));
        assertEquals("밥은", admin.isByHangul("밥", true));
        // Non-Hangul text takes the vowel form 는. itByHangul gives 이 after a final consonant, as 각
        // and 힣 have, and 가 after a vowel.
        assertEquals("는", admin.isByHangul("ABC"));
        assertEquals("이", admin.itByHangul("각"));
        assertEquals("가", admin.itByHangul("가"));
        assertEquals("힣이", admin.itByHangul("힣", true));
    }

    /** Search keywords: any space-separated word, case-insensitive, prices with or without marks, phones, penalties. */
    @Test
    public void searchKeepsRowsMatchingAnyKeyword() {
        String phone = newPhone();
        DeliveryActivity delivery = tapOpen(login(phone, "admin"), R.id.ButtonDelivery);
        register(delivery, "a", "Alpha" + phone);
        register(delivery, "abc", "Beta" + phone);
        DeliveryAdminActivity admin = tapOpen(delivery, R.id.ButtonAdmin);
        waitUntil("orders", () -> mine(phone).size() == 2);
        String alpha = "Alpha" + phone + "/접수", beta = "Beta" + phone + "/접수";

        // Keywords match without regard to case.
        assertEquals(List.of(alpha), search(admin, phone, "alpha" + phone));
        // Space-separated words match if any one of them matches, so both orders stay.
        assertEquals(List.of(alpha, beta), search(admin, phone, "BETA" + phone + " ALPHA" + phone));
        // A price in parentheses matches whether or not it is written with thousands marks. The
        // two orders carry 4,700 and 4,800.
        assertEquals(List.of(alpha), search(admin, phone, "(4700)"));
        assertEquals(List.of(beta), search(admin, phone, "(4,800)"));
        assertEquals(List.of(), search(admin, phone, "zz" + phone));
        // zz alone keeps no order, yet with two spaces and yy added both orders stay, as they do
        // for the empty search on the next line.
        assertEquals(List.of(alpha, beta), search(admin, phone, "zz" + phone + "  yy"));
        assertEquals(List.of(alpha, beta), search(admin, phone, ""));
        assertEquals(DeliveryAdminActivity.rListAll.size(), DeliveryAdminActivity.rList.size());

        tabs(admin).setCurrentTab(DRIVERS);
        waitUntil("drivers", () -> DeliveryAdminActivity.dListAll.size() == 3);
        DeliveryAdminActivity.DriverItem last = DeliveryAdminActivity.dListAll.get(2);
        assertEquals(List.of("01033334444"), drivers(admin, "010-3333-4444"));
        // Drivers match by the phone as shown and by state words such as 대기 and 휴무.
        assertEquals(List.of("01011112222", "01055556666"), drivers(admin, "대기 휴무"));
        // A balance in parentheses matches, raw or with marks, and a penalty matches in angle
        // brackets.
        assertEquals(List.of("01055556666"), drivers(admin, "(" + last.balance + ")"));
        assertEquals(List.of("01055556666"), drivers(admin, "(" + admin.tMark(last.balance) + ")"));
        // contains, because another driver may have the same penalty.
        assertTrue(drivers(admin, "<" + last.penalty + ">").contains("01055556666"));
        assertEquals(List.of("01011112222", "01033334444", "01055556666"), drivers(admin, ""));
    }

    /**
     * Lists this login's orders from the filtered list as "arrival/state", in list order.
     */
    private static List<String> mine(String phone) {
        return DeliveryAdminActivity.rList.stream().filter(r -> r.name.equals(phone))
                .map(r -> r.arrival + "/" + r.state).collect(Collectors.toList());
    }

    /** Searches the orders and returns the phone's orders that the list keeps. */
    private static List<String> search(DeliveryAdminActivity admin, String phone, String keywords) {
        // The list filters as the text is typed, so the result can be read at once.
        type(admin, R.id.ReceiptChange, keywords);
        return mine(phone);
    }

    private static List<String> drivers(DeliveryAdminActivity admin, String keywords) {
        type(admin, R.id.DriverChange, keywords);
        return DeliveryAdminActivity.dList.stream().map(d -> d.ID).collect(Collectors.toList());
    }

    private static TabHost tabs(DeliveryAdminActivity admin) {
        return admin.findViewById(R.id.adminTab);
    }

    private static View order(DeliveryAdminActivity admin, String arrival) {
        return row(admin.findViewById(R.id.ReceiptList), (DeliveryAdminActivity.ReceiptItem r) -> r.arrival.equals(arrival));
    }

    private static View driver(DeliveryAdminActivity admin, String shown) {
        // Rows are matched by the phone as the screen shows it, e.g. 01033334444 → 010-3333-4444.
        return row(admin.findViewById(R.id.DriverList), (DeliveryAdminActivity.DriverItem d) -> admin.parsePhone(d.ID).equals(shown));
    }

    /** Long-presses or taps a row, either of which opens its menu, and picks the menu item at that position. */
    private static void menu(View row, boolean press, int item) {
        // A tap and a long-press both open the row's AlertDialog. The item is clicked through its
        // shadow, and the looper is idled so that the resulting requests and tab switches run.
        if (press) row.performLongClick(); else row.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title() {
        // The title of the latest dialog is the confirmation question that a picked change raises.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }
}
