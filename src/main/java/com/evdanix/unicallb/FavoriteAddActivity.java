/*
 * Lets the user add a favorite by phone number or send a short favorite message. Each button
 * checks its own field, then sends one topic with a pipe-delimited payload to the server through
 * the MainActivity instance held in MainActivity.mContext, and closes the screen. The phone field
 * accepts only digits through NumberFilter.
 */
package com.evdanix.unicallb;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteAddActivity extends Activity {

    public static String LoginID;
    public static String Message;
    public static Context cContext;
    private boolean sending_Enable = false;
    private static final String TAG = "FavoriteAdd";
    Button ButtonAdd, ButtonMessage, ButtonBack;
    EditText d_LoginID, d_Message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favorite_add);

        // Stored statically so other classes can reach this screen while it exists.
        FavoriteAddActivity.cContext = this;

        ButtonAdd = (Button) findViewById(R.id.ButtonAdd);
        ButtonMessage = (Button) findViewById(R.id.ButtonMessage);
        ButtonBack = (Button) findViewById(R.id.ButtonBack);
        d_LoginID = (EditText) findViewById(R.id.LoginID_edittxt);
        // Any inserted text that is not all digits is dropped whole, so with the length check
        // below a registered ID is always exactly 11 digits.
        d_LoginID.setFilters(new InputFilter[]{new NumberFilter()});
        d_Message = (EditText) findViewById(R.id.Message_edittxt);

        ButtonBack.setOnClickListener(view -> finish());

        ButtonAdd.setOnClickListener(view -> {
            LoginID = d_LoginID.getText().toString();
            sending_Enable = true;
            if(LoginID.length() != 11) {
                Toast.makeText(getApplicationContext(), R.string.toast_phone_input, Toast.LENGTH_LONG).show();
                sending_Enable = false;
            }
            // The payload is the connection ID and then the typed ID, each followed by '|', so for
            // 12345678901 it ends in 12345678901|. The done toast and finish follow at once,
            // without waiting for any server reply.
            if (sending_Enable == true) {
                ((MainActivity) MainActivity.mContext).sendMessageToServer("register", MainActivity.connectionID + '|' + LoginID + '|');

                Toast.makeText(getApplicationContext(), R.string.toast_done, Toast.LENGTH_LONG).show();
                finish();
            }
        });

        ButtonMessage.setOnClickListener(view -> {
            Message = d_Message.getText().toString();
            sending_Enable = true;
            // Accepts 2 to 20 characters: "Hi" (2) passes, while a single character or 21
            // characters shows the length toast and nothing is sent.
            if(Message.length() <= 1 || Message.length() >= 21) {
                Toast.makeText(getApplicationContext(), R.string.toast_length, Toast.LENGTH_LONG).show();
                sending_Enable = false;
            }
            if (sending_Enable == true) {
                ((MainActivity) MainActivity.mContext).sendMessageToServer("favorite-message", MainActivity.connectionID + '|' + Message + '|');

                Toast.makeText(getApplicationContext(), R.string.toast_done, Toast.LENGTH_LONG).show();
                finish();
            }
        });
        setTitle(R.string.title_activity_favorite_add);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    protected class NumberFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {

            Pattern ps = Pattern.compile("^[0-9]+$");

            // Empty source text passes so deletions still work; any other insertion must be
            // entirely digits, so pasting "12a" inserts nothing at all.
            if (src.equals("") || ps.matcher(src).matches()) {
                return src;
            }
            Toast.makeText(getApplicationContext(),"Only numbers can be entered!", Toast.LENGTH_LONG).show();
            return "";
        }
    }

    /**
     * Wraps the checked JSONException in a RuntimeException so callers can put values without a
     * try block.
     */
    private static void jsonPut(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
