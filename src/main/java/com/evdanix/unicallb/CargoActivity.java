/*
 * Shows a list of cargo entries pushed from a signaling server and closes the connection when the
 * screen goes away. onCreate builds the list and its adapter, wires the three buttons, and creates
 * a websocket signaling client with this activity as its event listener. It then connects using
 * the fixed server address and the connection id. The client calls back onCargo or onFindPhoto
 * with arrays, and each array replaces the contents of a shown list on the UI thread. The back
 * press, the close button, a channel close or error, and destruction all end in disconnect.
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

public class CargoActivity extends Activity implements AppRTCClientC.SignalingEvents {

    private final static String TAG = "CargoActivity";

    private static final String cargoUrl = "https://www.server.example:9028";

    /**
     * Static and rebuilt on every onCreate, so it always holds the parameters of the most recently
     * created instance.
     */
    private static AppRTCClientC.CargoParameters cargoParameters;
    private AppRTCClientC appRtcClientC;

    /**
     * Copied once, when this class is first loaded, so later changes to MainActivity.connectionID
     * are not seen here.
     */
    public static String connectionID = MainActivity.connectionID;

    /**
     * Static and reassigned in each onCreate, so other classes reach the list and adapter of the
     * latest instance, and that adapter holds that activity as its context.
     */
    public static ReceiveAdapter mAdapter;
    public static ArrayList<ReceiveItem> mMessageList;
    public static Context cContext;

    private ListView mListView;
    Button ButtonAdmin;
    Button ButtonClose;
    Button ButtonRegister;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cargo);
        cContext = this;

        appRtcClientC = new WebSocketRTCClientC( this);
        cargoParameters = new AppRTCClientC.CargoParameters(cargoUrl,  connectionID);

        ButtonAdmin = (Button) findViewById(R.id.ButtonAdmin);
        ButtonClose= (Button) findViewById(R.id.ButtonClose);
        ButtonRegister = (Button) findViewById(R.id.ButtonRegister);
        ButtonAdmin.setOnClickListener(v -> {
            Toast.makeText(getApplicationContext(), "Coming soon.", Toast.LENGTH_LONG).show();
        });

        ButtonClose.setOnClickListener(v -> {
            disconnect();
        });
        ButtonRegister.setOnClickListener(v -> {
            Intent intent = new Intent( CargoActivity.this, CargoRegisterActivity.class);
            startActivity(intent);
        });

        mListView = (ListView) findViewById(R.id.lv_message);
        mMessageList = new ArrayList<>();
        mAdapter = new ReceiveAdapter(this, mMessageList);
        mListView.setAdapter(mAdapter);

        // The list and adapter are created before connecting so that an early onCargo callback
        // never finds mMessageList or mAdapter null.
        appRtcClientC.connectToRoom(cargoParameters);

        setTitle(R.string.title_activity_cargo);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // Sends a labelled message through the signaling client.
    public void sendMessageToServer(String label, String message) {
        // The client is set to null by disconnect, so messages sent after closing are dropped
        // without error.
        if (appRtcClientC != null) appRtcClientC.sendContentMessage( label, message);
    }

    @Override
    // Connected to remote server.
    public void onConnectedToRoom(final AppRTCClientC.SignalingParameters params) {
        runOnUiThread(() -> {
        });
    }

    /**
     * One cargo row as received from the server; the adapter shows every field except no, copying
     * the strings verbatim into the row's text views.
     */
    public static class ReceiveItem {
        public int no;
        public String start;
        public String arrive;
        public String kind;
        public String price;
        public String card;
        public String time;

        public ReceiveItem(int no, String start, String arrive, String kind, String price, String card, String time) {
            this.no = no;
            this.start = start;
            this.arrive = arrive;
            this.kind = kind;
            this.price = price;
            this.card = card;
            this.time = time;
        }

    }

    @Override
    public void onCargo(final ReceiveItem[] cargoSet) {
        runOnUiThread(() -> {
            // Clearing and then adding in array order makes the list mirror only the latest array;
            // an empty array leaves the list empty. This runs on the UI thread because the
            // adapter's backing list must change on the main thread.
            mMessageList.clear();
            mAdapter.notifyDataSetChanged();
            for(int i=0; i<cargoSet.length; i++) {
                mMessageList.add(cargoSet[ i]);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onFindPhoto(final GalleryActivity.ReceiveItem[] photoSet) {
        runOnUiThread(() -> {
            // Writes into GalleryActivity's static list and adapter, so both must already exist
            // when a photo set arrives, or this throws NullPointerException.
            GalleryActivity.mMessageList.clear();
            for(int i=0; i<photoSet.length; i++) {
                GalleryActivity.mMessageList.add(photoSet[ i]);
            }
            GalleryActivity.mAdapter.notifyDataSetChanged();
        });
    }

    @Override
    // Back button
    public void onBackPressed() {
        //Close the connection to the Server
        disconnect();
    }

    @Override
    protected void onDestroy() {
        // After the close button or the back button, finish leads here and disconnect runs again,
        // but the client is already null, so only finish repeats.
        disconnect();
        super.onDestroy();
    }


    @Override
    // Channel close event.
    public void onChannelClose() {
        runOnUiThread(() -> {
            disconnect();
        });
    }

    @Override
    // Channel error event.
    public void onChannelError(final String description) {
        Log.e( TAG, "Error Report: " + description);
        // Unlike onChannelClose, this runs on whatever thread delivered the error rather than on
        // the UI thread.
        disconnect();
    }

    /**
     * Nulling the client after disconnectFromRoom makes the room disconnect happen at most once
     * across all the paths that call this method.
     */
    private void disconnect() {
        if(appRtcClientC != null) {
            appRtcClientC.disconnectFromRoom();
            appRtcClientC = null;
        }
        finish();
    }

    public class ReceiveAdapter extends ArrayAdapter<ReceiveItem> {

        Context context;
        List<ReceiveItem> list;
        final static int Layout = R.layout.receive_itemc;

        public ReceiveAdapter(Context context, List<ReceiveItem> list) {
            super(context, Layout, list);

            this.context = context;
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemBox itemBox;
            View view;

            // Reuses a recycled row when one is given and keeps its looked-up views in the tag, so
            // findViewById runs only when a row is first inflated.
            if(convertView == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                view = inflater.inflate( Layout, null);

                itemBox = new ItemBox(view);
                view.setTag(itemBox);
            } else {
                view = convertView;
                itemBox = (ItemBox) view.getTag();
            }

            // Reads the entry at the position in the shared list, so the list must not change off
            // the UI thread while rows are drawn.
            itemBox.start.setText(list.get(position).start);
            itemBox.arrive.setText(list.get(position).arrive);
            itemBox.price.setText(list.get(position).price);
            itemBox.card.setText(list.get(position).card);
            itemBox.time.setText(list.get(position).time);
            itemBox.kind.setText(list.get(position).kind);

            return view;
        }

        class ItemBox {
            LinearLayout background;
            LinearLayout backfilm;
            TextView start;
            TextView arrive;
            TextView price;
            TextView card;
            TextView time;
            TextView kind;

            public ItemBox(View view) {
                background = (LinearLayout) view.findViewById(R.id.item_background);
                backfilm = (LinearLayout) view.findViewById(R.id.backfilm);
                start = (TextView) view.findViewById(R.id.start);
                arrive = (TextView) view.findViewById(R.id.arrive);
                price = (TextView) view.findViewById(R.id.price);
                card = (TextView) view.findViewById(R.id.card);
                time = (TextView) view.findViewById(R.id.time);
                kind = (TextView) view.findViewById(R.id.kind);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
