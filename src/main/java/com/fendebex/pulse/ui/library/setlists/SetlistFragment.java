/*
 * Shows one setlist's songs in a list and handles the actions a user takes on that setlist and its
 * rows: loading it into the metronome, editing, duplicating, sharing, deleting, and editing or
 * removing single songs. The shown setlist lives in the setlist field, which the header, the
 * adapter and many event handlers read, and which new, updated and selected setlist events
 * replace. Song and setlist events from SongEventHub and SetlistEventHub arrive through observers
 * tied to the view lifecycle, update the adapter and show snackbars that can undo deletes and
 * removals. The setlist count loaded in onStart gates the edit and duplicate actions against the
 * library limit.
 */
package com.fendebex.pulse.ui.library.setlists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.fendebex.commons.util.ByteArrayExtensionsKt;
import com.fendebex.commons.util.ColorsUtil;
import com.fendebex.commons.util.SbLog;
import com.fendebex.commons.util.SharedPreferencesUtils;
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog;
import com.fendebex.commons.util.snackbar_manager.SnackBarManager;
import com.fendebex.pulse.R;
import com.fendebex.pulse.data.model.parseobjects.LoadedParseSetlist;
import com.fendebex.pulse.data.model.parseobjects.Setlist;
import com.fendebex.pulse.data.model.parseobjects.Song;
import com.fendebex.pulse.extensions.LibraryParseExtensionsKt;
import com.fendebex.pulse.ui.common.interfaces.OnKeyBackListener;
import com.fendebex.pulse.ui.common.interfaces.SimpleItemTouchHelperCallback;
import com.fendebex.pulse.ui.common.views.HeaderView;
import com.fendebex.pulse.ui.library.BaseLibraryFragment;
import com.fendebex.pulse.ui.library.LibraryActivity;
import com.fendebex.pulse.ui.library.SetlistOrSongActivity;
import com.fendebex.pulse.ui.library.data.Library;
import com.fendebex.pulse.ui.library.setlists.events.SetlistEventHub;
import com.fendebex.pulse.ui.library.songs.events.SongEventHub;
import com.fendebex.pulse.ui.metronome.events.MetronomeEventHub;
import com.fendebex.pulse.ui.subscriptions.PaywallActivity;
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager;
import com.fendebex.pulse.utilities.ImageUtilities;
import com.fendebex.pulse.utilities.datastore.ParseUtilities;
import com.fendebex.pulse.utilities.extension.FragmentExtensionsKt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class SetlistFragment extends BaseLibraryFragment implements OnKeyBackListener, SetlistSongsAdapter.AdapterListener {

    /**
     * The setlist currently on screen. It is handed to the adapter when the view is built and
     * replaced later by the new, updated and selected setlist events.
     */
    Setlist setlist;
    SetlistSongsAdapter songsListAdapter;
    private RecyclerView recyclerView;
    private HeaderView headerView;
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Set just before this fragment emits its own setlist-selected event, so its own observer
     * skips that one emission once instead of handling it.
     */
    private boolean isForwardSetlistEvent = false;
    /**
     * Read once in onCreate from the system theme, then used to pick light or dark ripple
     * backgrounds for both popup menus.
     */
    boolean lightTheme = false;

    /**
     * Number of non-deleted setlists in the standard library. It stays 0 until the background
     * count started in onStart completes, and the limit checks for edit and duplicate compare
     * against it.
     */
    private int setlistCount = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lightTheme = ColorsUtil.INSTANCE.isSystemLight(requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setlist_fragment, container, false);
        // initView must run before initAction, because initAction puts a listener on the
        // headerView that initView looks up.
        initView(view);
        initAction();
        recyclerView = view.findViewById(R.id.songsView);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // specify an adapter
        songsListAdapter = new SetlistSongsAdapter(this, setlist);
        recyclerView.setAdapter(songsListAdapter);

        // Row touch gestures go to the adapter through SimpleItemTouchHelperCallback, and the
        // helper is attached to this RecyclerView.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(songsListAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observers use getViewLifecycleOwner, so they start with the view and stop when it is
        // destroyed. That is why they are registered here and not in onCreate.
        observeSongEvents();
        observeSetlistEvents();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The action bar is hidden while the fragment is started and shown again in onStop. The
        // headerView gives the back, edit and share actions meanwhile.
        updateToolbar(false);
        // Counted again on every start, so the limit checks see setlists added or deleted while
        // this screen was in the background.
        countSetlistInBackground();
    }

    @Override
    public void onStop() {
        super.onStop();
        updateToolbar(true);
    }

    @Override
    public boolean onBackPressed() {
        goBack();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled or failed result is ignored, and the super call at the end is skipped too.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Request 0 carries a picked cover image. The steps run in order: set the local bitmap,
        // stamp the cover update time, clear the stored cover file, then tell the adapter to
        // redraw the cover.
        if (requestCode == 0) {
            // a cover image was picked for the setlist
            Uri photoUri = data.getData();
            if (photoUri == null) {
                SbLog.logToCloudNonFatalIssue("SetlistFragment", "null photo Uri");
                return;
            }
            byte[] imageBytes = ImageUtilities.getBytesFromUri(getContext(), photoUri);
            setlist.setLocalCoverBitmap(getContext(), ByteArrayExtensionsKt.convertToPngBitmap(imageBytes));
            setlist.setCoverFileUpdatedAt(new Date());
            setlist.setCoverFile(null);
            songsListAdapter.notifyCoverImageChanged();
        } else if (requestCode == 7 && data != null
                && data.getBooleanExtra("com.fendebex.pulse.LOAD_IN_METRONOME_RESULT", false)
                && getActivity() != null) {
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void observeRemoveSongFromSetlistEvents() {
        // Each handled payload is cleared from the replay cache, so a later subscription, such as
        // one made when the view is recreated, does not get the same removal again.
        SongEventHub.observeRemoveSongFromSetlist(getViewLifecycleOwner(), payload -> {
            handleRemoveSongFromSetlist(payload.getSong(), payload.getPosition());
            SongEventHub.clearRemoveSongFromSetlistReplayCache();
            return Unit.INSTANCE;
        });
    }

    private void handleRemoveSongFromSetlist(Song song, int position) {
        Context context = requireContext();
        // Shows an undo snackbar. Undo puts the song back into the setlist and the adapter at the
        // same position. Any dismissal other than tapping the action, such as a timeout or a
        // swipe, makes the removal final.
        showSBTealSnackBarMsgFromLibrary(getString(com.fendebex.commons.R.string.LIBRARY_POPUP_RHYTHM_REMOVED), v -> {
            LibraryParseExtensionsKt.restoreSongToSetlist(setlist, song, position, context);
            songsListAdapter.insert(song, position);
        }, new com.google.android.material.snackbar.Snackbar.Callback() {
            @Override
            public void onDismissed(com.google.android.material.snackbar.Snackbar snackbar, int event) {
                if (event != com.google.android.material.snackbar.Snackbar.Callback.DISMISS_EVENT_ACTION) {
                    LibraryParseExtensionsKt.finalizePendingSongRemoval(setlist, context);
                }
            }
        });
        // Refreshes the adapter from the setlist right away, while the removal can still be
        // undone.
        songsListAdapter.setSetlist(setlist);
        // Counts a successful setlist edit, but only if the app-review prompt is enabled.
        SharedPreferencesUtils.incrementValueOnlyIfAppReviewPromptIsEnabled(getContext(), "setlist_successfully_edited");
    }

    private void handleDeleteSetlist(Setlist deletedSetlist, int position) {
        // Looper.myLooper() needs a looper on the calling thread, and requireNonNull throws if
        // there is none. The snackbar and the back navigation run in a later message on that
        // looper instead of inside the event callback.
        new Handler(Objects.requireNonNull(Looper.myLooper())).post(() -> {
            Context context = requireContext();
            // Undo restores the setlist locally at its old position, and other dismissals make the
            // pending delete final. The snackbar is shown before going back, because the screen
            // for the deleted setlist is then left.
            showSBTealSnackBarMsgFromLibrary(getString(com.fendebex.commons.R.string.LIBRARY_POPUP_SETLIST_DELETED), v -> {
                LibraryParseExtensionsKt.restoreDeletedLocally(deletedSetlist, position, context);
            }, new com.google.android.material.snackbar.Snackbar.Callback() {
                @Override
                public void onDismissed(com.google.android.material.snackbar.Snackbar snackbar, int event) {
                    if (event != com.google.android.material.snackbar.Snackbar.Callback.DISMISS_EVENT_ACTION) {
                        LibraryParseExtensionsKt.finalizePendingDeletedLocally(deletedSetlist, context);
                    }
                }
            });
            requireActivity().onBackPressed();
        });
    }

    private void observeSongEvents() {
        observeNewSongEvents();
        observeDeleteSongEvents();
        observeRemoveSongFromSetlistEvents();
        observeSongUpdatedEvents();
    }

    private void observeSetlistEvents() {
        // Every observer here clears its replay cache after handling, except the selected-setlist
        // one when it skips its own emission.
        SetlistEventHub.observeNewSetlists(getViewLifecycleOwner(), payload -> {
            handleNewSetlist(payload.getSetlist(), payload.isDuplicate(), payload.getShowSnack());
            SetlistEventHub.clearNewSetlistReplayCache();
            return Unit.INSTANCE;
        });
        SetlistEventHub.observeUpdateSetlists(getViewLifecycleOwner(), payload -> {
            handleUpdateSetlist(payload.getSetlist());
            SetlistEventHub.clearUpdateSetlistReplayCache();
            return Unit.INSTANCE;
        });
        SetlistEventHub.observeAddedSongsToSetlist(getViewLifecycleOwner(), payload -> {
            handleAddedSongsToSetlist(payload.getSetlist(), payload.getSongs());
            SetlistEventHub.clearAddedSongsToSetlistReplayCache();
            return Unit.INSTANCE;
        });
        SetlistEventHub.observeDeleteSetlists(getViewLifecycleOwner(), payload -> {
            handleDeleteSetlist(payload.getSetlist(), payload.getPosition());
            SetlistEventHub.clearDeleteSetlistReplayCache();
            return Unit.INSTANCE;
        });
        SetlistEventHub.observeSetlistSelected(getViewLifecycleOwner(), payload -> {
            // The skip returns before clearing the replay cache, so the emitted setlist stays
            // available to other observers, such as the edit screen opened by
            // handleClickEditButton.
            if (isForwardSetlistEvent) {
                isForwardSetlistEvent = false;
                return Unit.INSTANCE;
            }
            setlist = payload.getSetlist();
            if (songsListAdapter != null) {
                songsListAdapter.setSetlist(setlist);
            }
            SetlistEventHub.clearSetlistSelectedReplayCache();
            return Unit.INSTANCE;
        });
    }

    private void observeNewSongEvents() {
        SongEventHub.observeNewSongs(getViewLifecycleOwner(), song -> {
            handleNewSong(song);
            SongEventHub.clearNewSongReplayCache();
            return Unit.INSTANCE;
        });
    }

    private void observeDeleteSongEvents() {
        SongEventHub.observeDeleteSongs(getViewLifecycleOwner(), payload -> {
            Context context = requireContext();
            // The row leaves the list at once. The song is only deleted for good when the snackbar
            // is dismissed without its action.
            songsListAdapter.removeAt(payload.getPosition());
            showSBTealSnackBarMsgFromLibrary(getString(com.fendebex.commons.R.string.LIBRARY_POPUP_RHYTHM_DELETED), v -> {
                // Undo restores the song in every setlist listed in the payload, not just this
                // one, and puts it back in the adapter.
                LibraryParseExtensionsKt.restoreDeletedLocally(
                        payload.getSong(),
                        payload.getAffectedSetlists(),
                        context);
                songsListAdapter.insert(payload.getSong());
            }, new com.google.android.material.snackbar.Snackbar.Callback() {
                @Override
                public void onDismissed(com.google.android.material.snackbar.Snackbar snackbar, int event) {
                    if (event != com.google.android.material.snackbar.Snackbar.Callback.DISMISS_EVENT_ACTION) {
                        LibraryParseExtensionsKt.finalizePendingDeletedLocally(
                                payload.getSong(),
                                payload.getAffectedSetlists(),
                                context);
                    }
                }
            });
            SongEventHub.clearDeleteSongReplayCache();
            return Unit.INSTANCE;
        });
    }

    private void observeSongUpdatedEvents() {
        SongEventHub.observeSongUpdated(getViewLifecycleOwner(), payload -> {
            // Unlike the other observers, this one leaves its replay cache in place and only
            // refreshes the adapter when both a setlist and an adapter exist.
            if (setlist != null && songsListAdapter != null) {
                songsListAdapter.updateSetlist();
            }
            return Unit.INSTANCE;
        });
    }

    private void handleUpdateSetlist(Setlist setlist) {
        this.setlist = setlist;
        if (songsListAdapter != null) {
            songsListAdapter.setSetlist(setlist);
        }
        showSBTealSnackBarMsgFromLibrary(getString(com.fendebex.commons.R.string.LIBRARY_POPUP_SETLIST_SAVED));
    }

    private void handleAddedSongsToSetlist(Setlist setlist, List<Song> songs) {
        // Setlists are matched by name, not by object identity. Songs added to a differently named
        // setlist leave this list as it is, but the edit counter below still goes up.
        if (setlist != null && this.setlist != null && Objects.equals(this.setlist.getName(), setlist.getName())) {
            if (songsListAdapter != null && songs != null) {
                songsListAdapter.setSongs(setlist);
            }
        }

        SharedPreferencesUtils.incrementValueOnlyIfAppReviewPromptIsEnabled(getContext(), "setlist_successfully_edited");
    }

    private void handleNewSetlist(Setlist setlist, boolean isDuplicate, boolean showSnack) {
        // The adapter is updated even when no snackbar is wanted. showSnack only decides whether
        // the duplicated or saved message appears.
        this.setlist = setlist;
        if (this.songsListAdapter != null) {
            this.songsListAdapter.setSetlist(setlist);
        }
        if (!showSnack) {
            return;
        }
        if (isDuplicate) {
            showSBTealSnackBarMsgFromLibrary(getString(com.fendebex.commons.R.string.LIBRARY_POPUP_SETLIST_DUPLICATED));
        } else {
            showSBTealSnackBarMsgFromLibrary(getString(com.fendebex.commons.R.string.LIBRARY_POPUP_SETLIST_SAVED));
        }
    }

    private void handleNewSong(Song song) {
        // Updates the adapter, the in-memory song list and the local datastore pin in that order.
        // getSongs is changed in place and then set back on the setlist.
        songsListAdapter.insert(song);
        ArrayList<Song> songs = setlist.getSongs();
        songs.add(song);
        setlist.setSongs(songs);
        setlist.pinInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {

            }
        });
        SharedPreferencesUtils.incrementValueOnlyIfAppReviewPromptIsEnabled(getContext(), "setlist_successfully_edited");
    }

    private void updateToolbar(boolean show) {
        // Casts the host to LibraryActivity, so this fragment expects to be hosted there. A
        // missing action bar is ignored.
        ActionBar ab = ((LibraryActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            if (show) {
                ab.show();
            } else {
                ab.hide();
            }
        }
    }

    private void initView(View view) {
        headerView = view.findViewById(R.id.headerView);
    }

    private void initAction() {
        // The listener returns null because the Kotlin callback expects Unit. Actions other than
        // back, edit and share are ignored.
        headerView.setHeaderListener(action -> {
            switch (action) {
                case BACK:
                    requireActivity().onBackPressed();
                    break;
                case EDIT:
                    handleClickEditButton();
                    break;
                case SHARE:
                    handleShareSetlist(setlist);
                    break;
                default:
                    break;
            }
            return null;
        });
    }

    private void handleClickEditButton() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // isSetlistCountExceedLimit comes from BaseLibraryFragment. Until countSetlistInBackground
        // finishes, it is given the starting count of 0.
        if (isSetlistCountExceedLimit(setlistCount)) {
            openPaywallScreen("Library-add-setlist-full");
        } else {
            // The flag must be set before the emit, so this fragment's own selected-setlist
            // observer ignores the event that it sends to the edit screen.
            isForwardSetlistEvent = true;
            SetlistEventHub.emitSetlistSelected(setlist);
            Intent setlistOrSongIntent = new Intent(activity, SetlistOrSongActivity.class);
            setlistOrSongIntent.setAction("com.fendebex.pulse.ACTION_EDIT_SETLIST");
            startActivity(setlistOrSongIntent);
        }
    }

    private void handleLoadInMetronome() {
        // Loading needs at least one song. The metronome starts at index 0, switches to its tab,
        // and gets the loaded setlist. The host then finishes with RESULT_OK.
        if (setlist.getSongs().size() > 0) {
            LoadedParseSetlist loadedSetlist = new LoadedParseSetlist();
            loadedSetlist.setSetList(setlist);
            loadedSetlist.setSelectedIndex(0);
            MetronomeEventHub.INSTANCE.emitMetronomeTab(true, true);
            SetlistEventHub.emitLoadSetlist(loadedSetlist, true);
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            // The theme is read again here instead of from lightTheme, to choose the red
            // background of the empty-setlist snackbar.
            int backgroundColor = ColorsUtil.INSTANCE.isSystemLight(requireContext())
                    ? com.fendebex.commons.R.color.redColorLight : com.fendebex.commons.R.color.redColorDark;
            SnackBarManager.INSTANCE.showSnackBarWithCustomIcon(R.drawable.ic_remove_song_from_setlist_24_dp,
                    getString(com.fendebex.commons.R.string.LIBRARY_CREATE_SETLIST_POPUP_SAVE_EMPTY_SETLIST),
                    null,
                    null,
                    getView(),
                    backgroundColor);
        }
    }

    public void showPopup(View anchorView, Setlist setlist) {
        // Inflated with a null parent because a PopupWindow, not a view group, holds the menu.
        View popupView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_menu_setlist, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout loutLoadInMetro = popupView.findViewById(R.id.lout_load_in_metro);
        LinearLayout loutEdit = popupView.findViewById(R.id.lout_edit);
        LinearLayout loutDuplicate = popupView.findViewById(R.id.lout_duplicate);
        LinearLayout loutShare = popupView.findViewById(R.id.lout_share);
        LinearLayout loutDelete = popupView.findViewById(R.id.lout_delete);
        Context context = getContext();
        // With no context, the menu rows keep their layout's own backgrounds.
        if (context != null) {
            if (lightTheme) {
                loutLoadInMetro.setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_popup_menu_light));
                loutEdit.setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_popup_menu_light));
                loutDuplicate.setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_popup_menu_light));
                loutShare.setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_popup_menu_light));
                loutDelete.setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_popup_menu_light));
            } else {
                loutLoadInMetro.setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_popup_menu_dark));
                loutEdit.setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_popup_menu_dark));
                loutDuplicate.setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_popup_menu_dark));
                loutShare.setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_popup_menu_dark));
                loutDelete.setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_popup_menu_dark));
            }
        }

        loutLoadInMetro.setOnClickListener(view -> {
            popupWindow.dismiss();
            handleLoadInMetronome();
        });

        loutEdit.setOnClickListener(view -> {
            popupWindow.dismiss();
            handleClickEditButton();
        });

        loutDuplicate.setOnClickListener(view -> {
            popupWindow.dismiss();
            handleClickDuplicateSetlistButton(setlist);
        });

        loutShare.setOnClickListener(view -> {
            popupWindow.dismiss();
            handleShareSetlist(setlist);
        });

        loutDelete.setOnClickListener(view -> {
            popupWindow.dismiss();

            // The title is built from two string parts around the setlist name, so the name sits
            // in the middle of the sentence.
            String message = getString(com.fendebex.commons.R.string.LIBRARY_ACTION_SHEET_TITLE_DELETE_SETLIST_PART_1) +
                    setlist.getName() +
                    getString(com.fendebex.commons.R.string.LIBRARY_ACTION_SHEET_TITLE_DELETE_SETLIST_PART_2);

            if (getActivity() != null) {
                BasicMaterialDialog dialog = BasicMaterialDialog.Companion.getInstance(
                        getString(com.fendebex.commons.R.string.LIBRARY_BUTTON_TITLE_DELETE_SETLIST),
                        message,
                        null,
                        getString(com.fendebex.commons.R.string.GENERAL_ACTION_DELETE),
                        getString(com.fendebex.commons.R.string.GENERAL_DECLINE),
                        ContextCompat.getColor(requireActivity(), ColorsUtil.INSTANCE.getExpiredDealsValidationTextColor(requireActivity()))
                );

                // Only the delete action has a listener. It deletes the setlist locally at
                // position 0 with the final flag false, and declining just closes the dialog.
                dialog.setAction1ClickListener(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        LibraryParseExtensionsKt.deleteLocally(
                                setlist,
                                0,
                                SetlistFragment.this.requireContext(),
                                false);
                        return null;
                    }
                });
                dialog.show(requireActivity().getSupportFragmentManager(), "onDeleteSetlistClicked");
            }
        });

        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        // Refresh the list once the popup is dismissed
        popupWindow.setOnDismissListener(() -> {
            songsListAdapter.notifyDataSetChanged();
        });

        // Get screen location of the anchor view
        int[] anchorLocation = new int[2];
        anchorView.getLocationOnScreen(anchorLocation);

        // Measure popup view to get its actual size
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Show the popup below the anchor view, aligned to its right edge
        popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT,
                anchorLocation[0] - (popupView.getMeasuredWidth() - anchorView.getWidth()),
                anchorLocation[1] + anchorView.getHeight());
    }

    private void handleClickDuplicateSetlistButton(Setlist setlist) {
        // Compares the count straight against the ParseUtilities limit instead of using
        // isSetlistCountExceedLimit. With a limit of 3, a count of 2 duplicates and a count of 3
        // is blocked.
        if (setlistCount < ParseUtilities.INSTANCE.getSetlistLimit()) {
            handleDuplicateSetlist(setlist);
        } else {
            // A user who already has the plus entitlement only gets a full-library dialog, while
            // others are sent to the paywall.
            if (PaywallSubscriptionManager.INSTANCE.getHasPlusEntitlement()) {
                FragmentExtensionsKt.showDialog(
                        this,
                        getString(com.fendebex.commons.R.string.PERFORMANCE_FULL_LIBRARY_ALERT_TITLE),
                        getString(com.fendebex.commons.R.string.PERFORMANCE_FULL_LIBRARY_ALERT_MESSAGE),
                        () -> null
                );
            } else {
                PaywallActivity.Companion.launch(requireActivity(), 0xBC, true
                        , "Library-edit-setlist-capacity-exceeded"
                        , "Library");
            }
        }
    }

    private void handleDuplicateSetlist(Setlist setlist) {
        // The copy is saved locally before going back, so the previous screen can show it.
        Setlist newSetlist = setlist.duplicate(getContext());
        LibraryParseExtensionsKt.saveLocally(
                newSetlist,
                true);
        requireActivity().onBackPressed();
    }

    private void countSetlistInBackground() {
        // Counts only setlists in the standard library that are not marked deletedLocally, and
        // reads them from the local datastore instead of the server.
        String currentLibrary = new Library().getStandardLibrary().getUniqueId();

        ParseQuery<Setlist> query = ParseQuery.getQuery(Setlist.class);
        query.fromLocalDatastore();
        query.whereEqualTo("deletedLocally", false);
        query.whereEqualTo("libraryId", currentLibrary);

        query.countInBackground((count, e) -> {
            // On an error, setlistCount keeps its previous value, which is 0 on the first start.
            if (e == null) {
                // The count request succeeded. Store the count
                setlistCount = count;
            }
        });
    }

    @Override
    public void onRowClicked(Object object, int position) {
        // Row tap and the row menu's edit open the same screen with request code 7. They differ
        // only in the third argument to emitEditSong, 1 here and 2 there.
        SongEventHub.emitEditSong((Song) object, position, 1);
        Intent setlistOrSongIntent = new Intent(getActivity(), SetlistOrSongActivity.class);
        setlistOrSongIntent.setAction("com.fendebex.pulse.ACTION_NEW_SONG");
        this.startActivityForResult(setlistOrSongIntent, 7);
    }

    @Override
    public void onRowLongClicked(Object object, int position) {

    }

    @Override
    public void onRowMoreButtonClicked(View anchorView, Song song, int position) {
        // Builds the same kind of anchored popup as showPopup, but with edit and
        // remove-from-setlist rows only. requireContext is used here, so it throws if the fragment
        // is detached.
        View popupView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_menu_setlist_rhythm_row, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout loutEdit = popupView.findViewById(R.id.lout_edit);
        LinearLayout loutRemoveFromSetlist = popupView.findViewById(R.id.lout_remove_from_setlist);
        if (lightTheme) {
            loutEdit.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.ripple_popup_menu_light));
            loutRemoveFromSetlist.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.ripple_popup_menu_light));
        } else {
            loutEdit.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.ripple_popup_menu_dark));
            loutRemoveFromSetlist.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.ripple_popup_menu_dark));
        }

        loutEdit.setOnClickListener(view -> {
            popupWindow.dismiss();
            SongEventHub.emitEditSong(song, position, 2);
            Intent setlistOrSongIntent = new Intent(getActivity(), SetlistOrSongActivity.class);
            setlistOrSongIntent.setAction("com.fendebex.pulse.ACTION_NEW_SONG");
            this.startActivityForResult(setlistOrSongIntent, 7);
        });

        loutRemoveFromSetlist.setOnClickListener(view -> {
            popupWindow.dismiss();
            // Removes the song from the current setlist field at the row's position, with the
            // final flag false.
            LibraryParseExtensionsKt.removeSongFromSetlist(
                    setlist,
                    song,
                    position,
                    requireContext(),
                    false);
        });

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        // Refresh the list once the popup is dismissed
        popupWindow.setOnDismissListener(() -> {
            songsListAdapter.notifyDataSetChanged();
        });

        // Get screen location of the anchor view
        int[] anchorLocation = new int[2];
        anchorView.getLocationOnScreen(anchorLocation);

        // Measure popup view to get its actual size
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Show the popup below the anchor view, aligned to its right edge
        popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT,
                anchorLocation[0] - (popupView.getMeasuredWidth() - anchorView.getWidth()),
                anchorLocation[1] + anchorView.getHeight());
    }

    @Override
    public void onHeaderMoreButtonClicked(View anchorView, Setlist setlist) {
        // Forwards the adapter's header menu button to the same popup the setlist actions use.
        showPopup(anchorView, setlist);
    }

    @Override
    public void onLoadInMetronomeButtonClicked() {
        // Runs the same empty-check and loading as the popup's load-in-metronome row.
        handleLoadInMetronome();
    }

    private void goBack() {
    }
}
