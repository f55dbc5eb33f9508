/*
 * Shows one board post with back navigation: the title, date and content views are looked up in
 * onCreate and kept in static fields, and nothing here fills them, so their text comes from code
 * holding those fields.
 */
package com.evdanix.unicallb;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class BoardActivity extends Activity {


    public Context mContext;

    /**
     * Static, so each new BoardActivity overwrites them with its own views.
     */
    public static TextView textTitle;
    public static TextView textDate;
    public static TextView textContent;


    Button ButtonBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board);

        mContext = this;
        ButtonBack = (Button) findViewById(R.id.ButtonBack);

        textDate = (TextView) findViewById(R.id.textDate);
        textTitle = (TextView) findViewById(R.id.textTitle);
        textContent = (TextView) findViewById(R.id.textContent);

        ButtonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();

            }
        });
        setTitle(R.string.title_activity_board);

    }
}
