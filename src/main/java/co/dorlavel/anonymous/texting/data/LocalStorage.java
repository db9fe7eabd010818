/*
 * Lazily created singleton that reads and writes three values in the private SecretText
 * SharedPreferences file: a reviewed flag, a passcode string and a message count. Each call looks
 * up the preferences through SecretTextApplication.getInstance(), so it cannot work before the
 * application's onCreate sets that instance. Writes use apply, which updates memory at once and
 * persists in the background.
 */
package co.dorlavel.anonymous.texting.data;

import android.content.Context;
import android.content.SharedPreferences;

import co.dorlavel.anonymous.texting.SecretTextApplication;

public class LocalStorage {
    private static LocalStorage INSTANCE = null;
    public static LocalStorage getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new LocalStorage();
        }

        return INSTANCE;
    }


    public SharedPreferences getSharedPreferences() {
        return SecretTextApplication.getInstance().getSharedPreferences("SecretText", Context.MODE_PRIVATE);
    }

    public boolean getReviewed() {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getBoolean("REVIEWED", false);
    }

    public void setReviewed() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean("REVIEWED", true);
        editor.apply();
    }

    public String getPasscode() {
        SharedPreferences preferences = getSharedPreferences();
        // Returns the empty string when no passcode has been saved.
        return preferences.getString("PASSCODE", "");
    }

    public void setPasscode(String passcode) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("PASSCODE", passcode);
        editor.apply();
    }

    public int getMessageCount() {
        SharedPreferences preferences = getSharedPreferences();
        // Defaults to 0 when no count has been saved.
        return preferences.getInt("MESSAGE_COUNT", 0);
    }

    public void saveMessageCount(int messageCount) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt("MESSAGE_COUNT", messageCount);
        editor.apply();
    }
}
