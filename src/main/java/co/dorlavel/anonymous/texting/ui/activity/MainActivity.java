/*
 * Hosts the main screen: a toolbar, a navigation drawer and a container whose fragment is replaced
 * as drawer items are chosen. onCreate marks SharedData as initialized, sets up the drawer and
 * creates a BillingProcessor, which serves purchases that fragments start through purchaseIAP. A
 * completed purchase is consumed, mapped to a credit amount and posted with the device identifier.
 * On success the server's total goes into SharedData.mCredits and the drawer redraws its credit
 * display. mCurrentSelected and mFragment record the current drawer choice; rightButtonClicked and
 * receiveNewMessage read them to reach the shown fragment.
 */
package co.dorlavel.anonymous.texting.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import co.dorlavel.anonymous.texting.R;
import co.dorlavel.anonymous.texting.data.SharedData;
import co.dorlavel.anonymous.texting.network.HttpTaskResult;
import co.dorlavel.anonymous.texting.network.SecretTextListener;
import co.dorlavel.anonymous.texting.network.SecretTextTask;
import co.dorlavel.anonymous.texting.ui.fragment.GetCreditsFragment;
import co.dorlavel.anonymous.texting.ui.fragment.InboxFragment;
import co.dorlavel.anonymous.texting.ui.fragment.SettingFragment;
import co.dorlavel.anonymous.texting.ui.navigationdrawer.NavigationDrawerCallbacks;
import co.dorlavel.anonymous.texting.ui.navigationdrawer.NavigationDrawerFragment;
import co.dorlavel.anonymous.texting.utils.AsyncTaskUtils;
import co.dorlavel.anonymous.texting.utils.Constants;
import co.dorlavel.anonymous.texting.utils.JSONUtils;

