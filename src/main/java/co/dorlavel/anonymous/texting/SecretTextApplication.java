/*
 * Process-wide Application that, on creation, fills the static SharedData fields, builds and opens
 * the DataManagement singleton, then starts Crashlytics through Fabric. It publishes itself as a
 * static instance so LocalStorage can reach preferences without being handed a Context. It also
 * holds a current-activity reference that callers set and read.
 */
package co.dorlavel.anonymous.texting;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import co.dorlavel.anonymous.texting.data.DataManagement;
import co.dorlavel.anonymous.texting.data.LocalStorage;
import co.dorlavel.anonymous.texting.data.SharedData;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Locale;

public class SecretTextApplication extends Application {
    private static SecretTextApplication sInstance;
    private Activity mCurrentActivity = null;

    public static SecretTextApplication getInstance() {
        return sInstance;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come before the LocalStorage call below, which reaches preferences through
        // getInstance() and would otherwise see null.
        sInstance = this;

        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // An ANDROID_ID of abc123 becomes Android_abc123; Locale.US keeps the formatting
        // independent of the device language.
        SharedData.mDeviceIdentifier = String.format(Locale.US, "Android_%s", android_id);

        SharedData.mMessageCount = LocalStorage.getInstance().getMessageCount();
        SharedData.mInboxArray = new ArrayList<>();

        DataManagement.INSTANCE = new DataManagement(this);

        DataManagement.INSTANCE.openDB();

        Fabric.with(this, new Crashlytics());
    }

    @Override
    public void onTerminate() {
        DataManagement.INSTANCE.closeDB();
        super.onTerminate();
    }

}
