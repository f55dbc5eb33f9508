/*
 * Shows a weekday spinner and a list of photos with their owners. A photo query goes out for the
 * chosen weekday or for "special", after the shared list is cleared. Results live in static
 * fields, so code outside this screen can refill them in place and notify the adapter. Binding a
 * row starts an AsyncTask that downloads and decodes the image off the main thread. The task sets
 * the image only if the row still waits for that URL. On open, the spinner is moved to today's
 * weekday.
 */
package com.evdanix.unicallb;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Weekday photo browser. Requests go out as "photo-find" through MainActivity, and replies land in
 * the static mMessageList and mAdapter, which MainActivity.onFindPhoto refills.
 */
public class GalleryActivity extends Activity {
    private static final String TAG = "GalleryActivity";
    public static String dayOfWeek;
    /**
     * Recreated in each onCreate around the same static list. Any notifyDataSetChanged from
     * elsewhere reaches the adapter of the most recently created screen.
     */
    static ReceiveAdapter mAdapter;
    /**
     * Shared by every instance and by outside refill code. The adapter keeps a reference to this
     * exact list, so it must be cleared and refilled in place. Assigning a new list would leave
     * the adapter showing the old one.
     */
    static ArrayList<ReceiveItem> mMessageList = new ArrayList<>();
    /**
     * Spinner position of today: 0 for Sunday up to 6 for Saturday.
     */
    public static Integer weekCode = 0;
    Button ButtonBack;
    Button ButtonChoose;
    Button ButtonSpecial;
    public Context cContext;
    Spinner d_Week;
    RecyclerView mRecyclerView = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        cContext = this;
        this.ButtonBack = (Button) findViewById(R.id.ButtonBack);
        this.ButtonSpecial = (Button) findViewById(R.id.ButtonSpecial);
        this.ButtonChoose = (Button) findViewById(R.id.ButtonChoose);
        this.ButtonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                GalleryActivity.this.finish();
            }
        });

        this.ButtonSpecial.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Old results are cleared before sending, so the list is empty until a reply
                // refills it. mAdapter is set in onCreate before any click can arrive.
                mMessageList.clear();
                mAdapter.notifyDataSetChanged();
                String sendMessage = MainActivity.connectionID + "|special|";
                ((MainActivity) MainActivity.mContext).sendMessageToServer("photo-find", sendMessage);
            }
        });

        this.ButtonChoose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mMessageList.clear();
                mAdapter.notifyDataSetChanged();
                // dayOfWeek is static and holds whichever English day name the spinner last
                // reported. Sending "Monday" gives "id|Monday|".
                String sendMessage = MainActivity.connectionID + "|" + dayOfWeek + "|";
                ((MainActivity) MainActivity.mContext).sendMessageToServer("photo-find", sendMessage);
            }
        });

        this.mRecyclerView = (RecyclerView) findViewById(R.id.lv_message);
        mAdapter = new ReceiveAdapter(mMessageList);
        this.mRecyclerView.setAdapter(mAdapter);
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        this.d_Week = (Spinner) findViewById(R.id.week_spinner);
        List<String> categories = new ArrayList<String>();
        // The labels shown come from resources and may be localized. The value sent is always the
        // English day name chosen in onItemSelected.
        final String Sunday = getString(R.string.Week_Sunday);
        final String Monday = getString(R.string.Week_Monday);
        final String Tuesday = getString(R.string.Week_Tuesday);
        final String Wednesday = getString(R.string.Week_Wednesday);
        final String Thursday = getString(R.string.Week_Thursday);
        final String Friday = getString(R.string.Week_Friday);
        final String Saturday = getString(R.string.Week_Saturday);

        categories.add(Sunday);
        categories.add(Monday);
        categories.add(Tuesday);
        categories.add(Wednesday);
        categories.add(Thursday);
        categories.add(Friday);
        categories.add(Saturday);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.d_Week.setAdapter(dataAdapter);

        this.d_Week.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The comparison is by reference. It matches because the spinner's adapter returns
                // the same String objects that were added to categories.
                if (d_Week.getItemAtPosition(position) == Sunday) {
                    dayOfWeek = "Sunday";
                } else if (d_Week.getItemAtPosition(position) == Monday) {
                    dayOfWeek = "Monday";
                } else if (d_Week.getItemAtPosition(position) == Tuesday) {
                    dayOfWeek = "Tuesday";
                } else if (d_Week.getItemAtPosition(position) == Wednesday) {
                    dayOfWeek = "Wednesday";
                } else if (d_Week.getItemAtPosition(position) == Thursday) {
                    dayOfWeek = "Thursday";
                } else if (d_Week.getItemAtPosition(position) == Friday) {
                    dayOfWeek = "Friday";
                } else if (d_Week.getItemAtPosition(position) == Saturday) {
                    dayOfWeek = "Saturday";
                }
            }
        });

        // Maps Calendar.DAY_OF_WEEK to the spinner position
        switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
            // Calendar.SUNDAY is 1 and SATURDAY is 7, so each case gives DAY_OF_WEEK minus one.
            // That matches the order the labels were added, for example Wednesday 4 maps to
            // position 3.
            case Calendar.SUNDAY:
                weekCode = 0;
                break;
            case Calendar.MONDAY:
                weekCode = 1;
                break;
            case Calendar.TUESDAY:
                weekCode = 2;
                break;
            case Calendar.WEDNESDAY:
                weekCode = 3;
                break;
            case Calendar.THURSDAY:
                weekCode = 4;
                break;
            case Calendar.FRIDAY:
                weekCode = 5;
                break;
            case Calendar.SATURDAY:
                weekCode = 6;
                break;
        }
        this.d_Week.setSelection(weekCode);
        setTitle(R.string.title_activity_gallery);
    }

    public class ReceiveAdapter extends RecyclerView.Adapter<ReceiveAdapter.ViewHolder> {
        static final int Layout = R.layout.activity_find_photo_list;
        Context mContext = null;
        LayoutInflater mLayoutInflater = null;
        private ArrayList<ReceiveItem> m_oData = null;

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView oimageurl;
            TextView name;

            ViewHolder(View iv) {
                super(iv);
                this.oimageurl = (ImageView) iv.findViewById(R.id.image_url);
                this.name = (TextView) iv.findViewById(R.id.user_id);
            }
        }

        public ReceiveAdapter(ArrayList<ReceiveItem> data) {
            this.m_oData = data;
        }

        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself. Passing the
            // parent still applies its layout params.
            View view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_find_photo_list, parent, false);
            return new ViewHolder(view);
        }

        public void onBindViewHolder(ViewHolder viewholder, int position) {
            ReceiveItem oItem = this.m_oData.get(position);
            // A fresh download starts on every bind. Nothing is cached, so scrolling back fetches
            // the image again. The tag marks the download the view now waits for.
            viewholder.oimageurl.setTag(oItem.getimageurl());
            new ImageLoadTask(oItem.getimageurl(), viewholder.oimageurl).execute();
            // Shown as nickname(id), for example "rose(42)".
            viewholder.name.setText(oItem.lunicall_nickname + "(" + oItem.lunicall_id + ")");

        }

        public int getItemCount() {
            return this.m_oData.size();
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Fetches one image off the main thread. It holds the target ImageView and the URL it was
         * started for, so onPostExecute can check that the row still wants it.
         */
        public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
            private ImageView imageView;
            private String url;

            public ImageLoadTask(String url, ImageView imageView) {
                this.url = url;
                this.imageView = imageView;
            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    URL urlConnection = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) urlConnection
                            .openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 1 decodes the image at full resolution.
                    options.inSampleSize = 1;
                    Bitmap myBitmap = BitmapFactory.decodeStream(input, null, options);
                    input.close();
                    connection.disconnect();

                    return myBitmap;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                // A download for an item the view no longer shows is dropped.
                if (url.equals(imageView.getTag())) imageView.setImageBitmap(result);
            }

        }

    }

    /**
     * Plain holder for one photo result: the image URL, the owner's id and nickname. getimageurl
     * returns limageurl.
     */
    public static class ReceiveItem {
        public String limageurl;
        public String lunicall_id;
        public String lunicall_nickname;

        public ReceiveItem(String _imageurl, String _unicall_id, String _unicall_nickname) {
            this.limageurl = _imageurl;
            this.lunicall_id = _unicall_id;
            this.lunicall_nickname = _unicall_nickname;
        }

        public String getimageurl() {
            return this.limageurl;
        }
    }
}
