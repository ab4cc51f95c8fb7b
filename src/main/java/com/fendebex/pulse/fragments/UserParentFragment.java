/*
 * Drives user sign-up and profile editing by hosting one child screen at a time in
 * fragmentContainer. The signedIn argument picks the mode: a fresh ParseUser filled in step by
 * step for sign-up, or the current user for editing. Child screens read and write fields through
 * the getters and setters here, then call onOKClick, which moves to the next sign-up step or saves
 * and pops back to the edit list. Sign-up itself runs in two stages: tryToSignUp creates the
 * account, then signUpMore uploads the photo and saves the rest. newInstance must be used because
 * onCreate and onCreateView both read the argument bundle.
 */
package com.fendebex.pulse.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;
import com.fendebex.pulse.R;
import com.fendebex.pulse.activities.UserActivity;
import com.fendebex.pulse.eventbus.UserEvent;
import com.fendebex.pulse.interfaces.OnFragmentInteractionListener;
import com.fendebex.pulse.interfaces.OnKeyBackListener;
import com.fendebex.pulse.utilities.ImageUtilities;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.Locale;

// user signup/edit stuff
public class UserParentFragment extends Fragment implements OnKeyBackListener{

    /**
     * Host activity, set in onAttach and cleared in onDetach; setToHamburgerMode and logOut
     * dereference it, so they only work while attached.
     */
    public OnFragmentInteractionListener mListener;
    /**
     * Read in onCreate before onCreateView runs, because the view setup and nearly every branch
     * below depend on it.
     */
    private boolean signedIn = false;
    private boolean firstTime = false;
    /**
     * Held only in this fragment and never put on the ParseUser.
     */
    private boolean agreeToTerms = false;
    /**
     * Set by onActivityResult or setImageUri; UserPhotoFragment reads it back to show the chosen
     * picture again.
     */
    private Uri imageUri;
    /**
     * Raw bytes of the picked image, uploaded later by signUpMore during sign-up.
     */
    private byte[] imageData;
    /**
     * During sign-up, an unsaved user that the setters fill in until tryToSignUp sends it. In edit
     * mode, the logged-in user, so every setter changes it directly and saveUser persists the
     * change.
     */
    ParseUser user;
    private static final String SIGNEDIN = "signed_in";
    private static final String FIRST_TIME = "first_time";

