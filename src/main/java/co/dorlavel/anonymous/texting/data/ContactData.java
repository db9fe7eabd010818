/*
 * Mutable record for one contact_array row; its fields start as empty strings.
 */
package co.dorlavel.anonymous.texting.data;

public class ContactData {
    public String mReceiverNumber = "";
    public String mAlias = "";
    public String mNotes = "";
    public String mPlivoNumber = "";
}
