// Stand-in for the SwipeRevealLayout library's ViewBinderHelper used by InboxAdapter: it is not
// served here. Keeps each id's open state across recycled rows and, with openOnlyOne, closes the
// other rows when the user opens one.
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {
    private final Set<String> mOpenIds = new HashSet<>();
    private final Map<String, SwipeRevealLayout> mLayouts = new HashMap<>();
    private boolean mOpenOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        mOpenOnlyOne = openOnlyOne;
    }

    public void bind(SwipeRevealLayout layout, final String id) {
        // A recycled layout no longer belongs to the id it showed before.
        mLayouts.values().remove(layout);
        mLayouts.put(id, layout);
        layout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
            @Override
            public void onOpened(SwipeRevealLayout opened) {
                if (mOpenOnlyOne) {
                    for (SwipeRevealLayout other : mLayouts.values()) {
                        if (other != opened) {
                            other.close(true);
                        }
                    }
                    mOpenIds.clear();
                }
                mOpenIds.add(id);
            }

            @Override
            public void onClosed(SwipeRevealLayout closed) {
                mOpenIds.remove(id);
            }
        });
        if (mOpenIds.contains(id)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
    }

    public void closeLayout(String id) {
        mOpenIds.remove(id);
        SwipeRevealLayout layout = mLayouts.get(id);
        if (layout != null) {
            layout.close(true);
        }
    }
}
