/*
 * Defines the app's local SQLite schema: four tables are created when the database file is first
 * made, and a version change only logs a warning, leaving the tables as they are.
 */
package co.dorlavel.anonymous.texting.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "SecretText.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases instead of
     * onCreate, so new table definitions reach only fresh installs.
     */
    public static final int DATABASE_VERSION = 1;



    public SQLiteHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // receiver_number is the primary key, so the inbox holds at most one row per number.
        db.execSQL("CREATE TABLE inbox_array " +
                "(receiver_number text primary key not null, unread_count int(10), last_text text not null, created_at text not null)");

        db.execSQL("CREATE TABLE contact_array " +
                "(receiver_number text primary key not null, alias text not null, notes text not null, plivo_number text not null)");

        db.execSQL("CREATE TABLE message_array " +
                "(message_id text primary key not null, phone_number text not null, sms_type text not null, sms_text text not null, created_at text not null)");

        // The passcode table has no key, so the schema does not limit it to a single row.
        db.execSQL("CREATE TABLE passcode " +
                "(passcode text not null)");

    }



    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.w(SQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion);
    }

}
