/*
 * Builds the full-size settings view and sends a tap on its change-passcode row to
 * ChangePasscodeActivity. Before starting it, a flag is set on the hosting MainActivity.
 */
package co.dorlavel.anonymous.texting.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.dorlavel.anonymous.texting.R;
import co.dorlavel.anonymous.texting.ui.activity.ChangePasscodeActivity;
import co.dorlavel.anonymous.texting.ui.activity.MainActivity;

/**
 * Settings screen with a single row that opens the passcode screen.
 */
public class SettingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        // These parameters make the root view fill its parent in both directions, replacing
        // whatever inflation gave it.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout changePasscodeLayout = (LinearLayout) rootView.findViewById(R.id.layout_change_passcode);
        changePasscodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangePasscodeActivity();
            }
        });

        return rootView;
    }

    private void showChangePasscodeActivity() {
        // The cast requires the host to be a MainActivity, and any other host throws
        // ClassCastException here.
        MainActivity activity = (MainActivity) getActivity();

        Intent intent = new Intent(getActivity(), ChangePasscodeActivity.class);
        // Keeps MainActivity's next resume from asking for the passcode.
        activity.mFirstCalled = true;

        // The flag is set before the start, so it is already in place when MainActivity leaves the
        // foreground and later resumes.
        startActivity(intent);
    }

    /**
     * Empty; called when a new message arrives while this screen is shown.
     */
    public void setBadgeValue() {

    }
}
