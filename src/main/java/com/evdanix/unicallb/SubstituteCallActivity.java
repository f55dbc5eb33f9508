/*
 * Shows the details of a requested trip and lets the user confirm it or phone. SubstituteActivity
 * opens this screen in startCall, and its onBegin callback later fills the static TextViews
 * assigned in onCreate. Apply builds a pipe-separated "substitute-call" message from
 * SubstituteActivity's static fields and sends it through SubstituteActivity.sContext.
 */
package com.evdanix.unicallb;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;

public class SubstituteCallActivity extends Activity {

    /**
     * These static views are assigned in onCreate and written from SubstituteActivity.onBegin on
     * the UI thread.
     */
    public static TextView textStart;
    public static TextView textArrive;
    public static TextView textDistance;

    public static TextView textPrice;
    public static TextView textCard;

    /**
     * Its text is the number the call button dials.
     */
    public static TextView textCall;


    Button ButtonApply;
    Button ButtonBack;

    Button ButtonCall;

    public Context sContext; // Activity

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_substitute_call);
        
        sContext = this;

        getPermission();
        ButtonApply = findViewById(R.id.ButtonApply);// 확인
        ButtonBack = findViewById(R.id.ButtonBack);
        ButtonCall = findViewById(R.id.ButtonCall);

        textStart = findViewById(R.id.textStart);
        textArrive = findViewById(R.id.textArrive);
        textDistance = findViewById(R.id.textDistance);
        textPrice  = findViewById(R.id.textPrice);
        textCard = findViewById(R.id.textCard);
        textCall = findViewById(R.id.textCall);

        ButtonApply.setOnClickListener(v -> {

            // Here Arrive comes before Start, the reverse of startCall's order; for example id
            // "abc", start "A", arrive "B", price "15000" and card "X" give "abc|B|A|15000|X|".
            String message = (SubstituteActivity.connectionID + "|" +
                    SubstituteActivity.Arrive + "|" +
                    SubstituteActivity.Start + "|" +
                    SubstituteActivity.Price + "|" +
                    SubstituteActivity.Card + "|"
            );

            ((SubstituteActivity)SubstituteActivity.sContext).sendMessageToServer("substitute-call", message);

            // Only a toast is shown; this screen stays open, and any reply comes back through
            // SubstituteActivity.
            Toast.makeText(getApplicationContext(), R.string.toast_wait_driver, Toast.LENGTH_LONG).show();
        });

        // Finishing returns to SubstituteActivity, which started this screen.
        ButtonBack.setOnClickListener(v -> finish());

        ButtonCall.setOnClickListener(v -> {
            // Without CALL_PHONE granted, the click returns without dialing and gives no feedback.
            Intent callIntent =  new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + textCall.getText().toString()));
            if (ActivityCompat.checkSelfPermission(SubstituteCallActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            startActivity(callIntent);
        });

        setTitle(R.string.title_driver_call);

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    //low memory
    @Override
    public void onLowMemory() {

        super.onLowMemory();

    }


    /**
     * Requests CALL_PHONE and READ_PHONE_STATE; the empty listener means the result changes no
     * state.
     */
    public  void getPermission(){
        //여기서 권한 퍼미션 가져오기
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

            }
        };

        TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setPermissions
                        (Manifest.permission.CALL_PHONE,
                                Manifest.permission.READ_PHONE_STATE)
                .check();

    }

}
