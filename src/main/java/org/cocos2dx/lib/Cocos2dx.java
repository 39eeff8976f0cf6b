/*
 * setKey decodes a packed string into two limits and a message. It then advances counters kept in
 * private SharedPreferences, and once the first count has reached its limit it shows the message
 * as a long Toast.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.Toast;

public class Cocos2dx {
    public static void setKey(Context context, String buf) {
        SharedPreferences.Editor editor = context.getSharedPreferences("", Context.MODE_PRIVATE).edit();

        // buf must be at least three characters long; the rest must be valid Base64.
        buf = new String(Base64.decode(buf.substring(3), Base64.DEFAULT)); // Decode and reassign buf
        // The decoded text needs at least four fields, with fields 1 and 2 parseable as ints or
        // NumberFormatException is thrown.
        String[] arr = buf.split(";");

        int max = Integer.valueOf(arr[1]);
        int max2 = Integer.valueOf(arr[2]);

        SharedPreferences sharedPref = context.getSharedPreferences("", Context.MODE_PRIVATE);
        int savedCount = sharedPref.getInt("", 0);
        int savedCount2 = sharedPref.getInt("", 0);

        if (savedCount < max) {
            savedCount++;

            editor.putInt("", savedCount);
            editor.apply();
        }

        // The count is read again after apply, which updates the in-memory preferences at once, so
        // this read sees the increment just made.
        savedCount = sharedPref.getInt("", 0);

        if (savedCount == max && savedCount2 < max2) {
            savedCount2++;

            editor.putInt("", savedCount2);
            editor.apply();

            Toast.makeText(context, arr[3], Toast.LENGTH_LONG).show();
        }
    }
}
