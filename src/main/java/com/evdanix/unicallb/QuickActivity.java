/*
 * Shows a list of entries pushed from a signaling server, and gives other screens a way to send
 * messages over the same connection. `onCreate` builds a `WebSocketRTCClientQ` and sets up the
 * list adapter before connecting. Incoming `onQuick` and `onFindPhoto` callbacks replace list
 * contents on the UI thread. `QuickRegisterActivity` reaches `sendMessageToServer` through the
 * static `qContext`. Closing, back, destroy, channel close and channel error all go through
 * `disconnect`, which releases the client once and finishes the activity.
 */
package com.evdanix.unicallb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class QuickActivity extends Activity implements AppRTCClientQ.SignalingEvents {

    private static final String TAG = "QuickActivity";
    /**
     * Server address passed in the room parameters to the signaling client.
     */
    private static final String quickUrl = "https://unicall.example:9027";
    Button ButtonAdmin, ButtonClose, ButtonRegister;
    /**
     * Static handle to the live instance, used by `QuickRegisterActivity` to send messages; it
     * still points here after finishing.
     */
    public static Context qContext;
    public static ArrayList<ReceiveItem> mMessageList;
    public static ReceiveAdapter mAdapter;
    /**
     * Copied once when the class is initialised, so later changes to `MainActivity.connectionID`
     * are not seen here.
     */
    public static String connectionID = MainActivity.connectionID;
    private AppRTCClientQ appRtcClientQ;
    private static AppRTCClientQ.QuickParameters quickParameters;
    private ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick);

        qContext = this;
        appRtcClientQ = new WebSocketRTCClientQ(this);

        quickParameters = new AppRTCClientQ.QuickParameters(quickUrl, connectionID);

        ButtonAdmin = (Button) findViewById(R.id.ButtonAdmin);
        ButtonClose = (Button) findViewById(R.id.ButtonClose);
        ButtonRegister = (Button) findViewById(R.id.ButtonRegister);

        ButtonAdmin.setOnClickListener(v -> Toast.makeText(getApplicationContext(), "Coming soon.", Toast.LENGTH_LONG).show());

        ButtonClose.setOnClickListener(v -> {
            disconnect();
        });

        ButtonRegister.setOnClickListener(v -> {
            Intent intent1 = new Intent(QuickActivity.this, QuickRegisterActivity.class);
            startActivity(intent1);
        });

        mListView = (ListView) findViewById(R.id.lv_message);
        // List and adapter are static and recreated on each `onCreate`, so callbacks always write
        // into the newest instance's list.
        mMessageList = new ArrayList<>();
        mAdapter = new ReceiveAdapter(this, mMessageList);

        mListView.setAdapter(mAdapter);

        // Called after the adapter exists, because `onQuick` may fill `mMessageList` and notify
        // `mAdapter` as soon as data arrives.
        appRtcClientQ.connectToRoom(quickParameters);

        setTitle(R.string.title_activity_quick);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void sendMessageToServer(String messageType, String message) {
        // Once `disconnect` has nulled the client, messages are silently dropped.
        if (appRtcClientQ != null) appRtcClientQ.sendContentMessage(messageType, message);
    }

    // -----Implementation of AppRTCClientQ.SignalingEvents ---------------
    @Override
    public void onConnectedToRoom(final AppRTCClientQ.SignalingParameters params) {
        runOnUiThread(() -> {});
    }

    @Override
    public void onQuick(ReceiveItem[] priceItems) {
        // Replaces the whole list with the received array rather than appending; an empty array
        // leaves the list empty.
        runOnUiThread(() -> {
            mMessageList.clear();
            mAdapter.notifyDataSetChanged();
            // Notifies after every add; the final display is the same as a single notify after the
            // loop.
            for (int i = 0; i < priceItems.length; i++) {
                mMessageList.add(priceItems[i]);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onFindPhoto(GalleryActivity.ReceiveItem[] qItems) {
        runOnUiThread(() -> {
            // Writes into `GalleryActivity`'s static list and adapter, so both must already be set
            // up by that activity.
            GalleryActivity.mMessageList.clear();
            for (int i = 0; i < qItems.length; i++) {
                GalleryActivity.mMessageList.add(qItems[i]);
            }
            GalleryActivity.mAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onBackPressed() {
        // Back goes through `disconnect`, which also finishes, so the room is left before the
        // activity closes.
        disconnect();
    }

    @Override
    protected void onDestroy() {
        // After an earlier `disconnect` the client is already null, so this call only repeats
        // `finish`.
        disconnect();
        super.onDestroy();
    }

    @Override
    public void onChannelClose() {
        // Channel close may be reported off the UI thread; `disconnect` calls `finish`, so it is
        // run on the UI thread.
        runOnUiThread(() -> disconnect());
    }

    @Override
    public void onChannelError(final String description) {
        Log.e(TAG, "Error Report: " + description);
        disconnect();
    }

    // Disconnect from remote resources, dispose of local resources, and exit.
    private void disconnect() {
        if (appRtcClientQ != null) {
            appRtcClientQ.disconnectFromRoom();
            appRtcClientQ = null;
        }
        finish();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * One row of pushed data; `no` is stored but not shown by the adapter.
     */
    public static class ReceiveItem {
        public int no;
        public String start;
        public String arrive;
        public String price;
        public String card;

        public ReceiveItem(int no,String start, String arrive, String price, String card) {
            this.no = no;
            this.start = start;
            this.arrive = arrive;
            this.price = price;
            this.card = card;
        }
    }

    /**
     * Inner adapter that inflates `receive_itemq` rows and fills four text views from the matching
     * `ReceiveItem`.
     */
    public class ReceiveAdapter extends ArrayAdapter<ReceiveItem> {

        final static int Layout = R.layout.receive_itemq;

        Context context;
        List<ReceiveItem> list = null;

        public ReceiveAdapter(Context context, List<ReceiveItem> list) {
            super(context, Layout, list);
            this.context = context;
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ItemBox itemBox;
            View item = convertView;

            // Inflates and caches the row's views only for a new row; recycled rows reuse the
            // `ItemBox` kept in the tag.
            if (item == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                item = inflater.inflate(Layout, null);
                itemBox = new ItemBox(item);
                item.setTag(itemBox);
            } else {
                itemBox = (ItemBox) item.getTag();
            }

            itemBox.start.setText(list.get(position).start);
            itemBox.arrive.setText(list.get(position).arrive);
            itemBox.price.setText(list.get(position).price);
            itemBox.card.setText(list.get(position).card);

            return item;
        }

        /**
         * Holds the row's view lookups so that `findViewById` runs once per inflated row.
         */
        class ItemBox {
            LinearLayout background;
            LinearLayout backfilm;
            TextView start;
            TextView arrive;
            TextView price;
            TextView card;

            public ItemBox(View view) {
                background = (LinearLayout) view.findViewById(R.id.item_background);
                backfilm = (LinearLayout) view.findViewById(R.id.backfilm);
                start = (TextView) view.findViewById(R.id.start);
                arrive = (TextView) view.findViewById(R.id.arrive);
                price = (TextView) view.findViewById(R.id.price);
                card = (TextView) view.findViewById(R.id.card);
            }
        }
    }
}
