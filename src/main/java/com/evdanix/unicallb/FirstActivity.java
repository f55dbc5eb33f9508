/*
 * Entry screen that collects a nickname and an 11-digit phone number, saves them with a login flag
 * in SharedPreferences, then hands over to MainActivity. On start it loads any saved nickname and
 * number into the static fields. If the login flag was ever saved, it opens MainActivity and
 * finishes at once, so the form is only needed before the first successful login. A banner ad is
 * loaded into the layout's ad view.
 */
package com.evdanix.unicallb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.regex.Pattern;

public class FirstActivity extends Activity {

    /**
     * Static so other screens can read them; they hold the saved values, or empty strings for the
     * ID and nickname when nothing was saved, while loginState stays null.
     */
    public static String loginID, loginState, nickName;
    private static final String TAG = "FirstView";
    EditText LoginID, NickName;
    Button ButtonLogin;
    public static Context cContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_first);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Pans the window instead of resizing it when the keyboard opens, keeping the focused
        // field visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        FirstActivity.cContext = this;

        NickName = (EditText) findViewById(R.id.name_input);
        SharedPreferences nickName_pref = getSharedPreferences("nick_name", Activity.MODE_PRIVATE);
        String nick_name = nickName_pref.getString("nick_name", "");
        // Loaded into the static field only; the nickname box is not filled with it.
        FirstActivity.nickName = nick_name;

        LoginID = (EditText) findViewById(R.id.phonenum_input);
        LoginID.setFilters(new InputFilter[]{new NumberFilter()});
        SharedPreferences phone_pref = getSharedPreferences("phone_number", Activity.MODE_PRIVATE);
        String phone_number = phone_pref.getString("phone_number", "");
        FirstActivity.loginID = phone_number;

        SharedPreferences login_pref = getSharedPreferences("login_state", Activity.MODE_PRIVATE);
        // Only presence matters: any stored value counts as logged in, and null means the form
        // must be filled.
        loginState = login_pref.getString("login_state", null);
        if (loginState != null) {
            Intent intent = new Intent(FirstActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        ButtonLogin = (Button) findViewById(R.id.ButtonLogin);
        ButtonLogin.setOnClickListener(view -> {
            String nick_Name = NickName.getText().toString();
            // A nickname must have 1 to 10 characters; an empty or 11-character name shows the
            // toast and nothing is saved.
            if (nick_Name.length() <= 0 || nick_Name.length() >= 11) {
                Toast.makeText(getApplicationContext(),
                        "너무 짧거나 깁니다.",
                        Toast.LENGTH_LONG).show();
            }
            else {
                String phoneNum = LoginID.getText().toString();
                // With the digit filter, this accepts exactly 11 digits; 10 digits shows the toast
                // and nothing is saved.
                if (phoneNum.length() != 11) {
                    Toast.makeText(getApplicationContext(),
                            "전화번호를 입력하세요.",
                            Toast.LENGTH_LONG).show();
                }
                else {
                    SharedPreferences nickName_pref1 = getSharedPreferences("nick_name", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor nickName_editor = nickName_pref1.edit();
                    nickName_editor.putString("nick_name", nick_Name);
                    // commit writes synchronously, so each value is stored before MainActivity
                    // starts.
                    nickName_editor.commit();

                    SharedPreferences phone_pref1 = getSharedPreferences("phone_number", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor phone_editor = phone_pref1.edit();
                    phone_editor.putString("phone_number", phoneNum);
                    phone_editor.commit();

                    SharedPreferences pref = getSharedPreferences("login_state", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    // Written after the nickname and number, so a saved flag is only ever stored
                    // once both values have been committed.
                    loginState = "TRUE";
                    editor.putString("login_state", loginState);
                    editor.commit();

                    loginID = phoneNum;
                    nickName = nick_Name;

                    Intent intent = new Intent(FirstActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    protected class NumberFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence src, int start, int end,
                                   Spanned dst, int dstart, int dend) {
            // Empty source text passes so deletions work; any other inserted text must be all
            // digits, or the whole insertion is replaced by nothing and a toast is shown.
            Pattern ps = Pattern.compile("^[0-9]+$");
            if (src.equals("") || ps.matcher(src).matches()) {
                return src;
            }
            Toast.makeText(getApplicationContext(),"숫자만 입력할 수 있습니다!", Toast.LENGTH_LONG).show();
            return "";
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override  // BACK key also brings up the home screen.
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Starting the home intent sends the task to the background; returning super.onKeyDown
        // keeps the normal back handling, which ends in onBackPressed and finishes this screen.
        if (keycode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_FORWARD_RESULT
                    | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(intent);
        }
        return super.onKeyDown(keycode, event);
    }
}
