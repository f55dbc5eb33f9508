/*
 * Collects a flower order and sends it as a pipe-separated "flower-register" message through
 * FlowerActivity. The order holds a start, an arrival, a kind, a picked date and a picked time.
 * onCreate wires the views, seeds the picker defaults from the current Calendar and clears the
 * static Date and Time. The two picker listeners fill the year, month, day, hour and minute fields
 * and the static Date and Time strings. The register button checks the form, asks for
 * confirmation, then calls Receipt and closes the screen.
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
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class FlowerRegisterActivity extends Activity {
    /**
     * These static fields outlive this instance and keep the last submitted values. Date and Time
     * are set by the pickers and emptied when a form opens or is refreshed, so an unpicked date or
     * time is sent empty.
     */
    public static String Arrive;
    public static String Date;
    public static String Kind;
    public static String Start;
    public static String Time;
    Button ButtonBack;
    Button ButtonDate;
    Button ButtonRefresh;
    Button ButtonRegister;
    Button ButtonTime;
    EditText d_Arrive;
    EditText d_Kind;
    EditText d_Start;
    String dayText;
    public Context fContext;
    DateFormat format;
    String hourText;
    String minuteText;
    String monthText;
    long timeMillis;
    String timeText;
    TimeZone timeZone;
    /**
     * Day/month/year, then an unpadded hour and minute. Receipt builds timeText in this same order
     * before parsing it.
     */
    final String REQUEST_DATE_FORMAT = "dd/MM/yyyy h:m";
    int currentYear;
    int currentMonth;
    int currentDay;
    int hour;
    int minute;
    int adjustedDay;
    int adjustedHour;
    /**
     * DatePicker reports a zero-based month, so one is added. A day 7 picked in the third month
     * gives monthText "3" and a Date ending in "-3-7", with no zero padding.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            yearText = String.format("%d", year);
            monthText = String.format("%d", month + 1);
            selectedDay = dayOfMonth;
            ButtonDate.setText(yearText + "-" + monthText + "-" + selectedDay);
            Date = yearText + "-" + monthText + "-" + selectedDay;

        }
    };
    String yearText;
    int selectedHour;
    int selectedMinute;
    int selectedDay;
    /**
     * hourOfDay is on the 24-hour clock even though the dialog opens in 12-hour mode. Time is
     * unpadded, so 9:05 becomes "9:5".
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {

            selectedHour = hourOfDay;
            selectedMinute = minute;
            ButtonTime.setText(selectedHour + ":" + selectedMinute);
            Time = selectedHour + ":" + selectedMinute;

        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flower_register);
        fContext = this;
        this.ButtonRegister = (Button) findViewById(R.id.ButtonRegister);
        this.ButtonBack = (Button) findViewById(R.id.ButtonBack);
        this.ButtonRefresh = (Button) findViewById(R.id.ButtonRefresh);
        this.d_Arrive = (EditText) findViewById(R.id.d_Arrive);
        this.d_Start = (EditText) findViewById(R.id.d_Start);
        this.d_Kind = (EditText) findViewById(R.id.d_Kind);
        this.ButtonDate = (Button) findViewById(R.id.ButtonDate);
        this.ButtonTime = (Button) findViewById(R.id.ButtonTime);
        this.timeZone = TimeZone.getTimeZone("GMT+09:00");
        this.format = new SimpleDateFormat(REQUEST_DATE_FORMAT);
        // These only seed the pickers. selectedDay is not set here and stays 0 until a date is
        // picked, and yearText and monthText stay null.
        Calendar instance = Calendar.getInstance();
        this.currentYear = instance.get(Calendar.YEAR);
        this.currentMonth = instance.get(Calendar.MONTH);
        this.currentDay = instance.get(Calendar.DATE);
        this.selectedHour = instance.get(Calendar.HOUR_OF_DAY);
        this.selectedMinute = instance.get(Calendar.MINUTE);
        Date = Time = "";
        this.ButtonDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DatePickerDialog(FlowerRegisterActivity.this, FlowerRegisterActivity.this.dateSetListener, FlowerRegisterActivity.this.currentYear, FlowerRegisterActivity.this.currentMonth, FlowerRegisterActivity.this.currentDay).show();
            }
        });
        this.ButtonTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new TimePickerDialog(FlowerRegisterActivity.this, FlowerRegisterActivity.this.timeSetListener, FlowerRegisterActivity.this.selectedHour, FlowerRegisterActivity.this.selectedMinute, false).show();
            }
        });
        this.ButtonRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Arrival is checked before start, and each failure shows its own toast. Kind,
                // date and time are not checked, so they may be sent empty.
                if (TextUtils.isEmpty(FlowerRegisterActivity.this.d_Arrive.getText().toString())) {
                    Toast.makeText(FlowerRegisterActivity.this.getApplicationContext(), R.string.toast_information_location, Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(FlowerRegisterActivity.this.d_Start.getText().toString())) {
                    Toast.makeText(FlowerRegisterActivity.this.getApplicationContext(), R.string.toast_information_agency, Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FlowerRegisterActivity.this);
                    builder.setTitle(R.string.text_builder0);
                    builder.setCancelable(true);
                    // Receipt runs before finish, so the message is built while the form views
                    // still hold their text.
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            FlowerRegisterActivity.this.Receipt();
                            FlowerRegisterActivity.this.finish();
                        }
                    }).setNegativeButton(android.R.string.cancel, null).show();
                }
            }
        });
        this.ButtonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FlowerRegisterActivity.this.finish();
            }
        });
        this.ButtonRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FlowerRegisterActivity.this.d_Start.setText("");
                FlowerRegisterActivity.this.d_Arrive.setText("");
                FlowerRegisterActivity.this.d_Kind.setText("");
                // The inputs, labels, Date and Time are reset. The selected values keep their
                // contents.
                FlowerRegisterActivity.this.ButtonDate.setText(R.string.button_date);
                FlowerRegisterActivity.this.ButtonTime.setText(R.string.button_time);
                Date = Time = "";
            }
        });
        setTitle(R.string.title_order_input);
    }

    /**
     * Builds and sends the registration message. FlowerActivity.fContext must hold a
     * FlowerActivity, otherwise the cast or the call throws; one that has disconnected sends nothing.
     */
    public void Receipt() {
        // The picked hour is shifted by nine. For selectedHour 2, 2+9=11 stays under 12 and drops
        // back to 2 with the same day. For selectedHour 5, 5+9=14 reaches 12, becomes 29, and the
        // day goes one lower.
        this.adjustedHour = this.selectedHour + 9;
        this.adjustedDay = this.selectedDay;
        if (this.adjustedHour >= 12) {
            this.adjustedHour += 15;
            this.adjustedDay--;
        } else {
            this.adjustedHour -= 9;
        }

        dayText = String.valueOf(this.adjustedDay);
        hourText = String.valueOf(this.adjustedHour);
        minuteText = String.valueOf(this.selectedMinute);
        timeText = dayText + "/" + monthText + "/" + yearText + " " + hourText + ":" + minuteText;

        // SimpleDateFormat parses in the device's default time zone, and setTime keeps that same
        // instant. If no date was picked, yearText and monthText are null, the text holds "null",
        // ParseException is caught, and timeMillis keeps its earlier value.
        try {
            Date convertedCurrentDate = format.parse(timeText);
            Calendar instance = Calendar.getInstance(timeZone);
            instance.setTime(convertedCurrentDate);
            timeMillis = instance.getTimeInMillis();
        } catch (ParseException e) { e.printStackTrace(); }

        Start = d_Start.getText().toString();
        Arrive = d_Arrive.getText().toString();
        Kind = d_Kind.getText().toString();

        // Six fields, each followed by '|'. The id comes from SubstituteActivity, and Date and
        // Time are sent exactly as the pickers left them, possibly empty.
        String sendMessage = SubstituteActivity.connectionID + "|" + Start + "|" + Arrive + "|" + Kind
                + "|" + Date + "|" + Time + "|";

        ((FlowerActivity) FlowerActivity.fContext).sendMessageToServer("flower-register", sendMessage);

    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public void onLowMemory() {
        super.onLowMemory();
    }
}
