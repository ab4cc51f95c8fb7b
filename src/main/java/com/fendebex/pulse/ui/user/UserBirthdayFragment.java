/*
 * Lets the current user pick a birthday and stores it on the user record when leaving the screen.
 * The date is read from the record's "birthday" field when the view is created, then shown in a
 * text label and loaded into a picker view that starts hidden. The picker reports each change
 * through a listener, which updates the shared birthday field and the label. A button slides the
 * picker in from below or back out. The back button and system back both go through
 * saveBirthdayAndGetBack, which writes the field only when a date is set.
 */
package com.fendebex.pulse.ui.user;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.FragmentKt;

import com.fendebex.pulse.R;
import com.fendebex.pulse.utilities.datastore.ParseUtilities;

import java.util.Date;

public class UserBirthdayFragment extends Fragment {

    /**
     * Null until the user record or the picker supplies a date; saving is skipped while it stays
     * null.
     */
    Date birthday;
    RelativeLayout birthdayButton;
    TextView birthdayTextView;
    UserBirthdayView birthdayView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_birthday, container, false);
        birthdayView = view.findViewById(R.id.birthdayView);


        // Starts INVISIBLE so the first button press takes the show branch.
        birthdayView.setVisibility(View.INVISIBLE);

        birthdayView.setOnBirthdayChangeListener(new UserBirthdayView.OnBirthdayChangeListener() {
            @Override
            public void onBirthdayChanged(Date b) {
                // A null date from the picker clears this field but leaves the label showing its
                // previous text, and saving will then skip the write.
                birthday = b;
                if(birthday != null) {
                    birthdayTextView.setText(getBirthdayText(birthday));
                }
            }
        });

        // May be null when the record has no birthday yet, in which case the label and picker keep
        // their layout defaults.
        birthday = ParseUtilities.INSTANCE.getCurrentUser().getDate("birthday");

        birthdayButton = view.findViewById(R.id.birthdayButton);
        birthdayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than VISIBLE counts as hidden, so the press slides the picker
                // in; otherwise it slides out.
                if(birthdayView.getVisibility() != View.VISIBLE) {
                    showBirthdayDialog();
                } else {
                    hideBirthDayDialog();
                }
            }
        });


        birthdayTextView = view.findViewById(R.id.birthdayTextView);
        if(birthday != null) {
            birthdayTextView.setText(getBirthdayText(birthday));
            // Loads the stored date into the picker so it opens at the saved value.
            birthdayView.setDate(birthday);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //OnBackPressed callback
        setOnBackPressedCallBack();
        view.findViewById(R.id.backButton).setOnClickListener(view1 -> saveBirthdayAndGetBack());
    }

    private void setOnBackPressedCallBack() {
        //OnbackPressed callback
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                saveBirthdayAndGetBack();
            }
        };

        // Bound to the view lifecycle owner, so the callback is dropped with the view and
        // registered again on each onViewCreated.
        requireActivity().getOnBackPressedDispatcher().
                addCallback(getViewLifecycleOwner(), callback);
    }

    private void saveBirthdayAndGetBack() {
        if(birthday != null) {
            // Saving runs in the background and the pop below does not wait for it to finish.
            ParseUtilities.INSTANCE.getCurrentUser().put("birthday", birthday);
            ParseUtilities.INSTANCE.getCurrentUser().saveInBackground();
        }
        FragmentKt.findNavController(this).popBackStack();
    }


    private void showBirthdayDialog() {
        // Moves translationY from the view's height to 0. A 300 px tall picker starts 300 px below
        // its resting place and rises into it over 250 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(birthdayView, "translationY",birthdayView.getHeight(),0f);
        animator.setDuration(250);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible as the slide starts so it is drawn while moving.
                birthdayView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }



    private void hideBirthDayDialog() {
        // Reverse slide: the picker stays visible while it drops by its own height and only
        // becomes INVISIBLE at the end. A cancelled slide therefore leaves it visible.
        ObjectAnimator animator = ObjectAnimator.ofFloat(birthdayView, "translationY",0f,birthdayView.getHeight());
        animator.setDuration(250);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                birthdayView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                birthdayView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }




    private CharSequence getBirthdayText(Date b) {
        // Full month name, two-digit day, four-digit year: 5 March 2001 becomes "March 05, 2001",
        // with the month named in the device locale.
        CharSequence date = DateFormat.format("MMMM dd, yyyy", b);
        return date.toString();
    }
}
