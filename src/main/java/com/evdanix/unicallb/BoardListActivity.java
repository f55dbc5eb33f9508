/*
 * Lists board post titles and opens posts and the input screen. onCreate builds an empty list and
 * adapter, stores both in static fields, and asks MainActivity for a "board-list"; this class adds
 * no rows, so the list fills only when outside code adds items through those fields. Tapping a row
 * starts BoardActivity and then sends a "board" request keyed by that row's title.
 */
package com.evdanix.unicallb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BoardListActivity extends Activity {

    public Context mContext;
    private ListView mListView;

    /**
     * Static so code without an instance can reach them; each onCreate replaces both, dropping
     * rows held for an earlier instance.
     */
    static ReceiveAdapter mAdapter;
    static ArrayList<ReceiveItem> mMessageList;

    Button ButtonBook;
    Button ButtonBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board_list);
        mContext = this;

        ButtonBook = (Button) findViewById(R.id.ButtonBook);
        ButtonBack = (Button) findViewById(R.id.ButtonBack);

        ButtonBook.setOnClickListener(v -> {
            Intent nextIntent = new Intent(BoardListActivity.this, BoardInputActivity.class);
            startActivity(nextIntent);
        });

        ButtonBack.setOnClickListener(v -> finish());

        setTitle(R.string.title_activity_board_list);


        mListView = (ListView) findViewById(R.id.lv_message);
        mMessageList = new ArrayList<>();
        mAdapter = new ReceiveAdapter(this, mMessageList);
        mListView.setAdapter(mAdapter);

        // Sent only after the adapter is attached, so rows added in reply have a list to land in.
        MainActivity mainApp = (MainActivity) MainActivity.mContext;
        mainApp.sendMessageToServer("board-list", "|");


        AdapterView.OnItemClickListener listener = (parent, view, position, id) -> {
            Intent nextIntent = new Intent(BoardListActivity.this, BoardActivity.class);
            startActivity(nextIntent);

            String sendMsg;

            // The title alone identifies the post, e.g. a row titled Notice sends "Notice|".
            sendMsg = mMessageList.get(position).title + "|";
            ((MainActivity) MainActivity.mContext).sendMessageToServer("board", sendMsg);
        };

        mListView.setOnItemClickListener(listener);
    }

    /**
     * These lifecycle overrides only call the superclass, so they add no behaviour.
     */
    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    public static class ReceiveItem {
        public String title;

        public ReceiveItem(String title) {
            this.title = title;
        }
    }


    /**
     * Binds each ReceiveItem to a receive_itemb row, keeping the looked-up views in an ItemBox
     * stored as the view tag so recycled rows skip findViewById.
     */
    public class ReceiveAdapter extends ArrayAdapter<ReceiveItem> {
        Context context;

        static final int Layout = R.layout.receive_itemb;
        List<ReceiveItem> list;

        public ReceiveAdapter(Context context, List<ReceiveItem> list) {
            super(context, R.layout.receive_itemb, list);
            this.context = context;
            this.list = list;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ItemBox itemBox;

            if (view == null) {
                itemBox = new ItemBox();
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                view = inflater.inflate(Layout, null);
                itemBox.background = (LinearLayout) view.findViewById(R.id.item_background);
                itemBox.backfilm = (LinearLayout) view.findViewById(R.id.backfilm);
                itemBox.title = (TextView) view.findViewById(R.id.title);

                view.setTag(itemBox);

            } else {
                itemBox = (ItemBox) view.getTag();
            }

            // Only the title is set; the background and backfilm views are found but left as
            // inflated.
            itemBox.title.setText(list.get(position).title);

            return view;
        }


        class ItemBox {
            LinearLayout background;
            LinearLayout backfilm;
            TextView title;

        }
    }


}
