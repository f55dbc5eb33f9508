/*
 * Robolectric tests of the delivery screen. Orders are registered through the register form and
 * come back in the static DeliveryActivity.mMessageList, and the tests check them through rows of
 * the list view. Each test logs in with a fresh phone number and puts it into every start and
 * arrival text, so leftover orders from other tests or runs never match. Channel closing is
 * checked by sending after Close, Back or onChannelClose. A later order that does arrive then
 * shows that those earlier sends were not listed.
 */
package com.evdanix.unicallb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.Predicate;

public class DeliveryTest extends AppTestBase {

    /** Job 16: registered orders come back in the pushed list, highlighted as new; Close and Back disconnect. */
    @Test
    public void ordersAreRegisteredAndPushedAndCloseAndBackDisconnect() {
        String phone = newPhone();
        MainActivity main = login(phone, "deli");
        DeliveryActivity delivery = tapOpen(main, R.id.ButtonDelivery);

        DeliveryRegisterActivity form = tapOpen(delivery, R.id.ButtonRegister);
        // Only the start is filled, so the first Register tap is refused with a toast and the form
        // stays open for the remaining fields.
        type(form, R.id.d_Start, "역" + phone);
        tap(form, R.id.ButtonRegister);
        assertEquals("도착지를 입력하세요.", toast());
        type(form, R.id.d_Arrive, "집" + phone);
        type(form, R.id.d_Old, "옛집" + phone);
        tap(form, R.id.ButtonRegister);
        // Register asks for confirmation in a dialog, and the form finishes only after its
        // positive button is pressed.
        confirm();
        assertTrue(form.isFinishing());
        register(delivery, "학교" + phone, "병원" + phone);

        // Orders come back asynchronously, so the static list is polled until both starts are
        // present before any row is read.
        waitUntil("both orders", () -> has("역" + phone) && has("학교" + phone));
        View first = row(delivery, "역" + phone);
        assertEquals("집" + phone, shown(first, R.id.arrival));
        assertEquals("옛집" + phone, shown(first, R.id.arrivalOld));
        // Both times depend on the clock, so only their two-digits, colon, two-digits shape is
        // checked.
        assertTrue(shown(first, R.id.start).matches("\\d\\d:\\d\\d"));
        assertTrue(shown(first, R.id.arrive).matches("\\d\\d:\\d\\d"));
        // Both fresh orders must carry the same highlight colour, read from the row's backfilm
        // background.
        assertEquals(Color.parseColor("#3300FFFF"), film(first));
        View second = row(delivery, "학교" + phone);
        assertEquals("병원" + phone, shown(second, R.id.arrival));
        assertEquals(Color.parseColor("#3300FFFF"), film(second));

        // A closed screen's channel is down: what it still sends never reaches the server.
        tap(delivery, R.id.ButtonClose);
        assertTrue(delivery.isFinishing());
        // The start field of this payload carries a marker that the final assertions search for,
        // to prove this send never came back.
        delivery.sendMessageToServer("delivery-register", phone + "|닫힘" + phone + "|x|X||" + phone + "|");
        DeliveryActivity again = tapOpen(main, R.id.ButtonDelivery);
        again.onBackPressed();
        assertTrue(again.isFinishing());
        again.sendMessageToServer("delivery-register", phone + "|뒤로" + phone + "|x|X||" + phone + "|");

        // The last order acts as a barrier. Once it is listed, the test treats any earlier send
        // that had got through as listed too, so the two absences below carry meaning.
        DeliveryActivity last = tapOpen(main, R.id.ButtonDelivery);
        register(last, "끝" + phone, "끝" + phone);
        waitUntil("last order", () -> has("끝" + phone));
        assertFalse(has("닫힘" + phone));
        assertFalse(has("뒤로" + phone));
    }

    /** The register form open when the delivery screen's channel closes still takes its order, which is dropped. */
    @Test
    public void orderAfterTheChannelClosedIsDropped() {
        String phone = newPhone();
        DeliveryActivity delivery = tapOpen(login(phone, "deli"), R.id.ButtonDelivery);
        DeliveryRegisterActivity form = tapOpen(delivery, R.id.ButtonRegister);
        // Closing the channel finishes the delivery screen, while the form it opened stays alive
        // and usable.
        delivery.onChannelClose();
        assertTrue(delivery.isFinishing());
        type(form, R.id.d_Start, "끊김" + phone);
        type(form, R.id.d_Arrive, "끊김" + phone);
        tap(form, R.id.ButtonRegister);
        confirm();
        // Only the form's finishing is checked, because the order never appears and nothing else
        // can be waited for.
        assertTrue(form.isFinishing());
    }

    /** Registers an order through the form that the delivery screen's Register button opens. */
    static void register(DeliveryActivity delivery, String start, String arrive) {
        DeliveryRegisterActivity form = tapOpen(delivery, R.id.ButtonRegister);
        type(form, R.id.d_Start, start);
        type(form, R.id.d_Arrive, arrive);
        tap(form, R.id.ButtonRegister);
        confirm();
    }

    /** Answers the latest dialog with its positive button. */
    static void confirm() {
        // The click handles the dialog answer, and idling the main looper runs any work it posted
        // before the caller checks results.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean has(String start) {
        // The static list is shared by every DeliveryActivity instance, so this sees orders pushed
        // to any open delivery screen; matching on departure text is exact.
        return DeliveryActivity.mMessageList.stream().anyMatch(r -> r.departure.equals(start));
    }

    private static View row(DeliveryActivity delivery, String start) {
        // The lambda's declared ReceiveItem parameter fixes the helper's type argument.
        return row(delivery.findViewById(R.id.lv_message), (DeliveryActivity.ReceiveItem r) -> r.departure.equals(start));
    }

    /** Scrolls the list to the first row whose item passes and returns that row's view. */
    @SuppressWarnings("unchecked")
    static <T> View row(ListView list, Predicate<T> which) {
        for (int i = 0; i < list.getCount(); i++) {
            // The cast is unchecked, so a predicate of the wrong item type fails with
            // ClassCastException on the first row it tests.
            if (which.test((T) list.getItemAtPosition(i))) {
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                // getChildAt covers only rows on screen, so the list is first scrolled to the
                // match and laid out by idling. The child index is then relative to the first
                // visible row: a match at 12 with row 10 first visible returns child 2.
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        // An AssertionError makes a missing row fail the test as an assertion, not as a null view
        // later.
        throw new AssertionError("no such row");
    }

    static String shown(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /** The highlight colour of a delivery row. */
    static int film(View row) {
        // The backfilm background must be a ColorDrawable; any other drawable fails here with
        // ClassCastException.
        return ((ColorDrawable) row.findViewById(R.id.backfilm).getBackground()).getColor();
    }
}
