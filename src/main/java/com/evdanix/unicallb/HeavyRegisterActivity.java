/*
 * A form screen that collects a location, floor, tonnage and card choice, plus a date and time
 * from picker dialogs, and after an OK confirmation sends them as one pipe-separated message
 * through the HeavyActivity held in HeavyActivity.hContext, then closes. Spinner listeners and the
 * Register handler write the public static fields, and Receipt reads them to build the message.
 * The picker callbacks store the chosen parts in instance fields and show them as button labels.
 * Register reads those labels back. Refresh restores every input to its default.
 */
package com.evdanix.unicallb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class HeavyRegisterActivity extends Activity {
    /**
     * These are public static, so they are shared by all instances and visible to other classes.
     * The spinner listeners set Floor, Tonnage and Card, and Register sets the other three.
     */
    public static String Location, Date, Time, Card, Tonnage, Floor;
    private static final String TAG = "HeavyRegister";
    Button ButtonRegister, ButtonBack, ButtonRefresh, ButtonDate, ButtonTime;
    EditText  d_Location;
    public Context dContext;
    Spinner d_Card, d_Floor, d_Tonnage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_heavy_register);
        dContext = this;

        ButtonRegister = (Button) findViewById(R.id.ButtonRegister);
        ButtonBack = (Button) findViewById(R.id.ButtonBack);
        ButtonRefresh = (Button) findViewById(R.id.ButtonRefresh);
        d_Location = (EditText) findViewById(R.id.d_Location);
        // The spinners are matched by position: spinner1 is the floor, spinner2 the tonnage and
        // spinner3 the card.
        d_Floor = (Spinner) findViewById(R.id.spinner1);
        d_Tonnage = (Spinner) findViewById(R.id.spinner2);
        d_Card = (Spinner) findViewById(R.id.spinner3);
        ButtonDate = (Button) findViewById(R.id.ButtonDate);
        ButtonTime = (Button) findViewById(R.id.ButtonTime);

        // floor spinner action
        List<String> floor = new ArrayList<String>();
        // Index 0 is the starting choice, and it is what Refresh restores.
        floor.add("30층이상");
        floor.add("1층");
        floor.add("2층");
        floor.add("3층");
        floor.add("4층");
        floor.add("5층");
        floor.add("6층");
        floor.add("7층");
        floor.add("8층");
        floor.add("9층");
        floor.add("10층");
        floor.add("11층");
        floor.add("12층");
        floor.add("13층");
        floor.add("14층");
        floor.add("15층");
        floor.add("16층");
        floor.add("17층");
        floor.add("18층");
        floor.add("19층");
        floor.add("20층");
        floor.add("21층");
        floor.add("22층");
        floor.add("23층");
        floor.add("24층");
        floor.add("25층");
        floor.add("26층");
        floor.add("27층");
        floor.add("28층");
        floor.add("29층");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, floor);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        d_Floor.setAdapter(adapter);

        // Spinner Item Click Listener
        d_Floor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The label text itself is stored, so the message carries the shown string rather
                // than the position.
                Floor = (String) d_Floor.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // weight spinner action
        List<String> tonnage = new ArrayList<String>();
        tonnage.add("1t");
        tonnage.add("2t");
        tonnage.add("3.5t");
        tonnage.add("5t");
        tonnage.add("16.5t");
        tonnage.add("19.5t");

        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this, R.layout.spinner_item, tonnage);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        d_Tonnage.setAdapter(adapter1);

        // Spinner Item Click Listener
        d_Tonnage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Tonnage = (String) d_Tonnage.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // card spinner action
        List<String> card = new ArrayList<String>();
        card.add("X");
        card.add("O");
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, R.layout.spinner_item, card);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        d_Card.setAdapter(adapter2);

        // Spinner Item Click Listener
        d_Card.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Card = (String) d_Card.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Receipt needs both objects and only runs after this method, so they must be set here.
        // Field initializers such as REQUEST_DATE_FORMAT already ran at construction, before
        // onCreate, even though they are declared further down.
        timeZone = TimeZone.getTimeZone("GMT+09:00");
        dateFormat = new SimpleDateFormat(REQUEST_DATE_FORMAT);

        // The pickers open on the moment the screen was created, not the moment they are shown.
        final Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        currentMinute = calendar.get(Calendar.MINUTE);

        ButtonDate.setOnClickListener((view) -> {
            new DatePickerDialog(this, dateSetListener, currentYear, currentMonth, currentDay).show();
        });

        ButtonTime.setOnClickListener((view) -> {
            // false asks for a 12-hour dial, but the listener still receives the hour as 0 to 23.
            new TimePickerDialog(this, timeSetListener, currentHour, currentMinute, false).show();
        });

        ButtonRegister.setOnClickListener((view) -> {
            Location = d_Location.getText().toString();
            // Date and Time are read from the button labels. A label still showing its default
            // text was not picked, and is sent empty.
            Date = ButtonDate.getText().toString().equals(getString(R.string.button_date)) ? "" : ButtonDate.getText().toString();
            Time = ButtonTime.getText().toString().equals(getString(R.string.button_time)) ? "" : ButtonTime.getText().toString();

            // Only the location is required; an empty Date or Time passes through as an empty
            // field.
            if (TextUtils.isEmpty(Location)) {
                Toast.makeText(getApplicationContext(), R.string.toast_information_location, Toast.LENGTH_LONG).show();
            } else {

                AlertDialog.Builder builder0 = new AlertDialog.Builder(this);
                builder0.setTitle(R.string.text_builder0);

                builder0.setCancelable(true);
                // A null listener makes Cancel just dismiss the dialog.
                DialogInterface.OnClickListener cancelListener = null;
                DialogInterface.OnClickListener okListener = (dialog, which) -> {
                    // Receipt runs before finish so that the message is sent while the fields
                    // still hold this screen's input.
                    Receipt();
                    finish();
                };
                builder0.setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, cancelListener).show();
            }
        });

        ButtonBack.setOnClickListener((view) -> {
            finish();
        });

        ButtonRefresh.setOnClickListener((view) -> {
            d_Location.setText("");
            d_Floor.setSelection(0);
            d_Tonnage.setSelection(0);
            d_Card.setSelection(0);
            // Resetting the labels makes Register send Date and Time empty, but selectedYear and
            // the other picker fields keep their last values for Receipt.
            ButtonDate.setText(R.string.button_date);
            ButtonTime.setText(R.string.button_time);
        });

        this.setTitle(R.string.title_order_input);
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = (view, year, month, day) -> {
        selectedYear = String.format("%d", year);
        // The picker passes a zero-based month, so index 2 becomes 3. Nothing is zero-padded, so
        // the label reads like Y-3-7.
        selectedMonth = String.format("%d", month + 1);
        selectedDay = day;
        ButtonDate.setText(this.selectedYear + "-" + this.selectedMonth + "-" + this.selectedDay);
    };

    private TimePickerDialog.OnTimeSetListener timeSetListener = (view, hour, minute) -> {
        selectedHour = hour;
        selectedMinute = minute;
        // Nothing is zero-padded: hour 9 and minute 5 show as 9:5.
        ButtonTime.setText(this.selectedHour + ":" + this.selectedMinute);
    };

    /**
     * This pattern matches the day/month/year hour:minute order that Receipt builds in timeString.
     */
    final String REQUEST_DATE_FORMAT = "dd/MM/yyyy h:m";
    DateFormat dateFormat;

    TimeZone timeZone;
    int currentYear, currentMonth, currentDay, currentHour, currentMinute;
    String selectedYear, selectedMonth;
    int selectedDay, selectedHour, selectedMinute;

    String dayText, hourText, minuteText;
    int adjustedHour, adjustedDay;
    long timeMillis;
    String timeString;

    /**
     * Called from the OK button. It derives timeMillis from the picked fields and then sends the
     * order message. It depends on dateFormat and timeZone having been set in onCreate.
     */
    public void Receipt() {
        // Shift the selected hour by the +9 offset, rolling the day back when it passes noon
        adjustedHour = selectedHour;
        adjustedDay = selectedDay;

        // Example: hour 5 becomes 14, passes the check, and ends at 29 with the day one lower.
        // Hour 2 becomes 11, fails the check and returns to 2. So hours 3 to 23 take the first
        // branch, and hours 0 to 2 stay as picked.
        adjustedHour += 9;
        if (adjustedHour >= 12) {
            adjustedHour += 15;
            adjustedDay -= 1;
        }
        else {
            adjustedHour -= 9;
        }

        dayText = String.valueOf(adjustedDay);
        hourText = String.valueOf(adjustedHour);
        minuteText = String.valueOf(selectedMinute);

        timeString = dayText + "/" + selectedMonth + "/" + selectedYear + " " + hourText + ":" + minuteText;

        try {
            // Here Date names the java.util.Date type, not the String field of the same name. If
            // no date was picked, selectedMonth and selectedYear are null and the text contains
            // "null". The parse then throws, the trace is printed and timeMillis keeps its earlier
            // value, but the message is still sent.
            Date date = dateFormat.parse(timeString);

            Calendar calendar = Calendar.getInstance(timeZone);
            calendar.setTime(date);
            timeMillis = calendar.getTimeInMillis();
        } catch (ParseException e) { e.printStackTrace(); }

        // The message has seven fields in a fixed order, each ended by a pipe. A static field that
        // is still null appears as the text null.
        String msg = HeavyActivity.connectionID + "|" + Location + "|" + Date + "|" + Time +  "|" + Card + "|" + Tonnage +  "|" + Floor + "|";
        Log.d(TAG, "check11 " + msg);

        // Send Order info to the server
        ((HeavyActivity) HeavyActivity.hContext).sendMessageToServer("heavy-register", msg);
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
