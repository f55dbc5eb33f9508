/*
 * Collects a request from a form and sends it as a pipe-separated "quick-register" message over
 * `QuickActivity`'s connection. The arrive, start and phone fields must be non-empty, and `d_Old`
 * may be blank. The card choice comes from a spinner with "X" and "O". After the user confirms in
 * a dialog, `Receipt` copies the fields into static strings and sends them through the instance
 * held in `QuickActivity.qContext`, then the screen finishes.
 */
package com.evdanix.unicallb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class QuickRegisterActivity extends Activity {
    Button ButtonRegister, ButtonBack, ButtonRefresh;
    public Context dContext;

    EditText d_Start, d_Arrive, d_Old, d_Phone;
    Spinner d_Card;

    /**
     * Static, so the last submitted values outlive this activity and are shared across instances.
     */
    public static String Start, Arrive, Card, Old, Phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quick_register);

        dContext = this;

        ButtonRegister = (Button) findViewById(R.id.ButtonRegister);
        ButtonBack = (Button) findViewById(R.id.ButtonBack);
        ButtonRefresh = (Button) findViewById(R.id.ButtonRefresh);

        d_Card = (Spinner) findViewById(R.id.spinner);

        d_Start = (EditText) findViewById(R.id.d_Start);
        d_Arrive = (EditText) findViewById(R.id.d_Arrive);
        d_Old = (EditText) findViewById(R.id.d_Old);
        d_Phone = (EditText) findViewById(R.id.d_Phone);

        List<String> itemList = new ArrayList<>();
        // "X" sits at index 0, which is the value the refresh button returns the spinner to.
        itemList.add("X");
        itemList.add("O");

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, itemList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        d_Card.setAdapter(spinnerArrayAdapter);

        d_Card.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // `Card` is set only through this listener, so it holds whichever item was
                // selected last.
                Card = (String) d_Card.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ButtonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in the order arrive, start, phone and stop at the first empty field
                // with its own toast.
                if (TextUtils.isEmpty(d_Arrive.getText().toString())) {
                    Toast.makeText(getApplicationContext(), R.string.toast_information_arrive, Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(d_Start.getText().toString())) {
                    Toast.makeText(getApplicationContext(), R.string.toast_information_start, Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(d_Phone.getText().toString())) {
                    Toast.makeText(getApplicationContext(), R.string.toast_phone_input, Toast.LENGTH_LONG).show();
                    return;
                }

                AlertDialog.Builder b = new AlertDialog.Builder(QuickRegisterActivity.this);
                b.setTitle(R.string.text_builder0);
                b.setCancelable(true);
                // The message is sent before `finish`; cancelling the dialog keeps the form as it
                // is.
                b.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Receipt();
                    finish();
                })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });

        ButtonBack.setOnClickListener(v -> finish());

        ButtonRefresh.setOnClickListener(v -> {
            d_Start.setText("");
            d_Arrive.setText("");
            d_Old.setText("");
            d_Phone.setText("");
            // Resets the card choice to "X" along with clearing the text fields.
            d_Card.setSelection(0);
        });
        setTitle(R.string.title_order_input);
    }

    public void Receipt() {

        Start = d_Start.getText().toString();
        Arrive = d_Arrive.getText().toString();
        Old = d_Old.getText().toString();
        Phone = d_Phone.getText().toString();

        // Fields are joined with a trailing pipe, and empty ones leave empty segments, e.g. id
        // "abc", start "A", arrive "B", card "O", blank `d_Old`, phone "123" gives
        // "abc|A|B|O||123|".
        String content = QuickActivity.connectionID + "|" + Start + "|" + Arrive + "|" + Card + "|" + Old + "|" + Phone + "|";
        // Needs `QuickActivity` to have been created; if it has already disconnected, its null
        // client drops the message.
        final QuickActivity mQuickActivity = (QuickActivity) QuickActivity.qContext;
        mQuickActivity.sendMessageToServer("quick-register", content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
