/*
 * Shows a checkable list of received messages and turns user actions into commands for the server,
 * sent through the MainActivity instance held in MainActivity.mContext. Favorite opens
 * FavoriteActivity and sends the connection ID. Delete sends the connection ID followed by the ID
 * of every checked item. Tapping a row records its ID in receiveID, opens MessageTalkActivity and
 * requests that conversation. The message list and its adapter are static and are replaced on each
 * onCreate, so other classes can fill mMessageList and refresh mAdapter; in this code the list
 * starts empty. Helper methods write, read and delete text files under the app's files directory.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class MessageBoxActivity extends Activity {

    public static Button ButtonFavorite;
    public static Button ButtonDelete;
    public static Button ButtonBack;

    private static final String TAG = "MessageBox";
    /**
     * Holds the ID of the last tapped message; it is set on every row tap and stays after this
     * screen closes.
     */
    public static String receiveID;

    /**
     * Recreated on each onCreate; the row checkbox listener refreshes through this static field,
     * so it acts on whichever adapter was created last.
     */
    static ReceiveAdapter mAdapter;
    static ArrayList<ReceiveItem> mMessageList;
    private ListView mListView;

    /**
     * Points to the most recently created instance of this screen, for use by other classes.
     */
    public static Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_box);

        mContext = this;

        // Loads an ad into the banner declared in the layout.
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        AdView adView_banner =new AdView(this);
        adView_banner.setAdSize(AdSize.SMART_BANNER);
        adView_banner.setAdUnitId("@string/banner_ad_unit_id");

        ButtonFavorite = (Button) findViewById(R.id.ButtonFavorite);
        ButtonDelete = (Button) findViewById(R.id.ButtonDelete);
        ButtonBack = (Button) findViewById(R.id.ButtonBack);

        ButtonBack.setOnClickListener(v -> {
            finish();
        });
        // Opens the favorites screen first, then sends the request, then closes this screen, so
        // the back stack goes to FavoriteActivity.
        ButtonFavorite.setOnClickListener(v -> {
            startActivity(new Intent(MessageBoxActivity.this, FavoriteActivity.class));
            String message = MainActivity.connectionID + "|";
            ((MainActivity) MainActivity.mContext).sendMessageToServer("favorite", message);
            finish();
        });
        // Example: connection ID 3 with items a, b and c, where only b and c are checked, gives
        // "3|b|c|"; with nothing checked, only "3|" is sent.
        ButtonDelete.setOnClickListener(v -> {
            String message = MainActivity.connectionID + "|";
            for (int Loop = 0; Loop < mMessageList.size(); Loop++) {
                if (mMessageList.get(Loop).check)
                    message += mMessageList.get(Loop).ID + "|";
            }
            ((MainActivity) MainActivity.mContext).sendMessageToServer("message-delete", message);
            finish();
        });

        mListView = (ListView) findViewById(R.id.lv_message);
        mMessageList = new ArrayList<ReceiveItem>();
        mAdapter = new ReceiveAdapter(MessageBoxActivity.this, mMessageList);
        mListView.setAdapter(mAdapter);

        // Clears EmoticonNo before opening the talk screen, then sends just the tapped item's ID
        // followed by a pipe under "message-talk".
        AdapterView.OnItemClickListener itemClickListener = (arParent, arView, iPosition, iID) -> {
            MessageTalkActivity.EmoticonNo = ""; startActivity(new Intent(MessageBoxActivity.this, MessageTalkActivity.class));
            receiveID = mMessageList.get(iPosition).ID;
            String message = receiveID + "|";
            ((MainActivity) MainActivity.mContext).sendMessageToServer("message-talk", message);
        };
        mListView.setOnItemClickListener(itemClickListener);
        setTitle(R.string.title_activity_message_box);
    }


    /**
     * The path is getFilesDir() joined straight to filename with no separator added, so filename
     * must start with one, as in "/a.txt". Existing content is replaced, and any exception gives
     * false.
     */
    public boolean fileWrite(String filename, String fileData) {
        File saveFile = new File(getFilesDir() + filename);
        try {
            FileWriter fw = new FileWriter(saveFile);
            BufferedWriter writer = new BufferedWriter(fw);
            writer.write(fileData);
            writer.close(); fw.close();
        } catch (Exception e) {return false;}
        return true;
    }

    /**
     * Adds a newline after every line read, so non-empty output always ends with one; any failure,
     * such as a missing file, returns "", the same result as an empty file.
     */
    public String fileRead(String filename) {
        File saveFile = new File(getFilesDir() + filename);
        String temp = "";
        try {
            FileReader fr = new FileReader(saveFile);
            BufferedReader reader = new BufferedReader(fr);
            while (true) {
                String line = reader.readLine();
                if (line == null)
                    break;
                temp += line + "\n";
            }
            reader.close();
            fr.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return temp;
    }

    /**
     * Returns true unless delete throws; the boolean that File.delete returns is not checked.
     */
    public boolean fileDelete(String filename) {
        File saveFile = new File(getFilesDir() + filename);
        try {
            saveFile.delete();
        } catch (Exception e) {return false;}
        return true;
    }
    /**
     * Binds each ReceiveItem to a row of the message_box layout and keeps each row's checkbox in
     * step with the item's check flag.
     */
    public class ReceiveAdapter extends ArrayAdapter<ReceiveItem> {
        Context context;
        List<ReceiveItem> list;
        static final int Layout = R.layout.message_box;

        public ReceiveAdapter(Context context, List<ReceiveItem> list) {
            super(context, Layout, list);
            this.context = context;
            this.list = list;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A newly inflated row stores its ItemBox as the view tag, so recycled rows skip the
            // findViewById lookups.
            ItemBox box = null;
            if (convertView == null) {
                LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
                convertView = layoutInflater.inflate(Layout, null);
                box = new ItemBox(convertView);
                convertView.setTag(box);
            } else {
                box = (ItemBox) convertView.getTag();
            }

            // Every bind resets all four views from the model, because a recycled row still shows
            // the previous item's values.
            box.checkbox.setChecked(list.get(position).check);
            box.name.setText(list.get(position).name);
            box.ID.setText(list.get(position).ID);
            box.content.setText(list.get(position).content);

            // The listener is set again on every bind, so it always uses this row's current
            // position; both branches flip check the same way and then redraw the list.
            box.checkbox.setOnClickListener(v -> {
                if(!list.get(position).check) {
                    list.get(position).check = !list.get(position).check;
                    mAdapter.notifyDataSetChanged();
                } else {
                    list.get(position).check = !list.get(position).check;
                    mAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Caches the child views of one row.
         */
        class ItemBox {
            LinearLayout background;
            LinearLayout backfilm;
            CheckBox checkbox;
            TextView name;
            TextView ID;
            TextView content;

            public ItemBox(View view) {
                background = (LinearLayout) view.findViewById(R.id.item_background);
                backfilm = (LinearLayout) view.findViewById(R.id.backfilm);
                checkbox = (CheckBox) view.findViewById(R.id.checkbox);
                name = (TextView) view.findViewById(R.id.name);
                ID = (TextView) view.findViewById(R.id.ID);
                content = (TextView) view.findViewById(R.id.content);
            }
        }

    }
    /**
     * check is the only field the UI changes, and the Delete button reads it to choose which IDs
     * to send.
     */
    static class ReceiveItem {
        boolean check;
        public String name = null;
        public String ID = null;
        public String content = null;
        public ReceiveItem(boolean check, String name, String ID, String content) {
            this.check = check;
            this.name = name;
            this.ID = ID;
            this.content = content;
        }
    }
}
