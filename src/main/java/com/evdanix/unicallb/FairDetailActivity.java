/*
 * Detail screen for one fair entry, from which the user can go back, open a chat with the entry's
 * owner, open the edit screen, or delete the entry. The entry's values sit in public static fields
 * that FairDetailEdit reads directly (Address, Content, Price, Phone, tempImage), so they must be
 * set before either screen opens. Chat and delete requests go out through
 * MainActivity.sendMessageToServer as a command name plus a pipe-delimited payload. ImageLoadTask
 * fetches a remote image off the UI thread and places it in an ImageView.
 */
package com.evdanix.unicallb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FairDetailActivity extends Activity {
    private static final String TAG = "FairDetail";
    public static Context mContext;
    public static File tempSelect;
    public static String tempImage;
    public static TextView textItem, textAddress, textPrice, textPhone, textExplanation;
    public static String Phone, Address, Price, Content;
    public static ImageView imageSelected;
    Button ButtonBack, ButtonMessenger, ButtonEdit, ButtonDel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fair_detail);
        mContext = FairDetailActivity.this;
        ButtonBack = (Button) findViewById(R.id.ButtonBack);
        ButtonMessenger = (Button) findViewById(R.id.ButtonMessenger);
        ButtonEdit = (Button) findViewById(R.id.ButtonEdit);
        ButtonDel = (Button) findViewById(R.id.ButtonDel);
        imageSelected = (ImageView) findViewById(R.id.imageSelected);
        textItem = (TextView) findViewById(R.id.textItem);
        textAddress = (TextView) findViewById(R.id.textAddress);
        textPrice = (TextView) findViewById(R.id.textPrice);
        textPhone = (TextView) findViewById(R.id.textPhone);
        textExplanation = (TextView) findViewById(R.id.textExplanation);

        ButtonBack.setOnClickListener(v -> {
            finish();
        });

        // The owner's Phone is also the chat partner ID: it becomes receiveID, and the server is
        // asked for the 'message-talk' history, so Phone 'p1' sends 'p1|'. startActivity only
        // queues the launch, so these assignments still happen before the new screen is created.
        ButtonMessenger.setOnClickListener(v -> {
            Intent intent = new Intent(FairDetailActivity.this, MessageTalkActivity.class);
            startActivity(intent);
            MessageBoxActivity.receiveID = Phone;
            String sendData = Phone + "|";
            ((MainActivity)MainActivity.mContext).sendMessageToServer("message-talk", sendData);
        });

        ButtonEdit.setOnClickListener(v -> {
            Intent intent = new Intent(FairDetailActivity.this, FairDetailEdit.class);
            startActivity(intent);
            // Copied after startActivity but still before FairDetailEdit.onCreate runs, because
            // the launch is processed only after this click handler returns, and onCreate reads
            // tempImage to load the picture.
            FairDetailEdit.tempImage = FairDetailActivity.tempImage;
            finish();
        });

        ButtonDel.setOnClickListener(v -> {
            // Only the owner, whose Phone matches the logged-in connectionID, may delete; anyone
            // else gets a toast and nothing is sent.
            if (!Phone.equals(MainActivity.connectionID)) {
                Toast.makeText(getApplicationContext(), R.string.toast_no_permission, Toast.LENGTH_LONG).show();
            } else {
                // The payload is item, requester ID and entry number, each followed by a pipe, for
                // example 'Desk|u7|12|'. The toast and finish happen at once, without waiting for
                // a server reply.
                String sendData = FairActivity.Item + "|" + MainActivity.connectionID + "|" + FairActivity.NO + "|";
                ((MainActivity)MainActivity.mContext).sendMessageToServer("fair-delete", sendData);
                Toast.makeText(getApplicationContext(), R.string.toast_done, Toast.LENGTH_LONG).show();
                finish();
            }
        });

        setTitle(R.string.title_activity_fair_detail);
    }

    /**
     * Downloads the image at url on a worker thread and hands the result to the given view on the
     * UI thread.
     */
    public static class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private String url;
        private ImageView imageView;

        public ImageLoadTask(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            // Any failure, such as a bad URL, a network error or data that can't be read, is only
            // printed and yields null; decodeStream also returns null for data it can't decode.
            try {
                URL urlConnection = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) urlConnection
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                return myBitmap;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null bitmap clears the view instead of keeping an older image.
            imageView.setImageBitmap(bitmap);
        }
    }
}
