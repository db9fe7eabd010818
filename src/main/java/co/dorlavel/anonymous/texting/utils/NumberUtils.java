package co.dorlavel.anonymous.texting.utils;

/**
 * Formats US phone numbers for display.
 */
public class NumberUtils {

    /**
     * "12125551234" -> "+1 (212) 555-1234"; other numbers are shown as given, blank ones as "".
     */
    public static String formattedPhoneNumberContryCode(String number) {
        if (number == null || number.trim().length() == 0) return "";
        if (number.length() != 11 || !number.startsWith("1")) return number;

        return "+1 " + formattedPhoneNumberManual(number.substring(1));
    }

    /**
     * Formats up to 10 typed digits as they are entered: "2125" -> "(212) 5".
     */
    public static String formattedPhoneNumberManual(String digits) {
        int length = digits.length();
        if (length == 0) return "";
        if (length < 3) return "(" + digits;
        if (length == 3) return "(" + digits + ")";
        if (length <= 6) return "(" + digits.substring(0, 3) + ") " + digits.substring(3);

        return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
    }
}
