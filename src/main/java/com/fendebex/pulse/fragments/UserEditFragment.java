/*
 * Shows the signed-in user's profile as a RecyclerView list built by UserEditAdapter and carries
 * out the actions the adapter reports through RowListener. onCreateView maps option codes to
 * display text from paired resource arrays, creates the adapter with the row labels and current
 * ParseUser, and starts a timer that refetches the user every 10 seconds. Row taps, logout and
 * account deletion are passed to the host activity through mListener. A photo from CameraActivity
 * is uploaded as a ParseFile, stored in the user's "imageFile" field, then shown in the adapter
 * and announced on the EventBus. The timer is created once per fragment instance and cancelled in
 * onDestroy.
 */
package com.fendebex.pulse.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.desmond.squarecamera.CameraActivity;
import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.fendebex.pulse.R;
import com.fendebex.pulse.adapters.DividerDecoration;
import com.fendebex.pulse.adapters.UserEditAdapter;
import com.fendebex.pulse.eventbus.UserEvent;
import com.fendebex.pulse.interfaces.OnFragmentInteractionListener;
import com.fendebex.pulse.utilities.ImageUtilities;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class UserEditFragment extends Fragment implements UserEditAdapter.RowListener {

    /**
     * Host activity set in onAttach and cleared in onDetach; onCreateView, onRowClicked, onLogOut
     * and the delete callback all call it.
     */
    OnFragmentInteractionListener mListener;
    RecyclerView recyclerView;
    UserEditAdapter adapter;
    /**
     * Non-null while the refetch task is scheduled; the null check in onCreateView stops a rebuilt
     * view from starting a second timer.
     */
    Timer myTimer;

    ImageView imageView;

    public static UserEditFragment newInstance() {
        UserEditFragment fragment = new UserEditFragment();
        // The arguments bundle stays empty; nothing here reads it.
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final Activity activity = getActivity();
        // Cancelled captures are ignored; with RESULT_OK, data must carry the photo Uri.
        if(resultCode == activity.RESULT_OK){
            Uri photoUri = data.getData();

            byte[] inputData = ImageUtilities.getBytesFromUri(getContext(), photoUri);

            ParseFile imageFile = new ParseFile("image.jpg", inputData);

            final ParseUser user = ParseUser.getCurrentUser();

            final ParseFile finalImageFile = imageFile;
            // The file upload finishes before the user save, so the user record points at a stored
            // file; each failure is only printed and leaves the user's photo unchanged.
            imageFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        user.put("imageFile", finalImageFile);
                        user.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {

                                    // Refreshes the photo row, then tells EventBus subscribers
                                    // that the user's details changed.
                                    adapter.setPhoto();

                                    UserEvent userEvent = new UserEvent("details_changed", false);

                                    EventBus.getDefault().post(userEvent);
                                } else {
                                    System.out.println("can't update user");
                                }

                            }
                        });
                    } else {
                        System.out.println("Can't find file!");
                    }
                }
            });
        }
    }

    public UserEditFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_edit, container, false);
        ((AppCompatActivity)this.getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.USER_SETTINGS_NAVTITLE));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(llm);

        DividerDecoration divider = new DividerDecoration(this.getContext());
        recyclerView.addItemDecoration(divider);

        String[] labels = getResources().getStringArray(R.array.user_edit_labels);

        // Maps each code to its display text; the four code/text array pairs share one map, so a
        // code repeated across arrays keeps the value put last.
        HashMap<String, String> values = new HashMap<String, String>();

        String[] instruments = getResources().getStringArray(R.array.instruments);
        String[] instrument_codes = getResources().getStringArray(R.array.instrument_codes);

        String[] levels = getResources().getStringArray(R.array.level);
        String[] level_codes = getResources().getStringArray(R.array.level_codes);

        String[] genders = getResources().getStringArray(R.array.genders);
        String[] gender_codes = getResources().getStringArray(R.array.gender_codes);

        String[] music_styles = getResources().getStringArray(R.array.music_styles);
        String[] music_style_codes = getResources().getStringArray(R.array.music_style_codes);

        // The loop runs to the larger of the instrument and music-style counts, and each pair is
        // read only while i is below its text array's length; e.g. 12 instruments and 8 styles
        // give 12 passes, with styles added for i 0 to 7. Each code array must be at least as long
        // as its text array.
        int maxSize;

        if (instruments.length > music_styles.length) {
            maxSize = instruments.length;
        } else {
            maxSize = music_styles.length;
        }

        for (int i = 0; i < maxSize; i++) {
            if (i < instruments.length) {
                values.put(instrument_codes[i], instruments[i]);
            }

            if (i < levels.length) {
                values.put(level_codes[i], levels[i]);
            }

            if (i < genders.length) {
                values.put(gender_codes[i], genders[i]);
            }

            if (i < music_styles.length) {
                values.put(music_style_codes[i], music_styles[i]);
            }
        }

        adapter = new UserEditAdapter(this, labels, ParseUser.getCurrentUser(), values);
        recyclerView.setAdapter(adapter);

        // Re-enables the drawer toggle that UserBirthdayFragment disables.
        mListener.onDrawerToggleEnable(true);

        // Refetch the user every 10 seconds to pick up changes of the email verification state
        if (myTimer == null) {
            myTimer = new Timer();

            // The task runs on the timer's own thread; first run after 0 ms, then every 10000 ms.
            myTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    final ParseUser user = ParseUser.getCurrentUser();

                    if (user != null) {
                        // Read from the cached user before fetching, so the check after the fetch
                        // catches a change in either direction.
                        final boolean isEmailVerified = user.getBoolean("emailVerified");

                        user.fetchInBackground(new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject object, ParseException e) {
                                if (object != null && e == null) {
                                    ParseUser newUser = (ParseUser)object;

                                    if (isEmailVerified != newUser.getBoolean("emailVerified")) {
                                        // Only position 0 is refreshed, and only when the flag
                                        // differs.
                                        adapter.notifyItemChanged(0);
                                    }
                                }
                            }
                        });
                    }

                }
            }, 0, 10000);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops future refetches; clearing the field pairs with the null check in onCreateView.
        myTimer.cancel();
        myTimer = null;
    }

    public void setPhoto() {
        adapter.setPhoto();
    }

    @Override
    public void onRowClicked(int index) {

        // Sent unchanged when the index is outside 0 to 8.
        int action = -1;

        // Indices 0 to 4 map to 13 to 17, 5 maps to 28, and 6 to 8 map to 20 to 22; the host's
        // onFragmentInteraction acts on the code.
        switch (index) {
            case 0:
                action = 13;
                break;
            case 1:
                action = 14;
                break;
            case 2:
                action = 15;
                break;
            case 3:
                action = 16;
                break;
            case 4:
                action = 17;
                break;
            case 5:
                action = 28;
                break;
            case 6:
                action = 20;
                break;
            case 7:
                action = 21;
                break;
            case 8:
                action = 22;
                break;

        }

        mListener.onFragmentInteraction(action);
    }

    @Override
    public void onPhotoClicked() {

        Intent intent = new Intent(getActivity(),
                CameraActivity.class);

        // The request goes through the activity, so the result reaches the activity's
        // onActivityResult with request code 0; this fragment's onActivityResult runs only if the
        // activity passes it on.
        getActivity().startActivityForResult(intent, 0);
    }

    @Override
    public void onLogOut(final boolean showToast) {
        // The synchronous logout finishes before the host is told, and showToast is passed through
        // unchanged.
        ParseUser.logOut();

        mListener.onLogout(showToast);
    }

    @Override
    public void onResendVerificationEmail() {
        final ParseUser user = ParseUser.getCurrentUser();

        // Kept before setEmail so the callback can restore the real address.
        final String email = user.getEmail();

        // Two random UUIDs form a throwaway address, e.g. "<36 chars>@<36 chars>.com". Saving it
        // and then saving the real email again changes the field back to the user's address; with
        // Parse email verification, that change triggers a new verification mail. The second save
        // happens whether or not the first fails; if the second fails, it is retried eventually
        // and the error is shown instead of the verification message.
        String uuid = UUID.randomUUID().toString();
        String string = UUID.randomUUID().toString();

        final String tempMail = String.format("%s@%s.com", uuid, string);

        user.setEmail(tempMail);

        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                user.setEmail(email);

                user.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            user.saveEventually();
                        }

                        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(UserEditFragment.this.getContext());

                        builder.setTitle(UserEditFragment.this.getResources().getString(R.string.USER_SETUP_ALERT_TITLE_EMAIL_VERIFICATION));
                        builder.setMessage(e == null ? UserEditFragment.this.getResources().getString(R.string.USER_SETUP_ALERT_MESSAGE_EMAIL_VERIFICATION) : e.getMessage());

                        // The listener does nothing; the button only closes the dialog.
                        builder.setPositiveButton(R.string.GENERAL_ACKNOWLEDGE, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

                        Dialog dialog = builder.create();
                        dialog.show();
                    }
                });
            }
        });
    }

    @Override
    public void onDelete() {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(UserEditFragment.this.getContext());

        builder.setMessage(UserEditFragment.this.getResources().getString(R.string.USER_ACTIONSHEET_TITLE_DELETE_USER));

        // Deletion starts only from the positive button; the negative button below just closes the
        // dialog.
        builder.setPositiveButton(R.string.LIBRARY_ACTIONSHEET_BUTTON_DELETE, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                ParseUser.getCurrentUser().deleteInBackground(new DeleteCallback() {
                    @Override
                    public void done(ParseException e) {
                        // On failure the error is printed and shown and the user stays logged in. On
                        // success the session ends before the host is told, with false as the
                        // toast flag.
                        if (e != null) {
                            System.out.println(e.getMessage());

                            AlertDialogWrapper.Builder errorBuilder = new AlertDialogWrapper.Builder(UserEditFragment.this.getContext());
                            errorBuilder.setMessage(e.getMessage());
                            errorBuilder.setPositiveButton(R.string.GENERAL_ACKNOWLEDGE, null);
                            errorBuilder.create().show();
                        } else {
                            ParseUser.logOutInBackground(new LogOutCallback() {
                                @Override
                                public void done(ParseException e) {
                                    mListener.onLogout(false);
                                }
                            });
                        }
                    }
                });
            }
        });

        builder.setNegativeButton(R.string.cancel, null);

        Dialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a message naming the
            // activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

}
