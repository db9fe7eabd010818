/*
 * Wraps one writable SQLite database and copies rows between its tables and in-memory holders.
 * Inbox and message rows move to and from the static lists in SharedData: read methods clear and
 * refill those lists, and save methods delete stored rows and rewrite them from the lists. Contact
 * rows are read into, or written from, ContactData objects, inserting when no row has the receiver
 * number and updating otherwise. openDB must run before any query, because every other method uses
 * mDatabase, which stays null until then; the application calls it right after construction.
 */
package co.dorlavel.anonymous.texting.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.dorlavel.anonymous.texting.utils.SQLiteHelper;

import java.util.ArrayList;

public class DataManagement {
    /**
     * Assigned in the application's onCreate; getInstance returns null before then.
     */
    public static DataManagement INSTANCE = null;
    public static DataManagement getInstance() {
        return INSTANCE;
    }

    private Context mContext;

    /**
     * mDatabase is taken from this helper in openDB and released through it in closeDB.
     */
    private SQLiteHelper mDBHelper;
    private SQLiteDatabase mDatabase;

    public DataManagement(Context context) {
        mContext = context;
        mDBHelper = new SQLiteHelper(mContext);
    }


    public void openDB(){
        mDatabase = mDBHelper.getWritableDatabase();
    }

    public void closeDB(){
        if (mDBHelper != null){
            mDBHelper.close();
        }
    }

    /**
     * Replaces the contents of SharedData.mInboxArray with every inbox_array row, in whatever
     * order the query yields, since no ORDER BY is given. Clearing the existing list instead of
     * replacing it keeps references held elsewhere pointing at the refreshed data.
     */
    public void readInboxArray() {

        if(SharedData.mInboxArray == null) {
            SharedData.mInboxArray = new ArrayList<InboxData>();
        }
        else {
            SharedData.mInboxArray.clear();
        }

        String sql = "SELECT receiver_number, unread_count, last_text, created_at FROM inbox_array";

        Cursor recordSet = mDatabase.rawQuery(sql, null);

        // The do-while reads a row before advancing, so it must only run when at least one row
        // exists.
        if (recordSet.getCount() != 0){

            recordSet.moveToFirst();

            InboxData inbox_data;

            do {
                inbox_data = new InboxData();
                inbox_data.mReceiverNumber = recordSet.getString(0);
                // Indexes follow the SELECT column order: 0 receiver_number, 1 unread_count, 2
                // last_text, 3 created_at.
                inbox_data.mUnreadCount = recordSet.getInt(1);
                inbox_data.mText = recordSet.getString(2);
                inbox_data.mCreatedAt = recordSet.getString(3);

                SharedData.mInboxArray.add(inbox_data);

            } while(recordSet.moveToNext());
        }

        recordSet.close();
    }

    /**
     * Refills SharedData.mMessageArray with one conversation's messages, oldest first by
     * created_at, reusing the list object the same way readInboxArray does.
     */
    public void readMessageArray(String phoneNumber) {

        if(SharedData.mMessageArray == null) {
            SharedData.mMessageArray = new ArrayList<MessageData>();
        }
        else {
            SharedData.mMessageArray.clear();
        }

        String sql = "SELECT message_id, phone_number, sms_type, sms_text, created_at FROM message_array WHERE phone_number = ? ORDER BY created_at ASC";

        // A null phoneNumber is bound as the four-letter text null rather than SQL NULL.
        Cursor recordSet = mDatabase.rawQuery(sql, new String[] {String.valueOf(phoneNumber)});

        if (recordSet.getCount() != 0){

            recordSet.moveToFirst();

            MessageData message_data;

            do {
                message_data = new MessageData();

                message_data.mID = recordSet.getString(0);
                message_data.mPhoneNumber = recordSet.getString(1);
                message_data.mSMSType = recordSet.getString(2);
                message_data.mSMSText = recordSet.getString(3);
                message_data.mCreatedAt = recordSet.getString(4);

                SharedData.mMessageArray.add(message_data);

            } while(recordSet.moveToNext());
        }

        recordSet.close();
    }

    /**
     * Rewrites the stored conversation for phoneNumber from SharedData.mMessageArray. Existing
     * rows for that number are deleted first, then the newest tail of the list is inserted. Each
     * inserted row takes phone_number from the message itself, not from the argument, so the list
     * must hold that conversation.
     */
    public void saveMessageArray(String phoneNumber) {
        mDatabase.delete("message_array", "phone_number = ?", new String[] {String.valueOf(phoneNumber)});

        MessageData message_data;
        ContentValues values;

        int size = SharedData.mMessageArray.size();

        // With 35 messages i starts at 15, so indexes 15 to 34 are written; with 12 messages i
        // starts at 0 and all are written.
        int i;

        // Only the last 20 messages are kept
        if(size - 20 > 0) {
            i = size - 20;
        }
        else {
            i = 0;
        }

        for(; i < size; i++) {
            message_data = SharedData.mMessageArray.get(i);

            // Messages without an id are skipped but still count toward the 20, so fewer than 20
            // rows may be stored.
            if(message_data.mID != null) {
                values = new ContentValues();

                values.put("message_id", message_data.mID);
                values.put("phone_number", message_data.mPhoneNumber);
                values.put("sms_type", message_data.mSMSType);
                values.put("sms_text", message_data.mSMSText);
                values.put("created_at", message_data.mCreatedAt);

                mDatabase.insert("message_array", null, values);
            }
        }
    }

