/*
 * Builds the drawer's three-row list and its credits label. Row taps and drawer open and close
 * events are forwarded to the hosting activity through mCallbacks, which onAttach fills. The host
 * must call setup once the view exists, because setup stores the DrawerLayout and the drawer's
 * container view that openDrawer, closeDrawer, isDrawerOpen and selectItem all use. setup ends by
 * selecting row 0, so the first screen is chosen as soon as the drawer is wired.
 */
package co.dorlavel.anonymous.texting.ui.navigationdrawer;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.dorlavel.anonymous.texting.R;
import co.dorlavel.anonymous.texting.data.SharedData;

/**
 * Drawer with the credits on top and the three screens below: 0 Inbox, 1 Get Credits, 2 Settings.
 * The hosting activity receives the selections through NavigationDrawerCallbacks.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Stays null until onAttach, and every selection and drawer event goes through it.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mActionBarDrawerToggle;
    private DrawerLayout mDrawerLayout;
    /**
     * The view the drawer slides in, looked up by id in setup. The three drawer methods pass it to
     * DrawerLayout.
     */
    private View mFragmentContainerView;
    private ListView mDrawerList;
    /**
     * Filled in onCreateView, so showCredits must not run before the view exists.
     */
    private TextView mTxtCredits;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        mTxtCredits = (TextView) rootView.findViewById(R.id.txt_credits);
        mDrawerList = (ListView) rootView.findViewById(R.id.drawer_list);

        // The order of this array fixes the positions handed to onNavigationDrawerItemSelected.
        String[] items = {getString(R.string.inbox), getString(R.string.getcredits),
                getString(R.string.settings)};
        // An ArrayAdapter given only a resource id requires list_drawer_item to be a single
        // TextView.
        mDrawerList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.list_drawer_item, items));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement NavigationDrawerCallbacks.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    /**
     * Ties the drawer to the toolbar's home button and shows the Inbox, the first screen.
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Looked up in the activity's layout, not this fragment's view, so fragmentId must be an
        // id in the activity.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // The toggle connects the toolbar's navigation button to the drawer. The two strings
        // describe the open and close actions for accessibility.
        mActionBarDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The toggle updates its own state first, then the host is told.
                mCallbacks.onNavigationDrawerOpened();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                mCallbacks.onNavigationDrawerClosed();
            }
        };

        mDrawerLayout.addDrawerListener(mActionBarDrawerToggle);
        // Brings the toolbar indicator into line with whether the drawer is currently open.
        mActionBarDrawerToggle.syncState();

        // Also closes the drawer and notifies the host, so mCallbacks must already be set from
        // onAttach.
        selectItem(0);
    }

    private void selectItem(int position) {
        // The drawer is closed before the host switches screens for the chosen position.
        closeDrawer();
        mCallbacks.onNavigationDrawerItemSelected(position);
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void showCredits() {
        // Formats the current SharedData.mCredits into the credits_count string, so call it again
        // whenever the credits change.
        mTxtCredits.setText(getString(R.string.credits_count, SharedData.mCredits));
    }
}
