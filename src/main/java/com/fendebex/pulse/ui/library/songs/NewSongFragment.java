/*
 * Drives one screen of the song library that creates, views or edits a song (a name plus sections,
 * each holding tempo, time signature, accents and subdivisions). onCreate picks the song and mode
 * from a pending SongEventHub edit payload, or else builds a one-section song from the current
 * metronome rhythm. onCreateView binds the views, hands the song to an ExpandableListAdapter and
 * applies the mode through setViewMode. The adapter reports edits back through the
 * SongDetailsListener callbacks, which open picker dialogs and pass tempo and rhythm changes to
 * the main service for pre-listening. Saving, deleting and loading into the metronome each end by
 * leaving the screen or going back to view mode, while a local broadcast receiver keeps the play
 * button in step with the metronome.
 */
package com.fendebex.pulse.ui.library.songs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.parse.ParseQuery;
import com.fendebex.analytics.SbAnalytics;
import com.fendebex.commons.util.ActivityUtils;
import com.fendebex.commons.util.ColorsUtil;
import com.fendebex.commons.util.ContextUtils;
import com.fendebex.commons.util.RhythmUtilities;
import com.fendebex.commons.util.SbLog;
import com.fendebex.commons.util.SharedPreferencesUtils;
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog;
import com.fendebex.devices.Rhythm;
import com.fendebex.pulse.R;
import com.fendebex.pulse.data.model.parseobjects.LoadedParseSetlist;
import com.fendebex.pulse.data.model.parseobjects.Song;
import com.fendebex.pulse.data.model.parseobjects.SongSection;
import com.fendebex.pulse.extensions.LibraryParseExtensionsKt;
import com.fendebex.pulse.services.MainServiceMetronomeCoreKt;
import com.fendebex.pulse.ui.library.BaseLibraryFragment;
import com.fendebex.pulse.ui.library.SetlistOrSongActivity;
import com.fendebex.pulse.ui.library.data.Library;
import com.fendebex.pulse.ui.library.setlists.events.SetlistEventHub;
import com.fendebex.pulse.ui.library.songs.events.SongEventHub;
import com.fendebex.pulse.ui.metronome.dialogs.AccentsDialog;
import com.fendebex.pulse.ui.metronome.dialogs.SubdivisionDialog;
import com.fendebex.pulse.ui.metronome.dialogs.TimeSignatureDialog;
import com.fendebex.pulse.ui.metronome.events.MetronomeEventHub;
import com.fendebex.pulse.ui.subscriptions.PaywallActivity;
import com.fendebex.pulse.utilities.CustomTypefaceSpan;
import com.fendebex.pulse.utilities.FontUtils;
import com.fendebex.pulse.utilities.MetronomeConfigChangeSource;
import com.fendebex.pulse.utilities.review_manager.ReviewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Acts as the adapter's listener, so every field and picker change in the list comes back here
 * through the overridden callbacks.
 */
public class NewSongFragment extends BaseLibraryFragment implements ExpandableListAdapter.SongDetailsListener {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Number of stored songs in the standard library, set from countSongInBackground's callback;
     * it stays 0 until that query returns and is what editMode checks against the capacity limit.
     */
    private int songCount = 0;
    // Mode: 0 = create, 1 = view, 2 = edit
    private int songType = 0;
    /**
     * Index of the song that came with the edit payload; it is passed unchanged to editLocally and
     * removeFromSetlistsAndDelete.
     */
    private int position = 0;
    private AnimatedExpandableListView listView;
    /**
     * The adapter holds the working song, so saving, playing and sharing read adapter.getSong()
     * and not the song field.
     */
    ExpandableListAdapter adapter;
    Typeface noteTypeface;
    Typeface accentTypeface;
    private Song song;
    private Button btnLoadMetro;
    private Button btnDelete;
    private View viewLine;
    TextView tvSongNameCount;
    TextView tvSongNameView;
    private RelativeLayout loutSongView;
    private AppCompatEditText edtSongName;
    private ImageView moreButton;
    private ImageButton playButton;
    private PlayAnimationView playAnimationView;
    private View songField;
    private View screenRoot;
    private View overlay;
    /**
     * Last state written by applyPlayState; the play button's selected state is what the click
     * handler actually reads.
     */
    private boolean isPlaying = false;
    /**
     * Set just before the activity finishes from onLoadInMetronome, so onDestroy leaves the song
     * playing in the metronome instead of stopping it.
     */
    private boolean isLoadingInMetronome = false;
    /**
     * Index of the group currently expanded by the group click handler, or -1 when none is, so
     * that expanding one group can collapse the previous one.
     */
    private int previousGroup = -1;
    private boolean dialogIsShowing = false;

    /**
     * These two link flags are read once in onCreate; when either is true the play button is
     * disabled and the tempo and rhythm callbacks do not reach the main service.
     */
    boolean isAbletonLinkEnabled = false;
    boolean isAbletonLinkConnected = false;
    /**
     * Chooses the light or dark variants of the play button, popup ripples and name counter
     * colour.
     */
    boolean lightTheme = false;
    /**
     * Set only when edit mode is entered from view mode through editMode, so handleBackAction
     * returns to view mode instead of closing the screen.
     */
    boolean needBackToViewState = false;

