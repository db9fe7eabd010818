/*
 * Supplies the conversation list's rows by indexing SharedData.mMessageArray directly in getCount,
 * getItem and getView, so the ArrayAdapter's own list is not used by these methods and a row's
 * index is its position in the shared list. getView inflates list_message_item only when no
 * recycled row is passed in, and it caches the row's three views in a HolderView stored as the
 * view's tag. Each row shows the text and its created-at string, and the row's placement and
 * colours depend on whether the type is "outbound".
 */
package co.dorlavel.anonymous.texting.ui.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.dorlavel.anonymous.texting.R;
import co.dorlavel.anonymous.texting.data.MessageData;
import co.dorlavel.anonymous.texting.data.SharedData;
import co.dorlavel.anonymous.texting.ui.activity.MessageActivity;

/**
 * Rows come straight from SharedData.mMessageArray, which MessageActivity replaces on every full
 * read. No copy or reference of the list is kept here, so callers only call notifyDataSetChanged.
 */
public class MessageAdapter extends ArrayAdapter<MessageData> {

    /**
     * Used as the inflater's context and as the source of the colour resources.
     */
    private MessageActivity mMessageActivity;

    public MessageAdapter(MessageActivity activity) {
        // The layout id handed to super is not what draws rows, because getView inflates the same
        // layout itself.
        super(activity, R.layout.list_message_item);
        mMessageActivity = activity;
    }

    @Override
    public MessageData getItem(int position) {
        return SharedData.mMessageArray.get(position);
    }

    @Override
    public int getCount() { return SharedData.mMessageArray.size(); }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a row's id changes whenever it moves in the list.
        return position;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {

        HolderView holderView;
        // A null view means there is no row to recycle. The row is inflated against the parent
        // with attachToRoot false, because the ListView attaches it itself.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mMessageActivity);
            view = inflater.inflate(R.layout.list_message_item, viewGroup, false);

            holderView = new HolderView();
            holderView.mLayoutMessage = (LinearLayout) view.findViewById(R.id.layout_message);
            holderView.mTxtMessage = (TextView) view.findViewById(R.id.txt_message);
            holderView.mTxtMessageTime = (TextView) view.findViewById(R.id.txt_message_time);
            view.setTag(holderView);

        } else {
            // Every inflated row is tagged with its holder, so a recycled view always carries one.
            holderView = (HolderView) view.getTag();
        }

        // Gives the same object as getItem(index), read straight from the shared list.
        MessageData data = SharedData.mMessageArray.get(index);

        holderView.mTxtMessage.setText(data.mSMSText);
        holderView.mTxtMessageTime.setText(data.mCreatedAt);

        // Both branches set alignment and colours, because a recycled view keeps whatever the
        // previous row left. Sent messages sit on the right, received ones on the left.
        if ("outbound".equals(data.mSMSType)) {
            holderView.mLayoutMessage.setGravity(Gravity.RIGHT);
            holderView.mTxtMessage.setBackgroundColor(mMessageActivity.getResources().getColor(R.color.outboundColor));
            holderView.mTxtMessage.setTextColor(Color.WHITE);
        } else {
            holderView.mLayoutMessage.setGravity(Gravity.LEFT);
            holderView.mTxtMessage.setBackgroundColor(mMessageActivity.getResources().getColor(R.color.inboundColor));
            holderView.mTxtMessage.setTextColor(mMessageActivity.getResources().getColor(R.color.enableTextColor));
        }

        return view;
    }

    /**
     * A static nested class, so each holder carries no reference to an adapter.
     */
    static class HolderView {
        LinearLayout mLayoutMessage;
        TextView mTxtMessage;
        TextView mTxtMessageTime;
    }
}
