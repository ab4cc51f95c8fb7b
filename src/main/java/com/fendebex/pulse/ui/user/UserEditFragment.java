/*
 * Shows the signed-in Parse user's profile as a list of rows in a RecyclerView, and rebuilds that
 * list from the current user whenever profile fields, instrument count, streak goal or email
 * verification state may have changed. initUserEditItemsList is the single builder of the rows;
 * onCreateView, the global-settings callback, the verification poll, onResume and several actions
 * all pass its result to adapter.setUserEditItems. Row taps come back through the
 * UserEditAdapter.RowListener methods, which mostly navigate to per-field edit screens behind an
 * internet check. Photo upload, logout, account deletion and verification resend run Parse calls
 * in the background. Fields such as EMAIL_VERIFICATION_TAG, numberOfInstruments, numberOfDays and
 * isClickedSendEmailVerification are read on every rebuild, so they must be updated before the
 * list is rebuilt.
 */
package com.fendebex.pulse.ui.user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.FragmentKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendebex.camera.CameraCaptureActivity;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.fendebex.analytics.SbAnalytics;
import com.fendebex.commons.R;
import com.fendebex.commons.campaigns.marketing_campaign.PaywallStyles;
import com.fendebex.commons.parse.OneParseObjectQueryResultListener;
import com.fendebex.commons.parse.ParseExtensionsKt;
import com.fendebex.commons.util.BitmapExtensionsKt;
import com.fendebex.commons.util.ByteArrayExtensionsKt;
import com.fendebex.commons.util.ContextUtils;
import com.fendebex.commons.util.NetworkDialogUtils;
import com.fendebex.commons.util.SbLog;
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog;
import com.fendebex.commons.util.material_dialogs.InputMaterialDialog;
import com.fendebex.commons.util.snackbar_manager.SnackBarManager;
import com.fendebex.home.ui.custom.streaks_progress.model.PracticeTrackingStreak;
import com.fendebex.pulse.databinding.PopupDialogPhotoSelectorBinding;
import com.fendebex.pulse.ui.base.App;
import com.fendebex.pulse.ui.instruments.utils.InstrumentRepository;
import com.fendebex.pulse.ui.settings.SettingsActivity;
import com.fendebex.pulse.ui.settings.app.wheel.MetronomeWheelPreference;
import com.fendebex.pulse.ui.subscriptions.PaywallActivity;
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager;
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManagerIdentifyUserExtKt;
import com.fendebex.pulse.utilities.ImageUtilities;
import com.fendebex.pulse.utilities.analytics.KlaviyoIdentitySync;
import com.fendebex.pulse.utilities.datastore.ParseUtilities;
import com.vmadalin.easypermissions.EasyPermissions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * The fragment passes itself to the adapter as its row listener, so every tap handled below
 * arrives through one of the overridden RowListener methods.
 */
public class UserEditFragment extends Fragment implements UserEditAdapter.RowListener {
    /**
     * Polls the server for verification changes; onCreateView creates it only while it is null,
     * and onDestroyView cancels it, so each view has at most one live timer.
     */
    Timer emailVerificationPollTimer;
    /**
     * Name of the user field that holds verification state. It starts as "customEmailVerified" and
     * becomes "emailVerified" when global settings enable legacy confirmation; it also decides
     * which resend path resendVerificationEmailInternal takes.
     */
    String EMAIL_VERIFICATION_TAG = "customEmailVerified";
    RecyclerView recyclerView;
    View progressBar;
    UserEditAdapter adapter;
    /**
     * Set by the first resend request and never cleared in this instance; while true, the
     * verification banner stays hidden even if the user is still unverified.
     */
    private boolean isClickedSendEmailVerification = false;
    /**
     * Maps stored codes to display labels for instruments, levels, genders and music styles. All
     * four groups share this one map, so a code that appears in two groups keeps the label that
     * was put last.
     */
    private HashMap<String, String> codeValueUserInfoMap;
    /**
     * Text for the instrument row. It stays empty until the fetch started in onResume answers,
     * then holds the count or the NONE_MIDI_CLOCK string, which percentageOfProfileCompleted
     * compares against.
     */
    private String numberOfInstruments = "";
    /**
     * Streak goal in days per week; it stays 7 until a rebuild finds a streak object with a goal.
     */
    private Integer numberOfDays = 7;

    /**
     * Camera-capture launcher; it is registered in onCreate so that it already exists when the
     * photo popup launches it.
     */
    private ActivityResultLauncher<Intent> startForProfileImageResult;

