/*
 * Converts the backend's JSON answers into MessageData and InboxData lists, and writes contacts
 * straight to storage through DataManagement. Every field is read through JSONUtils, so a null
 * object or a missing key yields "" or 0 instead of an exception. An absent or non-array list key
 * gives an empty result, or no writes at all.
 */
package co.dorlavel.anonymous.texting.utils;

import co.dorlavel.anonymous.texting.data.ContactData;
import co.dorlavel.anonymous.texting.data.DataManagement;
import co.dorlavel.anonymous.texting.data.InboxData;
import co.dorlavel.anonymous.texting.data.MessageData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Turns the backend's answers into data objects; keys follow the SQLite column names.
 */
public class JSONParser {

    /**
     * mPhoneNumber is the conversation's number; null when data holds no message_id.
     */
    public static MessageData parseMessageData(JSONObject data, String receiverNumber) {
        // optString gives "" for a missing key, and a null data object also gives "". Either way
        // the entry is dropped rather than stored without an id.
        if (JSONUtils.getString(data, "message_id").length() == 0) {
            return null;
        }

        MessageData message_data = new MessageData();
        // All fields are kept as the server's text, including created_at, which is not parsed
        // here.
        message_data.mID = JSONUtils.getString(data, "message_id");
        // The number comes from the caller, not from the JSON entry.
        message_data.mPhoneNumber = receiverNumber;
        message_data.mSMSType = JSONUtils.getString(data, "sms_type");
        message_data.mSMSText = JSONUtils.getString(data, "sms_text");
        message_data.mCreatedAt = JSONUtils.getString(data, "created_at");
        return message_data;
    }

    /**
     * The "messages" array in the answer's order (oldest first); empty when there is none.
     */
    public static ArrayList<MessageData> parseMessageArray(JSONObject object, String receiverNumber) {
        ArrayList<MessageData> messages = new ArrayList<MessageData>();
        // optJSONArray returns null when the key is missing or not an array, and the loop
        // condition then stops before the first pass.
        JSONArray array = object == null ? null : object.optJSONArray("messages");

        for (int i = 0; array != null && i < array.length(); i++) {
            // A non-object element gives null here, and parseMessageData turns that into a skipped
            // entry. For example, [{"message_id":"5"},"x"] yields one message.
            MessageData message_data = parseMessageData(array.optJSONObject(i), receiverNumber);
            if (message_data != null) {
                messages.add(message_data);
            }
        }
        return messages;
    }

    /**
     * The "inbox" array; empty when there is none.
     */
    public static ArrayList<InboxData> parseInboxArray(JSONObject object) {
        ArrayList<InboxData> inbox = new ArrayList<InboxData>();
        JSONArray array = object == null ? null : object.optJSONArray("inbox");

        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Unlike messages, every element becomes a row, even a non-object one, which gets ""
            // fields and an unread count of 0.
            InboxData inbox_data = new InboxData();
            inbox_data.mReceiverNumber = JSONUtils.getString(item, "receiver_number");
            // optInt gives 0 when the key is missing and also accepts a numeric string such as
            // "3".
            inbox_data.mUnreadCount = JSONUtils.getInteger(item, "unread_count");
            inbox_data.mText = JSONUtils.getString(item, "last_text");
            inbox_data.mCreatedAt = JSONUtils.getString(item, "created_at");
            inbox.add(inbox_data);
        }
        return inbox;
    }

    /**
     * Stores each of the "contacts" in contact_array.
     */
    public static void saveContactArray(JSONObject object) {
        JSONArray array = object == null ? null : object.optJSONArray("contacts");

        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            ContactData contact_data = new ContactData();
            contact_data.mReceiverNumber = JSONUtils.getString(item, "receiver_number");
            contact_data.mAlias = JSONUtils.getString(item, "alias");
            contact_data.mNotes = JSONUtils.getString(item, "notes");
            contact_data.mPlivoNumber = JSONUtils.getString(item, "plivo_number");
            // Each contact is written as soon as it is parsed, with no check that its fields are
            // non-empty.
            DataManagement.getInstance().writeContactData(contact_data);
        }
    }
}