    /**
     * Updates only the row keyed by the receiver number; if no such row exists, nothing is
     * written.
     */
    public void updateInboxData(InboxData inboxData) {
        ContentValues values = new ContentValues();
        values.put("receiver_number", inboxData.mReceiverNumber);
        values.put("last_text", inboxData.mText);
        values.put("unread_count", inboxData.mUnreadCount);
        values.put("created_at", inboxData.mCreatedAt);
        mDatabase.update("inbox_array", values, "receiver_number = ?", new String[] {inboxData.mReceiverNumber });
    }

    /**
     * Adds a row without checking for an existing one with the same receiver number, so choosing
     * between this and updateInboxData is left to the caller.
     */
    public void insertInboxData(InboxData inboxData) {
        ContentValues values = new ContentValues();
        values.put("receiver_number", inboxData.mReceiverNumber);
        values.put("last_text", inboxData.mText);
        values.put("unread_count", inboxData.mUnreadCount);
        values.put("created_at", inboxData.mCreatedAt);
        mDatabase.insert("inbox_array", null, values);
    }

    /**
     * Replaces the whole inbox_array table with SharedData.mInboxArray; with an empty list, the
     * table ends up empty.
     */
    public void saveInboxArray() {
        String sql = "DELETE FROM inbox_array";

        mDatabase.execSQL(sql);

        InboxData inbox_data;
        ContentValues values;

        int size = SharedData.mInboxArray.size();

        for(int i = 0; i < size; i++) {
            inbox_data = SharedData.mInboxArray.get(i);

            values = new ContentValues();

            values.put("receiver_number", inbox_data.mReceiverNumber);
            values.put("last_text", inbox_data.mText);
            values.put("unread_count", inbox_data.mUnreadCount);
            values.put("created_at", inbox_data.mCreatedAt);

            mDatabase.insert("inbox_array", null, values);
        }
    }

    /**
     * Always returns a ContactData: when no row matches, it carries the requested number and empty
     * strings, so callers need not check for null.
     */
    public ContactData readContactData(String receiverNumber) {
        String sql = "SELECT receiver_number, alias, notes, plivo_number FROM contact_array WHERE receiver_number = ?";

        Cursor recordSet = mDatabase.rawQuery(sql, new String[] {String.valueOf(receiverNumber)});
        ContactData contact_data = new ContactData();

        if (recordSet.getCount() == 0){
            contact_data.mReceiverNumber = receiverNumber;
            contact_data.mAlias = "";
            contact_data.mNotes = "";
            contact_data.mPlivoNumber = "";
        }
        else {
            // If the number appears in more than one row, only the first is used.
            recordSet.moveToFirst();

            contact_data.mReceiverNumber = recordSet.getString(0);
            contact_data.mAlias = recordSet.getString(1);
            contact_data.mNotes = recordSet.getString(2);
            contact_data.mPlivoNumber = recordSet.getString(3);
        }

        recordSet.close();

        return contact_data;
    }

    /**
     * Sets plivo_number for a receiver, creating the contact with single-space alias and notes
     * when it is missing; an existing contact keeps its alias and notes.
     */
    public void savePlivoNumber(String receiverNumber, String plivoNumber) {
        String sql = "SELECT receiver_number, alias, notes, plivo_number FROM contact_array WHERE receiver_number = ?";

        Cursor recordSet = mDatabase.rawQuery(sql, new String[] {String.valueOf(receiverNumber)});

        // Only the row count is needed, so the cursor is closed before any write.
        int count = recordSet.getCount();

        recordSet.close();

        if (count == 0){
            ContentValues values = new ContentValues();

            values.put("receiver_number", receiverNumber);
            values.put("alias", " ");
            values.put("notes", " ");
            values.put("plivo_number", plivoNumber);

            mDatabase.insert("contact_array", null, values);
        }
        else {
            ContentValues values = new ContentValues();

            values.put("plivo_number", plivoNumber);
            mDatabase.update("contact_array", values, "receiver_number = ?", new String[] {receiverNumber});
        }
    }

    public void writeContactData(ContactData contactData) {
        String sql = "SELECT receiver_number FROM contact_array WHERE receiver_number = ?";

        Cursor recordSet = mDatabase.rawQuery(sql, new String[] {String.valueOf(contactData.mReceiverNumber)});
        int count = recordSet.getCount();

        recordSet.close();

        // Empty fields are stored as a single space, the same placeholder savePlivoNumber writes;
        // these assignments also change the caller's object, and a null field throws here.
        if(contactData.mAlias.length() == 0) contactData.mAlias = " ";
        if(contactData.mNotes.length() == 0) contactData.mNotes = " ";
        if(contactData.mPlivoNumber.length() == 0) contactData.mPlivoNumber = " ";

        if (count == 0){
            ContentValues values = new ContentValues();

            values.put("receiver_number", contactData.mReceiverNumber);
            values.put("alias", contactData.mAlias);
            values.put("notes", contactData.mNotes);
            values.put("plivo_number", contactData.mPlivoNumber);

            mDatabase.insert("contact_array", null, values);
        }
        else {
            ContentValues values = new ContentValues();

            // Every column is overwritten, including receiver_number with its own value.
            values.put("receiver_number", contactData.mReceiverNumber);
            values.put("alias", contactData.mAlias);
            values.put("notes", contactData.mNotes);
            values.put("plivo_number", contactData.mPlivoNumber);
            mDatabase.update("contact_array", values, "receiver_number = ?", new String[] {String.valueOf(contactData.mReceiverNumber)});
        }
    }

}
