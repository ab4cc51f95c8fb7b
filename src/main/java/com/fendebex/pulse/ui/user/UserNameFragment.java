/*
 * Lets the user edit their full name on a screen that saves it when leaving. A text watcher on the
 * name field shows or hides the erase button and updates isSaveEnabled, then asks the activity to
 * rebuild its options menu. Both the system back action and the back button route to
 * saveNameAndGetBack. That method writes a non-empty name to the current Parse user in the
 * background, records an analytics event, and pops the navigation back stack.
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

import com.fendebex.analytics.SbAnalytics;
import com.fendebex.commons.parse.ParseExtensionsKt;
import com.fendebex.commons.util.ActivityUtils;
import com.fendebex.pulse.R;
import com.fendebex.pulse.utilities.datastore.ParseUtilities;

public class UserNameFragment extends Fragment {
    public static final String EDIT_MODE = "edit_mode";
    ImageButton eraseButton;
    /**
     * Kept in step with whether the field has any text.
     */
    boolean isSaveEnabled;
    String name;
    EditText nameEdit;

    // Fragment Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_name, container, false);
        nameEdit = view.findViewById(R.id.nameEdit);
        eraseButton = view.findViewById(R.id.eraseButton);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing "A" shows the erase button and sets the flag; clearing the field hides
                // the button with INVISIBLE, so the layout keeps its space.
                if (s.length() != 0) {
                    eraseButton.setVisibility(View.VISIBLE);
                    isSaveEnabled = true;
                } else {
                    eraseButton.setVisibility(View.INVISIBLE);
                    isSaveEnabled = false;
                }
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        eraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged with length 0, which hides the button and
                // clears the flag.
                nameEdit.setText("");
            }
        });

        // A stored name prefills the field; setText also triggers the watcher, which shows the
        // erase button.
        String userName = ParseUtilities.INSTANCE.getUserCompleteName();
        if (userName != null) {
            isSaveEnabled = true;
            getActivity().invalidateOptionsMenu();
            nameEdit.setText(userName);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setOnBackPressedCallBack();

        view.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNameAndGetBack();
            }
        });
    }

    // BackPressedCallback

    private void setOnBackPressedCallBack() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                saveNameAndGetBack();
            }
        };

        // Binding the callback to the view lifecycle owner removes it when the view is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(),
                callback);
    }

    private void saveNameAndGetBack() {
        name = nameEdit.getText().toString();
        // An empty field skips the save, but the screen still navigates back below.
        if (name != null && !name.isEmpty()) {
            ActivityUtils.hideSoftKeyboard((AppCompatActivity) getActivity());
            ParseUtilities.INSTANCE.getCurrentUser().put("completeName", name);
            // The activity is captured before the asynchronous save, so the callback keeps a
            // reference after this fragment is popped.
            final FragmentActivity activity = requireActivity();
            // Navigation does not wait for this save; only a failure reaches the callback's error
            // branch.
            ParseUtilities.INSTANCE.getCurrentUser().saveInBackground(e -> {
                if (e != null) {
                    ParseExtensionsKt.sendErrorToFireBase(e, activity);
                }
            });
            SbAnalytics.INSTANCE.trackUserNameChange(name);
        }
        FragmentKt.findNavController(this).popBackStack();

    }
}
