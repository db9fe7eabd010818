package co.dorlavel.anonymous.texting;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.SecretTextServer;
import co.dorlavel.anonymous.texting.data.SharedData;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the replacement server from stubs/ in-process, with the app's base-URL setting
 * pointed at it, and a wait that runs the main looper while the app's requests finish.
 */
public class TestSupport {
    private static SecretTextServer sServer;
    private static int sDevices;

    public static void startServer() throws Exception {
        if (sServer == null) {
            sServer = new SecretTextServer(0);
            sServer.start();
            System.setProperty("secrettext.base_url", "http://localhost:" + sServer.getPort() + "/");
        }
    }

    /** Starts the server, gives this test a device of its own there and clears the shared state. */
    public static String newDevice() throws Exception {
        startServer();
        SharedData.mDeviceIdentifier = "Android_test" + (++sDevices);
        SharedData.mPasscode = "";
        SharedData.mCredits = 0;
        SharedData.mTotalUnreadSMSCount = 0;
        return SharedData.mDeviceIdentifier;
    }

    /** POSTs name/value pairs to a server path and returns its JSON answer. */
    public static JSONObject post(String path, String... pairs) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection)
                new URL("http://localhost:" + sServer.getPort() + "/" + path).openConnection();
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        String answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return new JSONObject(answer);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Waits for the activity to start another one and builds that one from its intent. */
    public static Activity next(final Activity activity) throws Exception {
        final Intent[] intent = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                intent[0] = shadowOf(activity).getNextStartedActivity();
                return intent[0] != null;
            }
        });
        return start(intent[0]);
    }

    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
