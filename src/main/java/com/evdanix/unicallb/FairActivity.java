/*
 * Lists fair entries with name, address and price, with a banner ad loaded into the layout's
 * AdView. The list and adapter are static, so code outside this activity can fill mMessageList and
 * refresh mAdapter. Tapping a row records the entry's NO and name in public static fields, opens
 * FairDetailActivity and sends a "fair-detail" request through the running MainActivity. The talk
 * button opens MessageBoxActivity and sends a "message" request with the connection ID. Both
 * requests need MainActivity.mContext to hold a MainActivity.
 */
package com.evdanix.unicallb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class FairActivity extends Activity {
    private static final String TAG = "FairActivity";

    private ListView mListView;
    /**
     * Replaced with a new empty list on each onCreate, so entries from an earlier instance do not
     * carry over.
     */
    static ArrayList<ReceiveItem> mMessageList;
    static ReceiveAdapter mAdapter;
    Button ButtonBack, ButtonTalk, ButtonInput;
    public Context mContext;

    public static class ReceiveItem {
        public String NO, name, address, price, phone;
        public ReceiveItem(String NO, String name, String address, String price, String phone) {
            this.NO = NO;
            this.name = name;
            this.address = address;
            this.price = price;
            this.phone = phone;
        }
    }

    /**
     * Static nested adapter, so it keeps no reference to an enclosing FairActivity; the context
     * given to it must be an Activity because getView casts it to inflate rows.
     */
    public static class ReceiveAdapter extends ArrayAdapter<ReceiveItem> {
        static final int Layout = R.layout.receive_itemu;

        Context context;
        List<ReceiveItem> list;

        public ReceiveAdapter(Context mContext, List<ReceiveItem> mList) {
            super(mContext, R.layout.receive_itemu, mList);

            context = mContext;
            list = mList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemBox box;
            // Rows are reused through the view tag holding the ItemBox, so view lookups happen
            // only on first inflation.
            if (convertView == null) {
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.receive_itemu, null);
                box = new ItemBox(convertView);
                convertView.setTag(box);
            } else {
                box = (ItemBox) convertView.getTag();
            }
            // Only name, address and price are shown; NO and phone stay in the item.
            box.name.setText(list.get(position).name);
            box.address.setText(list.get(position).address);
            box.price.setText(list.get(position).price);

            return convertView;
        }

        class ItemBox {
            LinearLayout background;
            LinearLayout backfilm;
            TextView name;
            TextView address, price;

            public ItemBox(View base) {
                background = (LinearLayout) base.findViewById(R.id.item_background);
                backfilm = (LinearLayout) base.findViewById(R.id.backfilm);

                name = (TextView) base.findViewById(R.id.name);
                address = (TextView) base.findViewById(R.id.address);
                price = (TextView) base.findViewById(R.id.price);
            }
        }
    }

    /**
     * The selected entry's NO and name, kept in public static fields for other activities to read.
     */
    public static String NO;
    public static String Item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fair);
        mContext = this;
        AdView myAdView = (AdView) findViewById(R.id.adView);
        // 애드몹 광고 불러오기
        AdRequest adRequest = new AdRequest.Builder().build();
        myAdView.loadAd(adRequest);

        AdView adView = new AdView( FairActivity.this );
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("@string/banner_ad_unit_id");

        ButtonBack = (Button)findViewById(R.id.ButtonBack);
        ButtonTalk = (Button)findViewById(R.id.ButtonTalk);
        ButtonInput = (Button)findViewById(R.id.ButtonInput);

        ButtonBack.setOnClickListener(v -> {
            finish();
        });
        ButtonTalk.setOnClickListener(v -> {
            Intent intent2 = new Intent(FairActivity.this, MessageBoxActivity.class);
            startActivity(intent2);
            // The message is the connection ID followed by a pipe, e.g. "abc|" for the ID "abc".
            String msgLine = MainActivity.connectionID + "|";
            MainActivity mainApp = (MainActivity)MainActivity.mContext;
            mainApp.sendMessageToServer("message",msgLine);
        });
        ButtonInput.setOnClickListener(v -> {
            Intent intent2 = new Intent(FairActivity.this, FairInputActivity.class);
            startActivity(intent2);
        });

        setTitle( R.string.title_activity_fair );

        mListView = (ListView) findViewById(R.id.lv_message);
        mMessageList = new ArrayList<>();
        mAdapter = new ReceiveAdapter(FairActivity.this, mMessageList);
        mListView.setAdapter(mAdapter);

        AdapterView.OnItemClickListener onClickListener = (parent, view, position, id) -> {
            Intent intent3 = new Intent(FairActivity.this, FairDetailActivity.class);
            startActivity(intent3);

            // startActivity only queues the launch, so these fields are set before
            // FairDetailActivity starts. The request body is NO followed by a pipe.
            NO = mMessageList.get(position).NO;
            Item = mMessageList.get(position).name;
            String msgLine = NO + "|";
            MainActivity mainApp = (MainActivity)MainActivity.mContext;
            mainApp.sendMessageToServer("fair-detail",msgLine);
        };
        mListView.setOnItemClickListener(onClickListener);
    }

}
