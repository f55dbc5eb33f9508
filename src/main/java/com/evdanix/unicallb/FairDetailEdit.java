/*
 * Edit form for an existing fair entry that only its owner can save. It prefills from
 * FairDetailActivity's static fields, lets the user pick a replacement picture, and on save sends
 * a 'fair-edit' command with a pipe-delimited payload through MainActivity.sendMessageToServer.
 * Picking a picture at once writes it as a PNG in app storage and starts an asynchronous multipart
 * upload through FileUpload; only the generated file name is kept in sendFile for the later save.
 * ImageLoadTask shows the current remote picture, whose URL arrives in the static tempImage.
 */
package com.evdanix.unicallb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FairDetailEdit extends Activity {
    private static final String TAG = "FairDetailEdit";
    public static Context mContext;
    public static File tempSelect;
    public static ImageView imageSelected;
    public static String tempImage;
    public static String Address, Content, Price;
    EditText EditAddress, EditContent, EditPrice;
    Button ButtonStop, ButtonModi, ButtonImgUpdate;
    String sendFile;
    /**
     * The timestamp is taken once, when the activity object is built, in the format
     * yyyyMMddhhmmss. Every picture saved by this instance gets the same name, so a second pick
     * overwrites the first file.
     */
    Date mDate = new Date();
    SimpleDateFormat DateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
    String getTime = DateFormat.format(mDate);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fair_detail_edit);
        mContext = FairDetailEdit.this;
        ButtonStop = (Button) findViewById(R.id.ButtonStop);
        ButtonModi = (Button) findViewById(R.id.ButtonModi);
        ButtonImgUpdate = (Button) findViewById(R.id.ButtonImgUpdate);
        imageSelected = (ImageView) findViewById(R.id.imageSelected);
        EditAddress = (EditText) findViewById(R.id.EditAddress);
        EditContent = (EditText) findViewById(R.id.EditContent);
        EditPrice = (EditText) findViewById(R.id.EditPrice);

        EditAddress.setText(FairDetailActivity.Address);
        EditContent.setText(FairDetailActivity.Content);
        EditPrice.setText(FairDetailActivity.Price);

        // A download starts only for a non-empty tempImage; otherwise the view keeps its layout
        // default.
        if (!TextUtils.isEmpty(tempImage) && !tempImage.equals(null))
            new ImageLoadTask(tempImage, imageSelected).execute();

        ButtonStop.setOnClickListener(v -> {
            finish();
        });

        ButtonModi.setOnClickListener(v -> {
            // Ownership is checked against the Phone of the entry last shown by
            // FairDetailActivity.
            if (!FairDetailActivity.Phone.equals(MainActivity.connectionID)) {
                Toast.makeText(getApplicationContext(), R.string.toast_no_permission, Toast.LENGTH_LONG).show();
            } else {
                Receipt();
            }
        });

        ButtonImgUpdate.setOnClickListener(v -> {
            // The earlier selection is dropped before the picker opens, so if the new pick is
            // cancelled or fails to decode, Receipt falls back to the default file name.
            tempSelect = null;
            sendFile = null;

            Intent intent = new Intent();
            // Multiple selection is allowed, but onActivityResult uses only the first image.
            // Request code 1 ties the result to this picker.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 1);

            Toast.makeText(getApplicationContext(), R.string.toast_done, Toast.LENGTH_LONG).show();
        });

        setTitle(R.string.title_activity_fair_edit);
    }

    public void Receipt() {
        // Reads the three editable fields; all must be non-empty, or nothing is sent.
        Address = EditAddress.getText().toString();
        Content = EditContent.getText().toString();
        Price = EditPrice.getText().toString();
        if (Address.equals("") || Price.equals("") || Content.equals("")) {
            Toast.makeText(getApplicationContext(), R.string.toast_no_information, Toast.LENGTH_LONG).show();
        } else {
            // Without a successfully picked picture, a fixed default file name is sent.
            if (sendFile == null) sendFile = "kmt.png";
            // Field order is item, address, price, content, entry number, image file, each
            // followed by a pipe, for example 'Desk|Hall B|30|Oak|12|kmt.png|'.
            String sendData = FairActivity.Item + "|" + Address + "|" + Price + "|" + Content + "|" + FairActivity.NO + "|" + sendFile + "|";
            Log.d(TAG, "check11 " + sendData);
            ((MainActivity)MainActivity.mContext).sendMessageToServer("fair-edit", sendData);
            Toast.makeText(getApplicationContext(), R.string.toast_done, Toast.LENGTH_LONG).show();
            // The save is sent without waiting for the FileUpload request, so the server can
            // receive the file name before the upload completes.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // A single pick arrives in getData. A multi-pick leaves getData null and lists its
                // URIs in ClipData, of which only the first is used.
                Uri image = data.getData() != null ? data.getData() : data.getClipData().getItemAt(0).getUri();
                imageSelected.setImageURI(image);

                try {
                    InputStream in = getContentResolver().openInputStream(image);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // An inSampleSize of 1 decodes at full resolution.
                    options.inSampleSize = 1;
                    Bitmap img = BitmapFactory.decodeStream(in, null, options);
                    imageSelected.setImageBitmap(img);
                    in.close();
                    // A failed decode stops here and leaves sendFile null, so the default name is
                    // used on save.
                    if (img == null) return;
                    // Saved in the app's private files directory as
                    // <connectionID>_<timestamp>.png; for user u7 that is u7_ followed by the
                    // 14-digit timestamp and .png. sendFile holds the same bare name for the save
                    // payload.
                    tempSelect = new File(getFilesDir() + "//" + MainActivity.connectionID + "_" + getTime + ".png");
                    sendFile = MainActivity.connectionID + "_" + getTime + ".png";
                    FileOutputStream out = new FileOutputStream(tempSelect);
                    // PNG is lossless, so the quality argument of 100 is ignored for this format.
                    img.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    // The upload runs in the background, and its errors don't reach this method.
                    FileUpload.send2Server(tempSelect);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same download-and-show task as in FairDetailActivity: the fetch runs on a worker thread, any
     * failure gives null, and the result is set on the view on the UI thread.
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
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Posts one file as a multipart form part named 'files' to the upload endpoint,
     * asynchronously.
     */
    public static class FileUpload {
        public static String result;
        public static void send2Server(File file) {
            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("files", file.getName(), RequestBody.create(MultipartBody.FORM, file))
                    .build();

            String url = "https://www.fairserver.example/bestserver/user_upload/upload.php";

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            OkHttpClient client = new OkHttpClient();
            // enqueue returns at once, and the callbacks run on an OkHttp worker thread, not the
            // UI thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Failures are only printed, and result keeps its previous value.
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The response text goes into the shared static result, which each upload
                    // overwrites.
                    result = response.body().string();
                }

            });
        }
    }
}
