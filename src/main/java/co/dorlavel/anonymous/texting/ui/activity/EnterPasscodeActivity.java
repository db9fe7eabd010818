/*
 * Shows a four-digit keypad and checks the typed code against SharedData.mPasscode. onCreate wires
 * each child of the grid to buttonClicked with its child index, which appends a digit or deletes
 * one, and every change redraws the four dot views through displayPasscode. When the fourth digit
 * arrives, checkPasscode runs. A match either closes this screen (when launched with
 * from_inactive) or opens MainActivity after a short delay. A mismatch shakes the dots and clears
 * the entry once the first dot's animation ends. The typed digits live only in mInputedPasscode,
 * which stays between zero and four characters long.
 */
package co.dorlavel.anonymous.texting.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import co.dorlavel.anonymous.texting.R;
import co.dorlavel.anonymous.texting.data.SharedData;

@SuppressWarnings("ALL")
public class EnterPasscodeActivity extends BaseActivity {

    /**
     * Digits typed so far. It starts empty and never holds more than four characters, because
     * insertText ignores input once it is full.
     */
    String mInputedPasscode = "";
    /**
     * The four dot views, in the order of the typed digits; dot i shows whether digit i+1 has been
     * entered.
     */
    RelativeLayout[] mDotLayout;

    /**
     * Set from the launching intent; checkPasscode reads it to decide whether a correct code
     * finishes this screen or starts MainActivity.
     */
    public boolean mFromInactive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_passcode);

        final GridLayout layout = (GridLayout) findViewById(R.id.grid_layout);
        if (layout != null) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                // Copied into a final local so each anonymous listener captures its own child
                // index rather than the shared loop variable.
                final int index = i;
                ImageButton button = (ImageButton) layout.getChildAt(i);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonClicked(index);
                    }
                });
            }
        }

        mDotLayout = new RelativeLayout[4];

        // Defaults to false, so a launch without the extra goes to MainActivity after a correct
        // code.
        mFromInactive = getIntent().getBooleanExtra("from_inactive", false);

        mDotLayout[0] = (RelativeLayout) findViewById(R.id.dot_1_layout);
        mDotLayout[1] = (RelativeLayout) findViewById(R.id.dot_2_layout);
        mDotLayout[2] = (RelativeLayout) findViewById(R.id.dot_3_layout);
        mDotLayout[3] = (RelativeLayout) findViewById(R.id.dot_4_layout);
    }

    private void buttonClicked(int index) {
        // Maps grid child positions to keys: 0 to 8 type digits 1 to 9, 10 types 0 and 11 deletes.
        // Position 9 has no case, so tapping it does nothing.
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
        }
    }

    private void insertText(String text) {
        // Input past four digits is dropped. For example, with 123 typed, pressing 4 makes 1234,
        // redraws the dots and runs checkPasscode once; further digit taps change nothing until
        // the entry is cleared.
        if (mInputedPasscode.length() < 4) {
            mInputedPasscode = mInputedPasscode + text;
            displayPasscode();
            if (mInputedPasscode.length() == 4) {
                checkPasscode();
            }
        }
    }

    private void deleteBackward() {
        // Deleting from an empty entry leaves it empty, but the dots are still redrawn.
        if (mInputedPasscode.length() > 0) {
            mInputedPasscode = mInputedPasscode.substring(0, mInputedPasscode.length() - 1);
        }
        displayPasscode();
    }

    private void displayPasscode() {
        int length = mInputedPasscode.length();
        int i;
        // Fills the first length dots and outlines the rest. For example, length 2 fills dots 0
        // and 1 and gives dots 2 and 3 the stroke background. A null dot is skipped only in this
        // first loop.
        for (i = 0; i < length; i ++) {
            if (mDotLayout[i] != null) {
                mDotLayout[i].setBackgroundResource(R.drawable.circle_bg);
            }
        }

        for (i = length; i < 4; i ++) {
            mDotLayout[i].setBackgroundResource(R.drawable.circle_stroke_bg);
        }
    }

    private void clearPasscode() {
        mInputedPasscode = "";
        displayPasscode();
    }

    private void checkPasscode() {
        // compareTo returns 0 only when the two strings are exactly equal.
        if (mInputedPasscode.compareTo(SharedData.mPasscode) == 0) {
            if (mFromInactive) {
                finish();
            } else {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(EnterPasscodeActivity.this, MainActivity.class);
                        startActivity(intent);

                        finish();
                    }
                };

                // The switch to MainActivity is posted 100 ms later on a Handler bound to the main
                // thread, so the filled fourth dot is drawn before this screen goes away.
                new Handler().postDelayed(r, 100);
            }
        } else {
            // Each dot gets its own shake animation instance. Only the first carries a listener,
            // so clearPasscode runs once, when dot 0's shake ends, not four times.
            for (int i = 0; i < 4; i ++) {
                Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                if (i == 0) {
                    shake.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Empties the entry and redraws, replacing the shake background on all
                            // four dots with the outlined one.
                            clearPasscode();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                if (mDotLayout[i] != null) {
                    mDotLayout[i].setBackgroundResource(R.drawable.circle_shake_bg);
                    mDotLayout[i].startAnimation(shake);
                }
            }
        }
    }
}