import ads.SupersonicAds;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("ALL")
public class MainActivity extends BaseActivity implements
        NavigationDrawerCallbacks, BillingProcessor.IBillingHandler{

    private Toolbar mToolbar;

    /**
     * Starts at -1, so the first drawer selection differs from it whatever its position, and a
     * fragment is built.
     */
    private int mCurrentSelected = -1;
    private NavigationDrawerFragment mNavigationDrawerFragment;

    BillingProcessor mBillingProcessor;
    private String TAG = "SuperSonic";

    /**
     * current Fragment to show in container
     */
    private Fragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        SharedData.mInitialized = true;

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);

        setSupportActionBar(mToolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just given the
        // toolbar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // The drawer is looked up through the platform fragment manager, while content fragments
        // go through the support manager in onNavigationDrawerItemSelected.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.fragment_drawer);

        mNavigationDrawerFragment.setup(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer), mToolbar);
        mNavigationDrawerFragment.closeDrawer();

        mBillingProcessor = new BillingProcessor(this, Constants.LICENSE_KEY, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Credits are redrawn on every resume, so a count changed while another screen was in
        // front shows up here.
        if (mNavigationDrawerFragment != null)
            mNavigationDrawerFragment.showCredits();
    }

    private void homeButtonClicked() {
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        } else {
            mNavigationDrawerFragment.openDrawer();
        }
    }

    private void rightButtonClicked() {
        // Acts only while the inbox is shown (position 0), which is what makes the cast to
        // InboxFragment valid.
        if (mFragment != null && mCurrentSelected == 0) {
            InboxFragment inboxFragment = (InboxFragment) mFragment;
            inboxFragment.showNewNumberActivity();
        }
    }

    @Override
    public void onNavigationDrawerOpened() {

    }

    @Override
    public void onNavigationDrawerClosed() {

    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Selecting the current item again does nothing, so the shown fragment is not rebuilt. For
        // example, choosing 1 while on 0 puts a GetCreditsFragment in the container and sets the
        // title; choosing 1 again is ignored.
        if (mCurrentSelected != position) {
            mCurrentSelected = position;

            mFragment = null;

            FragmentManager fragmentManager = getSupportFragmentManager();

            // A position outside 0 to 2 leaves mFragment null and the container unchanged,
            // although mCurrentSelected still records that position.
            switch (position) {
                case 0:
                    mFragment = new InboxFragment();
                    setTitle(R.string.inbox);
                    break;
                case 1:
                    mFragment = new GetCreditsFragment();
                    setTitle(R.string.getcredits);
                    break;
                case 2:
                    mFragment = new SettingFragment();
                    setTitle(R.string.settings);
                    break;
            }

            if (mFragment != null) {
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.container, mFragment)
                        .commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; the activity handles back only when the drawer is
        // already closed.
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // The product is consumed here after a successful purchase as well as before the purchase
        // in purchaseIAP.
        mBillingProcessor.consumePurchase(productId);
        addCredits(productId);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the billing processor first; only results it does not handle reach
        // the superclass.
        if (!mBillingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        if (mBillingProcessor != null) {
            mBillingProcessor.release();
        }
        super.onDestroy();
    }

    /**
     * Public so fragments can start a purchase. It consumes any earlier purchase of the product
     * first, and the result comes back to this activity's billing handler.
     */
    public void purchaseIAP(String productID) {
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            showMessage(getString(R.string.error), getString(R.string.iap_non_available));
        } else {
            mFirstCalled = true;

            mBillingProcessor.consumePurchase(productID);
            mBillingProcessor.purchase(this, productID);
        }
    }

    /**
     * Public so fragments can call it; it shows an error message when no rewarded video is
     * available.
     */
    public void showSupersonicAd() {
        if (!SupersonicAds.isRewardedVideoAvailable()) {
            showMessage(getString(R.string.error), getString(R.string.ad_non_available));
        }
    }

    public void receiveNewMessage() {
        if (mFragment != null) {
            // Compares exact classes, so only these three fragment types receive the event;
            // InboxFragment refreshes its messages and the other two update their badge.
            if (mFragment.getClass() == InboxFragment.class) {
                InboxFragment inboxFragment = (InboxFragment) mFragment;
                inboxFragment.newMessageArrived();
            } else if (mFragment.getClass() == GetCreditsFragment.class) {
                GetCreditsFragment getCreditsFragment = (GetCreditsFragment) mFragment;
                getCreditsFragment.setBadgeValue();
            } else if (mFragment.getClass() == SettingFragment.class) {
                SettingFragment settingFragment = (SettingFragment) mFragment;
                settingFragment.setBadgeValue();
            }
        }
    }

    private void addCredits(String productId) {
        if (productId.compareTo(Constants.PRODUCT_ID_1) == 0) {
            // Same product-to-credit table as in GetCreditsActivity: 100, 50, 10, 250, 1000 and
            // 2000 for products 1 to 6. An unmatched id sends no request.
            addCredits(100);
        } else if (productId.compareTo(Constants.PRODUCT_ID_2) == 0) {
            addCredits(50);
        } else if (productId.compareTo(Constants.PRODUCT_ID_3) == 0) {
            addCredits(10);
        } else if (productId.compareTo(Constants.PRODUCT_ID_4) == 0) {
            addCredits(250);
        } else if (productId.compareTo(Constants.PRODUCT_ID_5) == 0) {
            addCredits(1000);
        } else if (productId.compareTo(Constants.PRODUCT_ID_6) == 0) {
            addCredits(2000);
        }
    }

    private void addCredits(final int credits) {
        String url = Constants.mAddCreditsURL;
        String[] params = new String[] { url };
        ArrayList<BasicNameValuePair> valuePairs = new ArrayList<>();
        valuePairs.add(new BasicNameValuePair("deviceid", SharedData.mDeviceIdentifier));
        valuePairs.add(new BasicNameValuePair("credits", String.format(Locale.US, "%d", credits)));

        SecretTextTask task = new SecretTextTask(this, "POST", valuePairs,
                new SecretTextListener<HttpTaskResult>() {
                    @Override
                    public void onTaskComplete(HttpTaskResult result) {
                        if (result.statusCode == HttpURLConnection.HTTP_OK) {
                            boolean status = JSONUtils.getBoolean(result.jsonObject, "status");
                            if (status) {
                                // On a true status, the returned total replaces the local count
                                // and the drawer redraws it before the toast appears. Any other
                                // reply leaves the credits and the drawer unchanged.
                                SharedData.mCredits = JSONUtils.getInteger(result.jsonObject, "credits");
                                String message = String.format(Locale.US, "%d Credits Added!", credits);
                                mNavigationDrawerFragment.showCredits();
                                Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
        );

        AsyncTaskUtils.execute(task, params);
    }
}
