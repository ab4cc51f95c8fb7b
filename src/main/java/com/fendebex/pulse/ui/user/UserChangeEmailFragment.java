/*
 * Edits the current user's email address. The field is prefilled with the stored email. A text
 * watcher toggles the erase button and a save flag, then asks the activity to rebuild its options
 * menu. The back button and system back both call saveEmailAndGetBack, which either leaves at once
 * or starts an asynchronous save that sets both email and username. On success it shows a
 * snackbar, waits one second, calls the "resendVerificationEmail" cloud function and marks
 * "customEmailVerified" false. On failure it restores the previous email and saves again. The
 * progress bar shown when a save starts is hidden, and the screen popped, from inside these
 * callbacks.
 */
package com.fendebex.pulse.ui.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.FragmentKt;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.fendebex.analytics.SbAnalytics;
import com.fendebex.commons.parse.ParseExtensionsKt;
import com.fendebex.commons.util.ActivityUtils;
import com.fendebex.commons.util.SbLog;
import com.fendebex.commons.util.StringUtils;
import com.fendebex.commons.util.snackbar_manager.SnackBarManager;
import com.fendebex.pulse.R;
import com.fendebex.pulse.utilities.datastore.ParseUtilities;

import java.util.HashMap;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class UserChangeEmailFragment extends Fragment {


    ImageButton eraseButton;
    /**
     * oldEmail holds the address read when the view was created and is compared case-insensitively
     * against the edited text.
     */
    String email, oldEmail;
    /**
     * True whenever the field has text; each change calls invalidateOptionsMenu so the menu is
     * rebuilt against it.
     */
    boolean isSaveEnabled;
    EditText emailEdit;
    MaterialProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_change_email, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        emailEdit = view.findViewById(R.id.emailEdit);
        eraseButton = view.findViewById(R.id.eraseButton);
        emailEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text shows the erase button and enables saving; empty text hides the button
                // and disables saving.
                if (s.length() != 0) {
                    eraseButton.setVisibility(View.VISIBLE);
                    isSaveEnabled = true;
                }
                else {
                    eraseButton.setVisibility(View.INVISIBLE);
                    isSaveEnabled = false;
                }

                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        eraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with length 0, which hides the button and
                // clears the flag.
                emailEdit.setText("");
            }
        });

        oldEmail = ParseUtilities.INSTANCE.getCurrentUser().getEmail();
        // The watcher is already attached, so the setText below also runs it with the prefilled
        // text.
        if(oldEmail != null) {
            isSaveEnabled = true;
            getActivity().invalidateOptionsMenu();
            emailEdit.setText(oldEmail);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //OnBackPressed callback
        setOnBackPressedCallBack();
        view.findViewById(R.id.backButton).setOnClickListener(view1 -> saveEmailAndGetBack());
    }

    private void setOnBackPressedCallBack() {
        //OnbackPressed callback
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                saveEmailAndGetBack();
            }
        };

        requireActivity().getOnBackPressedDispatcher().
                addCallback(getViewLifecycleOwner(), callback);
    }

    private void saveEmailAndGetBack() {
        String changedEmail = emailEdit.getText().toString();
        boolean isEmail = StringUtils.checkEmail(changedEmail);
        if (!changedEmail.isEmpty() && !changedEmail.equalsIgnoreCase(oldEmail) && isEmail) {
            progressBar.setVisibility(View.VISIBLE);
            ActivityUtils.hideSoftKeyboard((AppCompatActivity) getActivity());
            // Leaving the screen is left to setEmail's callbacks. Analytics records the change
            // when the request starts, not after it succeeds.
            setEmail(changedEmail);
            SbAnalytics.INSTANCE.trackUserEmailChange(changedEmail);
        } else {
            FragmentKt.findNavController(this).popBackStack();
        }
    }

    public void setEmail(String newEmail) {
        ParseUser user = ParseUtilities.INSTANCE.getCurrentUser();
        // Captured before overwriting so the failure path can put it back.
        String previousEmail = user.getEmail();
        user.setEmail(newEmail);
        // The username is set to the same address, so both hold the new email after a successful
        // save.
        user.setUsername(newEmail);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                ParseExtensionsKt.sendErrorToFireBase(e, requireActivity());
                if (e == null) {
                    SnackBarManager.INSTANCE.showSnackBarWithCustomIcon(null, getString(com.fendebex.commons.R.string.EMAIl_SENT_TITLE), requireActivity(), null, null, null);

                    try {
                        // Pauses one second after the success snackbar before requesting the
                        // email. An interruption is rethrown unchecked.
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        throw new RuntimeException(ex);
                    }

                    resendNotificationEmail();
                } else {
                    SbLog.loge("or are we here? " + e.getMessage());
                    SnackBarManager.INSTANCE.showSnackBarWithCustomIcon(
                            null,
                            getString(com.fendebex.commons.R.string.USER_SETUP_ALERT_TITLE_TRY_AGAIN),
                            requireActivity(),
                            null,
                            null,
                            com.fendebex.commons.R.color.redColorDark);

                    // Only the email is restored before the second save. The pop below runs
                    // without waiting, and the progress bar is hidden when the restore save
                    // finishes.
                    user.setEmail(previousEmail);
                    // Taken before popping so the later callback reports errors with this activity
                    // instead of calling requireActivity again.
                    final FragmentActivity activity = requireActivity();
                    user.saveInBackground((SaveCallback) exc -> {
                        if (exc != null) {
                            ParseExtensionsKt.sendErrorToFireBase(exc, activity);
                        }
                        progressBar.setVisibility(View.INVISIBLE);
                    });

                    FragmentKt.findNavController(UserChangeEmailFragment.this).popBackStack();
                }
            }
        });
    }

    public void resendNotificationEmail(){
        ParseUser user = ParseUtilities.INSTANCE.getCurrentUser();
        // Read after the successful save, so this is the new address. completeName and
        // confirmationToken come from the record and may be null.
        final String email = user.getEmail();
        final String completeName = user.getString("completeName");
        final String token = user.getString("confirmationToken");


        final HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("toEmail", email);
        parameters.put("toName", completeName);
        parameters.put("accessToken", token);

        // Sends toEmail, toName and accessToken. On success the verified flag is reset and saved.
        // In both cases the progress bar is hidden and the screen popped, so a failed call only
        // logs its message.
        ParseCloud.callFunctionInBackground("resendVerificationEmail", parameters, (FunctionCallback<String>) (result, e1) -> {
            if (e1 == null) {
                user.put("customEmailVerified", false);
                user.saveInBackground((SaveCallback) e -> {
                    if(e != null) {
                        ParseExtensionsKt.sendErrorToFireBase(e, requireActivity());
                    }
                });
            } else {
                SbLog.loge(e1.getMessage());
            }
            progressBar.setVisibility(View.INVISIBLE);
            FragmentKt.findNavController(this).popBackStack();
        });
    }
}
