/*
 * Collects a 10-digit North American number for a new conversation in one of three ways: typed on
 * an on-screen keypad, pasted from the clipboard, or taken from a picked contact. Every input path
 * writes the digits-only string mInputedPhoneNumber and redraws it through displayPhoneNumber. The
 * paste and contact paths first strip punctuation and a leading country code, and keep the result
 * only if libphonenumber accepts it for the US or Canada. The Enter menu item checks the same
 * string, hands it on with a leading 1 through SharedData.mInputedPhoneNumber, and finishes with a
 * custom result code for the caller to read.
 */
package co.dorlavel.anonymous.texting.ui.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.dorlavel.anonymous.texting.R;
import co.dorlavel.anonymous.texting.data.SharedData;
import co.dorlavel.anonymous.texting.utils.Constants;
import co.dorlavel.anonymous.texting.utils.NumberUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

public class AddNewNumberActivity extends BaseActivity {

    TextView mTxtAreaCode, mTxtPhoneNumber;
    RelativeLayout mPhoneNumberLayout;

    /**
     * Digits only, with no country code; keypad entry caps it at 10 digits, while a paste or a
     * contact pick replaces it whole.
     */
    String mInputedPhoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_number);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setElevation(0);
            actionBar.setDisplayHomeAsUpEnabled(true);
            setTitle(getString(R.string.enter_number));
        }

        initialize();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_number, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, unknown ones included, so no item is passed on to the
        // superclass.
        switch (item.getItemId()) {
            // android.R.id.home이 상위로 이동(back)
            case android.R.id.home:
                finish();
                break;
            case R.id.enter_number:
                enterButtonClicked();
                break;

            default:
                break;
        }

        return true;
    }

    private void initialize() {
        mTxtAreaCode = (TextView) findViewById(R.id.txt_area_code);
        mTxtPhoneNumber = (TextView) findViewById(R.id.txt_phone_number);
        // Starts empty on every creation, so no earlier entry carries over.
        mInputedPhoneNumber = "";
        if(mTxtPhoneNumber != null)
            mTxtPhoneNumber.setText(mInputedPhoneNumber);


        GridLayout gridLayout = (GridLayout) findViewById(R.id.grid_layout);
        if (gridLayout != null) {
            int count = gridLayout.getChildCount();
            // Each grid child is cast to ImageButton, and its position in the grid, not its id,
            // decides which key it is through buttonClicked.
            for (int i = 0; i < count; i++) {
                // Copied into a final local so each anonymous listener captures its own position.
                final int index = i;
                ImageButton imgBtn = (ImageButton) gridLayout.getChildAt(i);
                imgBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        buttonClicked(index);
                    }
                });
            }
        }

        mPhoneNumberLayout = (RelativeLayout) findViewById(R.id.phonenumber_layout);
        if(mPhoneNumberLayout != null)
        {
            mPhoneNumberLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    phoneNumberLongClicked();
                    return true;
                }
            });
        }


    }

    private void phoneNumberLongClicked()
    {
        PopupMenu popup = new PopupMenu(this, mPhoneNumberLayout);
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {


                // Any popup item other than paste is treated as picking from contacts.
                if (item.getItemId() == R.id.paste_from_clipboard)
                {
                    pasteFromClipboard();
                }
                else
                {
                    selectFromContacts();
                }


                return true;
            }
        });

        popup.show();
    }

    private void pasteFromClipboard()
    {
        ClipboardManager  clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();

        if(clip != null && clip.getItemCount() > 0)
        {
            // Only the first clip item is read.
            ClipData.Item item = clip.getItemAt(0);

            // 텍스트가 아닌 클립은 무시한다
            if (item.getText() == null)
                return;

            String phoneNumber = item.getText().toString();
            // Example: "(202) 555-0123" becomes "2025550123" here, and "+1 202-555-0123" becomes
            // "+12025550123", which withoutCountryCode then cuts to "2025550123". Text that fails
            // validation leaves the current entry untouched.
            phoneNumber = phoneNumber.replace(" ", "");
            phoneNumber = phoneNumber.replace("-", "");
            phoneNumber = phoneNumber.replace("(", "");
            phoneNumber = phoneNumber.replace(")", "");
            phoneNumber = withoutCountryCode(phoneNumber);

            if (isValidNumber(phoneNumber))
            {
                mInputedPhoneNumber = phoneNumber;
                displayPhoneNumber();
            }
        }
    }

    private void selectFromContacts()
    {
        Intent intent =new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // Marks the coming resume as expected, so BaseActivity.onResume does not send the user to
        // the passcode screen when the contact picker returns.
        mFirstCalled = true;
        // Request code 100 is the one matched in onActivityResult.
        startActivityForResult(intent, 100);
    }

    /**
     * Maps grid positions to keys: 0–8 are digits 1–9, 10 is 0 and 11 is backspace. Position 9,
     * and anything above 11, falls to default and does nothing.
     */
    private void buttonClicked(int index) {
        switch (index) {
            case 0:
                insertText("1");
                break;

            case 1:
                insertText("2");
                break;

            case 2:
                insertText("3");
                break;

            case 3:
                insertText("4");
                break;

            case 4:
                insertText("5");
                break;

            case 5:
                insertText("6");
                break;

            case 6:
                insertText("7");
                break;

            case 7:
                insertText("8");
                break;

            case 8:
                insertText("9");
                break;

            case 10:
                insertText("0");
                break;

            case 11:
                deleteBackward();
                break;

            default:
                break;
        }

    }

    private void insertText(String number) {
        // Digits past the tenth are silently dropped, so typing "20255501234" keeps "2025550123".
        if (mInputedPhoneNumber.length() < 10) {
            mInputedPhoneNumber += number;
            displayPhoneNumber();
        }
    }

    private void deleteBackward() {
        if (mInputedPhoneNumber.length() > 0) {
            // Deleting from an empty entry keeps it empty, and the label is redrawn either way.
            mInputedPhoneNumber = mInputedPhoneNumber.substring(0, mInputedPhoneNumber.length() - 1);
        }
        displayPhoneNumber();
    }

    private void displayPhoneNumber() {
        // Formatting affects only the label; the stored string stays digits only.
        mTxtPhoneNumber.setText(NumberUtils.formattedPhoneNumberManual(mInputedPhoneNumber));
    }

    private void enterButtonClicked() {
        // A short entry such as "202555" fails here and shows the error dialog, leaving the screen
        // open for more input.
        if (isValidNumber(mInputedPhoneNumber) == false) {
            showMessage(getString(R.string.error), getString(R.string.invalid_phone_number));
        } else {
            // Prefixes country code 1, so "2025550123" is handed over as "12025550123".
            SharedData.mInputedPhoneNumber = String.format(Locale.US, "1%s", mInputedPhoneNumber);
            // Back and home finish without a result, which reaches the caller as RESULT_CANCELED;
            // only this path reports a new number.
            setResult(Constants.RESULT_CODE_NEW_PHONE_NUMBER_INPUTED);
            finish();
        }
    }

    // Drops a "+" and a leading country code 1 from a pasted or picked number, since Enter adds
    // the 1 again.
    private String withoutCountryCode(String phoneNumber) {
        phoneNumber = phoneNumber.replace("+", "");
        if (phoneNumber.length() == 11 && phoneNumber.startsWith("1")) return phoneNumber.substring(1);
        return phoneNumber;
    }

    /**
     * Parses with US as the default region. Canada is tried only when the US parse throws, so a
     * number that parses for US but is invalid returns false without a second attempt. If both
     * parses fail, the result is false.
     */
    private boolean isValidNumber(String inputedPhoneNumber) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        boolean isValid = false;

        try {
            Phonenumber.PhoneNumber number = phoneUtil.parse(inputedPhoneNumber, "US");
            isValid = phoneUtil.isValidNumber(number);
        } catch (NumberParseException e) {

            try {
                Phonenumber.PhoneNumber number = phoneUtil.parse(inputedPhoneNumber, "CA");
                isValid = phoneUtil.isValidNumber(number);
            } catch (NumberParseException e1) {
                isValid = false;
            }
        }

        return isValid;
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        switch (reqCode) {
            case (100):
                if (resultCode == Activity.RESULT_OK) {

                    Uri contactData = data.getData();
                    Cursor c =  managedQuery(contactData, null, null, null, null);

                    if(c.getCount() == 0){
                        return;
                    }
                    else{

                        // Only the first row of the picked contact is read.
                        if (c.moveToFirst()) {

                            String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                            String hasPhone =
                                    c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                            // Only a contact marked as having a number is looked up; otherwise the
                            // entry stays as it was.
                            if (hasPhone.equalsIgnoreCase("1")) {
                                Cursor phones = getContentResolver()
                                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                                new String[] { id }, null);

                                if (phones != null && phones.getCount() > 0) {

                                    // When a contact has several numbers only the first row is
                                    // used, and it gets the same cleanup and validation as a
                                    // pasted number.
                                    phones.moveToFirst();

                                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                                    phoneNumber = phoneNumber.replace(" ", "");
                                    phoneNumber = phoneNumber.replace("-", "");
                                    phoneNumber = phoneNumber.replace("(", "");
                                    phoneNumber = phoneNumber.replace(")", "");
                                    phoneNumber = withoutCountryCode(phoneNumber);

                                    if (isValidNumber(phoneNumber))
                                    {
                                        mInputedPhoneNumber = phoneNumber;
                                        displayPhoneNumber();
                                    }

                                }
                                // The phone cursor is closed whether or not it had rows.
                                if (phones != null) {
                                    phones.close();
                                }
                            }


                        }

                        // Closed here, so the activity must no longer requery it on restart
                        stopManagingCursor(c);
                        c.close();
                    }



                }
                break;
        }

        // The superclass still receives every result, including request codes other than 100.
        super.onActivityResult(reqCode, resultCode, data);
    }

}
