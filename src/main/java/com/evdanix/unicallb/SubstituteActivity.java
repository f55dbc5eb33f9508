/*
 * Runs the driver's main screen: it opens a signaling connection when created, sends start, arrive
 * and card choices to the server, and routes server replies into other screens. Replies arrive
 * through the SignalingEvents callbacks and are written into static views and fields of
 * SubstituteCallActivity, SubstituteProcessActivity, TMapActivity and KakaoNavi. The other
 * Substitute activities send through this one by casting the static sContext back to
 * SubstituteActivity, so this activity has to be created first and stay alive while they run.
 * disconnect() closes the client once and finishes the activity.
 */
package com.evdanix.unicallb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;
import java.util.List;

public class SubstituteActivity extends Activity implements AppRTCClientS.SignalingEvents{

    private static final String TAG = "SubstituteActivity";

    /**
     * Set in onCreate; the call, process and register screens cast it to SubstituteActivity to
     * reach sendMessageToServer.
     */
    public static Context sContext; // Activity
    /**
     * Start and Arrive are set by startCall, and Price by onBegin; SubstituteCallActivity reads
     * all three to build its substitute-call message.
     */
    public static String Start;
    public static String Arrive;
    public static String Price;

    /**
     * Holds the selected spinner label ("X" or "O"); it stays null until the selection listener
     * first runs.
     */
    public static String Card;

    /**
     * Copied once, when this class is initialized, so a later change to MainActivity.connectionID
     * is not seen here.
     */
    public static String connectionID = MainActivity.connectionID;

    private static final String substituteUrl = "https://www.server.example:9023";

    private static TextView textCall;

    /**
     * Set to null by disconnect(), which makes later disconnect() calls skip the client and turns
     * sendMessageToServer into a no-op.
     */
    private AppRTCClientS appRtcClientS;
    private static AppRTCClientS.SubstituteParameters substituteParameters;

    Button ButtonProcess;
    Button ButtonAdmin;
    Button ButtonClose;
    Button ButtonStart;

    Button ButtonRefresh;

    Button ButtonCall;

    Spinner d_Card;

