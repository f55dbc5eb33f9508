/*
 * Lets the user pick an image, decode it into a bitmap, and then upload it as a PNG and announce
 * the upload to the server. The image picker result fills `image` and enables the send button.
 * Sending goes straight to `photoSend` when `storage.purchasedItem()` is true. Otherwise it loads
 * an interstitial ad, and the ad listener calls `photoSend` only after an ad that was clicked is
 * closed. `photoSend` writes the PNG, starts `FileUploadUtils.send2Server`, and sends a
 * "photo-send" message through the `MainActivity` instance held in `MainActivity.mContext`.
 */
package com.evdanix.unicallb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.evdanix.unicallb.util.FileUploadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class PhotoActivity extends Activity {

    private static final String TAG = "PhotoActivity";
    Button ButtonBack;
    Button ButtonSelect;
    Button ButtonSend;
    ImageView imageSelected;
    File tempSelectFile;
    private AppStorage storage;
    /**
     * Static, so the last file name and day name stay visible after this activity is gone and are
     * shared by every instance.
     */
    public static String filename, dayOfWeek;
    public Bitmap image;
    private InterstitialAd mInterstitialAd;
    /**
     * Reset on each ad load, so only a click on the ad currently shown counts when it closes.
     */
    private boolean AdSelect = false; // true once the ad has been clicked

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        storage = new AppStorage(this);
        storage.setPurchasedItem(storage.purchasedItem());

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.setAdListener(Unicall_adListener);

        ButtonBack = (Button) findViewById(R.id.ButtonBack);
        ButtonSelect = (Button) findViewById(R.id.ButtonSelect);
        ButtonSend = (Button) findViewById(R.id.ButtonSend);

        ButtonBack.setOnClickListener(v -> finish());

        // Stays disabled until `onActivityResult` has decoded an image into `image`.
        ButtonSend.setEnabled(false);

        ButtonSend.setOnClickListener(v -> {
            if (!storage.purchasedItem()) {
                // The ad is shown from `onAdLoaded`, so nothing is sent at this point; sending
                // depends on the ad listener below.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            } else {
                photoSend();
            }
        });

        ButtonSelect.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);        // Allows selection of multiple files
            intent.setType("image/*");                                 // Define the kind of file to be imported
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 1);
        });

        imageSelected = (ImageView) findViewById(R.id.imageSelected);
        setTitle(R.string.title_activity_photo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only one image is used even though multiple selection is requested: the first of several.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // A single pick arrives in `getData`; when several are picked it is null and the first
            // clip item is used instead.
            Uri imageUri = data.getData() != null ? data.getData() : data.getClipData().getItemAt(0).getUri();
            imageSelected.setImageURI(imageUri);
            try {
                Bitmap bitmap;
                // Cleared first so that a failed open or decode leaves `image` null and the send
                // button disabled.
                image = null;
                InputStream imageStream = getContentResolver().openInputStream(imageUri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 1 decodes at full resolution with no downscaling.
                options.inSampleSize = 1;
                // Returns null if the stream is not a decodable image, which again leaves send
                // disabled.
                bitmap = BitmapFactory.decodeStream(imageStream, null, options);
                image = bitmap;
                imageSelected.setImageBitmap(bitmap);
                imageStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Enabled only when the picked file could be read and decoded.
            ButtonSend.setEnabled(image != null);
        }
    }

    public void photoSend() {

        try {
            // The file is named after the connection id, so each send overwrites the previous
            // file, e.g. id "abc" gives `abc.png` in the app files directory.
            tempSelectFile = new File(getFilesDir() + "//" + MainActivity.connectionID + ".png");
            filename = MainActivity.connectionID + ".png";
            FileOutputStream out = new FileOutputStream(tempSelectFile);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            FileUploadUtils.send2Server(tempSelectFile);
        } catch (IOException e) {
            e.printStackTrace();
            // Returning here skips both the toast and the server message when writing or the
            // upload call fails.
            return;
        }
        // Shown once the file is written and its upload started.
        Toast.makeText(getApplicationContext(), R.string.toast_done, Toast.LENGTH_LONG).show();

        Calendar rn = Calendar.getInstance();
        // Maps the `Calendar` day constant to an English day name that goes into the message.
        switch (rn.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                dayOfWeek = "Sunday";
                break;
            case Calendar.MONDAY:
                dayOfWeek = "Monday";
                break;
            case Calendar.TUESDAY:
                dayOfWeek = "Tuesday";
                break;
            case Calendar.WEDNESDAY:
                dayOfWeek = "Wednesday";
                break;
            case Calendar.THURSDAY:
                dayOfWeek = "Thursday";
                break;
            case Calendar.FRIDAY:
                dayOfWeek = "Friday";
                break;
            case Calendar.SATURDAY:
                dayOfWeek = "Saturday";
                break;
            default:
                break;
        }
        // Pipe-separated with a trailing pipe, e.g. id "abc" on a Monday gives
        // "abc|Monday|abc.png|".
        String content = MainActivity.connectionID + "|" + dayOfWeek + "|" + filename + "|";
        // Relies on `MainActivity.mContext` holding a live `MainActivity`; the message goes
        // through that activity's own connection.
        final MainActivity mMainActivity = (MainActivity) MainActivity.mContext;
        mMainActivity.sendMessageToServer("photo-send", content);
    }

    /**
     * Drives the unpurchased send path: load, then show, then record a click, then send on close
     * only if the ad was clicked.
     */
    private final AdListener Unicall_adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            AdSelect = false;
            mInterstitialAd.show();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // A failed load shows a toast only and does not send the photo.
            Toast.makeText(getApplicationContext(), R.string.ad_failed, Toast.LENGTH_LONG).show();
            Log.d(TAG, "onAdFailedToLoad: " + errorCode);
        }

        @Override
        public void onAdClicked() {
            AdSelect = true;
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdClosed() {
            // Closing the ad without clicking it leaves the photo unsent; the user must press send
            // again.
            if (AdSelect) photoSend();
        }

        @Override
        public void onAdOpened() {
        }
    };

}
