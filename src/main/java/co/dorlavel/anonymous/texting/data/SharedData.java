/*
 * Static fields serve as app-wide global state. The application's onCreate overwrites the device
 * identifier, message count and inbox list, and DataManagement refills the two lists.
 */
package co.dorlavel.anonymous.texting.data;

import co.dorlavel.anonymous.texting.utils.Constants;

import java.util.ArrayList;

public class SharedData {

    public static int mTotalUnreadSMSCount = 0;

    public static ArrayList<InboxData> mInboxArray;
    public static ArrayList<MessageData> mMessageArray;

    public static String mDeviceIdentifier = "316FD6F4-2502-40CB-8B01-F2DFEDB16222";

    public static boolean mInitialized = false;
    public static String mInputedPhoneNumber = "";
    public static int mMessageCount;
    public static int mCredits = Constants.INITIAL_CREDITS;

    public static String mPasscode = "";
}
