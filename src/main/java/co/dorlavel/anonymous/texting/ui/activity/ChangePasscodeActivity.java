/*
 * Sets the app passcode from two entries: a value of exactly four characters that matches its
 * confirmation is stored both in SharedData and in LocalStorage. From then on,
 * BaseActivity.onResume asks for it on later resumes.
 */
package co.dorlavel.anonymous.texting.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import co.dorlavel.anonymous.texting.R;
import co.dorlavel.anonymous.texting.data.LocalStorage;
import co.dorlavel.anonymous.texting.data.SharedData;

public class ChangePasscodeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_passcode);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setElevation(0);
            actionBar.setDisplayHomeAsUpEnabled(true);
            setTitle(R.string.choose_passcode);

            Button changePasscodeButton =(Button) findViewById(R.id.set_button);

            if(changePasscodeButton != null)
            {
                changePasscodeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setButtonClicked();
                    }
                });
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // android.R.id.home이 상위로 이동(back)
            case android.R.id.home:
                finish();
                break;


            default:
                break;
        }

        return true;
    }

    private void setButtonClicked()
    {
        TextView txtNewPasscode = (TextView) findViewById(R.id.txt_new_passcode);
        TextView txtConfirmPasscode = (TextView) findViewById(R.id.txt_confirm_passcode);

        // A missing view leaves the empty string, which fails the length check.
        String newPasscode = "";
        String confirmPasscode = "";

        if(txtNewPasscode != null)
            newPasscode = txtNewPasscode.getText().toString();

        if(txtConfirmPasscode != null)
            confirmPasscode = txtConfirmPasscode.getText().toString();

        // Length is checked before equality, so a matching 3-character pair still gets the 4-digit
        // error.
        if(newPasscode.length() != 4)
        {
            showMessage(getString(R.string.could_not_set_pass), getString(R.string.enter_4_digit_pass));
        }
        else if(newPasscode.compareTo(confirmPasscode) != 0)
        {
            showMessage(getString(R.string.could_not_set_pass), getString(R.string.enter_identical_pass));
        }
        else
        {
            // SharedData.mPasscode is the value BaseActivity.onResume checks, so the lock takes
            // effect without reloading storage.
            SharedData.mPasscode = newPasscode;
            LocalStorage.getInstance().setPasscode(newPasscode);

            dismissKeyboard();

            finish();
        }
    }

    private void dismissKeyboard()
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus is null when no view holds focus, and then the keyboard is left as it
        // is.
        if (getCurrentFocus() != null)
        {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
            getCurrentFocus().clearFocus();
        }
    }


}