    /**
     * Calling the constructor directly leaves getArguments() null, so onCreate would throw a
     * NullPointerException.
     */
    public static UserParentFragment newInstance(boolean signedIn, boolean firstTime) {
        UserParentFragment fragment = new UserParentFragment();
        Bundle args = new Bundle();
        args.putBoolean(SIGNEDIN, signedIn);
        args.putBoolean(FIRST_TIME, firstTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // no result data, e.g. when the camera was cancelled
        if (data == null) {
            return;
        }
        // The image is read into bytes now, so the later upload no longer depends on the Uri.
        imageUri = data.getData();

        imageData = ImageUtilities.getBytesFromUri(this.getContext(), imageUri);

        // The visible child decides what happens. The sign-up photo step only shows a preview and
        // leaves the upload to signUpMore, while the edit screen uploads at once.
        final Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (fragment instanceof UserPhotoFragment) {
            ((UserPhotoFragment) fragment).setPhoto(imageUri);
        }
        if (fragment instanceof UserEditFragment) {
            savePhoto(imageData);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        signedIn = getArguments().getBoolean(SIGNEDIN);
        if (signedIn) {
            user = ParseUser.getCurrentUser();
        } else {
            user = new ParseUser();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_signup_parent, container, false);

        // Used only by onBackPressed, which passes it on to UserActivity.
        firstTime = getArguments().getBoolean(FIRST_TIME);
        //instructions for the regular sign up:
        if (!signedIn) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }
        //instructions for the edit dialog:
        else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.USER_SETTINGS_NAVTITLE));
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // On recreation the child fragment manager restores its own child, and adding another here
        // would stack a second screen.
        if (savedInstanceState == null) {
            if (!signedIn) {
                getChildFragmentManager().beginTransaction()
                        .add(R.id.fragmentContainer, UserInstrumentFragment.newInstance())
                        .commit();
            } else {
                getChildFragmentManager().beginTransaction()
                        .add(R.id.fragmentContainer, UserEditFragment.newInstance())
                        .commit();
            }

        }
        return view;
    }

    /**
     * In edit mode, each handled row except 19 saves the user where needed and pops back to the
     * edit list. During sign-up the row picks the next step. For example, UserStyleFragment sends
     * 17, which opens UserLevelFragment; the chain continues 19 to birthday, 20 to gender, 21 to
     * country, 22 to photo and 28 to the finish screen.
     */
    public void onOKClick(int rowID) {
        Fragment frag = null;
        switch (rowID) {
            // In edit mode, 13 saves, pops, then falls into 14 and requests a second pop. During
            // sign-up, neither 13 nor 14 does anything.
            case 13:

                if (signedIn) {
                    saveUser();
                    getChildFragmentManager().popBackStack();
                }
                // falls through
            case 14:
                // Reached alone for the email row, which needs no saveUser because setEmail saves
                // by itself.
                if (signedIn) {
                    getChildFragmentManager().popBackStack();
                }
                break;

            case 16:
                if (signedIn) {
                    saveUser();
                    getChildFragmentManager().popBackStack();
                }
                else {
                    frag = UserStyleFragment.newInstance();
                }
                break;
            case 17:
                if (signedIn) {
                    saveUser();
                    getChildFragmentManager().popBackStack();
                }
                else {
                    frag = UserLevelFragment.newInstance();

                }
                break;
            // There is no edit-mode branch, so a signed-in call with 19 does nothing.
            case 19:
                if (!signedIn) {
                    frag = UserBirthdayFragment.newInstance();
                }
                break;
            case 20:
                if (signedIn) {
                    saveUser();
                    getChildFragmentManager().popBackStack();
                }
                else {
                    frag = UserGenderFragment.newInstance();
                }
                break;
            case 21:
                if (signedIn) {
                    saveUser();
                    getChildFragmentManager().popBackStack();
                }
                else {
                    frag = UserCountryFragment.newInstance();
                }
                break;
            case 22:
                if (signedIn) {
                    saveUser();
                    getChildFragmentManager().popBackStack();
                }
                else {
                    frag = UserPhotoFragment.newInstance();
                }
                break;
            case 28:
                if (signedIn) {
                    saveUser();
                    getChildFragmentManager().popBackStack();
                }
                else {
                    frag = UserFinishRegistrationFragment.newInstance();
                }
                break;
            default:
        }
        // Rows not listed leave frag null and change nothing.
        if (frag != null) {
            goToFragment(frag);
        }
    }

    /**
     * Opens the editor for a row of the edit list. The editor's OK comes back through onOKClick:
     * row 17 opens UserStyleFragment, whose button sends onOKClick(17), which saves and pops back
     * here.
     */
    public void onEditRowClicked(int rowID) {
        Fragment frag = null;
        switch (rowID) {
            case 13:
                frag = UserNameFragment.newInstance(false);
                break;
            case 14:
                frag = UserChangeEmailFragment.newInstance();
                break;
            case 16:
                frag = UserInstrumentFragment.newInstance();
                break;
            case 17:
                frag = UserStyleFragment.newInstance();
                break;
            case 28:
                frag = UserLevelFragment.newInstance();
                break;
            case 20:
                frag = UserBirthdayFragment.newInstance();
                break;
            case 21:
                frag = UserGenderFragment.newInstance();
                break;
            case 22:
                frag = UserCountryFragment.newInstance();
                break;
            default:
        }
        if (frag != null) {
            goToFragment(frag);
        }
    }
    public void goToFragment(Fragment frag) {
        // Each step goes on the back stack so back presses can undo it. The four animations are
        // the forward enter and exit, then the pop enter and exit.
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                        R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.fragmentContainer, frag)
                .addToBackStack(null)
                .commit();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the activity's name to make a wrong host easy to spot.
            throw new ClassCastException(activity.toString()
                + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Returns true when the press is handled here. During sign-up it steps back one screen, and
     * from the first screen it restarts UserActivity with the let's-go action, clearing the
     * activities above it, then finishes this one. In edit mode it blocks back while the finish
     * screen shows, pops if it can, and otherwise returns false so the activity handles the press.
     */
    @Override
    public boolean onBackPressed() {
        if (!signedIn) {
            if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                getChildFragmentManager().popBackStack();
            }
            else {
                Intent intent = new Intent(getActivity(), UserActivity.class);
                intent.setAction("com.fendebex.pulse.ACTION_USER_LETS_GO");
                intent.putExtra("com.fendebex.pulse.FIRST_TIME", firstTime);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                getActivity().finish();
            }
        }
        else {
            //don't do anything if the current fragment is completion with loading
            Fragment currentFrag = getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
            if (currentFrag instanceof UserFinishRegistrationFragment) {
                return true;
            }

            if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                getChildFragmentManager().popBackStack();
            }
            else {
                return false;
            }
        }
        return true;
    }
    /**
     * A null value is ignored so it never wipes an existing value; the same rule applies to the
     * other string and date setters.
     */
    public void setName(String name) {
        if (name != null) {
            user.put("completeName", name);
        }
    }
    public String getName() {
        return user.getString("completeName");
    }
    /**
     * Unlike the other setters, this one saves at once. On success it closes the change-email
     * screen if that screen is still showing.
     */
    public void setEmail(String email) {
        final String oldEmail = user.getEmail();
        user.setEmail(email);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    final Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
                    if (fragment != null) {
                        if (fragment instanceof UserChangeEmailFragment) {
                            //email has changed, dismiss change email dialog
                            getChildFragmentManager().popBackStack();
                        }
                    }
                }
                else {
                    //returned, username is taken.
                    System.out.println("show message that email exists");
                    // The rejected address is undone locally so a later saveUser does not send it
                    // again.
                    user.setEmail(oldEmail);
                }
            }
        });
    }
    public String getEmail() {
        return user.getEmail();
    }
    public void setInstrument(String instrument) {
        if (instrument != null) {
            user.put("instrument", instrument);
        }
    }
    public String getInstrument() {
        return user.getString("instrument");
    }
    public void setMusicStyle(String style) {
        if (style != null) {
            user.put("musicStyle", style);
        }
    }
    public String getMusicStyle() {
        return user.getString("musicStyle");
    }
    public String getLevel() {
        return user.getString("levelOfExpertise");
    }
    public void setLevel(String level) {
        if (level != null) {
            user.put("levelOfExpertise", level);
        }
    }
    /**
     * The boolean setters have no null check because they take primitives.
     */
    public void setEducator(boolean isEducator) {
        user.put("musicTeacher", isEducator);
    }
    public boolean getEducator() {
        return user.getBoolean("musicTeacher");
    }
    public void setMemberOfGroup(boolean isMember) {
        user.put("musicGroup",isMember);
    }
    public boolean getMemberOfMusicGroup() {
        return user.getBoolean("musicGroup");
    }
    public void setAgreeToTerms(boolean isAgreeing) {
        agreeToTerms = isAgreeing;
    }
    public boolean getAgreeToTerms() {
        return agreeToTerms;
    }
    public void setNewsLetter(boolean send) {
        user.put("newsletterSignup", send);
    }
    public boolean getNewsLetter() {
        return user.getBoolean("newsletterSignup");
    }
    public Date getBirthday() {
        return user.getDate("birthday");
    }
    public void setBirthday(Date date) {
        if (date != null) {
            user.put("birthday", date);
        }
    }
    public String getGender() {
        return user.getString("gender");
    }
    public void setGender(String gender) {
        if (gender != null) {
            user.put("gender", gender);
        }
    }
    public String getCountry() {
        return user.getString("country");
    }
    public void setCountry(String country) {
        if (country != null) {
            user.put("country", country);
        }
    }
    public Uri getImageUri() {
        return imageUri;
    }
    public void setImageUri(Uri uri) {
        imageUri = uri;
    }
    //sign up
    public void tryToSignUp(String fullName, String email, String password) {
        // All three fields must be non-empty. If any is empty, the method returns without a
        // callback or message, and a null argument throws a NullPointerException.
        boolean somethingMissing = false;
        if (fullName.isEmpty()) {
            somethingMissing = true;
        }
        if (email.isEmpty()) {
            somethingMissing = true;
        }
        if (password.isEmpty()) {
            somethingMissing = true;
        }
        if (!somethingMissing) {
            // The email serves as both the username and the email.
            user.setUsername(email);
            user.setEmail(email);
            user.setPassword(password);
            user.put("completeName", fullName);
            user.put("isAndroidUser",true);
            user.put("userLevel", 1);
            // Stored with Locale.toString, giving a value such as "en_US".
            Locale current = getResources().getConfiguration().locale;
            user.put("locale", current.toString());
            user.signUpInBackground(new SignUpCallback() {
                @Override
                public void done(ParseException e) {
                    if (e ==  null) {
                        UserEvent userEvent = new UserEvent("sign_up", true);
                        // Clears every sticky event of any type, so late subscribers see only this
                        // sign-up event.
                        EventBus.getDefault().removeAllStickyEvents();
                        EventBus.getDefault().postSticky(userEvent);


                        // Feedback is shown only if the finish screen is still the visible child
                        // when the callback runs.
                        final Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
                        if (fragment != null) {
                            if (fragment instanceof UserFinishRegistrationFragment) {
                                ((UserFinishRegistrationFragment) fragment).updateButtons();
                                ((UserFinishRegistrationFragment) fragment).showSuccesDialog();
                            }
                        }

                    }
                    else {
                        // Code 202 is shown as the email-exists error; any other failure shows the
                        // server's message.
                        if (e.getCode() == 202) {
                            final Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
                            if (fragment != null) {
                                if (fragment instanceof UserFinishRegistrationFragment) {
                                    ((UserFinishRegistrationFragment) fragment).showEmailExistsError();
                                }
                            }
                        }
                        else {
                            final Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
                            if (fragment != null) {
                                if (fragment instanceof UserFinishRegistrationFragment) {
                                    ((UserFinishRegistrationFragment) fragment).showParseErrorDialog(e.getMessage());
                                }
                            }
                        }
                    }
                }
            });
        }
    }
    /**
     * Fire-and-forget: no callback, so a failed save is not reported.
     */
    public void saveUser() {
        user.saveInBackground();
    }
    /**
     * Works on the current user that tryToSignUp created, and does nothing if there is none. With
     * a photo, the file is uploaded first, then attached and the user saved, so the user only ever
     * points to an uploaded file. Only after the user save succeeds is the sign-up event posted
     * and onSignUp called.
     */
    public void signUpMore() {
        final ParseUser user = ParseUser.getCurrentUser();
        if (user != null) {
            if (imageData != null) {
                final ParseFile imageFile = new ParseFile("image.jpg", imageData, "image/jpeg");
                imageFile.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            user.put("imageFile", imageFile);
                            user.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {
                                        UserEvent userEvent = new UserEvent("sign_up", true);
                                        EventBus.getDefault().removeAllStickyEvents();
                                        EventBus.getDefault().postSticky(userEvent);
                                        ((UserActivity) getActivity()).onSignUp();
                                    }
                                }
                            });
                        }
                    }
                });
            }

            //user save without image
            else {
                user.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            if (e == null) {
                                UserEvent userEvent = new UserEvent("sign_up", true);
                                EventBus.getDefault().removeAllStickyEvents();
                                EventBus.getDefault().postSticky(userEvent);
                                ((UserActivity) getActivity()).onSignUp();
                            }
                        }
                        else {
                            System.out.println("something went wrong " + e.getMessage());
                        }

                    }
                });
            }
        }
    }

    private void savePhoto(final byte[] imageData) {
        // Edit-mode path: uploads the file, then attaches it to the current user and saves. Only
        // after both steps succeed does it refresh the edit screen's picture.
        final ParseFile imageFile = new ParseFile("image.jpg", imageData, "image/jpeg");
        Base64.encodeToString(imageData, Base64.DEFAULT);
        imageFile.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // Uses the current user rather than the field, which in edit mode is the same
                    // account.
                    ParseUser user = ParseUser.getCurrentUser();
                    user.put("imageFile", imageFile);
                    user.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {

                            if (e == null) {
                                final Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
                                if (fragment != null) {
                                    if (fragment instanceof UserEditFragment) {
                                        ((UserEditFragment) fragment).setPhoto();
                                    }
                                }
                            }
                        }
                    });

                }
            }
        });
    }
    public void setToHamburgerMode(boolean hamburgerMode) {
        mListener.onDrawerToggleEnable(hamburgerMode);
    }
    /**
     * Edit mode simply means the fragment was created with signedIn true.
     */
    public boolean inEditMode() {
        return signedIn;
    }
    public void logOut() {
        ParseUser.logOut();
        mListener.onLogout(true);
    }
}
