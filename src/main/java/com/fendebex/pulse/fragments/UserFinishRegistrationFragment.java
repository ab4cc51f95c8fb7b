/*
 * Final account-details step of user setup. It collects name, email and password, requires the
 * terms checkbox, checks the email with a regex and passes the data to the enclosing
 * UserParentFragment's tryToSignUp. The parent then reports back through the public methods:
 * showEmailExistsError, showParseErrorDialog and showSuccesDialog show dialogs, and updateButtons
 * rewires the finish button to call UserActivity.onSignUp. The agreeToTerms flag is written by the
 * checkbox listener and read by the finish click. The progress bar shown on submit is hidden again
 * by showDialog, which every dialog here goes through.
 */
package com.fendebex.pulse.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fendebex.pulse.R;
import com.fendebex.pulse.activities.SetupActivity;
import com.fendebex.pulse.activities.UserActivity;

import java.util.regex.Pattern;

public class UserFinishRegistrationFragment extends Fragment {

    Button moreButton;
    Button finishButton;
    EditText nameEdit;
    EditText emailEdit;
    EditText passwordEdit;
    ProgressBar progressBar;

    /**
     * Mirrors the terms checkbox. It starts false, so the finish button shows the consent dialog
     * until the box is ticked.
     */
    boolean agreeToTerms;

    /**
     * The local part is 1 to 256 of letters, digits and + . _ % -, followed by @. Then comes a
     * label that starts with a letter or digit and has up to 64 more letters, digits or hyphens.
     * Then one or more dot-labels of the same shape, each up to 26 characters. At least one dot is
     * required after the @, so a host with no dot fails.
     */
    public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern
            .compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"
                    + "\\@"
                    + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
                    + "(" + "\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

    public static UserFinishRegistrationFragment newInstance() {
        UserFinishRegistrationFragment fragment = new UserFinishRegistrationFragment();
        return fragment;
    }

