/*
 * Turns the shared inbox list in SharedData.mInboxArray into swipeable rows for InboxFragment.
 * getItem, getCount and getView all read that static array rather than ArrayAdapter's own storage,
 * so the fragment only has to change the array and call notifyDataSetChanged. Each row shows an
 * alias or a formatted number, the elapsed time, the last text and an unread marker. The row's
 * delete and main areas call the fragment's removeInboxData and inboxItemSelected with the row
 * position, and a ViewBinderHelper keyed by receiver number keeps at most one row swiped open.
 */
package co.dorlavel.anonymous.texting.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.dorlavel.anonymous.texting.R;
import co.dorlavel.anonymous.texting.data.ContactData;
import co.dorlavel.anonymous.texting.data.DataManagement;
import co.dorlavel.anonymous.texting.data.InboxData;
import co.dorlavel.anonymous.texting.data.SharedData;
import co.dorlavel.anonymous.texting.ui.fragment.InboxFragment;
import co.dorlavel.anonymous.texting.utils.DateUtils;
import co.dorlavel.anonymous.texting.utils.NumberUtils;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

public class InboxAdapter extends ArrayAdapter<InboxData> {

    /**
     * Back-reference used both for the activity (inflater, colors) and for the row click
     * callbacks.
     */
    private InboxFragment mInboxFragment;
    /**
     * Keeps the open or closed swipe state per receiver number across recycled row views; with
     * setOpenOnlyOne(true), opening one row closes any other.
     */
    private final ViewBinderHelper binderHelper;

    public InboxAdapter(InboxFragment fragment) {
        // ArrayAdapter's own item list is never filled; items and counts come from
        // SharedData.mInboxArray instead.
        super(fragment.getActivity(), R.layout.list_inbox_item);
        mInboxFragment = fragment;
        this.binderHelper = new ViewBinderHelper();
        this.binderHelper.setOpenOnlyOne(true);
    }

    @Override
    public InboxData getItem(int position) {
        // Indexes the shared array directly, so a position past its size throws.
        return SharedData.mInboxArray.get(position);
    }

    @Override
    public int getCount() { return SharedData.mInboxArray.size(); }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when an earlier conversation is removed.
        return position;
    }

    @Override
    public View getView(final int index, View view, ViewGroup viewGroup) {

        HolderView holderView;
        // A new view is inflated and its children looked up once, with the holder stored as its
        // tag; recycled views reuse that holder.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mInboxFragment.getActivity());
            view = inflater.inflate(R.layout.list_inbox_item, null);

            holderView = new HolderView();

            holderView.mDeleteView = view.findViewById(R.id.delete_layout);
            holderView.mMainView = view.findViewById(R.id.main_layout);
            holderView.mTxtReceiverNumber = (TextView) view.findViewById(R.id.txt_receiver_number);
            holderView.mTxtTimeAgo = (TextView) view.findViewById(R.id.txt_time_ago);
            holderView.mTxtLastMessage = (TextView) view.findViewById(R.id.txt_last_message);
            holderView.mImgUnreadSymbol = (ImageView) view.findViewById(R.id.unread_sign_view);

            holderView.mSwipeLayout = (SwipeRevealLayout) view.findViewById(R.id.swipe_layout);
            view.setTag(holderView);

        } else {
            holderView = (HolderView) view.getTag();
        }

        // Data is read fresh by index on every call, so a recycled row always shows the current
        // entry.
        final InboxData data = SharedData.mInboxArray.get(index);

        // Each child is null-checked, so a layout lacking one of these ids still binds the others.
        if (holderView.mTxtReceiverNumber != null) {
            ContactData contactData = DataManagement.getInstance().readContactData(data.mReceiverNumber);
            // A stored alias is used only when non-blank after trimming; an alias of "  " falls
            // back to the formatted number.
            if (contactData == null || contactData.mAlias.trim().length() <= 0) {
                holderView.mTxtReceiverNumber.setText(NumberUtils.formattedPhoneNumberContryCode(data.mReceiverNumber));
            } else {
                holderView.mTxtReceiverNumber.setText(contactData.mAlias.trim());
            }
        }

        if (holderView.mTxtTimeAgo != null) {
            // mCreatedAt is rendered as elapsed time, parsed with the "yyyy-MM-dd HH:mm:ss"
            // pattern in UTC.
            holderView.mTxtTimeAgo.setText(DateUtils.stringPastTimeFromSeconds(data.mCreatedAt,
                    "yyyy-MM-dd HH:mm:ss", "UTC"));
        }

        if (holderView.mTxtLastMessage != null) {
            holderView.mTxtLastMessage.setText(data.mText);
        }

        if (holderView.mImgUnreadSymbol != null) {
            // Both branches set the color and the visibility, because a recycled view keeps
            // whatever the previous row set; INVISIBLE keeps the marker's space so the layout
            // doesn't shift.
            if (data.mUnreadCount == 0) {
                if (holderView.mTxtTimeAgo != null) {
                    holderView.mTxtTimeAgo.setTextColor(mInboxFragment
                            .getActivity().getResources().getColor(R.color.darkGrayColor));
                }
                holderView.mImgUnreadSymbol.setVisibility(View.INVISIBLE);
            } else {
                if (holderView.mTxtTimeAgo != null) {
                    holderView.mTxtTimeAgo.setTextColor(mInboxFragment
                            .getActivity().getResources().getColor(R.color.switchSelected1));
                }
                holderView.mImgUnreadSymbol.setVisibility(View.VISIBLE);
            }
        }

        // Binding by receiver number restores this row's swipe state on a recycled view; two
        // entries with the same number would share that state.
        binderHelper.bind(holderView.mSwipeLayout, data.mReceiverNumber);
        final int selectedIndex = index;
        if (holderView.mDeleteView != null) {
            holderView.mDeleteView.setFocusable(false);
            holderView.mDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The swipe is closed before the fragment's confirmation dialog, so the row is
                    // not left open whatever the answer.
                    binderHelper.closeLayout(data.mReceiverNumber);
                    // The fragment asks for confirmation and only then deletes on the server and
                    // from the shared array.
                    mInboxFragment.removeInboxData(selectedIndex);
                }
            });
        }

        if (holderView.mMainView != null) {
            holderView.mMainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same path as the ListView item click in the fragment: clears the unread
                    // count and opens the conversation.
                    mInboxFragment.inboxItemSelected(selectedIndex);
                }
            });
        }

        return view;
    }

    static class HolderView {
        View mDeleteView;
        View mMainView;
        TextView mTxtReceiverNumber;
        TextView mTxtTimeAgo;
        TextView mTxtLastMessage;
        ImageView mImgUnreadSymbol;
        SwipeRevealLayout mSwipeLayout;
    }
}
