/*
 * Order-entry form. The user fills start, arrival and a third text field, picks X or O from a
 * spinner, and after a confirmation dialog Receipt sends a "delivery-register" line through the
 * running DeliveryActivity, found via its static dContext. The arrival field is checked first,
 * then the start field, and each empty one shows its own toast instead of the dialog. The
 * submitted values are also left in public static fields.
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

public class DeliveryRegisterActivity extends Activity {

    Button ButtonRegister, ButtonBack, ButtonRefresh;
    Spinner d_Card;

    EditText d_Start, d_Arrive, d_Old;

    public static String Start;
    public static String Arrive;
    public static String Old;
    /**
     * Updated only by the spinner listener, so it holds the entry the spinner last reported as
     * selected.
     */
    public static String Card;
    public static String Phone;
    public Context dContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView( R.layout.activity_delivery_register );

        dContext = this;
        ButtonRegister = (Button)findViewById(R.id.ButtonRegister);
        ButtonBack = (Button)findViewById(R.id.ButtonBack);
        ButtonRefresh = (Button)findViewById(R.id.ButtonRefresh);
        d_Card = (Spinner)findViewById(R.id.spinner);
        d_Start = (EditText)findViewById(R.id.d_Start);
        d_Arrive = (EditText)findViewById(R.id.d_Arrive);
        d_Old = (EditText)findViewById(R.id.d_Old);

        List<String> itemList = new ArrayList<String>();
        itemList.add("X");
        itemList.add("O");

        // Adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, itemList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        d_Card.setAdapter(adapter);
        d_Card.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Card = (String) d_Card.getItemAtPosition(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        ButtonRegister.setOnClickListener(v -> {
            if (TextUtils.isEmpty(d_Arrive.getText().toString())) {
                Toast.makeText(getApplicationContext(), R.string.toast_information_arrive, Toast.LENGTH_LONG).show();
            } else if (TextUtils.isEmpty(d_Start.getText().toString())) {
                Toast.makeText(getApplicationContext(), R.string.toast_information_start, Toast.LENGTH_LONG).show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.text_builder0);
                builder.setCancelable(true);
                // Confirming sends the order and closes the form; cancelling leaves the form as it
                // is.
                builder.setPositiveButton(android.R.string.ok,
                        (dialog, which) -> {
                            Receipt();
                            finish();
                        })
                        .setNegativeButton(android.R.string.cancel, null).show();
            }
        });
        ButtonBack.setOnClickListener(v -> finish());
        ButtonRefresh.setOnClickListener(v -> {
            d_Start.setText("");
            d_Arrive.setText("");
            d_Old.setText("");
            // Position 0 is "X".
            d_Card.setSelection(0);
        });
        setTitle(R.string.title_order_input);
    }

    public void Receipt() {
        Start = d_Start.getText().toString();
        Arrive = d_Arrive.getText().toString();
        Old = d_Old.getText().toString();

        Phone = MainActivity.connectionID;

        // Pipe-delimited message with a trailing pipe: connectionID|start|arrive|card|old|phone|.
        // Example: with start "A", arrive "B", card "O" and an empty third field, the middle reads
        // |A|B|O||, so an empty field still keeps its slot.
        String msgLine = DeliveryActivity.connectionID + "|"
                      + Start + "|"
                      + Arrive + "|"
                      + Card + "|"
                      + Old + "|"
                      + Phone + "|" ;
        // Requires DeliveryActivity.dContext to hold a DeliveryActivity; the message goes out
        // through its AppRTCClientD, and nothing is sent if that client has already been
        // disconnected.
        DeliveryActivity deliveryApp = (DeliveryActivity)DeliveryActivity.dContext;
        deliveryApp.sendMessageToServer("delivery-register", msgLine);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
    private void showMsg(String msgLine) {
        Toast.makeText(this, msgLine, Toast.LENGTH_SHORT).show();
    }
}
