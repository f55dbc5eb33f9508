/*
 * Shows the progress of an order and offers the route and a phone call. onCreate assigns the
 * static views, then sends "substitute-process" through SubstituteActivity.sContext;
 * SubstituteActivity.onProcess fills those views and RecNo from the reply. The path button then
 * requests coordinates with "kakao-point", whose reply SubstituteActivity.onKakaopoint stores, and
 * opens TMapActivity.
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

import androidx.core.app.ActivityCompat;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;

public class SubstituteProcessActivity extends Activity {

    private static final String TAG = "SubstituteProcess";

    /**
     * Null until onProcess sets it; being static, it keeps its value after this activity closes.
     */
    static String RecNo; // 요청 번호
    /**
     * Static views written by SubstituteActivity.onProcess; they are valid only after this
     * activity's onCreate has run.
     */
    public static TextView textStart;
    public static TextView textArrive;
    public static TextView textPrice;

    public static TextView textCard;
    public static TextView textPass;

    public static TextView textCall;

    Button ButtonPath; // TMapActivity 이동
    Button ButtonStop;

    Button ButtonCall;

    public Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_substitute_process);

        mContext = this;

        getPermission();

        ButtonPath = findViewById(R.id.ButtonPath); // 경로
        ButtonStop = findViewById(R.id.ButtonStop); // 뒤로
        ButtonCall = findViewById(R.id.ButtonCall); // 전화

        textStart = findViewById(R.id.textStart); // 출발지
        textArrive = findViewById(R.id.textArrive); // 목적지
        textPrice = findViewById(R.id.textPrice); // 요금

        textCard = findViewById(R.id.textCard); // 결재수단
        textPass = findViewById(R.id.textPass);

        textCall = findViewById(R.id.textCall); // 전화

        // listeners
        ButtonPath.setOnClickListener(v -> {
            // Before the first onProcess reply RecNo is null and the path button does nothing.
            if(RecNo != null) {
                // For connectionID "abc" the message is "abc|".
                String message = SubstituteActivity.connectionID + "|" ;
                ((SubstituteActivity) SubstituteActivity.sContext).sendMessageToServer("kakao-point", message);

                // TMapActivity opens right after the request is sent, without waiting for the
                // onKakaopoint reply.
                startActivity(new Intent(SubstituteProcessActivity.this, TMapActivity.class));
            }
        });

        ButtonStop.setOnClickListener(v -> {
            finish();
        });

        ButtonCall.setOnClickListener(v -> {
            // An empty number skips dialing; the other Substitute screens do not make this check.
            if( !textCall.getText().toString().equals("")){
                Intent callIntent =  new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + textCall.getText().toString()));
                if (ActivityCompat.checkSelfPermission(SubstituteProcessActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivity(callIntent);
            }
        });

        // Sent only after every view is assigned, so the onProcess reply finds them set.
        String message = SubstituteActivity.connectionID + "|" ;

        ((SubstituteActivity)SubstituteActivity.sContext).sendMessageToServer("substitute-process", message);

        setTitle(R.string.title_order_process);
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
