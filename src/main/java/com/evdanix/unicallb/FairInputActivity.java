/*
 * Form for creating a new fair entry with an optional picture. Saving first fetches the device's
 * Firebase instance token asynchronously. Receipt then checks the four fields and sends a
 * 'fair-input' command whose payload carries the poster's connectionID and that token. Picking a
 * picture saves it as a PNG in app storage and starts an asynchronous multipart upload through
 * FileUpload, keeping only the file name for the later payload. The form values live in static
 * fields, so a reopened form shows what Receipt last read.
 */
package com.evdanix.unicallb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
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

public class FairInputActivity extends Activity {
    private static final String TAG = "FairInput";
    public static String Item, Address, Price, Content, Token;
    EditText EditItem, EditAddress, EditContent, EditPrice;
    public static Context mContext;
    Button ButtonBack, ButtonInput, ButtonFile;
    ImageView imageSelected;
    File tempSelectFile;
    String sendfilename;

    Date mDate = new Date();
    SimpleDateFormat DateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
    String getTime = DateFormat.format(mDate);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fair_input);
        mContext = FairInputActivity.this;
        // Enables automatic Firebase Messaging initialization before any token is requested.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        ButtonBack = (Button) findViewById(R.id.ButtonBack);
        ButtonInput = (Button) findViewById(R.id.ButtonInput);
        ButtonFile = (Button) findViewById(R.id.ButtonFile);
        EditItem = (EditText) findViewById(R.id.EditItem);
        EditAddress = (EditText) findViewById(R.id.EditAddress);
        EditContent = (EditText) findViewById(R.id.EditContent);
        EditPrice = (EditText) findViewById(R.id.EditPrice);
        imageSelected = (ImageView) findViewById(R.id.imageSelected);

        setTitle(R.string.title_activity_fair_input);

        // The static fields outlive this screen within the process, so the form shows the values
        // Receipt last read, or empty fields on first use while they are still null.
        EditItem.setText(Item);
        EditAddress.setText(Address);
        EditContent.setText(Content);
        EditPrice.setText(Price);

        ButtonBack.setOnClickListener(v -> {
            finish();
        });

        ButtonInput.setOnClickListener(v -> {
            // The token lookup is asynchronous, and Receipt runs only from the completion listener
            // once a token exists. On failure only a warning is logged and nothing is sent.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }
                        Token = task.getResult().getToken();
                        Receipt();
                    });
        });

        ButtonFile.setOnClickListener(v -> {
            // Clears any earlier pick, so a cancelled or failed new pick leads to the default file
            // name.
            tempSelectFile = null;
            sendfilename = null;
            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 1);
            Toast.makeText(getApplicationContext(), R.string.toast_image_select, Toast.LENGTH_LONG).show();
        });
    }

    public void Receipt() {
        // All four fields are required. The static fields are updated even when validation fails.
        Item = EditItem.getText().toString();
        Address = EditAddress.getText().toString();
        Price = EditPrice.getText().toString();
        Content = EditContent.getText().toString();
        if (Item.equals("") || Address.equals("") || Price.equals("") || Content.equals("")) {
            Toast.makeText(getApplicationContext(), R.string.toast_no_information, Toast.LENGTH_LONG).show();
        } else {
            if (sendfilename == null) sendfilename = "kmt.png";
            // Payload order is item, address, price, owner ID, content, token, image file, each
            // followed by a pipe. User u7 posting 'Desk' at 'Hall B' for '30' with content 'Oak',
            // token t1 and no picture gives 'Desk|Hall B|30|u7|Oak|t1|kmt.png|'. Here the owner ID
            // is fourth, unlike in the fair-edit payload.
            String sendData = Item + "|" + Address + "|" + Price + "|" + MainActivity.connectionID + "|" + Content + "|" + Token + "|" + sendfilename + "|";
            ((MainActivity)MainActivity.mContext).sendMessageToServer("fair-input", sendData);
            Toast.makeText(getApplicationContext(), R.string.toast_done, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // A single pick comes through getData, and a multi-pick through ClipData, where
                // only the first URI is used.
                Uri image = data.getData() != null ? data.getData() : data.getClipData().getItemAt(0).getUri();
                imageSelected.setImageURI(image);

                try {
                    InputStream in = getContentResolver().openInputStream(image);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    Bitmap img = BitmapFactory.decodeStream(in, null, options);
                    imageSelected.setImageBitmap(img);
                    in.close();
                    // A picture that doesn't decode leaves sendfilename null, so the default name
                    // is sent.
                    if (img == null) return;
                    // The name is built from connectionID and the timestamp fixed at construction,
                    // so repeat picks in one visit reuse and overwrite the same file.
                    tempSelectFile = new File(getFilesDir() + "//" + MainActivity.connectionID + "_" + getTime + ".png");
                    sendfilename = MainActivity.connectionID + "_" + getTime + ".png";
                    FileOutputStream out = new FileOutputStream(tempSelectFile);
                    img.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    // The upload runs in the background, and the name is already recorded even if
                    // the upload later fails.
                    FileUpload.send2Server(tempSelectFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts the file as the multipart part 'files' and stores the reply text in the static result,
     * just as FairDetailEdit.FileUpload does.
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
            // Callbacks arrive on an OkHttp worker thread; failures are only printed.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    result = response.body().string();
                }

            });
        }
    }
}
