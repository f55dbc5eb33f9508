/*
 * Screen listing favorite contacts, each row with a checkbox, from which the user can delete the
 * checked ones, add a new one, or open a chat by tapping a row. Rows come from the static
 * mMessageList, which each onCreate replaces with a new empty list shown through ReceiveAdapter.
 * Checkbox clicks write back into each ReceiveItem's check flag. The delete button reads those
 * flags to build a 'favorite-delete' payload for MainActivity.sendMessageToServer.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends Activity {
    private static final String TAG = "FavoriteActivity";
    public static Context cContext;
    Button ButtonBack, ButtonDelete, ButtonAdd;
    private ListView mListView;
    static ArrayList<ReceiveItem> mMessageList;
    static ReceiveAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        cContext = FavoriteActivity.this;

        ButtonBack = (Button) findViewById(R.id.ButtonBack);
        ButtonDelete = (Button) findViewById(R.id.ButtonDelete);
        ButtonAdd = (Button) findViewById(R.id.ButtonAdd);

        ButtonBack.setOnClickListener(v -> {
            finish();
        });

        ButtonDelete.setOnClickListener(v -> {
            // The payload starts with the user's own ID, then each checked favorite's ID, all
            // followed by pipes. With rows a, b, c and a and c checked it is 'u7|a|c|'; with none
            // checked only 'u7|' is sent.
            String sendData = MainActivity.connectionID + "|";
            for(int i=0;i<mMessageList.size();i++){
                if(mMessageList.get(i).check) {
                    sendData += mMessageList.get(i).ID + "|";
                }
            }
            ((MainActivity)MainActivity.mContext).sendMessageToServer("favorite-delete", sendData);
            // Success is shown and the screen closed without waiting for the server.
            showMsg("Deleted.");
            finish();
        });

        ButtonAdd.setOnClickListener(v -> {
            Intent intent = new Intent(FavoriteActivity.this, FavoriteAddActivity.class);
            startActivity(intent);
            finish();
        });

        setTitle(R.string.title_activity_favorite);

        mListView = (ListView) findViewById(R.id.lv_message);
        // Each creation of the screen makes a new empty list and adapter, replacing the previous
        // static ones.
        mMessageList = new ArrayList<>();
        mAdapter = new ReceiveAdapter(this, mMessageList);
        mListView.setAdapter(mAdapter);

        AdapterView.OnItemClickListener itemClickListener = (parent, v, position, id) -> {
            // The emoticon selection is reset before the chat opens. The tapped row's ID becomes
            // the chat partner, and its 'message-talk' history is requested.
            MessageTalkActivity.EmoticonNo = "";
            Intent intent = new Intent(FavoriteActivity.this, MessageTalkActivity.class);
            startActivity(intent);
            MessageBoxActivity.receiveID = mMessageList.get(position).ID;
            String sendData = MessageBoxActivity.receiveID + "|";
            ((MainActivity)MainActivity.mContext).sendMessageToServer("message-talk", sendData);
        };

        mListView.setOnItemClickListener(itemClickListener);
    }

    private void showMsg(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * One favorite row. check is the changeable selection flag that the delete button reads; the
     * other fields are only displayed.
     */
    static class ReceiveItem {
        boolean check;
        public String message;
        public String name;
        public String ID;

        public ReceiveItem(boolean check, String message, String name, String ID) {
            this.check = check;
            this.message = message;
            this.name = name;
            this.ID = ID;
        }
    }

    /**
     * Binds ReceiveItem rows to favorite_item views, reusing recycled views through an ItemBox
     * holder stored in each view's tag.
     */
    public class ReceiveAdapter extends ArrayAdapter<ReceiveItem> {
        Context context;
        List<ReceiveItem> list;
        final static int Layout = R.layout.favorite_item;

        public ReceiveAdapter(Context context, List<ReceiveItem> list) {
            super(context, Layout, list);
            this.context = context;
            this.list = list;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ItemBox box;
            // A new view is inflated and given a holder only when no recycled view is offered;
            // otherwise the stored holder is reused, which skips repeated lookups.
            if (view == null) {
                view = ((Activity) context).getLayoutInflater().inflate(Layout, null);
                box = new ItemBox(view);
                view.setTag(box);
            } else {
                box = (ItemBox) view.getTag();
            }
            box.message.setText(list.get(position).message);
            box.name.setText(list.get(position).name);
            box.ID.setText(list.get(position).ID);
            // The checkbox state is set from the model on every bind, so a recycled row never
            // shows the previous row's check.
            box.checkbox.setChecked(list.get(position).check);
            // The listener is replaced on each bind, so it flips the flag of the row now at this
            // position and keeps model and checkbox in step.
            box.checkbox.setOnClickListener(v -> {
                if (!list.get(position).check) {
                    list.get(position).check = true;
                } else {
                    list.get(position).check = false;
                }
            });

            return view;
        }

        /**
         * Caches the row's view lookups once per inflated view.
         */
        class ItemBox {

            LinearLayout background, backfilm;
            TextView ID, name, message;
            CheckBox checkbox;

            public ItemBox(View view) {
                background = (LinearLayout) view.findViewById(R.id.item_background);
                backfilm = (LinearLayout) view.findViewById(R.id.backfilm);
                message = (TextView) view.findViewById(R.id.message);
                name = (TextView) view.findViewById(R.id.name);
                ID = (TextView) view.findViewById(R.id.ID);
                checkbox = (CheckBox)view.findViewById(R.id.checkbox);
            }
        }
    }
}
