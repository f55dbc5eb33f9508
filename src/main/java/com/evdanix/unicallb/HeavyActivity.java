/*
 * Opens a signaling connection through WebSocketRTCClientH to a fixed URL, using the connection
 * id, and lists items the server pushes. Server events arrive through the SignalingEvents
 * callbacks. onHeavy refills this screen's list and onFindPhoto refills GalleryActivity's shared
 * list, each on the UI thread. sendMessageToServer forwards typed messages only while the client
 * exists. disconnect tears the client down once, nulls it and finishes the activity. It is reached
 * from the close button, back, channel close or error, and onDestroy.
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

public class HeavyActivity extends Activity implements AppRTCClientH.SignalingEvents {
    private static final String TAG = "HeavyActivity";
    /**
     * Set in onCreate to the newest instance, so it points at the last screen created.
     */
    public static Context hContext;
    private static AppRTCClientH.HeavyParameters heavyParameters;
    private static final String heavyUrl = "https://signal.example:9025";
    public static ReceiveAdapter mAdapter;
    public static ArrayList<ReceiveItem> mMessageList;
    /**
     * Copied once, when this class is initialized. A later change to MainActivity.connectionID is
     * not seen here or in the parameters built in onCreate.
     */
    public static String connectionID = MainActivity.connectionID;
    private AppRTCClientH appRtcClientH;
    Button ButtonAdmin;
    Button ButtonClose;
    Button ButtonRegister;
    private ListView mListView;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heavy);
        hContext = this;
        this.appRtcClientH = new WebSocketRTCClientH(this);
        heavyParameters = new AppRTCClientH.HeavyParameters(heavyUrl, connectionID);
        this.ButtonAdmin = (Button) findViewById(R.id.ButtonAdmin);
        this.ButtonClose = (Button) findViewById(R.id.ButtonClose);
        this.ButtonRegister = (Button) findViewById(R.id.ButtonRegister);
        this.ButtonAdmin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Toast.makeText(HeavyActivity.this.getApplicationContext(), "Coming soon.", Toast.LENGTH_LONG).show();
            }
        });
        this.ButtonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                HeavyActivity.this.disconnect();
            }
        });
        this.ButtonRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                HeavyActivity.this.startActivity(new Intent(HeavyActivity.this, HeavyRegisterActivity.class));
            }
        });
        this.mListView = (ListView) findViewById(R.id.lv_message);
        // A fresh list and adapter are made for each instance. onHeavy writes to whichever objects
        // the static fields point at.
        mMessageList = new ArrayList<>();
        mAdapter = new ReceiveAdapter(this, mMessageList);
        this.mListView.setAdapter(mAdapter);
        // The connection starts only after mAdapter and mMessageList exist, so an early onHeavy
        // callback finds them ready.
        this.appRtcClientH.connectToRoom(heavyParameters);
        setTitle(R.string.title_activity_heavy);
    }

    protected void onStart() {
        super.onStart();
    }

    public void sendMessageToServer(String type, String msgToSend) {
        // After disconnect the client is null, so later sends are dropped without error.
        if (this.appRtcClientH != null) this.appRtcClientH.sendContentMessage(type, msgToSend);
    }

    public void onConnectedToRoom(AppRTCClientH.SignalingParameters params) {
        runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Requires GalleryActivity to have run onCreate at least once, because its static mAdapter is
     * only set there. The list is cleared and refilled in place so that adapter sees the change.
     */
    public void onFindPhoto(final GalleryActivity.ReceiveItem[] rItem) {
        runOnUiThread(new Runnable() {
            public void run() {
                GalleryActivity.mMessageList.clear();
                for (int i = 0; i < rItem.length; i++) {
                    GalleryActivity.mMessageList.add(rItem[i]);
                }

                GalleryActivity.mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * super is not called. disconnect closes the connection and then finishes the activity itself.
     */
    public void onBackPressed() {
        disconnect();
    }

    public void onHeavy(final ReceiveItem[] rItem) {
        runOnUiThread(new Runnable() {
            public void run() {
                mMessageList.clear();
                for (int i = 0; i < rItem.length; i++) {
                    mMessageList.add(rItem[i]);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    protected void onDestroy() {
        // When disconnect already ran, the null check skips the teardown and only finish is called
        // again.
        disconnect();
        super.onDestroy();
    }

    public void onChannelClose() {
        // disconnect runs on the UI thread here because the close event may arrive on another
        // thread.
        runOnUiThread(new Runnable() {
            public void run() {
                HeavyActivity.this.disconnect();
            }
        });
    }

    public void onChannelError(String description) {
        Log.e(TAG, "Error Report: " + description);
        disconnect();
    }

    private void disconnect() {
        if (this.appRtcClientH != null) {
            this.appRtcClientH.disconnectFromHeavy();
            this.appRtcClientH = null;
        }
        finish();
    }

    public void onResume() {
        super.onResume();
    }

    public class ReceiveAdapter extends ArrayAdapter<ReceiveItem> {
        static final int Layout = R.layout.receive_itemh;
        Context context;
        List<ReceiveItem> list;

        class ItemBox {
            TextView address;
            LinearLayout background;
            LinearLayout backfilm;
            TextView floor;
            TextView kind;

            public ItemBox(View view) {
                this.background = (LinearLayout) view.findViewById(R.id.item_background);
                this.backfilm = (LinearLayout) view.findViewById(R.id.backfilm);
                this.address = (TextView) view.findViewById(R.id.address);
                this.kind = (TextView) view.findViewById(R.id.kind);
                this.floor = (TextView) view.findViewById(R.id.floor);
            }
        }

        public ReceiveAdapter(Context context, List<ReceiveItem> ReceiveItem) {
            super(context, R.layout.receive_itemh, ReceiveItem);
            this.context = context;
            this.list = ReceiveItem;
        }

        /**
         * A row view is inflated and its ItemBox is stored as the tag only when no recycled view
         * is offered. Reused rows take their ItemBox back from the tag instead of looking up the
         * views again.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemBox ib;
            if (convertView == null) {
                convertView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.receive_itemh, null);
                ib = new ItemBox(convertView);
                convertView.setTag(ib);
            } else {
                ib = (ItemBox) convertView.getTag();
            }
            ib.address.setText(this.list.get(position).address);
            ib.kind.setText(this.list.get(position).kind);
            ib.floor.setText(this.list.get(position).floor);
            return convertView;

        }
    }


    public static class ReceiveItem {
        public String address;
        public String floor;
        public String kind;
        public int no;

        public ReceiveItem(int _no, String _address, String _kind, String _floor) {
            this.no = _no;
            this.address = _address;
            this.kind = _kind;
            this.floor = _floor;

        }
    }

}
