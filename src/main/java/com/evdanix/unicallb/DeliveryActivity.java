/*
 * Shows a live list of delivery orders and acts as the signaling-event sink for an AppRTCClientD
 * connection opened in onCreate. Server callbacks arrive through the SignalingEvents methods and
 * are posted to the UI thread. They then rewrite either this screen's list or the static lists of
 * DeliveryAdminActivity and GalleryActivity. New or changed rows get a tinted film that
 * ReceiveAdapter clears later from a timer thread. Other screens reach the running instance
 * through the static dContext to send messages, and the close button, back press, channel close or
 * error and onDestroy all run disconnect, which drops the client and finishes the activity.
 */
package com.evdanix.unicallb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DeliveryActivity extends Activity implements AppRTCClientD.SignalingEvents
{
    private static final String	TAG = "DeliveryActivity";

    private AppRTCClientD appRtcClientD;

    /**
     * Set in onCreate so other activities can cast it back to DeliveryActivity and call
     * sendMessageToServer; it keeps pointing at this instance until another onCreate replaces it.
     */
    public static Context		dContext;

    public static ReceiveAdapter mAdapter;
    public static ArrayList<ReceiveItem> mMessageList;
    private ListView mListView;
    /**
     * One order row. newer marks the highlight state: 1 new, 2 modified, 0 none; getView flips a
     * positive value to its negative once the highlight timer has started. releaseTime is the
     * creation time in epoch milliseconds and is the base for deciding when the highlight ends.
     */
    public static class ReceiveItem {
        public int DBno;
        public String departure, arrival, arrivalOld, start, arrive;
        public int newer;
        public long releaseTime;
        public ReceiveItem(int no, String departure, String arrival, String arrivalOld, String start, String arrive, int newer, long time) {
            DBno = no;
            this.departure = departure;
            this.arrival = arrival;
            this.arrivalOld = arrivalOld;
            this.start = start;
            this.arrive = arrive;
            this.newer = newer;
            Date date = new Date();
            releaseTime = date.getTime();
        }
    }
    public class ReceiveAdapter extends ArrayAdapter<ReceiveItem> {
        static final int Layout = R.layout.receive_itemd;
        Context context;
        List<ReceiveItem> list;
        /**
         * Highlight lengths in milliseconds: 120000 for new rows and 180000 for modified rows.
         */
        int newItemBoldTime, modifiedItemBoldTime;
        public ReceiveAdapter(Context mContext, List<ReceiveItem> mList)
        {
            super(mContext, R.layout.receive_itemd, mList);
            context = mContext;
            list = mList;
            newItemBoldTime = 2 * 60 * 1000;
            modifiedItemBoldTime = 3 * 60 * 1000;
        }
        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            // Rows are reused: the ItemBox holding the child views is stored as the view's tag, so
            // findViewById runs only when a row is first inflated.
            ItemBox box;
            if( convertView == null ) {
                convertView = ( (Activity)context ).getLayoutInflater().inflate( R.layout.receive_itemd, null );
                box = new ItemBox( convertView );
                convertView.setTag( box ); }
            else {
                box = (ItemBox)convertView.getTag(); }
            int newer = list.get( position ).newer;
            box.departure.setText( list.get( position ).departure );
            box.arrival.setText( list.get( position ).arrival);
            box.arrivalOld.setText( list.get( position ).arrivalOld );
            box.start.setText( list.get( position ).start );
            box.arrive.setText( list.get( position ).arrive );
            box.arrive.setTextColor(Color.parseColor("#60BF00"));
            String bcolor = "#00FFFFFF";
            if (newer != 0) {
                // The 30 second fallback with a transparent film applies to any newer value other
                // than plus or minus 1 or 2.
                int boldTime = 1 * 30 * 1000;
                if (Math.abs(newer) == 1) {
                    bcolor = "#3300FFFF";
                    boldTime = newItemBoldTime;
                } else if (Math.abs(newer) == 2) {
                    bcolor = "#33FF8800";
                    boldTime = modifiedItemBoldTime;
                }
                // Only a positive value starts a timer; negating it keeps later redraws of the
                // same row from starting more threads while the row keeps its tint.
                if (newer > 0) {
                    // Mark as highlighted and clear the highlight once the bold time has passed
                    list.get(position).newer = -newer;
                    final int boldTimeX = boldTime;
                    new Thread(() -> {
                        // The extra 100 ms lets the deadline check in notifyFilmTimerOut pass for
                        // a row drawn right after it was created. The callback is posted to the UI
                        // thread because it touches the list and adapter. Example: a row made at
                        // t=0 with newer 1 wakes at about 120100 ms, and 0 + 120000 < 120100
                        // resets it.
                        SystemClock.sleep(boldTimeX + 100);
                        runOnUiThread(() -> notifyFilmTimerOut());
                    }).start();
                }
            }
            // Alternating row shade: odd positions get black with alpha 0x88 and even positions
            // black with alpha 0x33, built as ARGB strings such as "#88000000".
            String bk = (position % 2 == 1) ? "#88" : "#33";
            box.background.setBackgroundColor( Color.parseColor( bk + "000000" ) );
            box.backfilm.setBackgroundColor( Color.parseColor(bcolor) );
            return convertView;
        }
        /**
         * Resets newer to 0 for rows at -1 or -2 whose window has passed relative to their
         * releaseTime, no matter which row's timer fired. It redraws only when at least one row
         * changed. Rows still inside their window keep the tint until a later timer fires.
         */
        public void notifyFilmTimerOut() {
            Date date = new Date();
            long releaseTime = date.getTime();
            int resetcount = 0;
            for (int index = 0; index < list.size(); index++) {
                if ((list.get(index).newer == -1) && (list.get(index).releaseTime + newItemBoldTime < releaseTime)
                        || (list.get(index).newer == -2) && (list.get(index).releaseTime + modifiedItemBoldTime < releaseTime)) {
                    list.get(index).newer = 0;
                    resetcount += 1;
                }
            }
            if (resetcount > 0) notifyDataSetChanged();
        }
        class ItemBox {
            LinearLayout background, backfilm;

            TextView departure, arrival, arrivalOld, start, arrive;
            public ItemBox( View base ) {
                background = (LinearLayout)base.findViewById( R.id.item_background );
                backfilm = (LinearLayout)base.findViewById( R.id.backfilm );

                departure   = (TextView)base.findViewById( R.id.departure );
                arrival = (TextView)base.findViewById( R.id.arrival );
                arrivalOld   = (TextView)base.findViewById( R.id.arrivalOld );
                start = (TextView)base.findViewById( R.id.start );
                arrive   = (TextView)base.findViewById( R.id.arrive );
            }
        }
    }

    private static final String deliveryUrl = "https://www.delivery-server.example:9024";
    /**
     * Copied from MainActivity.connectionID once, when this class is initialised, so later changes
     * to the MainActivity field do not show up here.
     */
    public static String connectionID = MainActivity.connectionID;
    private static AppRTCClientD.DeliveryParameters deliveryParameters;

    Button ButtonAdmin, ButtonRegister, ButtonClose;

    // ---------------------------------------------------------------------------
    // Activity interfaces
    // ---------------------------------------------------------------------------
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_delivery );
        dContext = this;

        appRtcClientD = new WebSocketRTCClientD( this );
        deliveryParameters = new AppRTCClientD.DeliveryParameters( deliveryUrl, connectionID );

        ButtonAdmin = (Button)findViewById(R.id.ButtonAdmin);
        ButtonRegister = (Button)findViewById(R.id.ButtonRegister);
        ButtonClose = (Button)findViewById(R.id.ButtonClose);

        ButtonAdmin.setOnClickListener( v -> {
            Intent intent2 = new Intent( DeliveryActivity.this, DeliveryAdminActivity.class );
            startActivity(intent2);
        });
        ButtonRegister.setOnClickListener( v -> {
            Intent intent2 = new Intent( DeliveryActivity.this, DeliveryRegisterActivity.class );
            startActivity(intent2);
        });
        ButtonClose.setOnClickListener( v -> {
            disconnect();
        });

        mListView = (ListView)findViewById(R.id.lv_message);
        mMessageList = new ArrayList<>();
        // The list and adapter are created before connectToRoom so delivery callbacks have a list
        // and adapter to update.
        mAdapter = new ReceiveAdapter( DeliveryActivity.this, mMessageList );
        mListView.setAdapter(mAdapter);

        appRtcClientD.connectToRoom(deliveryParameters);
        setTitle( R.string.title_activity_delivery );
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Becomes a no-op after disconnect has cleared the client.
     */
    public void sendMessageToServer(String msgType, String msgLine){
        if (appRtcClientD != null) appRtcClientD.sendContentMessage(msgType,msgLine);
    }
    // AppRTCClientD.SignalingEvents interface
    @Override
    public void onConnectedToRoom(final AppRTCClientD.SignalingParameters params) {
        runOnUiThread(() -> {
        });
    }

    /**
     * Replaces the whole list with the received array on the UI thread, since the adapter's
     * backing list must only change there; an empty array leaves the list empty.
     */
    public void onDelivery(ReceiveItem[] msgAry) {
        runOnUiThread(() -> {
            mMessageList.clear();
            for (int index = 0; index < msgAry.length; index++) {
                mMessageList.add(msgAry[index]);
            }
            mAdapter.notifyDataSetChanged();
        });
    }
    /**
     * Fills GalleryActivity's static list and adapter, which must already exist when this runs.
     */
    public void onFindPhoto(GalleryActivity.ReceiveItem[] msgAry) {
        runOnUiThread(() -> {
            GalleryActivity.mMessageList.clear();
            for (int index = 0; index < msgAry.length; index++) {
                GalleryActivity.mMessageList.add(msgAry[index]);
            }
            GalleryActivity.mAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onBackPressed() {
        disconnect();
    }

    @Override
    public void onWaitTime(String msgLine) {
        // Spaces are removed before the value is written into the admin screen's time field.
        runOnUiThread(() -> DeliveryAdminActivity.EditTime.setText(msgLine.replace(" ", "")));
    }
    @Override
    public void onReceiptList(DeliveryAdminActivity.ReceiptItem[] msgAry) {
        runOnUiThread(() -> {
            // Drops the update when the admin screen is not open.
            if (DeliveryAdminActivity.adminApp == null ) return;

            DeliveryAdminActivity.rListAll.clear();
            DeliveryAdminActivity.rList.clear();
            for (int index = 0; index < msgAry.length; index++) {
                // Each received receipt is copied into a new ReceiptItem created as an inner
                // instance of the admin activity; rList is only cleared here, not refilled.
                DeliveryAdminActivity.rListAll.add(((DeliveryAdminActivity)DeliveryAdminActivity.adminApp).new ReceiptItem(
                        msgAry[index].DBno, msgAry[index].name, msgAry[index].price, msgAry[index].driver,
                        msgAry[index].arrival, msgAry[index].time, msgAry[index].state));
            }
            DeliveryAdminActivity.rAdapter.notifyDataSetChanged();
            DeliveryAdminActivity.rListAll.release();
        });
    }

    @Override
    public void onDriverList(DeliveryAdminActivity.DriverItem[] msgAry) {

        runOnUiThread(() -> {
            if (DeliveryAdminActivity.adminApp == null ) return;

            DeliveryAdminActivity.dListAll.clear();
            DeliveryAdminActivity.dList.clear();
            for (int index = 0; index < msgAry.length; index++) {
                // The received driver objects go into dList as they are, while dListAll gets fresh
                // copies built on the admin activity instance.
                DeliveryAdminActivity.dList.add(msgAry[index]);

                DeliveryAdminActivity.dListAll.add(((DeliveryAdminActivity)DeliveryAdminActivity.adminApp).new DriverItem(
                        msgAry[index].DBno, msgAry[index].balance, msgAry[index].state, msgAry[index].ID, msgAry[index].penalty));
            }
            DeliveryAdminActivity.dAdapter.notifyDataSetChanged();
            DeliveryAdminActivity.dListAll.release();
        });
    }

    @Override
    protected void onDestroy() {
        disconnect();
        super.onDestroy();
    }

    @Override
    public void onChannelClose() {
        runOnUiThread(() -> {
            disconnect();
        });
    }

    @Override
    public void onChannelError(final String description) {
        Log.e(TAG, "Error Report: " + description);
        runOnUiThread(() -> disconnect());
    }

    // Disconnect from the room and exit.
    private void disconnect() {
        // Clearing the field makes later calls skip the disconnect, since several close paths can
        // each reach this method; finish is called every time.
        if (appRtcClientD != null) {
            appRtcClientD.disconnectFromRoom();
            appRtcClientD = null;
        }
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
