package co.dorlavel.anonymous.texting.utils;

/**
 * Backend URLs, request and result codes, and the in-app product ids.
 */
public class Constants {

    /**
     * Set with -Dsecrettext.base_url=...; must end with "/".
     */
    public static final String BASE_URL = System.getProperty("secrettext.base_url", "http://localhost:8080/");

    public static final String mLoginURL = BASE_URL + "login";
    public static final String mAddCreditsURL = BASE_URL + "addCredits";
    public static final String mSendMessageURL = BASE_URL + "sendMessage";
    public static final String mReadMessageURL = BASE_URL + "readMessage";
    public static final String mReadInboxURL = BASE_URL + "readInbox";
    public static final String mDeleteInboxURL = BASE_URL + "deleteInbox";
    public static final String mSaveContactURL = BASE_URL + "saveContact";

    public static final int INITIAL_CREDITS = 0;

    public static final String BROADCAST_ACTION = "co.dorlavel.anonymous.texting.NEW_MESSAGE";

    public static final int NEW_PHONE_NUMBER_ACTIVITY_REQ_CODE = 1001;
    // Differs from RESULT_OK (-1) and RESULT_CANCELED (0).
    public static final int RESULT_CODE_NEW_PHONE_NUMBER_INPUTED = 2;

    // 100, 50, 10, 250, 1000 and 2000 credits.
    public static final String PRODUCT_ID_1 = "credits_100";
    public static final String PRODUCT_ID_2 = "credits_50";
    public static final String PRODUCT_ID_3 = "credits_10";
    public static final String PRODUCT_ID_4 = "credits_250";
    public static final String PRODUCT_ID_5 = "credits_1000";
    public static final String PRODUCT_ID_6 = "credits_2000";

    // Placeholder: the project has no billing license key.
    public static final String LICENSE_KEY = "";
}