    /**
     * Shared tag under which all three picker dialogs are shown on the child fragment manager.
     */
    String DIALOG_REQUEST_CODE = "dialog";
    /**
     * Set once the delete is confirmed, so handleBackAction closes the screen instead of going
     * back to view mode.
     */
    boolean isSongDeleted = false;

    /**
     * The arguments bundle stays empty; the song and mode are not passed here but are read from
     * SongEventHub in onCreate.
     */
    public static NewSongFragment newInstance() {
        NewSongFragment fragment = new NewSongFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Receives metronome start and stop broadcasts so the play button and animation follow
     * playback that is started or stopped elsewhere.
     */
    private final BroadcastReceiver metronomeOnOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            if (!"com.fendebex.pulse.ACTION_METRONOME_ON_OFF".equals(action)) return;
            // A missing extra counts as stopped.
            boolean isPlaying = intent.getBooleanExtra("com.fendebex.pulse.METRONOME_ON_OFF", false);
            applyPlayState(isPlaying);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so broadcasts update the button only while
        // the fragment is started.
        ContextUtils.registerToLocalReceiver(getContext(), metronomeOnOffReceiver, makeIntentFilter());
    }

    @Override
    public void onStop() {
        ContextUtils.unregisterFromLocalReceiver(getContext(), metronomeOnOffReceiver);
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the host activity's shadow view only if that layout has one.
        if (getActivity() != null && getActivity().findViewById(R.id.view_shadow) != null) {
            getActivity().findViewById(R.id.view_shadow).setVisibility(View.VISIBLE);
        }
        lightTheme = ColorsUtil.INSTANCE.isSystemLight(getContext());
        isAbletonLinkEnabled = SharedPreferencesUtils.getBoolean(getContext(), "ableton_link_enabled", false);
        isAbletonLinkConnected = SharedPreferencesUtils.getBoolean(getContext(), "com.fendebex.pulse.ABLETON_CONNECTED", false);
        // A pending edit payload takes precedence: its song, position and mode are used, and the
        // metronome data below is never read.
        SongEventHub.EditSongEventPayload payload = SongEventHub.getLatestEditSong();
        if (payload != null) {
            this.song = payload.getSong();
            this.position = payload.getPosition();
            this.songType = payload.getType();
            // The replay cache is cleared so the same payload is not picked up again by a later
            // instance.
            SongEventHub.clearEditSongReplayCache();
            return;
        }

        // With no payload the mode stays 0 (create) and the new song is seeded from the
        // metronome's current rhythm; if no metronome data exists, song stays null.
        MetronomeEventHub.MetronomeData metronomeData = MetronomeEventHub.INSTANCE.getCurrentMetronomeData();
        if (metronomeData != null) {
            song = new Song().initObject();

            // Uses the loaded preset rhythm when the metronome is on a preset, otherwise the
            // composed one.
            Rhythm rhythm = metronomeData.isOnPreset() ? metronomeData.getLoadRhythm() : metronomeData.getComposeRhythm();
            // Both arrays are sized by the numerator. If the rhythm's arrays are shorter, the
            // missing entries stay 0 and the error is logged. For example, with numerator 4 and
            // three accents, index 3 throws on the accent read, so accents[3] and subdivisions[3]
            // both stay 0.
            int[] accents = new int[rhythm.getNumerator()];
            int[] subdivisions = new int[rhythm.getNumerator()];
            for (int i = 0; i < rhythm.getNumerator(); i++) {
                try {
                    accents[i] = rhythm.getAccents()[i];
                    subdivisions[i] = rhythm.getSubdivisions()[i];
                } catch (ArrayIndexOutOfBoundsException e) {
                    SbLog.logToCloudNonFatalIssue("NewSongFragment", "onCreate() " + e.getMessage() + " numerator: " + rhythm.getNumerator() + " accents: "  + Arrays.toString(rhythm.getAccents()));
                }
            }
            SongSection newSongSection = new SongSection().initObject();
            // The tempo is truncated to an int here, so a rhythm at 120.7 BPM becomes a 120 BPM
            // section.
            newSongSection.setValues((int) rhythm.getBpm(), rhythm.getNumerator(), rhythm.getDenominator(), accents, subdivisions);
            ArrayList<SongSection> sections = new ArrayList<>();
            sections.add(newSongSection);
            song.setSections(sections);
        }
    }


    /**
     * Builds the overflow menu (load, edit, add to setlist, share, delete) and opens it anchored
     * under the given view; each entry dismisses the popup before acting.
     */
    public void showPopup(View v) {
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_menu_layout, null);
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout loutLoadInMetro, loutEdit, loutAddSetlist, loutShare, loutDelete;

        loutLoadInMetro = (LinearLayout) popupView.findViewById(R.id.lout_load_in_metro);
        loutEdit = (LinearLayout) popupView.findViewById(R.id.lout_edit);
        loutAddSetlist = (LinearLayout) popupView.findViewById(R.id.lout_add_setlist);
        loutShare = (LinearLayout) popupView.findViewById(R.id.lout_share);
        loutDelete = (LinearLayout) popupView.findViewById(R.id.lout_delete);

