/*
 * Creates a new setlist or edits an existing one. The working setlist comes from the latest
 * selection on the setlist event hub, from a later selection or edit-from-player event, or is
 * built empty. Its songs are shown in a drag-to-reorder list through NewSetlistSongsAdapter, which
 * reports edits back through the AdapterListener callbacks. Library songs are counted from the
 * Parse local datastore; that count sets whether the adapter is attached, which rows it shows and
 * whether a new song may be created. Cover photos go from the camera or photo picker through a
 * crop screen. Save checks song count and name, stores the setlist locally, then closes the
 * activity.
 */
package com.fendebex.pulse.ui.library.setlists;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseQuery;
import com.fendebex.camera.CameraCaptureActivity;
import com.fendebex.commons.util.ByteArrayExtensionsKt;
import com.fendebex.commons.util.ColorsUtil;
import com.fendebex.commons.util.SharedPreferencesUtils;
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog;
import com.fendebex.commons.util.snackbar_manager.SnackBarManager;
import com.fendebex.pulse.R;
import com.fendebex.pulse.data.model.parseobjects.LoadedParseSetlist;
import com.fendebex.pulse.data.model.parseobjects.Setlist;
import com.fendebex.pulse.data.model.parseobjects.Song;
import com.fendebex.pulse.databinding.PopupDialogPhotoSelectorBinding;
import com.fendebex.pulse.extensions.LibraryParseExtensionsKt;
import com.fendebex.pulse.ui.common.interfaces.SimpleItemTouchHelperCallback;
import com.fendebex.pulse.ui.common.views.HeaderView;
import com.fendebex.pulse.ui.library.BaseLibraryFragment;
import com.fendebex.pulse.ui.library.NewSetlistSongsAdapter;
import com.fendebex.pulse.ui.library.SetlistOrSongActivity;
import com.fendebex.pulse.ui.library.data.Library;
import com.fendebex.pulse.ui.library.setlists.events.SetlistEventHub;
import com.fendebex.pulse.ui.library.songs.events.SongEventHub;
import com.fendebex.pulse.ui.subscriptions.PaywallActivity;
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager;
import com.fendebex.pulse.utilities.ImageUtilities;
import com.fendebex.pulse.utilities.datastore.ParseUtilities;
import com.fendebex.pulse.utilities.extension.FragmentExtensionsKt;
import com.fendebex.pulse.utilities.review_manager.ReviewManager;

import java.util.ArrayList;
import java.util.Date;

import kotlin.Unit;

