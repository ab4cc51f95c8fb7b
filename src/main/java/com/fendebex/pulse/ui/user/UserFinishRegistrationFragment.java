/*
 * Runs the last sign-up step: it collects name, email and password and only lets the user submit
 * once all three are non-empty and the terms checkbox is ticked. The three text watchers and the
 * consent checkbox feed checkFields. It enables the finish button and mirrors that state in
 * isButtonEnabled for the menu's next action. A submit checks the email pattern, dims the form and
 * passes the values to the parent fragment's tryToSignUp. The outcome comes back through
 * updateButtons, showEmailExistsError or showParseErrorDialog. The parent must be a
 * UserParentFragment, because the casts are unchecked.
 */
package com.fendebex.pulse.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fendebex.commons.util.SbLog;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.ProgressButton;
import com.fendebex.pulse.ui.onboarding.OnboardingActivity;

import java.util.regex.Pattern;

public class UserFinishRegistrationFragment extends Fragment implements TextWatcher {

    public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                    "\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                    ")+"
    );
    /**
     * Copy of the finish button's enabled state that onPrepareOptionsMenu reads. It is written by
     * checkFields, setInProgress and showSuccesDialog.
     */
    boolean isButtonEnabled;
    ProgressButton finishButton;
    RelativeLayout parentLayout;

    EditText nameEdit;
    EditText emailEdit;
    EditText passwordEdit;

    /**
     * Changed only by the consent checkbox listener. It starts false, so the button stays disabled
     * until the box is ticked.
     */
    boolean agreeToTerms;

    public UserFinishRegistrationFragment() {
    }

    public static UserFinishRegistrationFragment newInstance() {
        UserFinishRegistrationFragment fragment = new UserFinishRegistrationFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_user_finish, container, false);
        // Without this call onCreateOptionsMenu and onPrepareOptionsMenu are never invoked, and
        // the next action would not appear.
        setHasOptionsMenu(true);
        nameEdit = (EditText) v.findViewById(R.id.nameEdit);
        emailEdit = (EditText) v.findViewById(R.id.emailEdit);
        passwordEdit = (EditText) v.findViewById(R.id.passwordEdit);
        parentLayout = (RelativeLayout) v.findViewById(R.id.parentLayout);

        // One watcher serves all three fields, so an edit in any of them reruns checkFields
        // through onTextChanged.
        nameEdit.addTextChangedListener(this);
        emailEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);

        TextView textView = (TextView) v.findViewById(R.id.agreeTextView);
        customTextView(textView);

        final CheckBox checkBox = (CheckBox) v.findViewById(R.id.agreeCheckbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The flag is stored before checkFields runs, because checkFields reads it to
                // decide the button state.
                agreeToTerms = b;
                checkFields();
            }
        });

        // The newsletter choice is sent to the parent on every toggle, and again from the checkbox
        // state at submit time.
        final CheckBox newsLetterCheckBox = (CheckBox) v.findViewById(R.id.subscribeCheckbox);
        newsLetterCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ((UserParentFragment) getParentFragment()).setNewsLetterPermission(b);
            }
        });

        finishButton = (ProgressButton) v.findViewById(R.id.nextButton);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources()
                .getString(R.string.USER_SETUP_NAVTITLE_ACCOUNT_DETAILS));

        finishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (agreeToTerms) {
                    // This guard stops a submit while the button is disabled. It matters because
                    // the menu path uses callOnClick, which runs the listener regardless of
                    // enabled state.
                    if (!view.isEnabled()) {
                        return;
                    }

                    final String name = nameEdit.getText().toString();
                    final String email = emailEdit.getText().toString();
                    final String password = passwordEdit.getText().toString();

                    ((UserParentFragment) getParentFragment()).setNewsLetterPermission(newsLetterCheckBox.isChecked());

                    //Check if Email is valid
                    if (checkEmail(email)) {
                        // Dims the form and disables the menu action before the sign-up request.
                        // Every result path later clears it, either through showDialog or through
                        // showSuccesDialog.
                        setInProgress(true);

                        //Try to signup if Email is valid
                        ((UserParentFragment) getParentFragment()).tryToSignUp(name, email, password);

                    } else {
                        String title = getResources().getString(R.string.GENERAL_ALERT_TITLE_TRY_AGAIN);
                        String content = getResources().getString(R.string.USER_SETUP_POPUP_INVALID_EMAIL);
                        showDialog(title, content);
                    }

                } else {
                    String title = getResources().getString(R.string.GENERAL_ALERT_TITLE_TRY_AGAIN);
                    String content = getResources().getString(R.string.USER_SETUP_ALERT_MESSAGE_LEGAL_NOTICE_CONSENT_REQUIRED);
                    showDialog(title, content);
                }


            }
        });

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_register, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The item is looked up on every invalidateOptionsMenu, so menu_register must contain
        // nextAction.
        menu.findItem(R.id.nextAction).setEnabled(isButtonEnabled);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The next action is routed through the finish button's click handler, so the same
        // consent and email checks apply. Up is left to the activity.
        if (item.getItemId() == R.id.nextAction) {
            finishButton.callOnClick();
        }
        return super.onOptionsItemSelected(item);
    }

    void setInProgress(boolean inProgress) {
        finishButton.setInProgress(inProgress);
        // The bound stops one short of the child count, so the last child of parentLayout keeps
        // full opacity. With five children, indices 0 to 3 fade to 0.15.
        for (int i = 0; i < parentLayout.getChildCount() - 1; i++) {
            float alpha = inProgress ? 0.15f : 1.0f;
            parentLayout.getChildAt(i).setAlpha(alpha);
        }
        // Ending progress sets the flag true without looking at the fields. It stays that way
        // until checkFields or showSuccesDialog writes it again.
        isButtonEnabled = !inProgress;
        getActivity().invalidateOptionsMenu();
    }


    public void updateButtons() {
        // The button text changes at once. The dialog waits for the delayed post below.
        finishButton.setText(getString(R.string.USER_SETUP_NEXT_BUTTON_LOGIN_TITLE));
        // The handler posts to the looper of the thread calling updateButtons. The success dialog
        // appears 2000 ms after the button text changes, unless the fragment was left by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    showSuccesDialog();
                }
            }
        }, 2000);

    }

    public void showEmailExistsError() {
        showDialog(getResources().getString(R.string.GENERAL_ALERT_TITLE_TRY_AGAIN),
                getResources().getString(R.string.USER_SETUP_ALERT_MESSAGE_EMAIL_TAKEN));

    }

    public void showParseErrorDialog(String errorMessage) {

        String title = getResources().getString(R.string.USER_SETUP_ALERT_TITLE_TRY_AGAIN);

        // The raw message goes to the non-fatal log with a fixed prefix. The same text is then
        // shown to the user as the dialog body.
        SbLog.logToCloudNonFatalIssue("ParseError: " + errorMessage);

        showDialog(title, errorMessage);
    }

    public void showSuccesDialog() {
        setInProgress(false);
        // setInProgress(false) has just set isButtonEnabled to true. These lines override it to
        // false and invalidate the menu again, so the button and the next action both end up
        // disabled.
        finishButton.setEnabled(false, "Logged In");
        isButtonEnabled = false;
        getActivity().invalidateOptionsMenu();

        String title = getResources().getString(R.string.USER_SETUP_ALERT_TITLE_EMAIL_VERIFICATION);
        String content = getResources().getString(R.string.USER_SETUP_ALERT_MESSAGE_PREFIX_EMAIL_VERIFICATION_THANK_YOU) + " " + getResources().getString(R.string.USER_SETUP_ALERT_MESSAGE_EMAIL_VERIFICATION);

        // Because the dialog is not cancelable, the positive button is the only way out. Its
        // handler casts the activity to UserActivity and calls onSignUp.
        new MaterialDialog.Builder(getActivity())
                .title(title)
                .content(content)
                .positiveText(R.string.GENERAL_ACKNOWLEDGE)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ((UserActivity)getActivity()).onSignUp();
                    }
                })
                .cancelable(false)
                .show();
    }


    private boolean checkEmail(String email) {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    private void showDialog(String title, String content) {
        // Clearing progress first means every error dialog also restores the dimmed form.
        setInProgress(false);

        new MaterialDialog.Builder(getActivity())
                .title(title)
                .content(content)
                .positiveText(R.string.GENERAL_ACKNOWLEDGE)
                .show();
    }

    /**
     * Finds both linkable phrases inside the full legal notice and turns them into teal clickable
     * spans. Each span starts OnboardingActivity with its own action string.
     */
    private void customTextView(TextView tv) {

        String term1 = getResources().getString(R.string.USER_SETUP_ACCOUNT_DETAILS_LINKABLE_TEXT_TERMS_OF_USE);
        String term2 = getResources().getString(R.string.USER_SETUP_ACCOUNT_DETAILS_LINKABLE_TEXT_PRIVACY_POLICY);
        String text = getResources().getString(R.string.USER_SETUP_LEGAL_NOTICE_FULL);

        try {
            SpannableStringBuilder sBuilder = new SpannableStringBuilder(text);

            // If a phrase is missing from the notice, indexOf returns -1 and setSpan throws. The
            // catch block then builds the fixed fallback sentence instead.
            int firstIndex1 = text.indexOf(term1);
            int lastIndex1 = firstIndex1 + term1.length();
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), OnboardingActivity.class);
                    intent.setAction("com.fendebex.pulse.ACTION_USER_TERMS_OF_USE");
                    startActivity(intent);
                }
            };
            sBuilder.setSpan(clickableSpan1, firstIndex1, lastIndex1, 0);
            sBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.SBTeal)), firstIndex1, lastIndex1, 0);

            int firstIndex2 = text.indexOf(term2);
            int lastIndex2 = firstIndex2 + term2.length();
            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), OnboardingActivity.class);
                    intent.setAction("com.fendebex.pulse.ACTION_USER_PRIVACY_POLICY");
                    startActivity(intent);
                }
            };
            sBuilder.setSpan(clickableSpan2, firstIndex2, lastIndex2, 0);
            sBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.SBTeal)), firstIndex2, lastIndex2, 0);

            // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(sBuilder, TextView.BufferType.SPANNABLE);

        } catch (Exception e) {
            // This fallback sentence carries the same two links, but no colour spans. In it,
            // "Terms of Use" runs from index 24 to 36.
            SpannableStringBuilder sBuilder = new SpannableStringBuilder("I agree to the Fendebex Terms of Use and Privacy Policy");

            String text1 = "Terms of Use";
            String text2 = "Privacy Policy";

            int firstIndex1 = "I agree to the Fendebex Terms of Use and Privacy Policy".indexOf(text1);
            int lastIndex1 = firstIndex1 + text1.length();
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), OnboardingActivity.class);
                    intent.setAction("com.fendebex.pulse.ACTION_USER_TERMS_OF_USE");
                    startActivity(intent);
                }
            };
            sBuilder.setSpan(clickableSpan1, firstIndex1, lastIndex1, 0);

            int firstIndex2 = "I agree to the Fendebex Terms of Use and Privacy Policy".indexOf(text2);
            int lastIndex2 = firstIndex2 + text2.length();
            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), OnboardingActivity.class);
                    intent.setAction("com.fendebex.pulse.ACTION_USER_PRIVACY_POLICY");
                    startActivity(intent);
                }
            };
            sBuilder.setSpan(clickableSpan2, firstIndex2, lastIndex2, 0);

            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(sBuilder, TextView.BufferType.SPANNABLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Runs on every character change, so the button state follows the fields as the user
        // types.
        checkFields();
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Only emptiness and consent are checked here; the email format is tested on submit. For
     * example, "a" in all three fields plus a ticked box enables the button. A lone space also
     * counts as non-empty.
     */
    private void checkFields() {
        String name = nameEdit.getText().toString();
        String email = emailEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        if (name.isEmpty() || email.isEmpty() || password.isEmpty() || !agreeToTerms) {
            finishButton.setEnabled(false);
            isButtonEnabled = false;
        } else {
            finishButton.setEnabled(true);
            isButtonEnabled = true;
        }

        // Makes the framework call onPrepareOptionsMenu again, so the next action picks up the new
        // isButtonEnabled.
        getActivity().invalidateOptionsMenu();
    }

}
