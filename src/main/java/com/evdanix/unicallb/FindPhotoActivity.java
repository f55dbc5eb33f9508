/*
 * Shows the photos and drawings for one chosen weekday. A spinner picks the day, and the Choose
 * button clears the shared list and asks the server, through MainActivity, for that day's photos.
 * A RecyclerView shows each entry by downloading its image in the background. The item list and
 * adapter are static, so entries can be added to mMessageList and announced through mAdapter from
 * outside this instance. The spinner starts on today's weekday, which gives dayOfWeek its first
 * value through the selection listener.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FindPhotoActivity extends Activity {
    private static final String TAG = "FindPhotoActivity";
    Button ButtonBack, ButtonChoose;
    public Context mContext;

    /**
     * Static, so it outlives each instance of this screen; every onCreate builds a fresh adapter
     * over this same list, and its entries stay until Choose clears them.
     */
    static ArrayList<ReceiveItem> mMessageList = new ArrayList<>();
    static ReceiveAdapter mAdapter = null;

    RecyclerView mRecyclerView = null;

    public static String dayOfWeek;
    /**
     * Index of today's weekday in the Sunday-first spinner, computed in onCreate.
     */
    public static Integer weekCode = 0;
    Spinner d_Week;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_photo);
        mContext = this;
        ButtonBack = (Button) findViewById(R.id.ButtonBack);
        ButtonChoose = (Button) findViewById(R.id.ButtonChoose);

        mRecyclerView = (RecyclerView)findViewById(R.id.lv_message);
        // The adapter keeps a reference to mMessageList rather than a copy, so clearing or adding
        // to that list changes what is shown once notifyDataSetChanged is called.
        mAdapter = new ReceiveAdapter(mMessageList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        d_Week = (Spinner) findViewById(R.id.week_spinner);

        List<String> list = new ArrayList<>();
        list.add("일요일");
        list.add("월요일");
        list.add("화요일");
        list.add("수요일");
        list.add("목요일");
        list.add("금요일");
        list.add("토요일");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        d_Week.setAdapter(adapter);
        d_Week.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Maps the displayed Korean day name to the English name sent to the server; the
                // names compared here must match the strings added to the list above exactly, or
                // dayOfWeek keeps the Korean text.
                dayOfWeek = (String) d_Week.getItemAtPosition(position);
                if (dayOfWeek.equals("일요일")) {
                    dayOfWeek = "Sunday";
                } else if (dayOfWeek.equals("월요일")) {
                    dayOfWeek = "Monday";
                } else if (dayOfWeek.equals("화요일")) {
                    dayOfWeek = "Tuesday";
                } else if (dayOfWeek.equals("수요일")) {
                    dayOfWeek = "Wednesday";
                } else if (dayOfWeek.equals("목요일")) {
                    dayOfWeek = "Thursday";
                } else if (dayOfWeek.equals("금요일")) {
                    dayOfWeek = "Friday";
                } else if (dayOfWeek.equals("토요일")) {
                    dayOfWeek = "Saturday";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Calendar cal = Calendar.getInstance();
        int intDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 to Saturday 7, so this yields DAY_OF_WEEK minus one, matching
        // the Sunday-first spinner order. On a Wednesday, 4 becomes weekCode 3, the fourth spinner
        // entry, which the listener turns into Wednesday.
        switch (intDayOfWeek){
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
            default:
                break;
        }

        ButtonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        ButtonChoose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears old results before sending so the list shows only the new day's entries.
                // The payload is the connection ID and the English day name, each followed by '|'.
                mMessageList.clear();
                mAdapter.notifyDataSetChanged();
                ((MainActivity) MainActivity.mContext).sendMessageToServer("photo-find", MainActivity.connectionID + '|' + dayOfWeek + '|');
            }
        });
        // Selecting today's position makes the selection listener run, which sets the English day
        // name used by the next request.
        d_Week.setSelection(weekCode);
        setTitle("일별로 사진과 그림 보기");
    }

    /**
     * One list entry, holding only the URL of the image to show.
     */
    public static class ReceiveItem {
        public String limageurl;
        public ReceiveItem(String imageurl) {
            limageurl = imageurl;
        }
        public String getimageurl() { return limageurl; }
    }

    /**
     * Binds each entry to a row whose single image view is filled by an ImageLoadTask.
     */
    public class ReceiveAdapter extends RecyclerView.Adapter<ReceiveAdapter.ViewHolder> {
        Context mContext = null;
        LayoutInflater mLayoutInflater = null;
        static final int Layout = R.layout.activity_find_photo_list;
        private ArrayList<ReceiveItem> m_oData = null;
        public ReceiveAdapter(ArrayList<ReceiveItem> data) {
            m_oData = data;
        }

        @Override
        public FindPhotoActivity.ReceiveAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View cview = inflater.inflate(R.layout.activity_find_photo_list, parent, false);
            return new ViewHolder(cview);
        }

        @Override
        public void onBindViewHolder(FindPhotoActivity.ReceiveAdapter.ViewHolder holder, int position) {
            ReceiveItem vitem = m_oData.get(position);
            // The URL is stored as the view's tag before loading starts, so the task can later
            // compare it with the tag of a view that may since have been recycled for another
            // entry.
            holder.oimageurl.setTag(vitem.limageurl);
            // A new download starts on every bind, including when an already shown entry is bound
            // again; no bitmap is kept between binds.
            new FindPhotoActivity.ReceiveAdapter.ImageLoadTask(vitem.limageurl, holder.oimageurl).execute();
        }

        @Override
        public int getItemCount() {
            return m_oData.size();
        }

        @Override
        public long getItemId(int position) {
            // Returns the position itself, so an entry's ID changes when earlier entries are
            // removed.
            return position;
        }


        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView oimageurl;
            ViewHolder(View vi) {
                super(vi);
                oimageurl = (ImageView) vi.findViewById(R.id.image_url);
            }
        }

        // Downloads the image at the given URL and shows it in the image view.
        public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
            private String url;
            private ImageView imageView;
            public ImageLoadTask(String url, ImageView imageView) {
                this.url = url;
                this.imageView = imageView;
            }
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    URL urlConnection = new URL(url);
                    // Runs on a background thread; any failure in connecting, reading or decoding
                    // is caught and turned into a null result.
                    HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 1 decodes the image at full resolution, with no
                    // downscaling.
                    options.inSampleSize=1;
                    Bitmap myBitmap = BitmapFactory.decodeStream(input,null,options);
                    input.close();
                    connection.disconnect();
                    return myBitmap;

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                // A null result leaves the image view blank; a download for an item the view no
                // longer shows is dropped.
                if (url.equals(imageView.getTag())) imageView.setImageBitmap(result);
            }
        }
    } // RECEIVE-ADAPTER
}
