/*
 * Emoticon picker sized to 80% of the screen in each direction. Each of the seven images writes
 * its number, "1" to "7", into the static MessageTalkActivity.EmoticonNo and finishes with
 * RESULT_OK and an empty Intent. The caller therefore reads the choice from that static field
 * rather than from the result data. The back button finishes without setting a result.
 */
package com.evdanix.unicallb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.ImageView;

public class EmoticonActivity extends Activity {

    ImageView selected1, selected2, selected3, selected4, selected5, selected6, selected7;
    Button ButtonBack;
    String SelectType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoticon);

        // 디바이스의 화면 사이즈를 가져옴
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();

        double width = metrics.widthPixels;
        double height = metrics.heightPixels;

        // 화면 가로 크기의 80%, 화면 세로 크기의 80%
        getWindow().getAttributes().width = (int) (width * 0.8);
        getWindow().getAttributes().height = (int) (height * 0.8);

        ButtonBack = (Button)findViewById(R.id.ButtonBack);

        selected1 = (ImageView) findViewById(R.id.selected1);
        selected2 = (ImageView) findViewById(R.id.selected2);
        selected3 = (ImageView) findViewById(R.id.selected3);
        selected4 = (ImageView) findViewById(R.id.selected4);
        selected5 = (ImageView) findViewById(R.id.selected5);
        selected6 = (ImageView) findViewById(R.id.selected6);
        selected7 = (ImageView) findViewById(R.id.selected7);

        SelectType = "";

        final Intent intent = getIntent();

        // Requires the launching Intent to carry extras, since the bundle returned by getExtras is
        // dereferenced directly.
        SelectType = intent.getExtras().getString("type");

        ButtonBack.setOnClickListener((v) -> {
            finish();
        });
        // The static field is set before setResult and finish, so it is already in place when the
        // caller handles the result.
        selected1.setOnClickListener((v) -> {
            MessageTalkActivity.EmoticonNo = "1";
            Intent data = new Intent();
            setResult(RESULT_OK, data);
            finish();
        });
        selected2.setOnClickListener((v) -> {
            MessageTalkActivity.EmoticonNo = "2";
            Intent data = new Intent();
            setResult(RESULT_OK, data);
            finish();
        });
        selected3.setOnClickListener((v) -> {
            MessageTalkActivity.EmoticonNo = "3";
            Intent data = new Intent();
            setResult(RESULT_OK, data);
            finish();
        });
        selected4.setOnClickListener((v) -> {
            MessageTalkActivity.EmoticonNo = "4";
            Intent data = new Intent();
            setResult(RESULT_OK, data);
            finish();
        });
        selected5.setOnClickListener((v) -> {
            MessageTalkActivity.EmoticonNo = "5";
            Intent data = new Intent();
            setResult(RESULT_OK, data);
            finish();
        });
        selected6.setOnClickListener((v) -> {
            MessageTalkActivity.EmoticonNo = "6";
            Intent data = new Intent();
            setResult(RESULT_OK, data);
            finish();
        });
        selected7.setOnClickListener((v) -> {
            MessageTalkActivity.EmoticonNo = "7";
            Intent data = new Intent();
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
