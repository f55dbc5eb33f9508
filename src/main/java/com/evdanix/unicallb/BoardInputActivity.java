/*
 * Composes a board post and sends it through MainActivity. onCreate refills the two fields from
 * static Item and Content; the file button opens an image picker, and onActivityResult decodes the
 * chosen image, writes it as a PNG in app storage named after the connection id and timestamp, and
 * uploads it in the background. The input button then sends a pipe-separated "board-input" message
 * carrying that file name, whether or not the upload has finished.
 */
package com.evdanix.unicallb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BoardInputActivity extends Activity {

    private static final String TAG = "BoardInput";

    public static Context mContext;


    Button ButtonBack;
    Button ButtonInput;
    Button ButtonFile;

    EditText EditItem;
    EditText EditContent;
    ImageView imageSelected;

    /**
     * Static, so the last entered title and content outlive this activity and prefill the next
     * one; each press of the input button overwrites them, even when the check then fails.
     */
    public static String Item;
    public static String Content;

    /**
     * Taken once when the activity object is built, so the post time and the image file name share
     * one 14-digit stamp from the pattern.
     */
    Date mDate = new Date();
    SimpleDateFormat DateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
    String getTime = DateFormat.format(mDate);

    /**
     * Null until an image decodes; string concatenation then writes the text "null" into the
     * file-name slot of the message.
     */
    String sendfilename;
    File tempSelectFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board_input);

        mContext = this;


        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        ButtonBack = (Button) findViewById(R.id.ButtonBack);
        ButtonInput = (Button) findViewById(R.id.ButtonInput);
        ButtonFile = (Button) findViewById(R.id.ButtonFile);


        EditItem = (EditText) findViewById(R.id.EditItem);
        EditContent = (EditText) findViewById(R.id.EditContent);
        imageSelected = (ImageView) findViewById(R.id.imageSelected);


        setTitle(R.string.title_activity_board_input);


        EditItem.setText(Item);
        EditContent.setText(Content);


        ButtonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();

            }
        });

        ButtonInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Item = EditItem.getText().toString();
                Content = EditContent.getText().toString();

                // getText().toString() is never null, so only empty strings are rejected and
                // whitespace-only text passes.
                if (Item.equals("") || Content.equals("")) {
                    Toast.makeText(getApplicationContext(), R.string.toast_no_information, Toast.LENGTH_LONG).show();
                } else {
                    String sendMsg;
                    // Fields are connection id, title, content, time and file name, each followed
                    // by "|".
                    sendMsg = MainActivity.connectionID + "|" + Item + "|" + Content + "|" + getTime + "|" + sendfilename + "|";
                    MainActivity mainApp = (MainActivity) MainActivity.mContext;
                    mainApp.sendMessageToServer("board-input", sendMsg);
                    Toast.makeText(getApplicationContext(), R.string.toast_done, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });

        ButtonFile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Clearing first means a cancelled pick leaves no file name to send.
                tempSelectFile = null;
                sendfilename = null;
                Intent intent = new Intent();
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 1);
                Toast.makeText(getApplicationContext(), R.string.toast_image_select, Toast.LENGTH_LONG).show();
            }
        });
    }


    public static class FileUpload {

        public static String result;

        /**
         * Posts the file as one multipart "files" part and returns at once; the reply comes later
         * on the OkHttp callback thread.
         */
        public static void send2Server(File file) {
            OkHttpClient client;

            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("files", file.getName(), RequestBody.create(MultipartBody.FORM, file))
                    .build();

            Request request = new Request.Builder()
                    .url("https://www.upload-server.example/bestserver/user_upload/upload.php")
                    .post(body)
                    .build();

            client = new OkHttpClient();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Any HTTP response sets result; a network failure only prints the stack trace
                    // and leaves the previous value.
                    result = response.body().string();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // A single pick returns getData, a multi-select returns clip data instead, and only
            // its first item is used.
            Uri file = data.getData() != null ? data.getData() : data.getClipData().getItemAt(0).getUri();
            imageSelected.setImageURI(file);
            try {
                InputStream in = getContentResolver().openInputStream(file);

                BitmapFactory.Options options = new BitmapFactory.Options();

                options.inSampleSize = 1;

                // A decode failure gives null, which clears the preview and stops before any file
                // is written or uploaded.
                Bitmap img = BitmapFactory.decodeStream(in, null, options);
                imageSelected.setImageBitmap(img);
                in.close();
                if (img == null) return;

                tempSelectFile = new File(getFilesDir() + "//" + MainActivity.connectionID + "_" + getTime + ".png");
                sendfilename = MainActivity.connectionID + "_" + getTime + ".png";
                FileOutputStream out = new FileOutputStream(tempSelectFile);

                // PNG is lossless, so Bitmap.compress ignores the quality value 100.
                img.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();

                FileUpload.send2Server(tempSelectFile);

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