    public UserFinishRegistrationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_user_finish, container, false);

        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        nameEdit = (EditText) v.findViewById(R.id.nameEdit);

        emailEdit = (EditText) v.findViewById(R.id.emailEdit);

        passwordEdit = (EditText) v.findViewById(R.id.passwordEdit);

        TextView agreeTextView = (TextView) v.findViewById(R.id.agreeTextView);
        // Turns the two link phrases inside the legal notice into clickable text.
        customTextView(agreeTextView);


        final CheckBox termsCheckBox = (CheckBox) v.findViewById(R.id.agreeCheckbox);
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreeToTerms = isChecked;
            }
        });

        CheckBox newsLetterCheckBox = (CheckBox) v.findViewById(R.id.subscribeCheckbox);
        // The newsletter choice goes straight to the parent fragment rather than into a field
        // here. The cast assumes the parent is a UserParentFragment.
        newsLetterCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((UserParentFragment) getParentFragment()).setNewsLetter(isChecked);

            }
        });

        // Hamburger mode is turned off and an up arrow is shown, so the action bar offers back
        // navigation during this step. This requires an AppCompatActivity that has a support
        // action bar.
        finishButton = (Button) v.findViewById(R.id.nextButton);
        ((UserParentFragment) getParentFragment()).setToHamburgerMode(false);

        // add back button in action bar
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().
                getString(R.string.USER_SETUP_NAVTITLE_ACCOUNT_DETAILS));

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: consent first, then non-empty fields, then email format.
                // Only the first failing check shows its dialog.
                if(agreeToTerms){
                    // Clicks while the button is disabled are ignored without any dialog.
                    if (v.isEnabled()) {
                        String name = nameEdit.getText().toString();
                        String email = emailEdit.getText().toString();
                        String password = passwordEdit.getText().toString();

                        // Text is not trimmed, so a field holding only spaces passes this check.
                        if (name != null && !name.isEmpty() &&
                                email != null && !email.isEmpty() &&
                                password != null && !password.isEmpty()) {

                            // On a valid address the data goes to the parent, and the progress bar
                            // stays visible until showDialog hides it.
                            if (checkEmail(email)) {
                                ((UserParentFragment)getParentFragment()).tryToSignUp(name, email, password);
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            else {
                                String titleTxt = getResources().getString(R.string.USER_SETUP_ALERT_TITLE_EMAIL_EMPTY_TRY_AGAIN);
                                String messageTxt = getResources().getString(R.string.USER_SETUP_POPUP_INVALID_EMAIL);
                                showDialog(titleTxt, messageTxt);
                            }
                        }
                        else {
                            String titleTxt = getResources().getString(R.string.USER_SETUP_ALERT_TITLE_EMAIL_EMPTY_TRY_AGAIN);
                            String messageTxt = getResources().getString(R.string.USER_SETUP_ALERT_MESSAGE_MISSING_USER_DATA);
                            showDialog(titleTxt, messageTxt);
                        }
                    }
                }else {
                    String titleTxt = getResources().getString(R.string.USER_SETUP_ALERT_TITLE_EMAIL_EMPTY_TRY_AGAIN);
                    String messageTxt = getResources().getString(R.string.USER_SETUP_ALERT_MESSAGE_LEGAL_NOTICE_CONSENT_REQUIRED);
                    showDialog(titleTxt, messageTxt);
                }



            }

        });

        moreButton = (Button) v.findViewById(R.id.moreButton);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserParentFragment) getParentFragment()).onOKClick(19);
            }

        });

        return v;
    }

    /**
     * Relabels the finish button and replaces its validating listener with one that calls
     * UserActivity.onSignUp, then enables the more button. It must run after onCreateView, since
     * it uses the views assigned there.
     */
    public void updateButtons() {

        String text = getResources().getString(R.string.CONTINUE);
        finishButton.setText(text);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserActivity)getActivity()).onSignUp();

            }
        });

        moreButton.setEnabled(true);
    }

    public void showEmailExistsError(){
        String titleTxt = getResources().getString(R.string.GENERAL_ALERT_TITLE_TRY_AGAIN);
        String messageTxt = getResources().getString(R.string.USER_SETUP_ALERT_MESSAGE_EMAIL_TAKEN);
        showDialog(titleTxt, messageTxt);
    }

    /**
     * Shows a message supplied by the caller under a fixed title.
     */
    public void showParseErrorDialog(String messageTxt){
        String titleTxt = getResources().getString(R.string.USER_SETUP_ALERT_TITLE_TRY_AGAIN);
        showDialog(titleTxt, messageTxt);
    }

    /**
     * The message is a thank-you prefix and the verification text joined by a single space.
     */
    public void showSuccesDialog(){
        String titleTxt = getResources().getString(R.string.USER_SETUP_ALERT_TITLE_EMAIL_VERIFICATION);
        String messageTxt = getResources().getString(R.string.USER_SETUP_ALERT_MESSAGE_PREFIX_EMAIL_VERIFICATION_THANK_YOU)+" "+
                getResources().getString(R.string.USER_SETUP_ALERT_MESSAGE_EMAIL_VERIFICATION);
        showDialog(titleTxt, messageTxt);
    }

    /**
     * matches() requires the whole string to fit the pattern, so leading or trailing spaces make
     * it fail.
     */
    private boolean checkEmail(String email) {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    /**
     * The progress bar is hidden first, so a pending sign-up indicator ends as soon as any result
     * or error is shown.
     */
    private void showDialog(String titleTxt, String messageTxt){

        if(progressBar.getVisibility()==View.VISIBLE){
            progressBar.setVisibility(View.GONE);
        }

        new MaterialDialog.Builder(getActivity())
                .title(titleTxt)
                .content(messageTxt)
                .positiveText(R.string.GENERAL_ACKNOWLEDGE)
                .show();
    }

    /**
     * Finds each phrase in the full notice with indexOf and spans exactly its characters. A tap
     * opens SetupActivity with an action naming either the terms of use or the privacy policy.
     */
    private void customTextView(TextView view){
        String termsOfUse = getResources().getString(R.string.USER_SETUP_ACCOUNT_DETAILS_LINKABLE_TEXT_TERMS_OF_USE);
        String privacyPolicy = getResources().getString(R.string.USER_SETUP_ACCOUNT_DETAILS_LINKABLE_TEXT_PRIVACY_POLICY);
        String iAgree = getResources().getString(R.string.USER_SETUP_LEGAL_NOTICE_FULL);
        try {


        SpannableStringBuilder spanTxt = new SpannableStringBuilder(
                iAgree);

        // If the phrase is absent, indexOf returns -1 and setSpan throws on the negative start,
        // which sends control to the catch block.
        int startIndexOfLink = iAgree.indexOf(termsOfUse);
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                Intent i = new Intent(getActivity(), SetupActivity.class);
                i.setAction("com.fendebex.pulse.ACTION_USER_TERMS_OF_USE");
                startActivity(i);

            }
        }, startIndexOfLink, startIndexOfLink+termsOfUse.length(), 0);
        // The same index variable is reused for the second phrase; its span is independent of the
        // first.
        startIndexOfLink = iAgree.indexOf(privacyPolicy);
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(getActivity(), SetupActivity.class);
                i.setAction("com.fendebex.pulse.ACTION_USER_PRIVACY_POLICY");
                startActivity(i);
            }
        }, startIndexOfLink, startIndexOfLink+privacyPolicy.length(), 0);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps; without it the text
        // shows but clicks do nothing.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);

        } catch (Exception e){
            // localized text lacks the link phrases, fall back to built-in English text
            termsOfUse = "Terms of Use";
            privacyPolicy = "Privacy Policy";
            iAgree = "I agree to the Acme Terms of Use and Privacy Policy";

            // Same span setup as above, applied to the built-in strings, which contain both
            // phrases, so indexOf finds them.
            SpannableStringBuilder spanTxt = new SpannableStringBuilder(
                    iAgree);

            int startIndexOfLink = iAgree.indexOf(termsOfUse);
            spanTxt.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                    Intent i = new Intent(getActivity(), SetupActivity.class);
                    i.setAction("com.fendebex.pulse.ACTION_USER_TERMS_OF_USE");
                    startActivity(i);

                }
            }, startIndexOfLink, startIndexOfLink+termsOfUse.length(), 0);
            startIndexOfLink = iAgree.indexOf(privacyPolicy);
            spanTxt.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent i = new Intent(getActivity(), SetupActivity.class);
                    i.setAction("com.fendebex.pulse.ACTION_USER_PRIVACY_POLICY");
                    startActivity(i);
                }
            }, startIndexOfLink, startIndexOfLink+privacyPolicy.length(), 0);
            view.setMovementMethod(LinkMovementMethod.getInstance());
            view.setText(spanTxt, TextView.BufferType.SPANNABLE);

        }
    }

}
