/*
 * Tests the substitute driver service end to end. open() logs in and opens the service, and
 * runningOrder() asks the fare for a route, applies it on the call screen and returns the Process
 * screen once it shows that order, leaving the call screen in call. From Process the tests check
 * the call buttons under the phone permission, the TMap screen with its markers, route and polling
 * timer, and the KakaoNavi hand-over to a web page or an installed navigation app. Places replaces
 * Geocoder.getFromLocationName for the map tests, and field() reads the map view's private state
 * by reflection.
 */
package com.evdanix.unicallb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;

import com.kakao.kakaonavi.KakaoNaviWebViewActivity;
import com.skt.Tmap.TMapPoint;
import com.skt.Tmap.TMapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/** The substitute driver service, its map and the hand-over to the navigation app. */
public class SubstituteTest extends AppTestBase {
    private static final Random RANDOM = new Random();
    /**
     * Four digits, 1000 to 9999, so names like "City" + tag have a known length for the distance
     * check.
     */
    private final String tag = String.valueOf(1000 + RANDOM.nextInt(9000));
    /**
     * Set from open() in each test and used by runningOrder().
     */
    private SubstituteActivity sub;
    /**
     * The call screen runningOrder() reached; read afterwards for its fields and call button.
     */
    private SubstituteCallActivity call;

