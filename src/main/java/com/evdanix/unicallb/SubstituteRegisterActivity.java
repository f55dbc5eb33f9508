/*
 * Collects an order's start, arrival, price, card choice and phone, and sends them to the server.
 * The register button checks arrival, start and phone in that order, shows a confirmation dialog,
 * and on OK Receipt copies the fields into static strings and sends a pipe-separated
 * "substitute-register" message through SubstituteActivity.sContext. Refresh clears the form and
 * resets the spinner to its first entry.
 */
package com.evdanix.unicallb;

import android.app.Activity;
import android.app.AlertDialog;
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

public class SubstituteRegisterActivity extends Activity {

    Button ButtonRegister;
    Button ButtonBack;
    Button ButtonRefresh;

    Spinner d_Card;

    EditText d_Start;
    EditText d_Arrive;
    EditText d_Price;
    EditText d_Phone;

    /**
     * Static copies of the last values Receipt sent; Card instead follows the spinner as soon as
     * its selection changes.
     */
    public static String Start;
    public static String Arrive;
    public static String Price;
    public static String Card;
    public static String Phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_substitute_register);

        ButtonRegister = findViewById(R.id.ButtonRegister); // 등록
        ButtonBack = findViewById(R.id.ButtonBack); // 뒤로
        ButtonRefresh =findViewById(R.id.ButtonRefresh); // 새로고침

        d_Start = findViewById(R.id.d_Start);
        d_Arrive = findViewById(R.id.d_Arrive);
        d_Price = findViewById(R.id.d_Price);

        d_Card = findViewById(R.id.spinner); // 카드

        d_Phone = findViewById(R.id.d_Phone);

        // 스피너 카드

        List list = new ArrayList();
        // Position 0 ("X") is the value that refresh restores.
        list.add("X");
        list.add("O");

        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item, list);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        d_Card.setAdapter(adapter);

        d_Card.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Card takes the chosen label text, so it is always one of the two list strings
                // once set.
                Card = (String) d_Card.getItemAtPosition(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // 아무것도 선택되지 않을 때
            }
        });

        // listeners

        ButtonRegister.setOnClickListener(v -> {

            // Price is never checked, so an empty price is sent as an empty field between two
            // bars.
            if (TextUtils.isEmpty(d_Arrive.getText().toString())) {
                Toast.makeText(getApplicationContext(), R.string.toast_information_arrive, Toast.LENGTH_LONG).show();
            } else {
                if (TextUtils.isEmpty(d_Start.getText().toString())) {
                    Toast.makeText(getApplicationContext(), R.string.toast_information_start, Toast.LENGTH_LONG).show();
                }
                else {
                    if (TextUtils.isEmpty(d_Phone.getText().toString())) {
                        Toast.makeText(getApplicationContext(), R.string.toast_phone_input, Toast.LENGTH_LONG).show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.text_builder0);
                        builder.setCancelable(true);
                        // Receipt runs only on OK; the form stays open afterwards.
                        builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> Receipt()).setNegativeButton(android.R.string.cancel, null).show();
                    }
                }
            }
        });

        ButtonBack.setOnClickListener(v -> {finish();});

        ButtonRefresh.setOnClickListener(v -> {
            d_Start.setText("");
            d_Arrive.setText("");
            d_Price.setText("");
            // Resets the spinner to "X"; a change of selection updates Card through the listener.
            d_Card.setSelection(0);
            d_Phone.setText("");
        });


        setTitle(R.string.title_order_input);

    }

    /**
     * Reads the fields only at confirmation, so edits made while the dialog is open are included.
     */
    public void Receipt(){

        Start = d_Start.getText().toString();
        Arrive = d_Arrive.getText().toString();
        Price = d_Price.getText().toString();
        Phone = d_Phone.getText().toString();

        // Builds six bar-terminated fields, for example "abc|A|B|15000|X|P|"; if the spinner
        // listener has not run yet, Card is null and the concatenation writes the text null.
        String message = SubstituteActivity.connectionID + "|" +
                Start + "|" +
                Arrive + "|" +
                Price + "|" + Card + "|" +
                Phone + "|"
                ;

        ((SubstituteActivity) SubstituteActivity.sContext).sendMessageToServer("substitute-register", message);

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


}