    EditText d_Start;
    EditText d_Arrive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_substitute);

        sContext = this;

        // The permission results are ignored here; the call button checks CALL_PHONE again before
        // dialing.
        getPermission();

        // Passing this as the SignalingEvents listener is what routes server messages into
        // onBegin, onProcess, onKakaopoint and the channel callbacks below.
        appRtcClientS = new WebSocketRTCClientS(this); // SignalingEvents implement
        substituteParameters = new AppRTCClientS.SubstituteParameters(substituteUrl, connectionID);

        ButtonProcess = findViewById(R.id.ButtonProcess);
        ButtonAdmin = findViewById(R.id.ButtonAdmin);
        ButtonClose = findViewById(R.id.ButtonClose);
        ButtonStart = findViewById(R.id.ButtonStart);
        ButtonRefresh =findViewById(R.id.ButtonRefresh); // 새로고침
        ButtonCall = findViewById(R.id.ButtonCall); // 전화

        textCall = findViewById(R.id.textCall); // 전화번호

        d_Card = findViewById(R.id.spinner); // 카드

        d_Start = findViewById(R.id.d_Start);
        d_Arrive = findViewById(R.id.d_Arrive);



        // 스피너 카드

        List list = new ArrayList();
        // Position 0 ("X") is the default that ButtonRefresh restores.
        list.add("X");
        list.add("O");

        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item, list);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        d_Card.setAdapter(adapter);

        d_Card.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Takes the label text from the adapter, so Card is always one of the two list
                // strings.
                Card = (String) d_Card.getItemAtPosition(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // 아무것도 선택되지 않을 때
            }
        });


        // listeners

        ButtonProcess.setOnClickListener(v -> startActivity(new Intent(SubstituteActivity.this, SubstituteProcessActivity.class)));

        ButtonAdmin.setOnClickListener(v -> startActivity(new Intent(SubstituteActivity.this, SubstituteRegisterActivity.class)));

        ButtonClose.setOnClickListener(v -> {
            disconnect();
        });

        ButtonStart.setOnClickListener(v -> {

            // Arrive is checked before Start, so when both are empty only the arrive toast is
            // shown; the dialog opens only when both have text.
            if (TextUtils.isEmpty(d_Arrive.getText().toString())) {
                Toast.makeText(getApplicationContext(), R.string.toast_information_arrive, Toast.LENGTH_LONG).show();
            } else {
                if (TextUtils.isEmpty(d_Start.getText().toString())) {
                    Toast.makeText(getApplicationContext(), R.string.toast_information_start, Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.text_builder1);
                    builder.setCancelable(true);
                    builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                        // startCall runs only on OK; Cancel just closes the dialog.
                        startCall();
                    }).setNegativeButton(android.R.string.cancel, null).show();
                }
            }
        });

        ButtonRefresh.setOnClickListener(v -> {
            d_Start.setText("");
            d_Arrive.setText("");
            // Resets the card spinner to "X"; a change of selection updates Card through the
            // listener.
            d_Card.setSelection(0);
        });

        ButtonCall.setOnClickListener(v -> {
            // The number is whatever textCall shows; without CALL_PHONE granted, the click does
            // nothing and gives no feedback.
            Intent callIntent =  new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + textCall.getText().toString()));
            if (ActivityCompat.checkSelfPermission(SubstituteActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            startActivity(callIntent);

        });


        // Connects only after every listener is wired, so replies that arrive early find the
        // callbacks ready.
        appRtcClientS.connectToRoom(substituteParameters);

        setTitle(R.string.title_activity_driver);


    }

    /**
     * Opens the call screen first, then sends "substitute-start" as connectionID|Start|Arrive|
     * with a trailing bar; for example id "abc", start "A" and arrive "B" give "abc|A|B|". The
     * onBegin reply later fills that screen.
     */
    public void startCall(){
        startActivity(new Intent(SubstituteActivity.this, SubstituteCallActivity.class));
        Start = d_Start.getText().toString();
        Arrive = d_Arrive.getText().toString();

        sendMessageToServer("substitute-start", (connectionID + "|" +
                Start + "|" +
                Arrive + "|"));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    public void sendMessageToServer(String operat, String message){
        // Sends nothing once disconnect() has cleared the client.
        if (appRtcClientS != null) appRtcClientS.sendContentMessage(operat, message);
    }


    // AppRTCClient 수신
    @Override
    public void onConnectedToRoom(final AppRTCClientS.SignalingParameters substituteParameters) {
        this.runOnUiThread(new Runnable() {
            public void run() {

            }
        });
    }


    @Override
    public void onBackPressed() {
        // Replaces the default back behavior with disconnect(), which also finishes the activity.
        disconnect();
    }

    // 호출
    @Override
    public void onBegin(final String message) {
        // Writes into SubstituteCallActivity's static views, which are assigned only in that
        // activity's onCreate, so the call screen must already have been created.
        this.runOnUiThread(new Runnable() {
            public void run() {
                if(message == null) return;
                // Expects "distance|price". "12.3|15000|" splits to ["12.3", "15000", ""], because
                // the -1 keeps trailing empty fields, so an empty price still leaves str[1]. Fewer
                // than two fields throws ArrayIndexOutOfBoundsException.
                String [] str = message.split("[|]", -1);

                // Stored so SubstituteCallActivity can put the price into its substitute-call
                // message.
                Price = str[1];

                SubstituteCallActivity.textStart.setText(Start);
                SubstituteCallActivity.textArrive.setText(Arrive);
                SubstituteCallActivity.textDistance.setText(str[0]);
                SubstituteCallActivity.textPrice.setText(str[1]);
                SubstituteCallActivity.textCard.setText(Card);
            }
        });
    }



    // 진행
    @Override
    public void onProcess(final String message) {
        // Fills SubstituteProcessActivity's static views, which are assigned in its onCreate; that
        // onCreate is also what sends the request this reply answers.
        this.runOnUiThread(new Runnable() {
            public void run() {
                // Expects RecNo|start|arrive|price|card|phone|pass, which is seven fields. The -1
                // keeps trailing empty fields, so an empty pass still leaves str[6].
                String [] str = message.split("[|]", -1);

                // Setting RecNo enables the path button in SubstituteProcessActivity.
                SubstituteProcessActivity.RecNo = str[0];
                SubstituteProcessActivity.textStart.setText(str[1]);
                SubstituteProcessActivity.textArrive.setText(str[2]);
                SubstituteProcessActivity.textPrice.setText(str[3]);

                SubstituteProcessActivity.textCard.setText(str[4]);
                // Field 6 goes to textPass and field 5 to textCall, which the process screen's
                // call button dials.
                SubstituteProcessActivity.textPass.setText(str[6]);
                SubstituteProcessActivity.textCall.setText(str[5]);

                // The start field, str[1], becomes the map location for both KakaoNavi and
                // TMapActivity.
                KakaoNavi.location = str[1]; // 지도 목적지
                TMapActivity.location = str[1];
            }
        });
    }


    @Override
    public void onKakaopoint(final String message) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                // Expects "lat|lng"; for example "37.5|127.0" sets latPoint 37.5 and lngPoint
                // 127.0 in both map classes. A non-numeric part makes Double.parseDouble throw
                // NumberFormatException.
                String [] str = message.split("[|]");

                KakaoNavi.latPoint = Double.parseDouble(str[0]);
                KakaoNavi.lngPoint = Double.parseDouble(str[1]);

                // t map 이동을 위하여
                TMapActivity.latPoint = Double.parseDouble(str[0]);
                TMapActivity.lngPoint = Double.parseDouble(str[1]);
            }
        });
    }


    @Override
    protected void onDestroy() {
        // After an earlier disconnect() the client is already null, so this only calls finish()
        // again.
        disconnect();
        super.onDestroy();
    }

    @Override
    public void onChannelClose() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread, like the button handlers that also call disconnect().
                disconnect();
            }
        });
    }

    // AppRTCClient error
    @Override
    public void onChannelError(final String description) {

        // Like onChannelClose, this runs disconnect() on the UI thread, where the buttons use
        // the client.
        Log.e(TAG, "Error Report: "+description);
        runOnUiThread(() -> disconnect());
    }

    // Disconnect the client and close the activity
    private void disconnect() {
        // The null check makes disconnect() idempotent across the back button, channel close,
        // channel error and onDestroy.
        if (appRtcClientS != null) {
            appRtcClientS.disconnectFromSubstitute();
            appRtcClientS = null;
        }
        finish();
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Requests CALL_PHONE and READ_PHONE_STATE through TedPermission; both listener callbacks are
     * empty, so neither grant nor denial changes any state.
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
