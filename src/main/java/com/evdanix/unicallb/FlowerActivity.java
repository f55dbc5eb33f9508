/*
 * Connects to a signaling server through a WebSocket client as soon as it is created, then fills a
 * list of start, arrival and time entries each time the client reports onFlower. The client calls
 * back through the SignalingEvents methods, and the list is cleared and refilled on the UI thread.
 * Closing, the back key, destruction, a closed channel and a channel error all go through
 * disconnect, which releases the client once and finishes the screen. The Register button opens
 * FlowerRegisterActivity.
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

public class FlowerActivity extends Activity implements AppRTCClientF.SignalingEvents {

    /**
     * Copied once, when this class is first loaded, so a later change to MainActivity.connectionID
     * is not seen here.
     */
    public static String connectionID = MainActivity.connectionID;

    private static final String TAG = "FlowerActivity";
    private static final String flowerUrl = "https://signal.example:9026";

    public static Context fContext;
    private AppRTCClientF appRtcClientF;
    /**
     * Built from the fixed server address and the connection ID, then passed to connectToRoom at
     * the end of onCreate.
     */
    private static AppRTCClientF.FlowerParameters flowerParameters;
    private ListView mListView;
    /**
     * Static and recreated in each onCreate, so it belongs to the latest instance of this screen.
     */
    public static ArrayList<ReceiveItem> mMessageList;
    public static ReceiveAdapter mAdapter = null;
    Button ButtonAdmin, ButtonClose, ButtonRegister;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_flower);
        FlowerActivity.fContext = this;

// Create connection parameters.
        appRtcClientF = new WebSocketRTCClientF(this);
        flowerParameters = new AppRTCClientF.FlowerParameters(flowerUrl, connectionID);

        ButtonAdmin = (Button) findViewById(R.id.ButtonAdmin);
        ButtonClose = (Button) findViewById(R.id.ButtonClose);
        ButtonRegister = (Button) findViewById(R.id.ButtonRegister);

        ButtonAdmin.setOnClickListener(view -> {
            Toast.makeText(getApplicationContext(), "Coming soon.", Toast.LENGTH_LONG).show();
        } );

        ButtonClose.setOnClickListener(view -> {
            disconnect();
        } );

        ButtonRegister.setOnClickListener(view -> {
            Intent i = new Intent(FlowerActivity.this, FlowerRegisterActivity.class);
            startActivity(i);
        } );

        // Create list view
        mListView = (ListView) findViewById(R.id.lv_message);
        // The list and adapter must exist before the connection starts below, since onFlower fills
        // them.
        mMessageList = new ArrayList<ReceiveItem>();
        mAdapter = new ReceiveAdapter(this, mMessageList);
        mListView.setAdapter(mAdapter);

// Connect to websocket server.
        appRtcClientF.connectToRoom(flowerParameters);
        setTitle(R.string.title_activity_flower);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void sendMessageToServer(String topic, String content) {
        // Does nothing once disconnect has cleared the client.
        if (appRtcClientF != null) appRtcClientF.sendContentMessage(topic, content);
    }

    // AppRTCClientF.SignalingEvents interface implementation.
    @Override
    public void onConnectedToRoom(final AppRTCClientF.SignalingParameters params) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onFlower(final ReceiveItem[] rItem) {
        // Posted to the UI thread because the adapter and its list must only be changed there; the
        // whole list is replaced with the received entries.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMessageList.clear();
                mAdapter.notifyDataSetChanged();

                int i;
                for(i=0; i<rItem.length; i++) {
                    mMessageList.add(rItem[i]);
                    mAdapter.notifyDataSetChanged();
                }
            }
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

    @Override
    public void onChannelClose() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                disconnect();
            }
        });
    }

    @Override
    public void onChannelError(final String description) {
        Log.e(TAG, "Error Report: "+description);
        disconnect();
    }

    // Disconnect from remote resources, dispose of local resources, and exit.
    private void disconnect() {
        // Clearing the client makes later calls skip the disconnect, since a back press or closed
        // channel is followed by onDestroy calling here again; finish still runs each time.
        if (appRtcClientF != null) {
            appRtcClientF.disconnectFromRoom();
            appRtcClientF = null;
        }
        FlowerActivity.this.finish();
    }

    public static class ReceiveItem {
        public int no;
        public String start;
        public String arrive;
        public String time;

        public ReceiveItem(int anno, String astart, String aarrive, String atime) {
            no = anno;
            start = astart;
            arrive = aarrive;
            time = atime;
        }
    }

    /**
     * Row adapter that keeps each row's ItemBox in the view tag, so the row's views are looked up
     * only when it is first inflated.
     */
    public class ReceiveAdapter extends ArrayAdapter<ReceiveItem> {
        Context context;
        static final int Layout = R.layout.receive_itemf;
        List<ReceiveItem> list;

        public ReceiveAdapter(Context context, List<ReceiveItem> objects) {
            super(context, R.layout.receive_itemf, objects);
            this.context = context;
            this.list = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ItemBox item;

            if (view == null) {
                Activity activity = (Activity) context;
                LayoutInflater inflater = activity.getLayoutInflater();
                view = inflater.inflate(R.layout.receive_itemf, null);

                item = new ItemBox(view);

                view.setTag(item);
            } else {
                item = (ItemBox)view.getTag();
            }

            // Only start, arrival and time are shown; the number field of an entry is not
            // displayed.
            item.start.setText(list.get(position).start);
            item.arrive.setText(list.get(position).arrive);
            item.time.setText(list.get(position).time);

            return view;
        }

        class ItemBox {
            LinearLayout background;
            LinearLayout backfilm;
            TextView start;
            TextView arrive;
            TextView time;

            public ItemBox(View flower) {
                background = (LinearLayout)flower.findViewById(R.id.item_background);
                backfilm = (LinearLayout)flower.findViewById(R.id.backfilm);
                start = (TextView)flower.findViewById(R.id.start);
                arrive = (TextView)flower.findViewById(R.id.arrive);
                time = (TextView)flower.findViewById(R.id.time);
            }
        }
    } // RECEIVE-ADAPTER

    @Override
    public void onResume() {
        super.onResume();
    }
}
