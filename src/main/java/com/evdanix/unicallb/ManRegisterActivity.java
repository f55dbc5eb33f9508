/*
 * Collects a work order from a form and sends it to the server, after checking the required fields
 * and asking the user to confirm. The spinner listener keeps Card current. The Register button
 * tests job, location, fare and phone in that order and shows a confirm dialog only when all four
 * are filled. Its OK button calls Receipt, which copies every field into the public static
 * strings, joins them with pipes after ManActivity.connectionID, and passes the result to the
 * ManActivity instance held in ManActivity.mContext under "man-register". Refresh clears the form
 * without touching the static values.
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

public class ManRegisterActivity extends Activity {

    Button ButtonRegister;
    Button ButtonBack;
    Button ButtonRefresh;

    /**
     * Offers exactly two entries, "X" at index 0 and "O" at index 1; the chosen entry reaches the
     * message only through the static Card.
     */
    Spinner d_Card;

    EditText d_Location;     // 위치
    EditText d_Job;          // 일감
    EditText d_Fair;         // 공임
    EditText d_Name;         // 이름
    EditText d_Memo;         // 메모
    EditText d_Phone;        // 전화

    /**
     * Static, so the last submitted values are shared by all instances of this screen and outlive
     * it; Receipt overwrites all of them except Card and Via, and only the spinner listener writes
     * Card.
     */
    public static String
            Card,
            Location,         // 위치
            Job,              // 일감
            Fair,             // 공임
            Name,             // 이름
            Memo,             // 메모
            Phone,            // 전화
            Via;

    private static final String TAG = "ManRegister";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_man_register);

        ButtonRegister = (Button) findViewById(R.id.ButtonRegister);
        ButtonBack = (Button) findViewById(R.id.ButtonBack);
        ButtonRefresh = (Button) findViewById(R.id.ButtonRefresh);

        d_Card = (Spinner)findViewById(R.id.spinner);
        d_Location = (EditText) findViewById(R.id.d_Location);
        d_Job = (EditText) findViewById(R.id.d_Job);
        d_Fair = (EditText) findViewById(R.id.d_Fair);
        d_Name = (EditText) findViewById(R.id.d_Name);
        d_Memo = (EditText) findViewById(R.id.d_Memo);
        d_Phone = (EditText) findViewById(R.id.d_Phone);

        List<String> Cards = new ArrayList<>();
        Cards.add("X");
        Cards.add("O");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, Cards);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        d_Card.setAdapter(adapter);
        d_Card.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Card changes only when a selection event arrives, so until then it keeps the
                // value from an earlier registration, or null if none has happened.
                Card = (String)d_Card.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        ButtonRegister.setOnClickListener(v -> {
            // Only the first empty field gets a toast, and name and memo are never required; a
            // field holding only spaces counts as filled, because isEmpty checks length alone.
            if(TextUtils.isEmpty(d_Job.getText().toString())){
                Toast.makeText(getApplicationContext(), R.string.toast_information_job, Toast.LENGTH_LONG).show();
            } else if(TextUtils.isEmpty(d_Location.getText().toString())){
                Toast.makeText(getApplicationContext(), R.string.toast_information_start, Toast.LENGTH_LONG).show();
            } else if(TextUtils.isEmpty(d_Fair.getText().toString())){
                Toast.makeText(getApplicationContext(), R.string.toast_information_price, Toast.LENGTH_LONG).show();
            } else if(TextUtils.isEmpty(d_Phone.getText().toString())){
                Toast.makeText(getApplicationContext(), R.string.toast_phone_input, Toast.LENGTH_LONG).show();
            } else {
                // Inside this lambda, this is the activity, which the dialog needs as its context;
                // Cancel, or dismissing the dialog, sends nothing.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.text_builder0);
                builder.setCancelable(true);
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> Receipt()).
                        setNegativeButton(android.R.string.cancel, null).show();
            }
        });
        ButtonBack.setOnClickListener(v -> ManRegisterActivity.this.finish());
        // Resets the form for a new entry: all six text fields are cleared and the spinner goes
        // back to index 0, "X".
        ButtonRefresh.setOnClickListener(v -> {
            d_Location.setText("");
            d_Job.setText("");
            d_Fair.setText("");
            d_Name.setText("");
            d_Memo.setText("");
            d_Phone.setText("");
            d_Card.setSelection(0);
        });
        setTitle(R.string.title_order_input);
    }
    /**
     * Reads the fields when OK is pressed, not when they were validated, so edits made while the
     * dialog is open are included.
     */
    public void Receipt() {
        Job = d_Job.getText().toString();
        Location = d_Location.getText().toString();
        Fair = d_Fair.getText().toString();
        Name = d_Name.getText().toString();
        Phone = d_Phone.getText().toString();
        Memo = d_Memo.getText().toString();

        // Every field, including the last, is followed by a pipe, and empty optional fields leave
        // two pipes side by side; for example, connectionID 7, location A, job B, fare 100, card
        // O, no name or memo, and phone 5 give "7|A|B|100|O|||5|".
        String message = ManActivity.connectionID + "|" +
                Location + "|" +
                Job + "|" +
                Fair + "|" +
                Card + "|" +
                Name + "|" +
                Memo + "|" +
                Phone + "|";

        ((ManActivity) ManActivity.mContext).sendMessageToServer("man-register",message);
    }

    @Override
    protected void onDestroy() { super.onDestroy(); }

    @Override
    public void onLowMemory() { super.onLowMemory(); }

}
