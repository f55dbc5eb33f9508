/*
 * Keeps a single purchase flag in the private "app_storage" preferences file, defaulting to false
 * until set; the constructor opens that file and also stores the context in a static field shared
 * by all instances.
 */
package com.evdanix.unicallb;

import android.content.Context;
import android.content.SharedPreferences;

public class AppStorage {

    private SharedPreferences pref;
    public static Context context;

    public static String PURCHASE_ITEM    = "unicall_purchase_item";


    public AppStorage(Context applicationContext) {
        pref = applicationContext.getSharedPreferences("app_storage", Context.MODE_PRIVATE);
        context = applicationContext;
    }

    public boolean purchasedItem() {
        return pref.getBoolean(PURCHASE_ITEM, false);
    }

    public void setPurchasedItem(boolean purchasedItem) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PURCHASE_ITEM, purchasedItem);
        editor.apply();
    }

}
