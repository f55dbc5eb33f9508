/*
 * Shows taxi requests that arrive over a signaling connection, and lets the user open the
 * registration form or close the screen. onCreate builds the client and its parameters, binds the
 * list to a static adapter and connects. The client then calls onTaxi to replace the list, or
 * onFindPhoto to refill GalleryActivity's shared list. tContext and the static list and adapter
 * let other classes reach the live instance, and TaxiRegisterActivity sends its request through
 * sendMessageToServer. The close button, back, destroy and a closed or failing channel all end in
 * disconnect.
 */
package com.evdanix.unicallb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

public class TaxiActivity extends Activity implements AppRTCClientT.SignalingEvents {

    private static final String TAG = "TaxiActivity";

    private static final String taxiUrl = "https://signal.example:9022";
    /**
     * Copied once, when the class is first initialized, so later changes to
     * MainActivity.connectionID reach neither this field nor the parameters built from it.
     */
    public static String connectionID = MainActivity.connectionID;

    /**
     * Set to each new instance in onCreate and never cleared here, so it points at the most
     * recently created screen, even after that screen has finished.
     */
    public static Context tContext;

    private ListView mListView;
    /**
     * Static so outside code can reach them. Each onCreate replaces both, and the adapter keeps
     * reading the same list object it was built with.
     */
    public static ReceiveAdapter mAdapter;
    public static ArrayList<ReceiveItem> mMessageList;
    private AppRTCClientT appRtcClientT;
    private static AppRTCClientT.TaxiParameters taxiParameters;

    Button ButtonAdmin;
    Button ButtonClose;
    Button ButtonRegister;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi);

        tContext = this;
        appRtcClientT = new WebSocketRTCClientT(this);
        taxiParameters = new AppRTCClientT.TaxiParameters(taxiUrl, connectionID);

        ButtonAdmin = (Button) findViewById(R.id.ButtonAdmin);
        ButtonClose = (Button) findViewById(R.id.ButtonClose);
        ButtonRegister = (Button) findViewById(R.id.ButtonRegister);

        ButtonAdmin.setOnClickListener((View view) -> {
            Toast.makeText(getApplicationContext(), "Coming soon.", Toast.LENGTH_LONG).show();
        });

        ButtonClose.setOnClickListener((View view) -> {
            disconnect();
        });

        ButtonRegister.setOnClickListener((View view) -> {
            Intent intent = new Intent(TaxiActivity.this, TaxiRegisterActivity.class);
            startActivity(intent);
        });

        mListView = (ListView)findViewById(R.id.lv_message);
        mMessageList = new ArrayList<>();
        mAdapter = new ReceiveAdapter(this, mMessageList);
        mListView.setAdapter(mAdapter);

        // Runs after the adapter and list are bound, so items that onTaxi delivers have somewhere
        // to go.
        appRtcClientT.connectToRoom(taxiParameters);

        setTitle(R.string.title_activity_taxi);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Does nothing once disconnect has cleared the client, so a request made after the screen
     * closes is dropped without notice.
     */
    public void sendMessageToServer(String option, String msg) {
        if (appRtcClientT != null) appRtcClientT.sendContentMessage(option, msg);
    }

    @Override
    public void onConnectedToRoom(final AppRTCClientT.SignalingParameters params) {

        runOnUiThread(() -> {});

    }

    @Override
    public void onTaxi(final ReceiveItem[] gItem){

        // Replaces rather than appends: on the UI thread, where the adapter reads it, the list is
        // cleared and refilled from gItem, and an empty array leaves it empty.
        runOnUiThread(() -> {
            mMessageList.clear();
            mAdapter.notifyDataSetChanged();

            for(int i=0; i<gItem.length; i++) {
                mMessageList.add(gItem[i]);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onFindPhoto(final GalleryActivity.ReceiveItem[] gItem){

        // Writes into GalleryActivity's static list and adapter, so both must already be set there
        // or the calls here hit null.
        runOnUiThread(() -> {
            GalleryActivity.mMessageList.clear();

            for(int i=0; i<gItem.length; i++) {
                GalleryActivity.mMessageList.add(gItem[i]);
            }

            GalleryActivity.mAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onBackPressed() {
        disconnect();
    }

    @Override
    protected void onDestroy() {
        disconnect();
        super.onDestroy();
    }

    public class ReceiveAdapter extends ArrayAdapter<ReceiveItem> {
        static final int Layout = R.layout.receive_itemt;

        Context context;
        List<ReceiveItem> list;

        public ReceiveAdapter(Context context, List<ReceiveItem> objects) {

            super(context,Layout, objects);
            this.context = context;
            this.list = objects;
        }

        /**
         * Reuses a recycled row when one is given: its ItemBox comes from the view tag, so the
         * child views are looked up only when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ItemBox box;
            View view = convertView;

            if(view == null) {
                view = ((Activity)context).getLayoutInflater().inflate(Layout, null);

                box = new ItemBox(view);

                view.setTag(box);
            } else {
                box = (ItemBox)view.getTag();
            }

            box.depart.setText(list.get(position).depart);
            box.arrive.setText(list.get(position).arrive);
            box.price.setText(list.get(position).price);
            box.card.setText(list.get(position).card);
            box.phone.setText(list.get(position).phone);
            box.time.setText(list.get(position).time);


            return view;
        }

        class ItemBox {
            LinearLayout background;
            LinearLayout backfilm;
            TextView depart;
            TextView arrive;
            TextView price;
            TextView card;
            TextView phone;
            TextView time;

            public ItemBox(View view) {

                background = (LinearLayout)view.findViewById(R.id.item_background);
                backfilm = (LinearLayout)view.findViewById(R.id.backfilm);
                depart = (TextView)view.findViewById(R.id.depart);
                arrive = (TextView)view.findViewById(R.id.arrive);
                price = (TextView)view.findViewById(R.id.price);
                card = (TextView)view.findViewById(R.id.card);
                phone = (TextView)view.findViewById(R.id.phone);
                time = (TextView)view.findViewById(R.id.time);
            }
        }
    }

    /**
     * Each string field fills one TextView of a row in getView and is shown exactly as given.
     */
    public static class ReceiveItem {
        public int no;
        public String depart;
        public String arrive;
        public String price;
        public String card;
        public String phone;
        public String time;

        public ReceiveItem(int no, String depart, String arrive, String price, String card, String phone, String time) {
            this.no = no;
            this.depart = depart;
            this.arrive = arrive;
            this.price = price;
            this.card = card;
            this.phone = phone;
            this.time = time;
        }
    }

    @Override
    public void onChannelClose() {
        runOnUiThread(() -> {
            disconnect();
        });
    }

    /**
     * Logs and then closes the screen, calling disconnect on the calling thread rather than
     * through runOnUiThread as onChannelClose does.
     */
    @Override
    public void onChannelError(final String description) {
        Log.e(TAG, "Error Report: " + description);
        disconnect();
    }

    /**
     * Clearing the client means a second call, such as onDestroy after back has finished the
     * screen, skips disconnectFromTaxi and only calls finish again.
     */
    private void disconnect() {

        if (appRtcClientT != null) {
            appRtcClientT.disconnectFromTaxi();
            appRtcClientT = null;
        }
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
