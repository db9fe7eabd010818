package co.dorlavel.anonymous.texting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import co.dorlavel.anonymous.texting.data.SharedData;

/**
 * The README's start command (mvn test -Dtest=AppStart): Robolectric as the host starts the app
 * as the launcher would, with the replacement server from stubs/ running, follows each screen that
 * the app starts and prints what it shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        // A text from a stranger, so that the inbox has a row to show.
        TestSupport.post("receiveMessage", "deviceid", SharedData.mDeviceIdentifier,
                "receiverNumber", "12125551234", "sms_text", "Hi! Who is this?");

        SecretTextApplication app = SecretTextApplication.getInstance();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = TestSupport.start(launch);
        print(activity);
        for (int i = 0; i < 3 && !activity.getClass().getSimpleName().equals("MainActivity"); i++) {
            activity = TestSupport.next(activity);
            print(activity);
        }
    }

    private static void print(Activity activity) throws Exception {
        final long settled = System.currentTimeMillis() + 1500;
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > settled;
            }
        });
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println(indent + "row " + i + ":");
                print(list.getAdapter().getView(i, null, list), indent + "  ");
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