    // Registers a photo picker activity launcher in single-select mode.
    ActivityResultLauncher<PickVisualMediaRequest> pickMedia =

            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
                // A null uri means the picker was closed without a choice, so only a real
                // selection reaches setImageUri.
                if (uri != null) {
                    Log.d("PhotoPicker", "Selected URI: " + uri);
                    setImageUri(uri);
                } else {
                    Log.d("PhotoPicker", "No media selected");
                }
            });
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only RESULT_OK is handled, so a cancelled capture leaves the photo unchanged; the image
        // uri is read from the data of the returned intent.
        startForProfileImageResult =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                setImageUri(result.getData().getData());
                            }
                        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(com.fendebex.pulse.R.layout.fragment_user_edit, container, false);

        recyclerView = view.findViewById(com.fendebex.pulse.R.id.recyclerView);
        // Declares that item changes never alter the RecyclerView's own size, so the frequent list
        // rebuilds do not force it to re-measure itself.
        recyclerView.setHasFixedSize(true);
        progressBar = view.findViewById(com.fendebex.pulse.R.id.progressBar);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        // The map is refilled each time the view is created, so its labels follow the resources of
        // the current configuration.
        codeValueUserInfoMap = new HashMap<>();
        String[] stringArray = getResources().getStringArray(com.fendebex.pulse.R.array.INSTRUMENTS);
        String[] stringArrayCodes = getResources().getStringArray(com.fendebex.pulse.R.array.INSTRUMENT_CODES);

        String[] stringArrayLevels = getResources().getStringArray(com.fendebex.pulse.R.array.LEVEL);
        String[] stringArrayLevelCodes = getResources().getStringArray(com.fendebex.pulse.R.array.LEVEL_CODES);

        String[] stringArrayGenders = getResources().getStringArray(com.fendebex.pulse.R.array.GENDERS);
        String[] stringArrayGendersCodes = getResources().getStringArray(com.fendebex.pulse.R.array.GENDER_CODES);

        String[] stringArrayMusicStyles = getResources().getStringArray(com.fendebex.pulse.R.array.MUSIC_STYLES);
        String[] stringArrayMusicStylesCodes = getResources().getStringArray(com.fendebex.pulse.R.array.MUSIC_STYLE_CODES);

        // The loop runs to the longer of the instrument and music-style arrays. Levels and genders
        // are only fully loaded if they are no longer than that bound. Example: 10 instruments, 6
        // styles and 4 levels give 10 passes, and levels are added for i 0 to 3. Each code array
        // must be at least as long as its label array.
        int arrayLength = Math.max(stringArray.length, stringArrayMusicStyles.length);

        for (int i = 0; i < arrayLength; i++) {
            if (i < stringArray.length) {
                codeValueUserInfoMap.put(stringArrayCodes[i], stringArray[i]);
            }
            if (i < stringArrayLevels.length) {
                codeValueUserInfoMap.put(stringArrayLevelCodes[i], stringArrayLevels[i]);
            }
            if (i < stringArrayGenders.length) {
                codeValueUserInfoMap.put(stringArrayGendersCodes[i], stringArrayGenders[i]);
            }
            if (i < stringArrayMusicStyles.length) {
                codeValueUserInfoMap.put(stringArrayMusicStylesCodes[i], stringArrayMusicStyles[i]);
            }
        }

        // The first list is built before global settings arrive, so the first render reads
        // verification state under the default field name.
        adapter = new UserEditAdapter(this, initUserEditItemsList(), requireActivity());
        recyclerView.setAdapter(adapter);

        // Global settings arrive asynchronously. Only the legacy case needs a rebuild, because the
        // other case keeps the field name that the first list already used.
        ParseUtilities.INSTANCE.getAppGlobalSettings(new OneParseObjectQueryResultListener() {
            @Override
            public void onSuccess(ParseObject result) {
                // Parse's getBoolean returns false for a missing key, so settings without this
                // flag take the custom verification path.
                boolean useLegacyEmailConfirmation = result.getBoolean("useLegacyEmailConfirmation");
                if (useLegacyEmailConfirmation) {
                    EMAIL_VERIFICATION_TAG = "emailVerified";
                    // The rebuild comes after the field name changes, so the banner decision reads
                    // the legacy field.
                    adapter.setUserEditItems(initUserEditItemsList());
                } else {
                    EMAIL_VERIFICATION_TAG = "customEmailVerified";
                }
            }

            @Override
            public void onError(ParseException e) {
                // Handle the error
                SbLog.log(e);
            }
        });

        // The null check keeps one timer per view; onDestroyView cancels it. It fires at once and
        // then every 10000 ms (10 s) on the timer's own thread.
        if (emailVerificationPollTimer == null) {
            emailVerificationPollTimer = new Timer();
            emailVerificationPollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // This runs on the Timer's background thread, not on the main thread.
                    ParseUser tempUser = ParseUtilities.INSTANCE.getCurrentUser();
                    // Unregistered users are skipped, so no fetch is made until an account exists.
                    if (ParseUtilities.INSTANCE.isRegistered()) {
                        // The cached value is captured before the fetch, so the list is rebuilt
                        // only when the server value differs from it, not on every poll, and only
                        // while the fragment is still added.
                        boolean isEmailVerified = tempUser.getBoolean(EMAIL_VERIFICATION_TAG);
                        tempUser.fetchInBackground(new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject object, ParseException e) {
                                if (object != null && e == null && isAdded()) {
                                    ParseUser fetchedUser = (ParseUser) object;
                                    if (isEmailVerified != fetchedUser.getBoolean(EMAIL_VERIFICATION_TAG)) {
                                        adapter.setUserEditItems(initUserEditItemsList());
                                    }
                                }
                            }
                        });
                    }
                }
            }, 0, 10000);
        }

        // getArguments() is dereferenced directly, so this fragment must be given an arguments
        // bundle; the flag defaults to false when absent.
        boolean isFromEmailVerificationAlert = getArguments().getBoolean("isFromEmailVerificationAlert", false);

        // This reads "customEmailVerified" directly instead of EMAIL_VERIFICATION_TAG, so the
        // success dialog depends only on the custom verification field.
        if (isFromEmailVerificationAlert && ParseUtilities.INSTANCE.getCurrentUser().getBoolean("customEmailVerified")) {
            BasicMaterialDialog.Companion.getInstance(
                    getString(R.string.EMAIL_VERIFICATION_SUCCESS),
                    getString(R.string.EMAIl_VERIFICATION_SUCCESS_DESCRIPTION),
                    com.fendebex.pulse.R.drawable.ic_snackbar_tick,
                    getString(R.string.GENERAL_ACKNOWLEDGE),
                    null,
                    null
            ).show(requireActivity().getSupportFragmentManager(), "successAlert");
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar back button and the system back gesture both go through handleBackPress, so
        // they behave the same.
        view.findViewById(com.fendebex.pulse.R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });

        // Handle the back button event
        if (getActivity() != null)
            getActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    handleBackPress();
                }
            });
    }

    @Override
    public void onDestroyView() {
        if (emailVerificationPollTimer != null) {
            emailVerificationPollTimer.cancel();
            // Clearing the reference lets the null check in the next onCreateView schedule a fresh
            // timer.
            emailVerificationPollTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {

        // onResume runs again whenever the user comes back from an edit screen, so the instrument
        // count and streak goal are refreshed then.
        super.onResume();

        // Fetch the user's instruments
        InstrumentRepository.Companion.getInstance().fetchInstrumentsForUser(
                instruments -> {
                    // The answer may come after the fragment is detached, when getString would
                    // throw, so it is dropped then.
                    if (!isAdded()) {
                        return null;
                    }

                    // The count comes from the repository's static getter, while an empty result
                    // list overrides it with the NONE_MIDI_CLOCK text;
                    // percentageOfProfileCompleted then leaves the instrument slot unfilled.
                    numberOfInstruments = String.valueOf(InstrumentRepository.Companion.getNumberOfInstruments());
                    if (instruments.isEmpty()) {
                        numberOfInstruments = getString(R.string.NONE_MIDI_CLOCK);
                    }

                    // The rebuild picks up the new numberOfInstruments value in the instrument
                    // row.
                    if (adapter != null) {
                        adapter.setUserEditItems(initUserEditItemsList());
                    }

                    return null;
                },
                errorMessage -> {
                    // Fetch errors are ignored, so the instrument row keeps its previous text.
                    return null;
                }
        );

        // Rebuilding here lets numberOfDays pick up a goal changed on the streak screen; with no
        // streak object the list is left as it is.
        if (PracticeTrackingStreak.Companion.getStreakUserObject() != null && adapter != null) {
            adapter.setUserEditItems(initUserEditItemsList());
        }
    }

    /**
     * Inside SettingsActivity the whole activity is finished; anywhere else the press is passed to
     * the activity's back dispatcher.
     */
    private void handleBackPress() {
        if (requireActivity() instanceof SettingsActivity) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            if (getActivity() != null) {
                getActivity().getOnBackPressedDispatcher().onBackPressed();
            }
        }
    }

    /**
     * Deletion needs typed confirmation. contentEquals compares the typed characters with the
     * confirmation string, and any other input does nothing. After a successful delete,
     * onLogOut(false, false) logs out and finishes the activity without a toast. The lambda
     * returns null to satisfy the Kotlin listener type.
     */
    private void deleteAccount() {
        InputMaterialDialog dialog = InputMaterialDialog.Companion.getInstance(
                getString(R.string.USER_SETTINGS_ACTIONSHEET_DELETE_ACCOUNT_AFFIRMATIVE),
                getString(R.string.USER_SETTINGS_ACCOUNT_DELETION_ALERT_MESSAGE),
                com.fendebex.pulse.R.drawable.ic_delete_song,
                getString(R.string.LIBRARY_ACTIONSHEET_BUTTON_DELETE),
                getString(R.string.GENERAL_DECLINE),
                getString(R.string.DESTRUCTIVE_ACTION_CONFIRMATION_PLACEHOLDER),
                true
        );

        dialog.setActionPositiveClickListener(input -> {
            if (input.contentEquals(getString(R.string.DESTRUCTIVE_ACTION_CONFIRMATION_INPUT_TEXT))) {
                if (ParseUtilities.INSTANCE.getCurrentUser() != null) {

                    ParseUtilities.INSTANCE.getCurrentUser().deleteInBackground((e) -> {
                        if (e == null) {
                            onLogOut(false, false);
                        } else {
                            SbLog.log(e);
                        }
                    });
                }
            }
            return null;
        });

        dialog.show(requireActivity().getSupportFragmentManager(), "deleteDialog");
    }

    /**
     * Rows come in a fixed order: header, an optional subscribe banner, at most one of the
     * verification or profile banners, the field rows, then separator, logout, delete and
     * separator. With no current user the list is empty and the screen shows no rows.
     */
    private ArrayList<UserEditItem> initUserEditItemsList() {
        ArrayList<UserEditItem> items = new ArrayList<>();

        ParseUser user = ParseUtilities.INSTANCE.getCurrentUser();

        if (user != null) {

            items.add(new UserEditItem(UserEditAdapter.ItemView.HEADER_VIEW));

            // The subscribe banner is shown only to users without the plus entitlement.
            if (!PaywallSubscriptionManager.INSTANCE.getHasPlusEntitlement()) {
                items.add(new UserEditItem(UserEditAdapter.ItemView.SUBSCRIBE_BANNER_VIEW));
            }

            // The verification banner takes priority. The profile-completion banner appears only
            // once the user is verified or has asked for a resend, and only while the profile is
            // below 100%.
            if (!user.getBoolean(EMAIL_VERIFICATION_TAG) && !isClickedSendEmailVerification) {
                items.add(new UserEditItem(UserEditAdapter.ItemView.RESEND_VERIFICATION_EMAIL_BANNER_VIEW));
            } else if (!isProfileComplete()) {
                // There is a space after part 1 but none between the percentage and part 2.
                // Example: 66 gives "<part1> 66<part2>".
                String combinedString = String.format(
                        "%s %s%s",
                        App.instance().getString(R.string.USER_SETTINGS_PROFILE_COMPLETION_PART_1),
                        percentageOfProfileCompleted(),
                        App.instance().getString(R.string.USER_SETTINGS_PROFILE_COMPLETION_PART_2)
                );
                items.add(new UserEditItem(UserEditAdapter.ItemView.PROFILE_BANNER_VIEW, combinedString));
            }

            items.add(new UserEditItem(UserEditAdapter.ItemView.FIRST_NAME_VIEW, getString(R.string.FIRST_NAME), user.getString("completeName")));
            items.add(new UserEditItem(UserEditAdapter.ItemView.EMAIL_VIEW, getString(R.string.USER_SETTINGS_MENU_ITEM_EMAIL), user.getEmail()));
            // The password row always shows a fixed mask, never the real value.
            items.add(new UserEditItem(UserEditAdapter.ItemView.PASSWORD_VIEW, getString(R.string.USER_SETTINGS_MENU_ITEM_PASSWORD), "••••••"));

            // Add subscription type
            PaywallSubscriptionManager.UserSubscriptionDescription subscriptionDescription = PaywallSubscriptionManager.INSTANCE.getUserSubscriptionDescription();
            String openFrom = " ";

            // Each description maps to a label, and any value not listed here gets the free-plan
            // label.
            switch (subscriptionDescription) {
                case WEEKLY:
                    openFrom = getString(R.string.SUBSCRIPTION_WEEKLY);
                    break;
                case MONTHLY:
                    openFrom = getString(R.string.SUBSCRIPTION_MONTHLY);
                    break;
                case ANNUALLY:
                    openFrom = getString(R.string.SUBSCRIPTION_ANNUALLY);
                    break;
                // The expiry date is read from the current user. Any NullPointerException while
                // reading or formatting keeps the "No data available" fallback. The date goes in
                // by a literal "%s" replace rather than by String.format.
                case AUTO_RENEWAL_OFF:

                    openFrom = "No data available";
                    try {
                        Date date = ParseUser.getCurrentUser().getDate("plusSubscriptionExpiresAt");
                        String unsubscribedDate = PaywallSubscriptionManager.INSTANCE.formatExpiryDate(date);
                        openFrom = getString(R.string.USER_PROFILE_PLUS_EXPIRES_AT).replace("%s", unsubscribedDate);
                    } catch (NullPointerException e) {
                        // Handle the case where the date is null
                    }
                    break;
                default:
                    openFrom = getString(R.string.SUBSCRIPTION_PURCHASE_TYPE_FREE);
                    break;
            }

            items.add(new UserEditItem(UserEditAdapter.ItemView.SUBSCRIPTION_VIEW, getString(R.string.GENERAL_SUBSCRIPTION_TITLE), openFrom));

            // Without a streak object, the last stored numberOfDays (7 at first) is kept; a streak
            // object with a null goal also gives 7.
            boolean hasStreakData = PracticeTrackingStreak.Companion.getStreakUserObject() != null;
            if (hasStreakData) {
                numberOfDays = PracticeTrackingStreak.Companion.getStreakUserObject().getStreakGoal();
                if (numberOfDays == null) {
                    numberOfDays = 7;
                }
            }
            String streakGoal = getString(R.string.GENERIC_STREAK_GOAL);

            items.add(new UserEditItem(UserEditAdapter.ItemView.STREAK_GOAL_VIEW, streakGoal, getStreakGoalTitle(numberOfDays)));
            // This shows an empty value until the instrument fetch started in onResume answers.
            items.add(new UserEditItem(UserEditAdapter.ItemView.INSTRUMENT_VIEW, getString(R.string.USER_SETTINGS_MENU_ITEM_INSTRUMENT), String.valueOf(numberOfInstruments)));

            // The stored code is mapped to a label; when that label equals the custom-style label,
            // the user's own text is appended, for example "<custom label> / Afrobeat".
            String musicStyle = codeValueUserInfoMap.get(user.getString("musicStyle"));
            if (musicStyle != null && musicStyle.equals(getString(R.string.MUSIC_STYLE_CUSTOM))) {
                String customMusicStyle = user.getString("customMusicStyle");
                if (customMusicStyle != null && !customMusicStyle.isEmpty()) {
                    musicStyle = musicStyle + " / " + customMusicStyle;
                }
            }
            // An unmapped code, a missing field and an empty label all show the unknown label.
            if (musicStyle == null || musicStyle.isEmpty()) {
                musicStyle = getString(R.string.GENERAL_UNKNOWN);
            }
            items.add(new UserEditItem(UserEditAdapter.ItemView.MUSIC_TYPE_VIEW, getString(R.string.USER_SETTINGS_MENU_ITEM_MUSIC_STYLE), musicStyle));

            String levelOfExpertise = codeValueUserInfoMap.get(user.getString("levelOfExpertise"));
            if (levelOfExpertise == null || levelOfExpertise.isEmpty()) {
                levelOfExpertise = getString(R.string.GENERAL_UNKNOWN);
            }
            items.add(new UserEditItem(UserEditAdapter.ItemView.SKILL_LEVEL_VIEW, getString(R.string.USER_SETTINGS_MENU_ITEM_SKILL_LEVEL), levelOfExpertise));

            String birthDay;
            // getDateInstance uses the default locale's default date style; the Calendar step
            // keeps the same instant.
            Date birthDayDate = user.getDate("birthday");
            if (birthDayDate != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(birthDayDate);
                DateFormat dateFormat = SimpleDateFormat.getDateInstance();
                birthDay = dateFormat.format(calendar.getTime());
            } else {
                birthDay = getString(R.string.USER_SETTINGS_ITEM_ADD_BIRTHDAY);
            }
            items.add(new UserEditItem(UserEditAdapter.ItemView.BIRTHDAY_VIEW, getString(R.string.USER_SETTINGS_BIRTHDAY_LABEL_BIRTHDAY), birthDay));

            // A missing or unmapped gender code shows the add-gender prompt instead.
            String gender = codeValueUserInfoMap.get(user.getString("gender"));
            if (gender == null) {
                gender = getString(R.string.USER_SETTINGS_ITEM_ADD_GENDER);
            }
            items.add(new UserEditItem(UserEditAdapter.ItemView.GENDER_VIEW, getString(R.string.USER_SETTINGS_MENU_ITEM_GENDER), gender));

            // The country is stored as a region code. A Locale with an empty language turns it
            // into a localized name, for example "FR" becomes "France" in an English locale; Java
            // returns the code itself when it has no name for it.
            String country = user.getString("country");
            if (country != null) {
                country = new Locale("", country).getDisplayCountry();
            } else {
                country = getString(R.string.USER_SETTINGS_ITEM_ADD_COUNTRY);
            }

            items.add(new UserEditItem(UserEditAdapter.ItemView.COUNTRY_VIEW, getString(R.string.MUSIC_STYLE_COUNTRY), country));
            items.add(new UserEditItem(UserEditAdapter.ItemView.SEPARATOR_VIEW));
            items.add(new UserEditItem(UserEditAdapter.ItemView.LOGOUT_VIEW));
            items.add(new UserEditItem(UserEditAdapter.ItemView.DELETE_VIEW));
            items.add(new UserEditItem(UserEditAdapter.ItemView.SEPARATOR_VIEW));
        }

        return items;
    }

    /**
     * A goal of 7 gives the every-day label. Any other value fills %d with the number and %y with
     * the lowercased singular day label for 1 or less, or the plural label otherwise. Example: 3
     * gives the template with "3" and the plural label.
     */
    private String getStreakGoalTitle(Integer numberOfDays) {

        String daysLabel;
        String dayLabel;
        String timesAWeek;

        daysLabel = getString(R.string.DISCOVER_COUNTDOWN_DAYS);
        dayLabel = getString(R.string.GENERAL_DAY);

        daysLabel = daysLabel.toLowerCase();
        dayLabel = dayLabel.toLowerCase();

        timesAWeek = getString(R.string.DAYS_PER_WEEK_STREAK);
        if(numberOfDays == 7) {
            return getString(R.string.GENERAL_TIME_TAG_EVERY_DAY);
        }
        if(numberOfDays != null) {
            timesAWeek = timesAWeek.replace("%d", numberOfDays.toString()).replace("%y", numberOfDays <= 1 ? dayLabel : daysLabel);
        } else {
            timesAWeek = getString(R.string.DAYS_PER_WEEK_STREAK).replace("%d", "7").replace("%y", daysLabel);
        }

        return timesAWeek;
    }

    /**
     * Three of nine slots always count as filled. Each of six checks adds one: instruments, music
     * style, country, level, birthday and gender. Integer division rounds down, so 3 gives 33, 5
     * gives 55 and 8 gives 88. An unregistered or missing user gets 33.
     */
    private int percentageOfProfileCompleted() {
        ParseUser user = ParseUtilities.INSTANCE.getCurrentUser();
        int filledCount = 3;
        int totalCount = 9;
        if ((!ParseUtilities.INSTANCE.isRegistered()) || (user == null)) {
            return filledCount * 100 / totalCount;
        }

        // Only the NONE_MIDI_CLOCK text fails this check, so the empty string held before the
        // instrument fetch answers also counts as filled.
        if (!numberOfInstruments.equals(getString(R.string.NONE_MIDI_CLOCK))) {
            filledCount += 1;
        }

        String musicStyle = user.getString("musicStyle");
        String customMusicStyle = user.getString("customMusicStyle");
        // Either a standard or a custom music style fills this slot.
        if (((musicStyle != null && !musicStyle.isEmpty())) || (customMusicStyle != null && !customMusicStyle.isEmpty())) {
            filledCount += 1;
            Log.e("nk", "music styles are there");
        }

        String country = user.getString("country");
        if (country != null && !country.isEmpty()) {
            filledCount += 1;
            Log.e("nk", "country are there");
        }

        String levelOfExpertise = user.getString("levelOfExpertise");
        if (levelOfExpertise != null && !levelOfExpertise.isEmpty()) {
            filledCount += 1;
            Log.e("nk", "level are there");
        }

        Date birthday = user.getDate("birthday");
        if (birthday != null) {
            filledCount += 1;
            Log.e("nk", "birthday are there");
        }

        String gender = user.getString("gender");
        if (gender != null && !gender.isEmpty()) {
            filledCount += 1;
            Log.e("nk", "gender are there");
        }

        Log.e("nk", "total: " + totalCount + " filled : " + filledCount);

        if (filledCount == totalCount) {
            return 100;
        }
        return filledCount * 100 / totalCount;
    }

    /**
     * The profile counts as complete only when all six checks above pass.
     */
    private boolean isProfileComplete() {
        return percentageOfProfileCompleted() == 100;
    }

    @Override
    public void onRowClicked(UserEditAdapter.ItemView view) {
        NetworkDialogUtils.runWithInternetCheck(requireActivity(), () -> {
            switch (view) {
                case HEADER_VIEW:
                    break;
                case SEPARATOR_VIEW:
                    break;
                case FIRST_NAME_VIEW:
                    NavController navUserName = FragmentKt.findNavController(this);
                    navUserName.navigate(com.fendebex.pulse.R.id.action_fragmentUserEdit_to_fragmentUserName);
                    break;
                case EMAIL_VIEW:
                    NavController navEmail = FragmentKt.findNavController(this);
                    navEmail.navigate(com.fendebex.pulse.R.id.action_fragmentUserEdit_to_fragmentUserEmail);
                    break;
                case RESEND_VERIFICATION_EMAIL_BANNER_VIEW:
                    break;
                case PROFILE_BANNER_VIEW:
                    break;
                case PASSWORD_VIEW:
                    NavController navPassword = FragmentKt.findNavController(this);
                    navPassword.navigate(com.fendebex.pulse.R.id.action_fragmentUserEdit_to_fragmentUserPassword);
                    break;
                case SUBSCRIPTION_VIEW:
                    // Plus subscribers get the subscription-manager paywall style; everyone else
                    // gets the standard paywall, the same one the subscribe banner opens.
                    if (PaywallSubscriptionManager.INSTANCE.getHasPlusEntitlement()) {
                        requireActivity().startActivity(new Intent(requireActivity(), PaywallActivity.class)
                                .putExtra("paywall_style", PaywallStyles.SubscriptionManagerPaywall.name()));
                    } else {
                        startPaywallFromUserSettings();
                    }
                    break;
                case STREAK_GOAL_VIEW:
                    NavController streakNavController = FragmentKt.findNavController(this);
                    streakNavController.navigate(com.fendebex.pulse.R.id.action_fragmentUserEdit_to_fragmentUserStreak);
                    break;
                case INSTRUMENT_VIEW:
                    NavController navInstrument = FragmentKt.findNavController(this);
                    navInstrument.navigate(com.fendebex.pulse.R.id.action_fragmentUserEdit_to_fragmentInstrumentMainScreen);
                    break;
                case MUSIC_TYPE_VIEW:
                    NavController navMusicStyle = FragmentKt.findNavController(this);
                    navMusicStyle.navigate(com.fendebex.pulse.R.id.action_fragmentUserEdit_to_fragmentUserStyle);
                    break;
                case SKILL_LEVEL_VIEW:
                    NavController navSkillLevel = FragmentKt.findNavController(this);
                    navSkillLevel.navigate(com.fendebex.pulse.R.id.action_fragmentUserEdit_to_fragmentUserLevel);
                    break;
                case BIRTHDAY_VIEW:
                    NavController navBirthday = FragmentKt.findNavController(this);
                    navBirthday.navigate(com.fendebex.pulse.R.id.action_fragmentUserEdit_to_fragmentUserBirthday);
                    break;
                case GENDER_VIEW:
                    NavController navGender = FragmentKt.findNavController(this);
                    navGender.navigate(com.fendebex.pulse.R.id.action_fragmentUserEdit_to_fragmentUserGender);
                    break;
                case COUNTRY_VIEW:
                    NavController navCountry = FragmentKt.findNavController(this);
                    navCountry.navigate(com.fendebex.pulse.R.id.action_fragmentUserEdit_to_fragmentUserCountry);
                    break;
                case LOGOUT_VIEW:
                    break;
                case DELETE_VIEW:
                    break;
                case SUBSCRIBE_BANNER_VIEW:
                    startPaywallFromUserSettings();
                    break;
            }
        });
    }

    @Override
    public void onDelete() {
        // Deletion is offered only after the internet check passes.
        NetworkDialogUtils.runWithInternetCheck(requireActivity(), () -> deleteAccount());
    }

    @Override
    public void onUpdateProfile() {
        String instrument;
        String customInstrument;
        String musicStyle;
        String customMusicStyle;
        String levelOfExpertise;
        String gender;
        String country;
        Date birthday;

        ParseUser user = ParseUtilities.INSTANCE.getCurrentUser();
        if (user != null) {
            instrument = user.getString("instrument");
            customInstrument = user.getString("customInstrument");

            if (((instrument == null) || (instrument.isEmpty()))
                    && ((customInstrument == null) || (customInstrument.isEmpty()))) {
                onRowClicked(UserEditAdapter.ItemView.INSTRUMENT_VIEW);
                return;
            }

            musicStyle = user.getString("musicStyle");
            customMusicStyle = user.getString("customMusicStyle");

            if (((musicStyle == null) || (musicStyle.isEmpty()))
                    && ((customMusicStyle == null) || (customMusicStyle.isEmpty()))) {
                onRowClicked(UserEditAdapter.ItemView.MUSIC_TYPE_VIEW);
                return;
            }

            levelOfExpertise = user.getString("levelOfExpertise");
            if ((levelOfExpertise == null) || (levelOfExpertise.isEmpty())) {
                onRowClicked(UserEditAdapter.ItemView.SKILL_LEVEL_VIEW);
                return;
            }

            birthday = user.getDate("birthday");
            if (birthday == null) {
                onRowClicked(UserEditAdapter.ItemView.BIRTHDAY_VIEW);
                return;
            }

            gender = user.getString("gender");
            if ((gender == null) || (gender.isEmpty())) {
                onRowClicked(UserEditAdapter.ItemView.GENDER_VIEW);
                return;
            }

            country = user.getString("country");
            if ((country == null) || (country.isEmpty())) {
                onRowClicked(UserEditAdapter.ItemView.COUNTRY_VIEW);
                return;
            }
        }
    }

    @Override
    public void onLogOut(boolean showToast, boolean removedSession) {

        Context context = this.getContext();
        FragmentActivity activity = this.getActivity();

        // A detached fragment does nothing. When offline, the no-internet dialog is shown and
        // logout stops before any network call.
        if (context != null && activity != null) {
            if (!ContextUtils.isConnected(context)) {
                NetworkDialogUtils.showNoInternetDialog(activity);
                return;
            }

            if (progressBar != null) {
                // The progress bar is hidden again in performLogOut's callback, whatever the
                // outcome.
                progressBar.setVisibility(View.VISIBLE);
            }
            performLogOut(showToast, removedSession);
        }
    }

    private void performLogOut(boolean showToast, boolean removedSession) {
        // Steps run in order after the Parse logout succeeds: the identity sync is reset, the
        // subscription user is logged out, and then the wheel preference is reset, analytics are
        // told and the result goes to the activity. A Parse error is only logged, and the screen
        // stays open.
        ParseUser.logOutInBackground((e) -> {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (e == null) {
                Log.d("MC_", "logout clicked...");

                KlaviyoIdentitySync.resetProfile();
                PaywallSubscriptionManagerIdentifyUserExtKt.logOutUser(PaywallSubscriptionManager.INSTANCE, (customerInfo, purchasesError) -> {
                    if (purchasesError != null) {
                        SbLog.log(String.valueOf(purchasesError));
                    }

                    FragmentActivity act = getActivity();
                    // The fragment may be detached by the time this callback runs, so the
                    // application instance is used as a fallback context.
                    Context appContext = act != null ? act.getApplicationContext() : App.instance();

                    MetronomeWheelPreference.Companion.resetWheelPreference(appContext);

                    if (act != null) {
                        SbAnalytics.INSTANCE.onUserLoggedOut(act);
                    }

                    // This runs even when purchasesError is set, so a subscription logout error
                    // does not block finishing the activity.
                    sendLogoutResultToActivity(showToast, removedSession);
                    return null;
                });


            } else {
                SbLog.log(e);
            }
        });
    }

    /**
     * The three flags tell the calling activity that a logout happened and whether to toast;
     * nothing is sent if the activity is gone or already finishing.
     */
    private void sendLogoutResultToActivity(boolean showToast, boolean removedSession) {
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            Bundle result = new Bundle();
            result.putBoolean("showToast", showToast);
            result.putBoolean("removedSession", removedSession);
            result.putBoolean("logout", true);
            Intent intent = new Intent();
            intent.putExtras(result);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Request code sent with the camera permission request.
     */
    private static final int REQUEST_CAMERA = 0;

    @Override
    public void onPhotoClicked(View target) {

        // The photo popup opens only after the internet check passes.
        NetworkDialogUtils.runWithInternetCheck(requireActivity(), () -> showPhotoSelectionPopup(target));
    }

    private void showPhotoSelectionPopup(View button) {
        PopupDialogPhotoSelectorBinding popupBinding = PopupDialogPhotoSelectorBinding.inflate(getLayoutInflater());
        final PopupWindow popupWindow = new PopupWindow(popupBinding.getRoot(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        popupBinding.itemTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission this tap only requests it and does not start capture;
                // the popup is dismissed in both cases.
                if (!EasyPermissions.hasPermissions(requireActivity(), Manifest.permission.CAMERA)) {

                    requestCameraPermission();
                } else {
                    Intent intent = CameraCaptureActivity.createIntent(getActivity(), true);
                    startForProfileImageResult.launch(intent);
                }
                popupWindow.dismiss();
            }
        });
        popupBinding.itemChoosePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch the photo picker and allow the user to choose images only.
                pickMedia.launch(new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                        .build());
                popupWindow.dismiss();

            }
        });
        // The remove-photo option is hidden, so the popup offers only capture and pick.
        popupBinding.itemRemovePhoto.setVisibility(View.GONE);

        int[] location = new int[2];
        button.getLocationOnScreen(location);

        popupBinding.getRoot().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // With NO_GRAVITY, x and y place the popup's top-left corner at the centre of the tapped
        // view on screen.
        int x = location[0] + button.getWidth() / 2;
        int y = location[1] + button.getHeight() / 2;

        popupWindow.showAtLocation(button, Gravity.NO_GRAVITY, x, y);
    }

    private void requestCameraPermission() {
        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    /**
     * Resend verification email to the current user.
     */
    private void resendVerificationEmailInternal() {

        // The flag is set before any network call, and the rebuild at the end of this method uses
        // it, so the banner disappears whatever the send result.
        isClickedSendEmailVerification = true;

        ParseUser currentUser = ParseUtilities.INSTANCE.getCurrentUser();
        String email = currentUser.getEmail();
        String fullName = currentUser.getString("completeName");
        String token = currentUser.getString("confirmationToken");

        // Missing fields become empty strings, so the cloud function parameters hold no nulls.
        email = email != null ? email : "";
        fullName = fullName != null ? fullName : "";
        token = token != null ? token : "";

        // The custom path asks the cloud function to send the mail; the success snackbar appears
        // only for a non-null result while the fragment still has a context.
        if (EMAIL_VERIFICATION_TAG.equals("customEmailVerified")) {
            HashMap<String, String> params = new HashMap<>();
            params.put("toEmail", email);
            params.put("toName", fullName);
            params.put("accessToken", token);

            ParseCloud.callFunctionInBackground("resendVerificationEmail", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, ParseException e) {
                    if (e == null) {
                        if (object != null && getContext() != null) {
                            SbLog.log("Success");
                            SnackBarManager.INSTANCE.showSnackBarWithCustomIcon(R.drawable.ic_snackbar_tick, getString(R.string.EMAIl_SENT_TITLE), requireActivity(), null, getView(), null);
                        }
                    } else {
                        SbLog.loge(e.getMessage());
                    }
                }
            });
        } else {
            // Legacy verification: changing the email and restoring it makes the server send a new verification email
            currentUser.setEmail(String.format("%s@%s.com", UUID.randomUUID().toString(), UUID.randomUUID().toString()));

            String finalEmail = email;
            // The original address is restored and saved again in the first callback, even when
            // the first save failed; the snackbar then shows after the second save whether or not
            // it succeeded.
            currentUser.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {

                    if (e != null) {
                        ParseExtensionsKt.sendErrorToFireBase(e, requireActivity());
                    }

                    currentUser.setEmail(finalEmail);
                    currentUser.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {

                            if (e != null) {
                                ParseExtensionsKt.sendErrorToFireBase(e, requireActivity());
                            }

                            if (getContext() != null) {
                                SnackBarManager.INSTANCE.showSnackBarWithCustomIcon(R.drawable.ic_snackbar_tick, getString(R.string.EMAIl_SENT_TITLE), requireActivity(), null, getView(), null);
                            }
                        }
                    });
                }
            });
        }

        // This rebuild runs right after the requests start, not when they finish, so it reflects
        // only the changed flag.
        if (adapter != null) {
            adapter.setUserEditItems(initUserEditItemsList());
        }
    }
    @Override
    public void onResendVerificationEmail() {
        // The resend runs only after the internet check passes.
        NetworkDialogUtils.runWithInternetCheck(requireActivity(), this::resendVerificationEmailInternal);
    }

    /**
     * Reads the image bytes, decodes them, crops a centred square, re-encodes it as PNG, uploads
     * it as a ParseFile, then stores it in the user's imageFile field. On success it refreshes the
     * adapter photo and posts a UserEvent. A null uri is logged as a non-fatal issue and ignored.
     */
    public void setImageUri(Uri imageUri) {

        byte[] bitmapdata;

        if (imageUri == null) {
            SbLog.logToCloudNonFatalIssue("UserParentFragment", "null photo Uri");
            return;
        }

        byte[] myImageBytes = ImageUtilities.getBytesFromUri(getContext(), imageUri);
        byte[] myImageBytesResized;

        if (myImageBytes != null) {

            Bitmap bitmap = ByteArrayExtensionsKt.convertToPngBitmap(myImageBytes);
            int desiredWidth = 200;
            int desiredHeight = 200;

            // The side is the smallest of 200, width and height, so images are never scaled up.
            // Example: 1200×800 gives a 200×200 centre crop, and 150×300 gives 150×150.
            int dim = Math.min(desiredWidth, Math.min(bitmap.getWidth(), bitmap.getHeight()));
            // OPTIONS_RECYCLE_INPUT recycles the decoded source bitmap, so only scaledBitmap may
            // be used after this call.
            Bitmap scaledBitmap =
                    ThumbnailUtils.extractThumbnail(
                            bitmap,
                            dim,
                            dim,
                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

            bitmapdata = BitmapExtensionsKt.convertPngToByteArray(scaledBitmap);

            if (bitmapdata != null) {
                myImageBytesResized = bitmapdata;
            } else {
                Toast.makeText(requireActivity(), getString(R.string.ERROR_LOADING_IMAGE), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            Toast.makeText(requireActivity(), getString(R.string.ERROR_LOADING_IMAGE), Toast.LENGTH_SHORT).show();
            return;
        }

        final ParseFile imageFile = new ParseFile("image.jpg", myImageBytesResized);
        ParseUser user = ParseUtilities.INSTANCE.getCurrentUser();

        imageFile.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {

                // An upload error is reported through sendErrorToFireBase and then ends the
                // method, so the user record is not touched.
                if (e != null) {
                    ParseExtensionsKt.sendErrorToFireBase(e, requireActivity());
                }

                if (e == null) {
                    // add to user
                    user.put("imageFile", imageFile);
                } else {
                    SbLog.log("Can't find file!");
                    return;
                }
                // The user save runs only after the file upload succeeds, so imageFile always
                // points to a file that has been uploaded.
                user.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {

                        if (e != null) {
                            // A failed user save is reported and shown as a toast; the adapter and
                            // other listeners are not updated.
                            ParseExtensionsKt.sendErrorToFireBase(e, requireActivity());
                            Toast.makeText(getContext(), getString(R.string.GENERAL_ERROR_CONTACT_SUSTOMER_SUPPORT), Toast.LENGTH_SHORT).show();
                        }

                        if (e == null) {
                            // After updating this screen's photo, a "details_changed" event is
                            // posted on the default EventBus so that other subscribers can
                            // refresh.
                            adapter.setPhoto();
                            UserEvent userEvent = new UserEvent("details_changed", false);
                            EventBus.getDefault().post(userEvent);

                        } else {
                            SbLog.log("can't update user");
                        }
                    }
                });
            }
        });
    }

    private void startPaywallFromUserSettings() {
        PaywallActivity.Companion.launch(requireActivity(), 155, true, "User-profile-subscription-menu", "General ad");
    }

    /**
     * Rebuilds the whole list from current user state rather than changing a single row.
     */
    public void updateSubtitle(String number) {
        if (adapter != null) {
            adapter.setUserEditItems(initUserEditItemsList());
        }
    }
}