    @Test
    public void substituteDriver() {
        String start = "City" + tag, arrive = "Lakeside" + tag, driver = newPhone();
        sub = open();
        // the admin registers a driver's offer for the route: its price and driver make the order
        Activity offer = tapOpen(sub, R.id.ButtonAdmin);
        type(offer, R.id.d_Start, start);
        type(offer, R.id.d_Arrive, arrive);
        type(offer, R.id.d_Price, "33000");
        type(offer, R.id.d_Phone, driver);
        tap(offer, R.id.ButtonRegister);
        confirm();

        // Clears the offer's confirmation so the null check sees only dialogs from the Start tap
        // below.
        ShadowAlertDialog.reset();
        type(sub, R.id.d_Start, start); // no arrival yet
        tap(sub, R.id.ButtonStart);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_information_arrive), toast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ((Spinner) sub.findViewById(R.id.spinner)).setSelection(1);
        // With the spinner at position 1, the call and Process screens show the card field as "O".
        SubstituteProcessActivity process = runningOrder(start, arrive);
        assertEquals(start, text(call, R.id.textStart));
        assertEquals(arrive, text(call, R.id.textArrive));
        // The shown distance is the two names' total length: with tag 4821, "City4821" (8) and
        // "Lakeside4821" (12) give 20.
        assertEquals(String.valueOf(start.length() + arrive.length()), text(call, R.id.textDistance));
        assertEquals("33000", text(call, R.id.textPrice));
        assertEquals("O", text(call, R.id.textCard));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_wait_driver), toast());

        assertEquals(arrive, text(process, R.id.textArrive));
        assertEquals("33000", text(process, R.id.textPrice));
        assertEquals("O", text(process, R.id.textCard));
        assertEquals(driver, text(process, R.id.textCall));
        // The pass is four digits.
        assertTrue(text(process, R.id.textPass).matches("\\d{4}"));

        // the call buttons dial only with the phone permission
        tap(process, R.id.ButtonCall);
        Intent none = shadowOf(process).getNextStartedActivity(); // the screen's permission request at most
        assertNotEquals("no call without the phone permission", Intent.ACTION_CALL, none == null ? null : none.getAction());
        // Granted on the application, so the next tap dials.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(process, R.id.ButtonCall);
        Intent dial = shadowOf(process).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:" + driver, dial.getDataString());
        tap(call, R.id.ButtonCall);
        // The call screen's button dials a fixed number, not the driver.
        assertEquals("tel:1588-0000", shadowOf(call).getNextStartedActivity().getDataString());

        tap(process, R.id.ButtonPath);
        assertEquals(TMapActivity.class.getName(), shadowOf(process).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Geocoder is replaced by Places here, so getFromLocationName answers with the coordinates put
     * below.
     */
    @Test
    @Config(shadows = Places.class)
    public void map() throws Exception {
        String start = "Park" + tag;
        // The start name geocodes to these coordinates, which become the customer marker's point.
        Places.put(start, 36.3504, 127.3845);
        sub = open();
        SubstituteProcessActivity process = runningOrder(start, "Mall" + tag);
        TMapActivity map = tapOpen(process, R.id.ButtonPath);
        TMapView view = (TMapView) ((ViewGroup) map.findViewById(R.id.linearLayoutTmap)).getChildAt(0);
        // The view's marker and line maps are private; they are read once and then polled as the
        // map fills them.
        Map<?, ?> markers = (Map<?, ?>) field(view, "markers"), lines = (Map<?, ?>) field(view, "lines");
        waitUntil("driver and route", () -> lines.containsKey("Line1"));

        // The map's two marker keys, the customer at the destination and the driver.
        Object customer = markers.get("markerItem1"), driver = markers.get("markerItem2");
        assertEquals("고객위치", field(customer, "name"));
        TMapPoint destination = (TMapPoint) field(customer, "point");
        assertEquals(36.3504, destination.getLatitude(), 1e-9);
        assertEquals(127.3845, destination.getLongitude(), 1e-9);
        assertEquals("기사위치", field(driver, "name"));
        List<?> route = (List<?>) field(lines.get("Line1"), "points");
        // The route runs from the driver's point to the destination, in that order.
        assertEquals(List.of(field(driver, "point"), destination), route);

        // The map asks every 30 s on a java.util.Timer, the first time at once: its answer (the server's
        // second point after the Path button's) becomes the driver's point.
        waitUntil("driver's point", () -> Math.abs(TMapActivity.latPoint - 37.5655) < 1e-6);
        assertEquals(126.978, TMapActivity.lngPoint, 1e-6);
        map.onBackPressed();
        assertTrue(map.isFinishing());

        // Ended another way (rotation, the system), the screen stops its timer too.
        ActivityController<TMapActivity> again = Robolectric.buildActivity(TMapActivity.class).setup();
        // Read before destroy; a cancelled java.util.Timer throws IllegalStateException on
        // schedule, which the assert below checks.
        Timer timer = again.get().timer;
        again.pause().stop().destroy();
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    @Config(shadows = Places.class)
    public void mapWithoutPlace() {
        // Set directly as the static the map reads; Places has no entry, so the geocoder returns
        // an empty list and the screen finishes with a toast.
        TMapActivity.location = "Nowhere" + tag; // the geocoder has no match
        assertTrue(Robolectric.buildActivity(TMapActivity.class).setup().get().isFinishing());
        assertEquals("표시할 지도정보가 없습니다.", toast());
        TMapActivity.location = null; // opened before any running order
        // A null location also finishes the screen at once.
        assertTrue(Robolectric.buildActivity(TMapActivity.class).setup().get().isFinishing());
    }

    @Test
    public void navigation() {
        String start = "Gate" + tag;
        sub = open();
        SubstituteProcessActivity process = runningOrder(start, "Pier" + tag);
        // The destination's point is the one the server answers to Path ("kakao-point").
        KakaoNavi.latPoint = KakaoNavi.lngPoint = 0;
        tap(process, R.id.ButtonPath);
        waitUntil("destination's point", () -> KakaoNavi.latPoint != 0);

        KakaoNavi navi = Robolectric.buildActivity(KakaoNavi.class).setup().get();
        // With no navigation app installed, KakaoNavi opens the library's web view activity,
        // passing the page in the web_url extra.
        Intent web = shadowOf(navi).getNextStartedActivity();
        assertEquals(KakaoNaviWebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("com.kakao.kakaonavi.web_url");
        assertDestination(Uri.parse(url), start);
        // Building the page from that intent checks that its web view loads the same URL.
        Activity page = Robolectric.buildActivity(KakaoNaviWebViewActivity.class, web).setup().get();
        WebView webView = page.findViewById(com.kakao.kakaonavi.R.id.navi_web_view);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // A page asking for the location gets it only if the user allows it.
        List<Boolean> allowed = new ArrayList<>();
        // The callback records each answer the page gets; nothing is answered until the user
        // responds to the dialog.
        webView.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://navi.example",
                (origin, allow, retain) -> allowed.add(allow));
        assertTrue(allowed.isEmpty());
        // Denying in the dialog answers false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false), allowed);

        String app = "com.locnall.KimGiSa";
        PackageInfo info = new PackageInfo();
        info.packageName = app;
        ComponentName main = new ComponentName(app, app + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Installs the navigation app's package with a launcher activity, so KakaoNavi hands over
        // to it instead of the web page.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
        navi = Robolectric.buildActivity(KakaoNavi.class).setup().get();
        Intent shared = shadowOf(navi).getNextStartedActivity();
        // The hand-over is a VIEW intent for that package with a navi: URI carrying the same
        // destination.
        assertEquals(Intent.ACTION_VIEW, shared.getAction());
        assertEquals(app, shared.getPackage());
        assertEquals("navi", shared.getData().getScheme());
        assertDestination(shared.getData(), start);
    }

    /** A running order whose pass is still empty shows with an empty pass. */
    @Test
    public void runningOrderWithoutPass() {
        sub = open();
        SubstituteProcessActivity process = tapOpen(sub, R.id.ButtonProcess);
        // A '|'-separated record whose last field, after the final '|', is empty; it fills start
        // and phone and leaves the pass empty.
        sub.onProcess("7|Home" + tag + "|Work" + tag + "|20000|X|01012345678|");
        assertEquals("Home" + tag, text(process, R.id.textStart));
        assertEquals("01012345678", text(process, R.id.textCall));
        assertEquals("", text(process, R.id.textPass));
    }

    /** The admin's register screen open when the substitute screen's channel closes still takes its offer, which is dropped. */
    @Test
    public void offerAfterTheChannelClosedIsDropped() {
        sub = open();
        Activity offer = tapOpen(sub, R.id.ButtonAdmin);
        // The channel closes while the admin's register screen is open, and the substitute screen
        // finishes.
        sub.onChannelClose();
        assertTrue(sub.isFinishing());
        type(offer, R.id.d_Start, "Hill" + tag);
        type(offer, R.id.d_Arrive, "Port" + tag);
        type(offer, R.id.d_Phone, newPhone());
        tap(offer, R.id.ButtonRegister);
        // The confirm goes through without crashing; Back then ends the register screen.
        confirm();
        tap(offer, R.id.ButtonBack);
        assertTrue(offer.isFinishing());
    }

    /**
     * The name must be the order's start, and the x, y, coord and rp parameters these fixed
     * values.
     */
    private static void assertDestination(Uri uri, String name) {
        assertEquals(name, uri.getQueryParameter("name"));
        assertEquals("126.978", uri.getQueryParameter("x"));
        assertEquals("37.5665", uri.getQueryParameter("y"));
        assertEquals("WGS84", uri.getQueryParameter("coord"));
        assertEquals("SHORTEST", uri.getQueryParameter("rp"));
    }

    private static SubstituteActivity open() {
        // ButtonDeri on the main screen opens the substitute screen.
        return tapOpen(login(newPhone(), "nick"), R.id.ButtonDeri);
    }

    /** Asks the fare for start to arrive, applies, and returns Process once it shows the running order. */
    private SubstituteProcessActivity runningOrder(String start, String arrive) {
        type(sub, R.id.d_Start, start);
        type(sub, R.id.d_Arrive, arrive);
        tap(sub, R.id.ButtonStart);
        // OK opens the call screen and asks the fare; the screen must exist before the fare arrives,
        // as it would on a device, so the looper runs only until the screen is asked for.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs one main-looper task at a time until sub has asked to start a screen with a
        // component; peek leaves that intent in place for next().
        Intent asked;
        do {
            shadowOf(Looper.getMainLooper()).runOneTask();
            asked = shadowOf(sub).peekNextStartedActivity();
        } while (asked == null || asked.getComponent() == null);
        // Obtains the call screen the loop found requested.
        call = next(sub);
        // The fare arrives asynchronously; the price field fills when it does.
        waitUntil("fare", () -> !text(call, R.id.textPrice).isEmpty());
        tap(call, R.id.ButtonApply);
        // Process is opened from the substitute screen after applying, then polled until it shows
        // this start.
        SubstituteProcessActivity process = tapOpen(sub, R.id.ButtonProcess);
        waitUntil("running order", () -> start.equals(text(process, R.id.textStart)));
        return process;
    }

    /**
     * Presses the latest dialog's positive button and runs what it posts.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map stand-in keeps its markers and route to itself; the test reads them as drawn. */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * The host's geocoder for the map test: answers the place names the test sets (Robolectric's
     * ShadowGeocoder does not answer getFromLocationName(String, int), which TMapActivity calls).
     */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Static, so names put by one test stay for later tests in the same JVM; a
         * ConcurrentHashMap can be read while another thread writes to it.
         */
        private static final Map<String, double[]> PLACES = new ConcurrentHashMap<>();

        static void put(String name, double lat, double lng) {
            PLACES.put(name, new double[] {lat, lng});
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            // Unknown names give an empty list, never null; a known one gives a single address
            // whatever maxResults is.
            double[] p = PLACES.get(name);
            if (p != null) {
                // Locale.KOREA only sets the Address's locale; only latitude and longitude are
                // filled in.
                Address address = new Address(Locale.KOREA);
                address.setLatitude(p[0]);
                address.setLongitude(p[1]);
                found.add(address);
            }
            return found;
        }
    }
}
