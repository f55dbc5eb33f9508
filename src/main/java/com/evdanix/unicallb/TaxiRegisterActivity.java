/*
 * Collects a taxi request in a form and sends it through the open TaxiActivity. Text fields, a
 * card spinner and date and time pickers fill the public statics. Register checks that arrive and
 * start are filled, asks for confirmation, then calls Receipt and closes. Receipt converts the
 * picked time, builds a pipe-separated request and sends it with sendMessageToServer on
 * TaxiActivity.tContext, so that field must hold a TaxiActivity for the send to work.
 */
package com.evdanix.unicallb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class TaxiRegisterActivity extends Activity {

    /**
     * These statics outlive each instance. Date and Time are set by the pickers and emptied when a
     * form opens or is refreshed, so an unpicked date or time is sent empty.
     */
    public static String Arrive;
    public static String Start;
    public static String Price;
    public static String Card;
    public static String Date;
    public static String Time;

    /**
     * Matches the day/month/year hour:minute text that Receipt builds; h is the 1 to 12 hour
     * field, and the pattern has no AM/PM marker.
     */
    final String REQUEST_DATE_FORMAT = "dd/MM/yyyy h:m";

    Button ButtonRegister;
    Button ButtonBack;
    Button ButtonRefresh;
    Button ButtonDate;
    Button ButtonTime;
    Spinner d_Card;
    EditText d_Arrive;
    EditText d_Start;
    EditText d_Price;

    int currentYear;
    int currentMonth;
    int currentDay;
    int selectedHour;
    int selectedMinute;

    String yearText;
    String monthText;
    String dayText;
    int adjustedHour;
    int adjustedDay;
    String hourText;
    String minuteText;

    private TimePickerDialog.OnTimeSetListener timeSetListener;
    private DatePickerDialog.OnDateSetListener dateSetListener;

    TimeZone timeZone;
    DateFormat format = null;

    String timeText;
    long timeMillis;
    int day;
    int hour;
    int minute;

    public Context dContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_register);

        dContext = this;

        ButtonRegister = (Button)findViewById(R.id.ButtonRegister);
        ButtonBack = (Button)findViewById(R.id.ButtonBack);
        ButtonRefresh = (Button)findViewById(R.id.ButtonRefresh);
        d_Card = (Spinner)findViewById(R.id.spinner);
        d_Arrive = (EditText)findViewById(R.id.d_Arrive);
        d_Start = (EditText)findViewById(R.id.d_Start);
        d_Price = (EditText)findViewById(R.id.d_Price);
        ButtonDate = (Button)findViewById(R.id.ButtonDate);
        ButtonTime = (Button)findViewById(R.id.ButtonTime);

        List<String> list = new ArrayList<String>();
        list.add("X");
        list.add("O");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        d_Card.setAdapter(dataAdapter);

        d_Card.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Card keeps the text of the last selected entry, X or O.
                Card = (String) d_Card.getItemAtPosition(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        // Only Receipt uses these two. The zone is fixed at GMT+09:00, while the format parses in
        // the device's default zone.
        timeZone = TimeZone.getTimeZone("GMT+09:00");
        format = new SimpleDateFormat(REQUEST_DATE_FORMAT);
        Calendar calendar = Calendar.getInstance();

        // Today's date seeds the date picker every time. selectedHour and selectedMinute are
        // overwritten by the time picker, so that picker reopens at the last picked time.
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DATE);
        selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
        selectedMinute = calendar.get(Calendar.MINUTE);
        Date = Time = "";

        // The lambda reads dateSetListener when clicked, and by then onCreate has assigned it
        // below.
        ButtonDate.setOnClickListener((View view) -> {
            // currentMonth is zero-based, as DatePickerDialog expects.
            new DatePickerDialog(this, dateSetListener, currentYear, currentMonth, currentDay).show();

        });

        ButtonTime.setOnClickListener((View v) -> {
            // The final false asks for a 12-hour display, but the listener still receives
            // hourOfDay from 0 to 23.
            new TimePickerDialog(this, timeSetListener, selectedHour, selectedMinute, false).show();
        });

        ButtonRegister.setOnClickListener((View v) -> {
            // The statics are overwritten on every tap, even when the checks below then stop the
            // request.
            Arrive = d_Arrive.getText().toString();
            Start = d_Start.getText().toString();
            Price = d_Price.getText().toString();

            // Only arrive and start are checked. An unset Date or Time is sent empty.
            if(TextUtils.isEmpty(d_Arrive.getText().toString())) {

                Toast.makeText(getApplicationContext(), R.string.toast_information_arrive, Toast.LENGTH_LONG).show();

            }

            else if(TextUtils.isEmpty(d_Start.getText().toString())) {

                Toast.makeText(getApplicationContext(), R.string.toast_information_start, Toast.LENGTH_LONG).show();

            }

            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.text_builder0);
                builder.setCancelable(true);
                // Receipt runs before finish, so the request is sent while this screen is still
                // open. Cancel only closes the dialog and keeps the form as it is.
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Receipt();
                    finish();
                }).setNegativeButton(android.R.string.cancel, null).show();
            }
        });

        ButtonBack.setOnClickListener((View v) -> {
            finish();
        });

        // This clears the views and the static Date and Time.
        ButtonRefresh.setOnClickListener((View v) -> {

            // The Arrive, Start and Price statics are not reset here; Register reads them again
            // from the fields anyway.
            d_Arrive.setText("");
            d_Start.setText("");
            d_Price.setText("");
            d_Card.setSelection(0);
            ButtonDate.setText(R.string.button_date );
            ButtonTime.setText(R.string.button_time);
            Date = Time = "";
        });


        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // monthOfYear is zero-based, so 2 becomes 3. Year, month and day go unpadded into
                // both the button text and Date as year-month-day, and day is also kept for
                // Receipt's day adjustment.
                yearText = String.format("%d", year);
                monthText = String.format("%d", monthOfYear + 1);
                day = dayOfMonth;

                ButtonDate.setText(yearText + "-" + monthText + "-" + day);
                Date = yearText + "-" + monthText + "-" + day;

            }
        };

        timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {

                // Stores the raw 24-hour values, which Receipt later converts. The text is
                // unpadded, so hour 9 and minute 5 become 9:5.
                selectedHour = hourOfDay;
                selectedMinute = minuteOfHour;

                ButtonTime.setText(selectedHour + ":" + selectedMinute);
                Time = selectedHour + ":" + selectedMinute;

            }
        };

        setTitle(R.string.title_order_input);
    }

    /**
     * Depends on a prior date pick, because yearText, monthText and day are set only by the date
     * listener. Without one, monthText and yearText are null and timeText contains "null", so the
     * parse throws, the exception is only printed, and timeMillis keeps its earlier value.
     */
    public void Receipt() {

        // Worked numbers: hour 5, day 10 gives adjustedHour 14, which is ≥ 12, so adjustedHour
        // becomes 29 and adjustedDay becomes 9. Hour 2 gives adjustedHour 11, so adjustedHour
        // returns to 2 and the day is unchanged.
        adjustedHour = selectedHour + 9;
        adjustedDay = day;

        if(adjustedHour >= 12) {
            adjustedHour = adjustedHour + 15;
            adjustedDay = adjustedDay - 1;
        }
        else {
            adjustedHour = adjustedHour - 9;
        }

        dayText = String.valueOf(adjustedDay);
        hourText = String.valueOf(adjustedHour);
        minuteText = String.valueOf(selectedMinute);

        // Layout is day/month/year hour:minute.
        timeText = dayText + "/" + monthText + "/" + yearText + " " + hourText + ":" + minuteText;

        try {
            // SimpleDateFormat is lenient by default, so out-of-range parts such as hour 29 or day
            // 0 roll into neighbouring days instead of failing.
            java.util.Date date = format.parse(timeText);
            Calendar cal = Calendar.getInstance(timeZone);
            // setTime keeps the parsed instant, and the calendar's zone does not move it, so
            // timeMillis equals date.getTime().
            cal.setTime(date);

            timeMillis = cal.getTimeInMillis();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Fields are id|arrive|start|price|card|date|time| with a trailing separator. Any "|"
        // typed into a field shifts the fields after it. timeText and timeMillis are not part of the
        // request.
        String taxiReq = TaxiActivity.connectionID +"|"+Arrive+"|"+ Start +"|"+ Price +"|"+ Card +"|"+ Date +"|"+Time+"|";
        ((TaxiActivity)TaxiActivity.tContext).sendMessageToServer("taxi-register",taxiReq);

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

}
