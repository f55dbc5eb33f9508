/*
 * Builds a freight order from a form and sends it to the server as one pipe-delimited record.
 * onCreate wires eight spinners whose listeners copy each selection into public static fields. Two
 * date buttons and two time buttons open pickers and write the chosen value into their own labels.
 * Register checks that both address fields are filled, asks for confirmation, and then calls
 * Receipt and closes the screen. Receipt reads the text fields, the static selections and the
 * button labels, joins them, and hands the record to the CargoActivity referenced by
 * CargoActivity.cContext.
 */
package com.evdanix.unicallb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Single form screen; all state lives in its view fields and in the static fields that Receipt
 * fills.
 */
public class CargoRegisterActivity extends Activity {
    private static final String TAG = "CargoRegister";
    /**
     * Day/month/year with a 12-hour hour and unpadded minute; the pattern is used to build format
     * in onCreate.
     */
    final String REQUEST_DATE_FORMAT = "dd/MM/yyyy h:m";
    /**
     * The four date and time buttons also store the picked value, because Receipt reads it back
     * from their labels.
     */
    Button ButtonRegister;
    Button ButtonBack;
    Button ButtonRefresh;
    Button ButtonDate1;
    Button ButtonDate2;
    Button ButtonTime1;
    Button ButtonTime2;
    /**
     * Static, so the values from the last Receipt call stay set after this activity is gone;
     * Receipt overwrites every one of them on each send.
     */
    public static String Arrive,  Cargo, Start, Fair, Fair2, Phone, Memo;
    public static String Date1, Time1, Date2,  Time2;
    /**
     * String forms of the picked year and month (month already one-based); each is set only by its
     * date listener.
     */
    String syear1, smonth1, eyear2, emonth2;
    /**
     * Spinner selections, written only by the matching OnItemSelectedListener; Receipt reads them
     * as they stand when OK is pressed.
     */
    public static String Region1, Region2, UpTp, PayType, Tonnage2, Kind, Tonnage, CarType;
    TimeZone timeZone;
    DateFormat format;
    Spinner d_Region1, d_Region2, d_UpTp, d_PayType, d_Tonnage, d_Tonnage2, d_Kind, d_CarType;
    EditText d_Arrive, d_Cargo, d_Start, d_Fair, d_Fair2, d_Phone, d_Memo;
    /**
     * The c-prefixed values are the time at creation and serve as each picker's initial value;
     * day1, hour1, minute1 and their "2" twins hold the last picks.
     */
    int cyear, cmonth, cday, day1, day2, chour, cminute, hour1, minute1, hour2, minute2;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cargo_register);
        ButtonRegister = findViewById ( R.id.ButtonRegister);
        ButtonBack = findViewById (R.id.ButtonBack);
        ButtonRefresh = findViewById (R.id.ButtonRefresh);
        ButtonDate1 = findViewById ( R.id.ButtonDate1 );
        ButtonDate2 = findViewById ( R.id.ButtonDate2 );
        ButtonTime1 = findViewById ( R.id.ButtonTime1 );
        ButtonTime2 = findViewById ( R.id.ButtonTime2 );
        d_Region1 = findViewById ( R.id.spinner1 );
        d_Region2 = findViewById ( R.id.spinner2 );
        d_UpTp = findViewById ( R.id.spinner3 );
        d_PayType = findViewById ( R.id.spinner5 );
        d_Tonnage = findViewById ( R.id.spinner6 );
        d_CarType = findViewById ( R.id.spinner7 );
        d_Kind = findViewById ( R.id.spinner8 );
        d_Tonnage2 = findViewById ( R.id.spinner9 );
        d_Start = findViewById (R.id.d_Start);
        d_Arrive = findViewById (R.id.d_Arrive);
        d_Phone = findViewById (R.id.d_Phone);
        d_Fair = findViewById (R.id.d_Fair);
        d_Fair2 = findViewById (R.id.d_Fair2);
        d_Cargo = findViewById (R.id.d_Cargo);
        d_Memo = findViewById (R.id.d_Memo);
        // Fixed +09:00 offset, independent of the device setting; the Calendar below still uses
        // the device's default zone.
        timeZone = TimeZone.getTimeZone ( "GMT+09:00" );
        format = new SimpleDateFormat ( REQUEST_DATE_FORMAT );
        // Read once here, so every picker opens at the moment the screen was created, not at the
        // moment the button is clicked.
        Calendar calendar = Calendar.getInstance ();
        cyear = calendar.get ( Calendar.YEAR );
        // Zero-based (January is 0), which is what DatePickerDialog expects, so it is passed on
        // unchanged.
        cmonth = calendar.get ( Calendar.MONTH );
        cday = calendar.get ( Calendar.DAY_OF_MONTH );
        chour = calendar.get ( Calendar.HOUR_OF_DAY );
        cminute = calendar.get ( Calendar.MINUTE );
        List<String> categories1 = new ArrayList<> ();
        categories1.add ( "서울" );
        categories1.add ( "강원" );
        categories1.add ( "경기" );
        categories1.add ( "경남" );
        categories1.add ( "경북" );
        categories1.add ( "광주" );
        categories1.add ( "대구" );
        categories1.add ( "대전" );
        categories1.add ( "부산" );
        categories1.add ( "울산" );
        categories1.add ( "인천" );
        categories1.add ( "전남" );
        categories1.add ( "전북" );
        categories1.add ( "충남" );
        categories1.add ( "충북" );
        // One adapter backs both region spinners, so they show the same list but keep separate
        // selections.
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories1);
        dataAdapter1.setDropDownViewResource ( android.R.layout.simple_spinner_dropdown_item );
        d_Region1.setAdapter ( dataAdapter1 );
        d_Region2.setAdapter ( dataAdapter1 );
        // Stores the chosen region text; Receipt puts it directly in front of the start address
        // with no separator.
        d_Region1.setOnItemSelectedListener ( new AdapterView.OnItemSelectedListener () {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Region1 = (String) d_Region1.getItemAtPosition ( position );
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        } );
        // Destination region, used as the prefix of the arrival address in Receipt.
        d_Region2.setOnItemSelectedListener ( new AdapterView.OnItemSelectedListener () {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Region2 = (String) d_Region2.getItemAtPosition ( position );
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        } );
        List<String> categories2 = new ArrayList<> ();
        categories2.add ( "지게차" );
        categories2.add ( "수작업" );
        categories2.add ( "호이스트" );
        categories2.add ( "크레인" );
        categories2.add ( "컨베이어" );
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories2);
        dataAdapter2.setDropDownViewResource ( android.R.layout.simple_spinner_dropdown_item );
        d_UpTp.setAdapter ( dataAdapter2 );
        // Loading method choice; it becomes the tenth field of the record.
        d_UpTp.setOnItemSelectedListener ( new AdapterView.OnItemSelectedListener () {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                UpTp = (String) d_UpTp.getItemAtPosition ( position );
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        } );
        List<String> categories3 = new ArrayList<> ();
        categories3.add ( "선불" );
        categories3.add ( "착불" );
        categories3.add ( "인수증" );
        ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories3);
        dataAdapter3.setDropDownViewResource ( android.R.layout.simple_spinner_dropdown_item );
        d_PayType.setAdapter ( dataAdapter3 );
        // Payment type choice, the fifth field of the record.
        d_PayType.setOnItemSelectedListener ( new AdapterView.OnItemSelectedListener () {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PayType = (String) d_PayType.getItemAtPosition ( position );
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        } );
        // First tonnage list; its choice goes into the eighth field, before vehicle type.
        List<String> categories4 = new ArrayList<> ();
        categories4.add ( "0.3t" );
        categories4.add ( "0.5t" );
        categories4.add ( "1t" );
        categories4.add ( "1.4t" );
        categories4.add ( "2.5t" );
        categories4.add ( "3.5t" );
        categories4.add ( "5t" );
        categories4.add ( "11t" );
        categories4.add ( "18t" );
        categories4.add ( "25t" );
        ArrayAdapter<String> dataAdapter4 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories4);
        dataAdapter4.setDropDownViewResource ( android.R.layout.simple_spinner_dropdown_item );
        d_Tonnage.setAdapter ( dataAdapter4 );
        d_Tonnage.setOnItemSelectedListener ( new AdapterView.OnItemSelectedListener () {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Tonnage = (String) d_Tonnage.getItemAtPosition ( position );
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        } );
        // Kind choice; it is the twelfth field of the record.
        List<String> categories5 = new ArrayList<> ();
        categories5.add ( "혼적" );
        categories5.add ( "왕복" );
        ArrayAdapter<String> dataAdapter5 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories5);
        dataAdapter5.setDropDownViewResource ( android.R.layout.simple_spinner_dropdown_item );
        d_Kind.setAdapter ( dataAdapter5 );
        d_Kind.setOnItemSelectedListener ( new AdapterView.OnItemSelectedListener () {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Kind = (String) d_Kind.getItemAtPosition ( position );
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        } );
        // Second tonnage list, finer-grained than the first; its choice goes into the thirteenth
        // field, after Kind.
        List<String> categories6 = new ArrayList<> ();
        categories6.add ( "0.3t" );
        categories6.add ( "0.5t" );
        categories6.add ( "1t" );
        categories6.add ( "1.5t" );
        categories6.add ( "2t" );
        categories6.add ( "2.5t" );
        categories6.add ( "3t" );
        categories6.add ( "3.5t" );
        categories6.add ( "4t" );
        categories6.add ( "4.5t" );
        categories6.add ( "5t" );
        categories6.add ( "5.5t" );
        categories6.add ( "6t" );
        categories6.add ( "6.5t" );
        categories6.add ( "7t" );
        ArrayAdapter<String> dataAdapter6 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories6);
        dataAdapter6.setDropDownViewResource ( android.R.layout.simple_spinner_dropdown_item );
        d_Tonnage2.setAdapter ( dataAdapter6 );
        d_Tonnage2.setOnItemSelectedListener ( new AdapterView.OnItemSelectedListener () {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Tonnage2 = (String) d_Tonnage2.getItemAtPosition ( position );
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        } );
        // Vehicle type choice, the ninth field of the record.
        List<String> categories7 = new ArrayList<> ();
        categories7.add ( "다마스" );
        categories7.add ( "라보" );
        categories7.add ( "카고" );
        categories7.add ( "축" );
        categories7.add ( "플러스" );
        categories7.add ( "윙바디" );
        categories7.add ( "플축카고" );
        ArrayAdapter<String> dataAdapter7 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories7);
        dataAdapter7.setDropDownViewResource ( android.R.layout.simple_spinner_dropdown_item );
        d_CarType.setAdapter ( dataAdapter7 );
        d_CarType.setOnItemSelectedListener ( new AdapterView.OnItemSelectedListener () {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CarType = (String) d_CarType.getItemAtPosition ( position );
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        } );
        // Each click builds a new dialog seeded with the creation-time date, not with any earlier
        // pick.
        ButtonDate1.setOnClickListener ( view -> new DatePickerDialog ( CargoRegisterActivity.this, dateSetListener1, cyear, cmonth, cday ).show () );
        ButtonDate2.setOnClickListener ( view -> new DatePickerDialog ( CargoRegisterActivity.this, dateSetListener2, cyear, cmonth, cday ).show () );
        // false makes the dialog show a 12-hour clock, but the listener still receives hourOfDay
        // from 0 to 23.
        ButtonTime1.setOnClickListener ( view -> new TimePickerDialog ( CargoRegisterActivity.this, timeSetListener1, chour, cminute, false ).show () );
        ButtonTime2.setOnClickListener ( view -> new TimePickerDialog ( CargoRegisterActivity.this, timeSetListener2, chour, cminute, false ).show () );
        // Only the two address fields are required; the arrival field is checked first, so when
        // both are empty only the arrival toast appears.
        ButtonRegister.setOnClickListener ( view -> {
            if (TextUtils.isEmpty ( d_Arrive.getText ().toString () )) {
                Toast.makeText ( getApplicationContext (), R.string.toast_information_arrive, Toast.LENGTH_LONG ).show ();
            } else if (TextUtils.isEmpty ( d_Start.getText ().toString () )) {
                Toast.makeText ( getApplicationContext (), R.string.toast_information_start, Toast.LENGTH_LONG ).show ();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder ( CargoRegisterActivity.this );
                builder.setTitle ( R.string.text_builder0 );
                builder.setCancelable ( true );
                // finish runs after Receipt returns, so an exception thrown from Receipt leaves
                // the form open.
                builder.setPositiveButton ( android.R.string.ok, (dialog, id) -> {
                    Receipt ();
                    finish ();
                } )
                        .setNegativeButton ( android.R.string.cancel, null )
                        .show ();
            }
        } );
        // Leaves without sending; nothing is written to the static fields.
        ButtonBack.setOnClickListener ( view -> finish () );
        // Clears every text field, moves each spinner back to its first entry, and restores the
        // default button labels.
        ButtonRefresh.setOnClickListener ( view -> {
            d_Start.setText ( "" );
            d_Arrive.setText ( "" );
            d_Fair.setText ( "" );
            d_Fair2.setText ( "" );
            d_Cargo.setText ( "" );
            d_Phone.setText ( "" );
            d_Memo.setText ( "" );
            d_Region1.setSelection ( 0 );
            d_Region2.setSelection ( 0 );
            d_UpTp.setSelection ( 0 );
            d_PayType.setSelection ( 0 );
            d_Tonnage.setSelection ( 0 );
            d_Tonnage2.setSelection ( 0 );
            d_CarType.setSelection ( 0 );
            d_Kind.setSelection ( 0 );
            // Restoring the default label is what marks a date or time as unpicked, because
            // Receipt compares labels rather than the day1 or hour1 fields.
            ButtonDate1.setText ( R.string.button_date );
            ButtonTime1.setText ( R.string.button_time );
            ButtonDate2.setText ( R.string.button_date );
            ButtonTime2.setText ( R.string.button_time );
        } );
        // Overrides any title set by the manifest for this screen.
        setTitle ( R.string.title_order_input );
    }
    /**
     * Picker months are zero-based, hence month+1; choosing the 5th of March yields month 2 and
     * the label year/3/5, with no zero padding.
     */
    private final DatePickerDialog.OnDateSetListener dateSetListener1 = new DatePickerDialog.OnDateSetListener () {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            syear1 = String.format("%d", year);
            smonth1 = String.format("%d", month+1);
            day1 = dayOfMonth;
            // This label is the only place the start date is kept for Receipt; syear1, smonth1 and
            // day1 are not read again here.
            ButtonDate1.setText ( syear1 + "/" + smonth1 + "/" + day1 );
        }
    };
    /**
     * The label is hour:minute in 24-hour form without padding, so 9:05 becomes "9:5" and 21:30
     * becomes "21:30".
     */
    private final TimePickerDialog.OnTimeSetListener timeSetListener1 = new TimePickerDialog.OnTimeSetListener () {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            hour1 = hourOfDay;
            minute1 = minute;
            ButtonTime1.setText ( hour1 + ":" + minute1 );
        }
    };
    /**
     * Same as the first date listener, but for the second date button and its own fields.
     */
    private final DatePickerDialog.OnDateSetListener dateSetListener2 = new DatePickerDialog.OnDateSetListener () {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            eyear2 = String.format("%d", year);
            emonth2 = String.format("%d", month+1);
            day2 = dayOfMonth;
            ButtonDate2.setText ( eyear2 + "/" + emonth2 + "/" + day2 );
        }
    };
    /**
     * Same unpadded hour:minute label as the first time listener, for the second time button.
     */
    private final TimePickerDialog.OnTimeSetListener timeSetListener2 = new TimePickerDialog.OnTimeSetListener () {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            hour2 = hourOfDay;
            minute2 = minute;
            ButtonTime2.setText ( hour2 + ":" + minute2 );
        }
    };
    /**
     * Collects the form into the static fields and sends one "cargo-register" message; it must run
     * on the UI thread, since it reads views directly.
     */
    public void Receipt() {
        // Region and address are joined with nothing between them, so region 서울 and text X become
        // "서울X".
        Start = Region1 + d_Start.getText ().toString ();
        Arrive = Region2 + d_Arrive.getText ().toString ();
        Cargo = d_Cargo.getText ().toString ();
        Fair = d_Fair.getText ().toString ();
        Fair2 = d_Fair2.getText ().toString ();
        // Dates and times are read back from the button labels; a label still showing its
        // button_date or button_time text was not picked, and is sent empty.
        String date = getString ( R.string.button_date ), time = getString ( R.string.button_time );
        // Each label is sent as shown, for example year/3/5 or 9:5, or as an empty field when it
        // still shows the default text.
        Date1 = date.equals ( ButtonDate1.getText ().toString () ) ? "" : ButtonDate1.getText ().toString ();
        Time1 = time.equals ( ButtonTime1.getText ().toString () ) ? "" : ButtonTime1.getText ().toString ();
        Date2 = date.equals ( ButtonDate2.getText ().toString () ) ? "" : ButtonDate2.getText ().toString ();
        Time2 = time.equals ( ButtonTime2.getText ().toString () ) ? "" : ButtonTime2.getText ().toString ();
        // Phone and memo are free text; a "|" typed into any text field adds an extra field to the
        // record.
        Phone = d_Phone.getText ().toString ();
        Memo = d_Memo.getText ().toString ();
        // Pipe-delimited order record sent to the server
        final String msg = MainActivity.connectionID + "|" + Start + "|" + Arrive + "|" + Cargo + "|" + PayType + "|" + Fair + "|"+Fair2 + "|" + Tonnage + "|" +
                CarType + "|" + UpTp + "|" + Phone + "|" +Kind + "|" + Tonnage2 + "|" + Date1 + "|" +
                Time1 + "|" + Date2 + "|" + Time2 + "|" + Memo + "|" ;
        // The whole record, including the phone number, goes to the debug log before sending.
        Log.d ( TAG, "check11 " + msg );
        // Requires CargoActivity.cContext to hold a CargoActivity when OK is pressed: a null value
        // throws NullPointerException and any other type throws ClassCastException.
        CargoActivity mCargo = (CargoActivity) CargoActivity.cContext;
        // The record is sent with the "cargo-register" tag; what happens to it from here depends
        // on CargoActivity.
        mCargo.sendMessageToServer ("cargo-register", msg );
    }
    /**
     * Only delegates to the superclass; the static order fields are not reset, so they keep the
     * last values.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy ();
    }
    /**
     * Only delegates to the superclass; no caches are released here.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory ();
    }
}
