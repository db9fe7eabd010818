/*
 * One inbox_array row: a receiver's latest text, unread count and timestamp.
 */
package co.dorlavel.anonymous.texting.data;

public class InboxData {
    public String mReceiverNumber;
    public int mUnreadCount;
    public String mText;
    public String mCreatedAt;
}
