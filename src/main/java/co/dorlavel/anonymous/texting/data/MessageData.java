/*
 * One message_array row; saveMessageArray skips it when mID is null.
 */
package co.dorlavel.anonymous.texting.data;

public class MessageData {
    public String mID;
    public String mPhoneNumber;
    public String mSMSType;
    public String mSMSText;
    public String mCreatedAt;
}
