/*
 * Shows eight tappable rows and forwards each tap to MainActivity. The first six rows start in-app
 * purchases of six product ids, the seventh asks for an app review and the eighth shows an ad.
 * Each row's listener captures its index, and selectedRow sets the activity's mFirstCalled flag
 * and then maps that index to the matching activity call.
 */
package co.dorlavel.anonymous.texting.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.dorlavel.anonymous.texting.R;
import co.dorlavel.anonymous.texting.ui.activity.MainActivity;
import co.dorlavel.anonymous.texting.utils.Constants;

public class GetCreditsFragment extends Fragment {

    public static GetCreditsFragment newInstance() {
        return new GetCreditsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_getcredits, container, false);
        // Replaces the layout params from inflation so the root fills its container in both
        // directions.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        initialize(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    private void initialize(View rootView) {

        // Layout rows 1–8 map to indices 0–7; a row id that isn't found gives null and gets no
        // listener below.
        LinearLayout layout_row[] = new LinearLayout[8];
        layout_row[0] = (LinearLayout) rootView.findViewById(R.id.layout_row_1);
        layout_row[1] = (LinearLayout) rootView.findViewById(R.id.layout_row_2);
        layout_row[2] = (LinearLayout) rootView.findViewById(R.id.layout_row_3);
        layout_row[3] = (LinearLayout) rootView.findViewById(R.id.layout_row_4);
        layout_row[4] = (LinearLayout) rootView.findViewById(R.id.layout_row_5);
        layout_row[5] = (LinearLayout) rootView.findViewById(R.id.layout_row_6);
        layout_row[6] = (LinearLayout) rootView.findViewById(R.id.layout_row_7);
        layout_row[7] = (LinearLayout) rootView.findViewById(R.id.layout_row_8);

        for (int i = 0; i < 8; i++) {
            // A per-iteration copy, so each listener keeps its own fixed index instead of the
            // loop's final value.
            final int index = i;
            if (layout_row[index] != null) {
                layout_row[index].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedRow(index);
                    }
                });
            }
        }
    }

    private void selectedRow(int index) {
        // The cast requires the host to be MainActivity; any other host throws ClassCastException.
        MainActivity activity = (MainActivity) getActivity();
        // The flag is set before every action, and also for an index outside 0–7, which otherwise
        // does nothing.
        activity.mFirstCalled = true;

        if (index == 0) {
            activity.purchaseIAP(Constants.PRODUCT_ID_1);

        } else if (index == 1) {
            activity.purchaseIAP(Constants.PRODUCT_ID_2);

        } else if (index == 2) {
            activity.purchaseIAP(Constants.PRODUCT_ID_3);

        } else if (index == 3) {
            activity.purchaseIAP(Constants.PRODUCT_ID_4);

        } else if (index == 4) {
            activity.purchaseIAP(Constants.PRODUCT_ID_5);

        } else if (index == 5) {
            activity.purchaseIAP(Constants.PRODUCT_ID_6);

        } else if (index == 6) {
            activity.reviewApp();

        } else if (index == 7) {
            activity.showSupersonicAd();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setBadgeValue();
    }

    /**
     * Empty body; onResume calls it each time the fragment comes back.
     */
    public void setBadgeValue() {

    }
}
