package co.dorlavel.anonymous.texting.ui.navigationdrawer;

/**
 * Implemented by the activity that hosts NavigationDrawerFragment.
 */
public interface NavigationDrawerCallbacks {

    /**
     * position is the drawer row: 0 Inbox, 1 Get Credits, 2 Settings.
     */
    void onNavigationDrawerItemSelected(int position);

    void onNavigationDrawerOpened();

    void onNavigationDrawerClosed();
}