public class NewSetlistFragment extends BaseLibraryFragment implements NewSetlistSongsAdapter.AdapterListener {
    /**
     * Handles both the camera capture intent and the crop intent built from a picked image. Only a
     * RESULT_OK result that carries a data URI reaches applySelectedPhoto; a cancel or a missing
     * URI is ignored. Both launchers are field initializers because registerForActivityResult must
     * be called before the fragment is created.
     */
    private final ActivityResultLauncher<Intent> cropSetlistCoverLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() != android.app.Activity.RESULT_OK) {
                    return;
                }
                Intent data = result.getData();
                if (data != null && data.getData() != null) {
                    applySelectedPhoto(data.getData());
                }
            }
    );

    /**
     * The photo picker returns null when the user cancels. A picked URI is not used directly; it
     * goes to the crop screen first and comes back through cropSetlistCoverLauncher.
     */
    private final ActivityResultLauncher<androidx.activity.result.PickVisualMediaRequest> pickMedia =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
                if (uri == null) {
                    return;
                }
                Intent cropIntent = CameraCaptureActivity.createIntentForCrop(requireContext(), uri, false);
                // Grants the crop activity read access to the picker's content URI, which it
                // otherwise could not open.
                cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cropSetlistCoverLauncher.launch(cropIntent);
            });

    // UI
    private View screenRoot;
    private HeaderView headerView;
    RecyclerView recyclerView;
    private ItemTouchHelper mItemTouchHelper;
    NewSetlistSongsAdapter songsListAdapter;
    View loadingView;

    /**
     * Set only by an edit-from-player event. When true, closeScreen does not finish the activity,
     * and an update event also re-emits the setlist for loading.
     */
    private boolean isEventEditFromPlayer = false;

    /**
     * Working setlist, which events can replace. Save reads the adapter's setlist, while the photo
     * and delete actions read this field.
     */
    private Setlist setlist;

    /**
     * Set on the instance and also in the arguments, because a fragment recreated by the system
     * goes through the no-arg constructor and onCreate reads the mode back from the arguments.
     */
    private boolean isEditMode = false;

    /**
     * Last successful count of library songs. It is 0 until the first query returns and keeps its
     * old value when a query fails.
     */
    private int songCount = 0;

    public static NewSetlistFragment newInstance() {
        return newInstance(false);
    }

    public static NewSetlistFragment newInstance(boolean isEditMode) {
        NewSetlistFragment setlistFragment = new NewSetlistFragment();
        setlistFragment.isEditMode = isEditMode;
        Bundle args = new Bundle();
        args.putBoolean("isEditMode", isEditMode);
        setlistFragment.setArguments(args);
        return setlistFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The field's current value is the fallback when the key is absent.
            isEditMode = getArguments().getBoolean("isEditMode", isEditMode);
        }
        // Runs before onCreateView so initRecyclerView sees a selected setlist instead of building
        // an empty one.
        hydrateSetlistFromLatestSelection();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_setlist, container, false);
        screenRoot = view;
        if (getActivity() instanceof SetlistOrSongActivity) {
            ((SetlistOrSongActivity) getActivity()).setTitleView(getResources().getString(com.fendebex.commons.R.string.LIBRARY_NAVTITLE_CREATE_SETLIST));
        }
        // Order matters: initView looks up headerView and loadingView, which initRecyclerView,
        // initAction and updateView then use.
        initView(view);
        initRecyclerView(view);
        initAction();
        updateView();
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observers need getViewLifecycleOwner, which exists only once the view is created, and
        // they stop when the view is destroyed.
        observeSongEvents();
        observeUpdateSetlistEvents();
        observeAddedSongsToSetlistEvents();
        observeEditSetlistFromPlayerEvents();
        observeSetlistSelectedEvents();
    }

    private void observeSongEvents() {
        observeNewSongEvents();
    }

    // init recycle view
    private void initRecyclerView(View view) {
        // Fallback when no event supplied a setlist: a new object with an empty song list and an
        // empty name. Save later replaces the empty name with the placeholder string.
        if (setlist == null) {
            ArrayList<Song> songs = new ArrayList<>();
            setlist = new Setlist().initObject();
            setlist.setSongs(songs);
            setlist.setName("");
        }

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        recyclerView.setLayoutManager(layoutManager);

        songsListAdapter = new NewSetlistSongsAdapter(this, setlist);
        songsListAdapter.setEditMode(isEditMode);
        // The adapter is attached only after the library count arrives, since it needs that count
        // to decide its rows. The loading view covers the list until then and is hidden even if
        // the query fails.
        loadingView.setVisibility(View.VISIBLE);
        countSongInBackground(() -> {
            loadingView.setVisibility(View.GONE);
            songsListAdapter.setLibrarySongCount(songCount);
            recyclerView.setAdapter(songsListAdapter);
        });

        // The touch helper is attached before the adapter is set. Drags begin from onStartDrag
        // when the adapter asks for one.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(songsListAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hides the host activity's own header while this screen is started; onStop shows it
        // again.
        updateToolbar(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof SetlistOrSongActivity) {
            SetlistOrSongActivity activity = (SetlistOrSongActivity) getActivity();
            activity.setLibrarySurfaceBackground(com.fendebex.commons.R.attr.neutral200);
            // Close-style navigation is used only when creating a setlist, not in edit mode.
            activity.setCloseNavigationMode(!isEditMode);
        }
        applySetlistEditorSurface();
        // Recounts with no callback, so only songCount (used by onCreateNewSongClicked) is
        // refreshed here, not the adapter's count.
        countSongInBackground();
    }

    private void applySetlistEditorSurface() {
        // Resolves the neutral200 theme attribute and paints both the screen root and the header's
        // parent with it. The null checks cover calls made before the views exist.
        int surfaceColor = ColorsUtil.INSTANCE.resolveColorInt(requireContext(), com.fendebex.commons.R.attr.neutral200);
        if (screenRoot != null) {
            screenRoot.setBackgroundColor(surfaceColor);
        }
        if (headerView != null) {
            View headerRoot = headerView.findViewById(R.id.headerViewParent);
            if (headerRoot != null) {
                headerRoot.setBackgroundColor(surfaceColor);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        updateToolbar(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.addAction) {
            // Publishes the adapter's current setlist on the song hub before opening the add-song
            // screen.
            SongEventHub.emitRequestSong(songsListAdapter.getSetlist());
            Intent intent = new Intent(getActivity(), SetlistOrSongActivity.class);
            intent.setAction("com.fendebex.pulse.ACTION_ADD_SONG_TO_NEW_SETLIST");
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // The adapter asks for this drag, usually from a handle touch, and the helper then moves
        // the row.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onPhotoClicked(View anchor) {
        showPhotoSelectionPopup(anchor);
    }

    private void showPhotoSelectionPopup(View anchor) {
        PopupDialogPhotoSelectorBinding popupBinding = PopupDialogPhotoSelectorBinding.inflate(getLayoutInflater());
        PopupWindow popupWindow = new PopupWindow(
                popupBinding.getRoot(),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        popupBinding.itemTakePhoto.setOnClickListener(v -> {
            // The camera intent goes straight to the crop launcher, so its result is handled the
            // same way as a cropped picker image.
            cropSetlistCoverLauncher.launch(CameraCaptureActivity.createIntent(requireContext(), false));
            popupWindow.dismiss();
        });

        popupBinding.itemChoosePhoto.setOnClickListener(v -> {
            pickMedia.launch(new androidx.activity.result.PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
            popupWindow.dismiss();
        });

        // The remove option is shown only when a local cover image exists.
        popupBinding.itemRemovePhoto.setVisibility(setlist.existCoverImage(requireContext()) ? View.VISIBLE : View.GONE);
        popupBinding.itemRemovePhoto.setOnClickListener(v -> {
            // Removing clears the cover file, deletes the local image and bumps the cover
            // timestamp. It then refreshes the adapter's cover and enables Save through
            // onSetlistChanged.
            setlist.setCoverFile(null);
            setlist.deleteLocalCoverImage(requireContext());
            setlist.setCoverFileUpdatedAt(new Date());
            songsListAdapter.notifyCoverImageChanged();
            onSetlistChanged();
            popupWindow.dismiss();
            showSBTealSnackBarMsg(getString(com.fendebex.commons.R.string.USER_POPUP_PHOTO_DELETED));
        });

        // The popup's top-left corner is placed at the anchor's centre on screen. For example, an
        // anchor at (100, 400) sized 48×48 puts the popup at (124, 424).
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        popupBinding.getRoot().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        popupWindow.showAtLocation(anchor, android.view.Gravity.NO_GRAVITY,
                location[0] + anchor.getWidth() / 2,
                location[1] + anchor.getHeight() / 2);
    }

    /**
     * Left empty: the header's more button does nothing on this screen.
     */
    @Override
    public void onHeaderMoreButtonClicked(View anchor, Setlist setlist) {
    }

    /**
     * Left empty: row more buttons do nothing on this screen.
     */
    @Override
    public void onRowMoreButtonClicked(View anchor, Song song, int position) {
    }

    @Override
    public void onDeleteSetlistClicked() {
        // The confirmation text is two string parts joined around the setlist name.
        String message = getString(com.fendebex.commons.R.string.LIBRARY_ACTION_SHEET_TITLE_DELETE_SETLIST_PART_1) + setlist.getName() + getString(com.fendebex.commons.R.string.LIBRARY_ACTION_SHEET_TITLE_DELETE_SETLIST_PART_2);
        if (getActivity() != null) {
            BasicMaterialDialog dialog = BasicMaterialDialog.Companion.getInstance(getString(com.fendebex.commons.R.string.LIBRARY_BUTTON_TITLE_DELETE_SETLIST),
                    message,
                    null,
                    getString(com.fendebex.commons.R.string.GENERAL_ACTION_DELETE),
                    getString(com.fendebex.commons.R.string.GENERAL_DECLINE),
                    ContextCompat.getColor(requireActivity(), ColorsUtil.INSTANCE.getExpiredDealsValidationTextColor(requireActivity())));

            // Confirming first triggers a back press to leave the screen, then calls deleteLocally
            // on the setlist.
            dialog.setAction1ClickListener(() -> {
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
                LibraryParseExtensionsKt.deleteLocally(setlist, 0, requireContext(), false);

                return null;
            });

            dialog.show(requireActivity().getSupportFragmentManager(), "onDeleteSetlistClicked");
        }

    }

    @Override
    public void onCreateNewSongClicked() {
        // CHeck subscription limits.
        if (songCount < ParseUtilities.INSTANCE.getSongLimit()) {
            openCreateSongScreen();
        } else {
            if (PaywallSubscriptionManager.INSTANCE.getHasPlusEntitlement()) {
                FragmentExtensionsKt.showDialog(this,
                        getString(com.fendebex.commons.R.string.PERFORMANCE_FULL_LIBRARY_ALERT_TITLE),
                        getString(com.fendebex.commons.R.string.PERFORMANCE_FULL_LIBRARY_ALERT_MESSAGE),
                        () -> null);
            } else {
                PaywallActivity.Companion.launch(requireActivity(), 188, true, "Library-add-setlist-full", "Library");
            }
        }
    }

    private void openCreateSongScreen() {
        ActivityOptions options = ActivityOptions.makeCustomAnimation(requireContext(), com.fendebex.commons.R.anim.slide_in_bottom, 0);
        Intent intent = new Intent(getActivity(), SetlistOrSongActivity.class);
        intent.setAction("com.fendebex.pulse.ACTION_NEW_SONG");
        startActivity(intent, options.toBundle());
    }

    @Override
    public void onAddFromSongLibClicked() {
        SongEventHub.emitRequestSong(songsListAdapter.getSetlist());

        Intent intent = new Intent(getActivity(), SetlistOrSongActivity.class);

        ActivityOptions options = ActivityOptions.makeCustomAnimation(requireContext(), com.fendebex.commons.R.anim.slide_in_bottom, 0);
        // Edit mode uses ACTION_ADD_SONG, while a new setlist uses ACTION_ADD_SONG_TO_NEW_SETLIST,
        // as the menu's add action always does.
        if (isEditMode)
            intent.setAction("com.fendebex.pulse.ACTION_ADD_SONG");
        else
            intent.setAction("com.fendebex.pulse.ACTION_ADD_SONG_TO_NEW_SETLIST");

        startActivity(intent, options.toBundle());
    }

    @Override
    public void onSetlistChanged() {
        // Any change reported by the adapter enables Save and reapplies the surface colour.
        headerView.setSaveButtonActive(true);
        applySetlistEditorSurface();
    }

    @Override
    public void onSongRemoved(Song removedSong, int removedIndex) {
        // The snackbar action undoes the removal by reinserting the song at its old index.
        showSBTealSnackBarMsg(getString(com.fendebex.commons.R.string.LIBRARY_POPUP_RHYTHM_DELETED), v -> songsListAdapter.insert(removedSong, removedIndex));
    }

    private void observeAddedSongsToSetlistEvents() {
        // Inserts the event setlist's song list into the adapter, but the message counts the
        // event's songs. One song gives the singular string, any other number is formatted into
        // the plural string, and missing data formats 0.
        SetlistEventHub.observeAddedSongsToSetlist(getViewLifecycleOwner(), event -> {
            String msg = getString(com.fendebex.commons.R.string.NUM_SONGS_ADDED_TO_SETLIST_PLURAL);
            if (event.getSetlist() != null && event.getSongs() != null) {
                songsListAdapter.insert(event.getSetlist().getSongs());
                int added = event.getSongs().size();
                msg = (added == 1) ? getString(com.fendebex.commons.R.string.NUM_SONGS_ADDED_TO_SETLIST_SINGULAR) : String.format(msg, added);
            } else
                msg = String.format(msg, 0);

            showSBTealSnackBarMsg(msg);

            // Clearing the replay cache stops the same event from being delivered again when an
            // observer re-subscribes.
            SetlistEventHub.clearAddedSongsToSetlistReplayCache();
            return Unit.INSTANCE;
        });
    }

    private void observeNewSongEvents() {
        SongEventHub.observeNewSongs(getViewLifecycleOwner(), event -> {
            showSBTealSnackBarMsg(getString(com.fendebex.commons.R.string.LIBRARY_POPUP_RHYTHM_SAVED_TO_LIBRARY));
            // The new song goes straight into the adapter, and then the library count is refreshed
            // for the adapter.
            songsListAdapter.insert(event);
            // The library now holds the song, so the recount shows the add-from-library row.
            countSongInBackground(() -> songsListAdapter.setLibrarySongCount(songCount));

            SongEventHub.clearNewSongReplayCache();
            return Unit.INSTANCE;
        });
    }

    private void observeUpdateSetlistEvents() {
        // When editing from the player, the updated setlist is wrapped in a LoadedParseSetlist and
        // emitted for loading. In every case the host activity is then finished.
        SetlistEventHub.observeUpdateSetlists(getViewLifecycleOwner(), event -> {
            if (isEventEditFromPlayer && event != null && event.getSetlist() != null) {
                LoadedParseSetlist parseSetlist = new LoadedParseSetlist();
                parseSetlist.setSetList(event.getSetlist());
                SetlistEventHub.emitLoadSetlist(parseSetlist, true);
            }

            if (getActivity() != null)
                getActivity().finish();

            SetlistEventHub.clearUpdateSetlistReplayCache();
            return Unit.INSTANCE;
        });
    }

    private void observeEditSetlistFromPlayerEvents() {
        SetlistEventHub.observeEditSetlistFromPlayer(getViewLifecycleOwner(), event -> {
            // Replaces the working setlist and switches to player-edit behaviour; the replay cache
            // is cleared so the event is handled once.
            setlist = event.getSetlist();
            isEventEditFromPlayer = true;

            SetlistEventHub.clearEditSetlistFromPlayerReplayCache();
            return Unit.INSTANCE;
        });
    }

    private void observeSetlistSelectedEvents() {
        SetlistEventHub.observeSetlistSelected(getViewLifecycleOwner(), event -> {
            // Unlike the other observers, this one leaves the selection replay cache in place.
            setlist = event.getSetlist();
            return Unit.INSTANCE;
        });
    }

    private void hydrateSetlistFromLatestSelection() {
        // Reads the latest replayed selection at once, before any observer exists, and clears it
        // so a later instance does not pick up the same setlist.
        SetlistEventHub.SetlistSelectedPayload latestSelection = SetlistEventHub.getLatestSetlistSelected();
        if (latestSelection != null) {
            setlist = latestSelection.getSetlist();
            SetlistEventHub.clearSetlistSelectedReplayCache();
        }
    }

    // init
    private void initView(View view) {
        headerView = view.findViewById(R.id.headerView);
        loadingView = view.findViewById(R.id.loadingView);
    }

    private void initAction() {
        // The listener is a Kotlin function type, so each path returns null in place of Unit.
        headerView.setHeaderListener(action -> {
            switch (action) {
                case CLOSE:
                case BACK:
                    requireActivity().getOnBackPressedDispatcher().onBackPressed();
                    break;
                case SAVE:
                    Setlist setlist = songsListAdapter.getSetlist();

                    // Save rules: an empty setlist shows a snackbar, and more than 100 songs shows
                    // the full-setlist dialog. For example, 100 songs pass and 101 are refused.
                    // Either way the listener returns before saving.
                    if (setlist.getSongs().size() == 0) {
                        int textColor =
                                ColorsUtil.INSTANCE.isSystemLight(requireContext()) ?
                                        com.fendebex.commons.R.color.redColorLight :
                                        com.fendebex.commons.R.color.redColorDark;
                        SnackBarManager.INSTANCE.showSnackBarWithCustomIcon(
                                R.drawable.ic_remove_song_from_setlist_24_dp,
                                getString(com.fendebex.commons.R.string.LIBRARY_CREATE_SETLIST_POPUP_SAVE_EMPTY_SETLIST),
                                null,
                                null,
                                getView(), textColor);
                        return null;
                    } else if (setlist.getSongs().size() > 100) {
                        FragmentExtensionsKt.showDialog(
                                this,
                                getString(com.fendebex.commons.R.string.PERFORMANCE_FULL_SETLIST_ALERT_TITLE),
                                getString(com.fendebex.commons.R.string.PERFORMANCE_FULL_SETLIST_ALERT_MESSAGE),
                                () -> null);
                        return null;
                    }

                    String setlistName = setlist.getName();
                    // A name longer than 25 characters stops the save with no message; a null or
                    // empty name is replaced by the placeholder.
                    if (setlistName != null && setlistName.length() > 25) {
                        return null;
                    }

                    if (setlistName == null || setlistName.isEmpty()) {
                        setlistName = getResources().getString(com.fendebex.commons.R.string.LIBRARY_CREATE_SETLIST_NAME_PLACEHOLDER);
                        setlist.setName(setlistName);
                    }

                    // Editing saves and closes at once. A new setlist is saved, then the review
                    // manager runs, and both of its callbacks close the screen.
                    if (isEditMode) { // Edit Mode -> Save Locally
                        LibraryParseExtensionsKt.editLocally(setlist);
                        closeScreen();
                    } else {
                        // Save Setlist
                        LibraryParseExtensionsKt.saveLocally(setlist);

                        // A shared-preferences flag, false by default, is passed into
                        // ReviewManager.
                        boolean testReviewStatus = SharedPreferencesUtils.getBoolean(requireActivity(), "in_app_review_test_status", false);

                        new ReviewManager((AppCompatActivity) requireActivity(), testReviewStatus)
                                .checkAndTriggerReview(
                                        () -> {
                                            closeScreen();
                                            return null;
                                        },
                                        () -> {
                                            closeScreen();
                                            return null;
                                        }
                                );
                    }
                    break;
            }
            return null;

        });
    }

    private void closeScreen() {
        // Finishes the activity only when the setlist was not opened for editing from the player.
        if (!isEventEditFromPlayer)
            getActivity().finish();
    }

    private void updateView() {
        // Edit mode shows the edit title and a back button and starts with Save inactive until
        // onSetlistChanged enables it.
        if (isEditMode) {
            headerView.setTitle(getString(com.fendebex.commons.R.string.LIBRARY_NAVTITLE_EDIT_SETLIST));
            headerView.setEnableBackButton(true);
            headerView.setSaveButtonActive(false);
        }
    }

    private void updateToolbar(boolean isWillVisible) {
        // Shows or hides the host activity's header; other hosts are left alone.
        if (getActivity() instanceof SetlistOrSongActivity) {
            ((SetlistOrSongActivity) getActivity()).setHeaderViewVisible(isWillVisible);
        }
    }

    // Calculate song library count
    private void countSongInBackground() {
        countSongInBackground(null);
    }

    private void countSongInBackground(@Nullable IBackgroundTask task) {
        // Counts songs in the local datastore that are not deleted locally and belong to the
        // standard library. On an error the count is left unchanged, but the task still runs.
        ParseQuery<Song> parseQuery = ParseQuery.getQuery(Song.class);
        parseQuery.fromLocalDatastore();
        parseQuery.whereEqualTo("deletedLocally", false);
        parseQuery.whereEqualTo("libraryId", new Library().getStandardLibrary().getUniqueId());
        parseQuery.countInBackground((count, e) -> {
            if (e == null) {
                songCount = count;
            }

            if (task != null) {
                task.complete();
            }
        });
    }

    private void applySelectedPhoto(@NonNull Uri uri) {
        // Each decoding step fails softly: a null byte array or a null bitmap shows a toast and
        // leaves the cover unchanged.
        byte[] byteArray = ImageUtilities.getBytesFromUri(requireActivity(), uri);
        if (byteArray == null) {
            Toast.makeText(requireActivity(), getString(com.fendebex.commons.R.string.ERROR_LOADING_IMAGE), Toast.LENGTH_SHORT).show();
            return;
        }

        Bitmap bitmap = ByteArrayExtensionsKt.convertToPngBitmap(byteArray);
        if (bitmap == null) {
            Toast.makeText(requireActivity(), getString(com.fendebex.commons.R.string.ERROR_LOADING_IMAGE), Toast.LENGTH_SHORT).show();
            return;
        }

        // The thumbnail side is the smaller bitmap side, capped at 200. For example, 1200×800
        // gives 200 and 150×300 gives 150. extractThumbnail centre-crops to that square and
        // recycles the source bitmap.
        int size = Math.min(200, Math.min(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        // Stores the thumbnail as the local cover, bumps the cover timestamp and clears the cover
        // file. It then refreshes the adapter's cover and enables Save.
        setlist.setLocalCoverBitmap(requireActivity(), thumb);
        setlist.setCoverFileUpdatedAt(new Date());
        setlist.setCoverFile(null);
        songsListAdapter.notifyCoverImageChanged();

        onSetlistChanged();
        showSBTealSnackBarMsg(getString(com.fendebex.commons.R.string.USER_POPUP_PHOTO_UPDATED));
    }

}
