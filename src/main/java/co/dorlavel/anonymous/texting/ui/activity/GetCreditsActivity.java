/*
 * Lists eight tappable rows for getting credits. The first six start an in-app purchase of a fixed
 * product, the seventh calls reviewApp and the eighth checks for a rewarded video ad. The activity
 * is the billing handler for its own BillingProcessor. When a purchase completes,
 * onProductPurchased maps the product id to a credit amount and posts it with the device
 * identifier to the add-credits URL. A successful reply updates SharedData.mCredits and shows a
 * toast. The billing processor is created in onCreate, passed activity results in onActivityResult
 * and released in onDestroy.
 */
package co.dorlavel.anonymous.texting.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import co.dorlavel.anonymous.texting.R;
import co.dorlavel.anonymous.texting.data.SharedData;
import co.dorlavel.anonymous.texting.network.HttpTaskResult;
import co.dorlavel.anonymous.texting.network.SecretTextListener;
import co.dorlavel.anonymous.texting.network.SecretTextTask;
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
public class GetCreditsActivity extends BaseActivity implements BillingProcessor.IBillingHandler{

    /**
     * Created in onCreate with this activity as its handler and released in onDestroy; purchase
     * results reach it through onActivityResult.
     */
    BillingProcessor mBillingProcessor;
    private String TAG = "GetCredits";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_getcredits);

        mBillingProcessor = new BillingProcessor(this, Constants.LICENSE_KEY, this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0f);
            actionBar.setDisplayHomeAsUpEnabled(true);

            setTitle(getString(R.string.getcredits));
        }

        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only the up arrow is acted on, by finishing; every item returns true, which marks
            // the selection as handled.
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }

    private void initialize() {
        // Each row's position in this array is the index selectedRow receives, so the order here
        // decides which action each row triggers.
        LinearLayout[] layout_row = new LinearLayout[] {
                (LinearLayout) findViewById(R.id.layout_row_1),
                (LinearLayout) findViewById(R.id.layout_row_2),
                (LinearLayout) findViewById(R.id.layout_row_3),
                (LinearLayout) findViewById(R.id.layout_row_4),
                (LinearLayout) findViewById(R.id.layout_row_5),
                (LinearLayout) findViewById(R.id.layout_row_6),
                (LinearLayout) findViewById(R.id.layout_row_7),
                (LinearLayout) findViewById(R.id.layout_row_8)};

        for (int i = 0; i < 8; i ++) {
            final int index = i;
            // A row that is missing from the layout gets no listener and never triggers an action.
            if (layout_row[i] != null) {
                layout_row[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedRow(index);
                    }
                });
            }
        }
    }

    /**
     * Indexes 0 to 5 choose PRODUCT_ID_1 to PRODUCT_ID_6. The credit amount for each product is
     * set in addCredits(String), not here.
     */
    private void selectedRow(int index) {
        if (index == 0) {
            purchaseIAP(Constants.PRODUCT_ID_1);
        } else if (index == 1) {
            purchaseIAP(Constants.PRODUCT_ID_2);
        } else if (index == 2) {
            purchaseIAP(Constants.PRODUCT_ID_3);
        } else if (index == 3) {
            purchaseIAP(Constants.PRODUCT_ID_4);
        } else if (index == 4) {
            purchaseIAP(Constants.PRODUCT_ID_5);
        } else if (index == 5) {
            purchaseIAP(Constants.PRODUCT_ID_6);
        } else if (index == 6) {
            reviewApp();
        } else if (index == 7) {
            showSupersonicAd();
        }
    }

    private void purchaseIAP(String productID) {
        // When the billing service is unavailable, a message is shown and no purchase is started.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            showMessage(getString(R.string.error), getString(R.string.iap_non_available));
        } else {
            mFirstCalled = true;

            // Any earlier purchase of the product is consumed before buying it again, so the same
            // product can be bought more than once.
            mBillingProcessor.consumePurchase(productID);
            mBillingProcessor.purchase(this, productID);
        }
    }

    private void showSupersonicAd() {
        mFirstCalled = true;
        if (!SupersonicAds.isRewardedVideoAvailable()) {
            showMessage(getString(R.string.error), getString(R.string.ad_non_available));
        }
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Called by the billing processor when a purchase succeeds; the credit amount depends only
        // on productId.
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
        // The billing processor sees every activity result first; only results it does not handle
        // go on to the superclass.
        if (!mBillingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        if (mBillingProcessor != null) {
            // Releases the billing connection opened in onCreate.
            mBillingProcessor.release();
        }
        super.onDestroy();
    }

    private void addCredits(String productId) {
        // Maps products to credit amounts: 1 gives 100, 2 gives 50, 3 gives 10, 4 gives 250, 5
        // gives 1000 and 6 gives 2000. An id that matches none sends no request.
        if (productId.compareTo(Constants.PRODUCT_ID_1) == 0) {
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
        // Formatted with Locale.US so the digits are plain ASCII; for example, 250 is sent as
        // "250".
        valuePairs.add(new BasicNameValuePair("credits", String.format(Locale.US, "%d", credits)));

        SecretTextTask task = new SecretTextTask(this, "POST", valuePairs,
                new SecretTextListener<HttpTaskResult>() {
                    @Override
                    public void onTaskComplete(HttpTaskResult result) {
                        if (result.statusCode == HttpURLConnection.HTTP_OK) {
                            boolean status = JSONUtils.getBoolean(result.jsonObject, "status");
                            if (status) {
                                // The server's returned total replaces the local count rather than
                                // being added to it, while the toast shows only the amount just
                                // bought. A non-200 reply or a false status changes nothing and
                                // shows nothing.
                                SharedData.mCredits = JSONUtils.getInteger(result.jsonObject, "credits");
                                String message = String.format(Locale.US, "%d Credits Added!", credits);
                                Toast.makeText(GetCreditsActivity.this, message, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
        );

        AsyncTaskUtils.execute(task, params);
    }
}