        Context context = getContext();
        if (context != null) {
            // The more button gets a highlighted background while the popup is open; the dismiss
            // listener below sets it back to transparent.
            moreButton.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_more_btn_bg));
            if (lightTheme) {
                loutLoadInMetro.setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_popup_menu_light));
                loutEdit.setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_popup_menu_light));
                loutAddSetlist.setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_popup_menu_light));
                loutShare.setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_popup_menu_light));
                loutDelete.setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_popup_menu_light));
            } else {
                loutLoadInMetro.setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_popup_menu_dark));
                loutEdit.setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_popup_menu_dark));
                loutAddSetlist.setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_popup_menu_dark));
                loutShare.setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_popup_menu_dark));
                loutDelete.setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_popup_menu_dark));
            }
        }

        loutLoadInMetro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                onLoadInMetronome(song);
            }
        });

        loutEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                editMode();
            }
        });

        loutAddSetlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The song is emitted on SetlistEventHub before the host activity is started with
                // the add-to-setlist action.
                SetlistEventHub.emitAddSongToSetlist(song);
                Intent intent = new Intent(getActivity(), SetlistOrSongActivity.class);
                intent.setAction("com.fendebex.pulse.ACTION_ADD_TO_SETLIST");
                startActivity(intent);
            }
        });

        loutShare.setOnClickListener(view -> {
            popupWindow.dismiss();
            handleShareSong(song);
        });

        loutDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                onDeleteSong();
            }
        });

        // Gives the popup a background so that setOutsideTouchable lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                moreButton.setBackgroundColor(getResources().getColor(com.fendebex.commons.R.color.transparent));
            }
        });

        int[] location = new int[2];
        v.getLocationOnScreen(location);

        // The popup is measured with no constraints so its width is known before it is shown,
        // which the x offset needs.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Places the popup's right edge at the anchor's horizontal centre. For example, with the
        // anchor at x 900, anchor width 48 and popup width 400: 900 - (400 - 24) = 524, so the
        // popup spans 524 to 924, and 924 is the anchor's centre.
        int xOffset = location[0] - (popupView.getMeasuredWidth() - v.getWidth() / 2);
        // Top of the popup sits directly under the anchor's bottom edge.
        int yOffset = location[1] + v.getHeight();
        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT, xOffset, yOffset);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_new_song, container, false);
        screenRoot = contentView;
        songField = contentView.findViewById(R.id.playLayout);

        listView = (AnimatedExpandableListView) contentView.findViewById(R.id.expandableListView);

        noteTypeface = FontUtils.INSTANCE.getNoteTypeface(contentView.getContext());
        accentTypeface = FontUtils.INSTANCE.getAccentTypeface(contentView.getContext());

        tvSongNameCount = contentView.findViewById(R.id.tv_song_name_count);
        btnDelete = contentView.findViewById(R.id.btn_delete);
        btnLoadMetro = contentView.findViewById(R.id.btn_load_metro);
        viewLine = contentView.findViewById(R.id.view_line);
        loutSongView = contentView.findViewById(R.id.lout_song_view);
        tvSongNameView = contentView.findViewById(R.id.tv_song_name_view);
        playAnimationView = contentView.findViewById(R.id.view_playing_animation);
        moreButton = (ImageView) contentView.findViewById(R.id.moreButton);
        edtSongName = contentView.findViewById(R.id.edt_song_name);
        overlay = contentView.findViewById(R.id.view_overlay);

        edtSongName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the length as "n/25" and turns red at exactly 25; the length is not
                // limited here, and saveSong refuses names over 25.
                tvSongNameCount.setText(s.length() + "/25");
                if (s.length() == 25) {
                    tvSongNameCount.setTextColor(getResources().getColor(com.fendebex.commons.R.color.red_warning));
                } else {
                    if (lightTheme) {
                        tvSongNameCount.setTextColor(getResources().getColor(com.fendebex.commons.R.color.SBPrimaryColorLightNew));
                    } else {
                        tvSongNameCount.setTextColor(getResources().getColor(com.fendebex.commons.R.color.SBPrimaryColorDarktNew));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Focusing the name field closes any picker overlay, resets the list margin and clears the
        // adapter's focused item.
        edtSongName.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (hasFocus) {
                enableOverlay(false);
                marginListView(0, 0);
                adapter.clearFocusItem();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteSong();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(moreButton);
            }
        });

        btnLoadMetro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoadInMetronome(song);
            }
        });

        // A tap on the screen background clears focus from the name field and the adapter's fields
        // and hides the overlay.
        contentView.setOnClickListener(v -> {
            edtSongName.clearFocus();
            adapter.clearFocusEdittext();
            adapter.clearFocusItem();
            enableOverlay(false);
            marginListView(0, 0);
        });

        // The adapter gets the song chosen in onCreate and the mode, which decides whether its
        // rows can be edited.
        adapter = new ExpandableListAdapter(this, song, noteTypeface, accentTypeface);
        adapter.setEditMode(songType);

        listView.setAdapter(adapter);

        playButton = contentView.findViewById(R.id.playButton);

        if (lightTheme) {
            playButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.play_button_light_new));
        } else {
            playButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.play_button_dark_new));
        }

        // When either link flag is set, the button is disabled and greyed out and no click handler
        // is attached, so pre-listen cannot start from here.
        if (isAbletonLinkEnabled || isAbletonLinkConnected) {
            playButton.setEnabled(false);
            playButton.setAlpha(0.5f);
            playButton.setClickable(false);

        } else {
            playButton.setOnClickListener(v -> {
                // The button's selected state is read before it is toggled: false means a click
                // starts playback, true means it stops it.
                boolean isPlaying = playButton.isSelected();
                applyPlayState(!isPlaying);
                if (!isPlaying) {
                    Song song = adapter.getSong();
                    // Only the first section is pre-listened. The button state has already been
                    // switched before these checks and is switched back if they fail.
                    if (song == null || song.getSections() == null || song.getSections().size() <= 0) {
                        SbLog.loge(TAG, "song or sections are not valid");
                        applyPlayState(false);
                        return;
                    }
                    // Only the first section is played for pre-listening, whatever the number of
                    // sections.
                    SongSection songSection = song.getSections().get(0);
                    if (null == songSection) {
                        SbLog.loge(TAG, "SongSection is null");
                        applyPlayState(false);
                        return;
                    }
                    float bpm = songSection.getBpm();
                    int numerator = songSection.getNumerator();
                    int denominator = songSection.getDenominator();
                    ArrayList<Integer> accents = songSection.getAccents();
                    ArrayList<Integer> subdivisions = songSection.getSubdivisions();
                    ((SetlistOrSongActivity)getActivity()).playSong(song.getName(), bpm, numerator, denominator, subdivisions, accents, true);
                    SbAnalytics.INSTANCE.trackLibraryUser();
                } else {
                    ((SetlistOrSongActivity)getActivity()).stopSong();
                }
            });
        }

        // setViewMode casts the host to SetlistOrSongActivity, so it runs only when the host is
        // that activity.
        if (getActivity() instanceof SetlistOrSongActivity) {
            setViewMode(songType);
        }
        // Starts the async library count that editMode later checks; the count is refreshed each
        // time the view is created.
        countSongInBackground();
        return contentView;
    }

    /**
     * Hands the song to the metronome screen. The steps run in order: flag, stop pre-listen, wrap
     * the song as a loaded setlist at index 0, switch to the metronome tab, emit the load, set an
     * OK result with the load flag, then finish.
     */
    private void onLoadInMetronome(Song song) {
        isLoadingInMetronome = true;
        if (getActivity() instanceof SetlistOrSongActivity) {
            ((SetlistOrSongActivity)getActivity()).stopSong();
        }
        LoadedParseSetlist loadedParseSetlist = new LoadedParseSetlist();
        loadedParseSetlist.setSong(song);
        loadedParseSetlist.setSelectedIndex(0);
        MetronomeEventHub.INSTANCE.emitMetronomeTab(true, true);
        SetlistEventHub.emitLoadSetlist(loadedParseSetlist, true);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("com.fendebex.pulse.LOAD_IN_METRONOME_RESULT", true);
        requireActivity().setResult(Activity.RESULT_OK, returnIntent);
        requireActivity().finish();
    }

    /**
     * Asks for confirmation in a dialog; only the first action (delete) acts, and the decline
     * button just closes the dialog.
     */
    private void onDeleteSong() {
        String message = "Are you sure you want to delete the song \"" + song.getName() + "\"?";
        if (getActivity() != null) {
            BasicMaterialDialog basicMaterialDialog = BasicMaterialDialog.Companion.getInstance(
                    getString(com.fendebex.commons.R.string.LIBRARY_ACTIONSHEET_TITLE_DELETE_RHYTHM),
                    message,
                    null,
                    getString(com.fendebex.commons.R.string.GENERAL_ACTION_DELETE),
                    getString(com.fendebex.commons.R.string.GENERAL_DECLINE),
                    ContextCompat.getColor(requireActivity(), ColorsUtil.INSTANCE.getExpiredDealsValidationTextColor(requireActivity()))
            );
            basicMaterialDialog.setAction1ClickListener(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    // Deletes the song after removing it from setlists. isSongDeleted is set
                    // before back is pressed, so if back handling reaches handleBackAction, it
                    // finishes the activity instead of returning to view mode.
                    LibraryParseExtensionsKt.removeFromSetlistsAndDelete(song, position, requireContext(),false);
                    isSongDeleted = true;
                    getActivity().onBackPressed();
                    return null;
                }
            });
            basicMaterialDialog.show(requireActivity().getSupportFragmentManager(), "onDeleteSetlistClicked");
        }
    }

    /**
     * Switches the screen between create (0), view (1) and edit (2) and records the mode in
     * songType. Create and edit use neutral200 for the surface and neutral100 for the fields; view
     * swaps the two. Close-style navigation is used only in create mode.
     */
    private void setViewMode(int mode) {
        songType = mode;
        boolean isCloseMode = mode == 0;
        boolean isLightSurface = mode == 0 || mode == 2;
        int surfaceColorAttr = isLightSurface ? com.fendebex.commons.R.attr.neutral200 : com.fendebex.commons.R.attr.neutral100;
        int fieldColorAttr = isLightSurface ? com.fendebex.commons.R.attr.neutral100 : com.fendebex.commons.R.attr.neutral200;

        if (getActivity() instanceof SetlistOrSongActivity) {
            SetlistOrSongActivity act = (SetlistOrSongActivity) getActivity();
            act.setLibrarySurfaceBackground(surfaceColorAttr);
            act.setCloseNavigationMode(isCloseMode);
        }

        int surfaceBackground = ColorsUtil.INSTANCE.resolveColorInt(requireContext(), surfaceColorAttr);
        if (screenRoot != null) screenRoot.setBackgroundColor(surfaceBackground);
        if (songField != null) songField.setBackgroundColor(ColorsUtil.INSTANCE.resolveColorInt(requireContext(), fieldColorAttr));
        if (edtSongName != null) edtSongName.setBackgroundColor(ColorsUtil.INSTANCE.resolveColorInt(requireContext(), fieldColorAttr));

        // Each branch sets which controls are visible and which toolbar buttons the host shows.
        // Create only sets the title, close icon and save button, and relies on the layout's
        // defaults for visibility.
        switch (mode) {
            // view
            case 1:
                btnLoadMetro.setVisibility(View.VISIBLE);
                loutSongView.setVisibility(View.VISIBLE);
                tvSongNameCount.setVisibility(View.INVISIBLE);
                edtSongName.setVisibility(View.INVISIBLE);
                viewLine.setVisibility(View.INVISIBLE);
                btnDelete.setVisibility(View.GONE);
                tvSongNameView.setText(song.getName());

                ((SetlistOrSongActivity)getActivity()).setTitleView(getResources().getString(com.fendebex.commons.R.string.LIBRARY_NAVTITLE_VIEW_RHYTHM));
                ((SetlistOrSongActivity)getActivity()).setShowSaveBtn(false);
                ((SetlistOrSongActivity)getActivity()).setShowEditBtn(true);
                ((SetlistOrSongActivity)getActivity()).setShowShareBtn(true);

                // In view mode group clicks are consumed and do nothing, so sections cannot be
                // expanded or edited.
                listView.setOnGroupClickListener((parent, view, groupPosition, id) -> true);

                break;

            // edit
            case 2:
                // Edit mode fills the name field from the song, which saveSong later reads back.
                edtSongName.setText(song.getName());

                btnDelete.setVisibility(View.VISIBLE);
                btnLoadMetro.setVisibility(View.GONE);
                tvSongNameCount.setVisibility(View.VISIBLE);
                edtSongName.setVisibility(View.VISIBLE);
                viewLine.setVisibility(View.VISIBLE);
                loutSongView.setVisibility(View.GONE);

                ((SetlistOrSongActivity)getActivity()).setTitleView(getResources().getString(com.fendebex.commons.R.string.LIBRARY_NAVTITLE_EDIT_RHYTHM));

                ((SetlistOrSongActivity)getActivity()).setShowSaveBtn(true);
                ((SetlistOrSongActivity)getActivity()).setShowEditBtn(false);
                ((SetlistOrSongActivity)getActivity()).setShowShareBtn(false);

                // Create and edit both install the one-group-at-a-time expand behaviour.
                initListViewCLick();

                break;

            // create
            case 0:
                ((SetlistOrSongActivity)getActivity()).setTitleView(getResources().getString(com.fendebex.commons.R.string.LIBRARY_RHYTHM_BUBBLE_CREATE_RHYTHM));
                ((SetlistOrSongActivity)getActivity()).setBackBtnDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_close));

                ((SetlistOrSongActivity)getActivity()).setShowSaveBtn(true);

                initListViewCLick();

                break;
        }

        // Sets the host surface colour once more after the mode-specific calls.
        if (getActivity() instanceof SetlistOrSongActivity) {
            ((SetlistOrSongActivity)getActivity()).setLibrarySurfaceBackground(surfaceColorAttr);
        }
    }

    /**
     * Sends the first section's values to the host's playSong with the final flag false;
     * onViewCreated calls this only in view mode, and it does nothing when there are no sections.
     */
    private void sendSongValuesToWearables() {
        if (song == null || song.getSections() == null || song.getSections().isEmpty()) return;
        SongSection songSection = song.getSections().get(0);
        float bpm = songSection.getBpm();
        int numerator = songSection.getNumerator();
        int denominator = songSection.getDenominator();
        ArrayList<Integer> accents = songSection.getAccents();
        ArrayList<Integer> subdivisions = songSection.getSubdivisions();
        ((SetlistOrSongActivity)getActivity()).playSong(song.getName(), bpm, numerator, denominator, subdivisions, accents, false);
    }

    /**
     * Makes the list behave like an accordion. Clicking an expanded group collapses it and clears
     * previousGroup; clicking another group expands it and collapses the one in previousGroup. For
     * example, with group 1 open, a click on group 3 collapses 1 and previousGroup becomes 3.
     */
    private void initListViewCLick() {
        listView.setOnGroupClickListener((parent, view, groupPosition, id) -> {
            if (listView.isGroupExpanded(groupPosition)) {
                listView.collapseGroupWithAnimation(groupPosition);
                previousGroup = -1;
            } else {
                listView.expandGroupWithAnimation(groupPosition);
                if (previousGroup != -1) {
                    listView.collapseGroupWithAnimation(previousGroup);
                }
                previousGroup = groupPosition;
            }

            // The soft keyboard is hidden for every group except group 0.
            if (groupPosition != 0) ActivityUtils.hideSoftKeyboard((AppCompatActivity) getActivity());

            // Any field being edited in the adapter loses focus before the click is passed on.
            adapter.clearFocusEdittext();

            // The adapter is told about the click 200 ms later, on the current thread's looper,
            // after the expand or collapse has been started.
            new Handler(Objects.requireNonNull(Looper.myLooper())).postDelayed(() -> {
                adapter.onClickPerformed(groupPosition);
            }, 200);
            // Returning true marks the click as handled, so the list's own expand and collapse
            // handling is skipped.
            return true;
        });
    }

    /**
     * Observers are tied to the view's lifecycle, so they stop when the view is destroyed.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        observeAddedSetlistsEvents();
        observeSongUpdatedEvents();
        if (songType == 1) sendSongValuesToWearables();
    }

    /**
     * Does nothing if the fragment is detached. A name over 25 characters only shows a dialog and
     * nothing is saved. Otherwise the name is copied into the adapter's song, a placeholder
     * replaces an empty name, and the song is edited in place in edit mode or saved as new in any
     * other mode.
     */
    public void saveSong() {
        if (getContext() == null || !isAdded()) return;
        if (edtSongName != null && edtSongName.getText() != null && edtSongName.getText().toString().length() > 25) {
            if (getActivity() != null) {
                BasicMaterialDialog basicMaterialDialog = BasicMaterialDialog.Companion.getInstance(
                        getString(com.fendebex.commons.R.string.DEVICE_SETTINGS_DEVICE_NAME_ALERT_TITLE_NAME_TOO_LONG),
                        "Saving failed. To save you need to shorten the name first.",
                        null,
                        getString(com.fendebex.commons.R.string.GENERAL_ACKNOWLEDGE),
                        null,
                        null
                );
                basicMaterialDialog.show(requireActivity().getSupportFragmentManager(), "saveSongDialog");
            }
        } else {
            Song song = adapter.getSong();

            song.setName(edtSongName.getText().toString());

            String songName = song.getName();
            if (songName == null || songName.isEmpty()) {
                song.setName(ContextUtils.getStringRes(getContext(), com.fendebex.commons.R.string.LIBRARY_CREATE_RHYTHM_NAME_PLACEHOLDER));
            }
            if (songType == 2) {
                LibraryParseExtensionsKt.editLocally(song, position);
            } else {
                LibraryParseExtensionsKt.saveLocally(song);
            }
            // The review check runs after the save, and both of its callbacks call
            // handleBackAction, so the screen leaves or returns to view mode whatever the review
            // outcome.
            new ReviewManager((AppCompatActivity) requireActivity(), SharedPreferencesUtils.getBoolean(requireActivity(), "in_app_review_test_status", false)).checkAndTriggerReview(
                    () -> {
                        handleBackAction();
                        return null;
                    },
                    () -> {
                        handleBackAction();
                        return null;
                    }
            );
        }
    }

    /**
     * Enters edit mode from view mode, or opens the paywall when the library is over capacity. The
     * check uses the last count, which is 0 until the count query has returned.
     */
    public void editMode() {
        if (isSongCountExceedLimit(this.songCount)) {
            PaywallActivity.Companion.launch(
                    requireActivity(),
                    188,
                    true,
                    "Library-edit-song-capacity-exceeded",
                    "Library"
            );
            return;
        }
        // Set before switching modes, so a later save or back action returns to view mode instead
        // of closing.
        needBackToViewState = true;
        setViewMode(2);
        adapter.setEditMode(2);
        adapter.notifyDataSetChanged();
    }

    public void shareSong() {
        handleShareSong(adapter.getSong());
    }

    /**
     * Stops the pre-listen when the fragment is destroyed, unless the song is being loaded into
     * the metronome or a link flag is set.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playAnimationView != null) {
            playAnimationView.stopAnimation();
        }
        ContextUtils.unregisterFromLocalReceiver(getContext(), metronomeOnOffReceiver);
        if (!isLoadingInMetronome && !isAbletonLinkEnabled && !isAbletonLinkConnected) {
            ((SetlistOrSongActivity) this.getActivity()).stopSong();
        }
    }

    private void setDetailsText(int numerator, int denominator, float bpm, ArrayList<Integer> accents, String durationSymbol) {
        if (durationSymbol == null) {
            durationSymbol = "q";
        }
        if (accents == null) {
            accents = RhythmUtilities.getDefaultAccents(numerator);
        }
        String initialStringForBPMNumSig = RhythmUtilities.getBpmAsPresentableString(bpm) + " | " + numerator + "/" + denominator + " | ";
        StringBuilder accentsString = new StringBuilder();

        for (int i = 0; i < accents.size(); i++) {
            accentsString.append(String.valueOf(accents.get(i))).append(" ");
        }

        String finalString = initialStringForBPMNumSig + durationSymbol + " | " + accentsString;

        SpannableStringBuilder wordToSpan = new SpannableStringBuilder(finalString);

        CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("", noteTypeface);
        wordToSpan.setSpan(typefaceSpan , initialStringForBPMNumSig.length(), initialStringForBPMNumSig.length() + durationSymbol.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        CustomTypefaceSpan accentTypefaceSpan = new CustomTypefaceSpan("", accentTypeface);
        wordToSpan.setSpan(accentTypefaceSpan , initialStringForBPMNumSig.length() + durationSymbol.length() + 3, initialStringForBPMNumSig.length() + durationSymbol.length() + 3 + accentsString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    @Override
    public void onNameChanged(String songName) {
    }

    @Override
    public void onDetailsChangedSetText(int numerator, int denominator, float bpm, ArrayList<Integer> accents, String durationSymbol) {
        setDetailsText(numerator, denominator, bpm, accents, durationSymbol);
    }

    /**
     * Passes a tempo edit to the main service marked as a pre-listen change; it does nothing while
     * a link flag is set or when there is no activity or service.
     */
    @Override
    public void onBPMChanged(float bpm) {
        if (!isAbletonLinkEnabled && !isAbletonLinkConnected) {
            if (getActivity() == null) return;
            if (((SetlistOrSongActivity) getActivity()).getMainService() == null) return;
            MainServiceMetronomeCoreKt.setBpm(((SetlistOrSongActivity) getActivity()).getMainService(), bpm,
                    MetronomeConfigChangeSource.FROM_PRELISTEN);
        }
    }

    /**
     * Passes the new time signature to the main service as a pre-listen change unless a link flag
     * is set.
     */
    @Override
    public void onTimeSignatureChanged(int numerator, int denominator) {
        if (!isAbletonLinkEnabled && !isAbletonLinkConnected) {
            MainServiceMetronomeCoreKt.setTimeSignature(((SetlistOrSongActivity) getActivity()).getMainService(),
                    numerator, denominator, MetronomeConfigChangeSource.FROM_PRELISTEN);
        }
    }

    /**
     * Passes one accent change to the main service as a pre-listen change unless a link flag is
     * set.
     */
    @Override
    public void onAccentChange(int measure, int accent) {
        if (!isAbletonLinkEnabled && !isAbletonLinkConnected) {
            MainServiceMetronomeCoreKt.setAccent(((SetlistOrSongActivity) getActivity()).getMainService(),
                    measure, accent, MetronomeConfigChangeSource.FROM_PRELISTEN);
        }
    }

    /**
     * Passes only the subdivision value to the main service; measure and beat are not sent.
     */
    @Override
    public void onSubdivisionChange(int measure, int beat, int subdivision) {
        if (!isAbletonLinkEnabled && !isAbletonLinkConnected) {
            MainServiceMetronomeCoreKt.setSubdivision(((SetlistOrSongActivity) getActivity()).getMainService(),
                    subdivision, MetronomeConfigChangeSource.FROM_PRELISTEN);
        }
    }

    /**
     * Opens the time signature picker. It returns early if the view is gone or the child fragment
     * manager has already saved state or been destroyed. The overlay is shown and focus moves to
     * the time signature row, and half the view height becomes both the dialog height and the
     * list's extra bottom margin.
     */
    @Override
    public void onTimeSignatureClicked(int currentNumerator, int currentDenominator) {
        if (!isAdded() || getView() == null) return;
        if (getChildFragmentManager().isStateSaved() || getChildFragmentManager().isDestroyed()) return;
        enableOverlay(true);
        edtSongName.clearFocus();
        adapter.clearFocusEdittext();
        adapter.setFocusItem(ExpandableListAdapter.ItemType.timeSignatureItem);
        marginListView(0, 0);
        int windowHeight = getView().getHeight() / 2;
        TimeSignatureDialog tsDialog = TimeSignatureDialog.newInstance(currentNumerator, currentDenominator, windowHeight);
        tsDialog.setOnDialogClosedListener(new TimeSignatureDialog.OnTimeSignatureDismissedListener() {
            @Override
            public void onDismiss() {
                enableOverlay(false);
                marginListView(0, 0);
                adapter.clearFocusItem();
            }

            @Override
            public void onTimeSignatureSet(int numerator, int denominator) {
                adapter.setTimeSignature(numerator, denominator);
            }
        });
        tsDialog.show(getChildFragmentManager(), DIALOG_REQUEST_CODE);
        // Grows the list's bottom margin by the dialog height and scrolls to the second-to-last
        // group so it stays visible above the dialog.
        marginListView(windowHeight, adapter.getGroupCount() - 2);
    }

    /**
     * Opens the subdivision picker in the same way, for the given measure and beat, then scrolls
     * to the last group.
     */
    @Override
    public void onSubdivisionClicked(int measure, int beat) {
        enableOverlay(true);
        edtSongName.clearFocus();
        adapter.clearFocusEdittext();
        adapter.setFocusItem(ExpandableListAdapter.ItemType.subdivisionItem);
        marginListView(0, 0);
        if (!isAdded() || getView() == null) return;
        // Half of the current view height, such as 800 px for a 1600 px view, sizes the dialog and
        // the list margin alike.
        int windowHeight = getView().getHeight() / 2;
        SubdivisionDialog subDialog = SubdivisionDialog.newInstance(beat, measure, windowHeight);
        subDialog.setOnDialogClosedListener(new SubdivisionDialog.OnSubdivisionSetListener() {
            @Override
            public void onDismiss() {
                enableOverlay(false);
                marginListView(0, 0);
                adapter.clearFocusItem();
            }

            @Override
            public void onSubdivisionSet(int subdivision) {
                adapter.setSubdivision(subdivision);
            }
        });
        subDialog.show(getChildFragmentManager(), DIALOG_REQUEST_CODE);
        marginListView(windowHeight, adapter.getGroupCount() - 1);
    }

    /**
     * Opens the accents picker for one measure; each beat's change is written straight into the
     * adapter, and the list then scrolls to the group count position.
     */
    @Override
    public void onAccentsClicked(int measure, ArrayList<Integer> accents) {
        enableOverlay(true);
        edtSongName.clearFocus();
        marginListView(0, 0);
        edtSongName.clearFocus();
        adapter.clearFocusEdittext();
        adapter.setFocusItem(ExpandableListAdapter.ItemType.accentsItem);
        if (!isAdded() || getView() == null) return;
        int windowHeight = getView().getHeight() / 2;
        AccentsDialog fragment = AccentsDialog.newInstance(windowHeight, measure, accents);
        fragment.setAccentDialogListener(new AccentsDialog.OnAccentsSetListener() {
            @Override
            public void onDismiss() {
                enableOverlay(false);
                marginListView(0, 0);
                adapter.clearFocusItem();
            }

            @Override
            public void changeAccentOnBeat(int beat, int accent) {
                adapter.setAccents(beat, accent);
            }
        });
        fragment.show(getChildFragmentManager(), DIALOG_REQUEST_CODE);
        marginListView(windowHeight, adapter.getGroupCount());

    }

    /**
     * Only gaining focus shows the overlay and marks the tempo row; losing focus changes nothing
     * here.
     */
    @Override
    public void bpmFocusChange(boolean focus) {
        if (focus) {
            enableOverlay(true);
            marginListView(0, 0);
            adapter.setFocusItem(ExpandableListAdapter.ItemType.bpmItem);
        }
    }

    /**
     * Sets the list's bottom margin to growBy pixels and, 200 ms later, scrolls to offset. Calling
     * it with (0, 0) removes the extra margin and scrolls back to the top, which is how every
     * picker dismiss resets the list.
     */
    private void marginListView(@Px int growBy, int offset) {
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
        p.setMargins(0, 0, 0, growBy);
        listView.requestLayout();

        new Handler(Looper.myLooper()).postDelayed(() -> {
            listView.smoothScrollToPosition(offset);

        }, 200);
    }

    /**
     * Shows a snackbar with the number of setlists the song was added to, then clears the replay
     * cache so the message is not shown again when the observer is attached later.
     */
    private void observeAddedSetlistsEvents() {
        SongEventHub.observeAddedSetlists(getViewLifecycleOwner(), payload -> {
            showSBTealSnackBarMsg(String.format(getString(com.fendebex.commons.R.string.LIBRARY_SONG_ADDED_TO_SETLIST), payload.getNumber()));
            SongEventHub.clearAddedSetlistsReplayCache();
            return Unit.INSTANCE;
        });
    }

    /**
     * Each song-updated event leads to a "saved to library" message, after which the replay cache
     * is cleared.
     */
    private void observeSongUpdatedEvents() {
        SongEventHub.observeSongUpdated(getViewLifecycleOwner(), payload -> {
            handleSongUpdated(payload.getSong());
            SongEventHub.clearSongUpdatedReplayCache();
            return Unit.INSTANCE;
        });
    }

    /**
     * Shows the saved message only while the activity is alive and not finishing.
     */
    private void handleSongUpdated(Song song) {
        if (getActivity() == null || getActivity().isFinishing()) return;

        showSBTealSnackBarMsg(getString(com.fendebex.commons.R.string.LIBRARY_POPUP_RHYTHM_SAVED_TO_LIBRARY));

    }

    /**
     * The overlay is shown while a picker or the tempo field has focus.
     */
    private void enableOverlay(boolean isTrue) {
        if (isTrue) overlay.setVisibility(View.VISIBLE);
        else overlay.setVisibility(View.GONE);
    }

    /**
     * The adapter reports here whether its own popup is showing, and the overlay follows it.
     */
    @Override
    public void onBMIClicked(boolean isShowing) {
        enableOverlay(isShowing);
    }

    /**
     * Counts songs in the local datastore that are not marked deleted and belong to the standard
     * library. On error songCount keeps its previous value.
     */
    private void countSongInBackground() {
        ParseQuery<Song> countQuery = ParseQuery.getQuery(Song.class);
        countQuery.fromLocalDatastore();
        countQuery.whereEqualTo("deletedLocally", false);
        countQuery.whereEqualTo("libraryId", new Library().getStandardLibrary().getUniqueId());
        countQuery.countInBackground((number, e) -> {
            if (e == null) {
                this.songCount = number;
            }
        });
    }

    /**
     * Closes the activity unless edit mode was entered from view mode and the song is still there.
     * In that case it resets the overlay, margin and focus, switches the screen and adapter back
     * to view mode, and clears the flag so the next back action closes.
     */
    public void handleBackAction() {
        if (!needBackToViewState || isSongDeleted) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        enableOverlay(false);
        marginListView(0, 0);
        setViewMode(1);
        adapter.setEditMode(1);
        adapter.notifyDataSetChanged();
        adapter.clearFocusItem();
        adapter.clearFocusEdittext();
        needBackToViewState = false;
    }

    /**
     * Sets the play button's selected state and starts or stops the animation. When the state
     * already matches, only the animation call is made, so a repeated broadcast still restarts or
     * stops it. Nothing happens before the views exist.
     */
    private void applyPlayState(boolean play) {
        if (playButton == null || playAnimationView == null) return;
        isPlaying = play;
        if (playButton.isSelected() == play) {
            if (play) {
                playAnimationView.startAnimation();
            } else {
                playAnimationView.stopAnimation();
            }
            return;
        }
        playButton.setSelected(play);
        if (play) {
            playAnimationView.startAnimation();
        } else {
            playAnimationView.stopAnimation();
        }
    }

    /**
     * Filter for the single metronome on/off action the receiver handles.
     */
    private IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fendebex.pulse.ACTION_METRONOME_ON_OFF");
        return intentFilter;
    }

}
