/*
 * Builds the library home screen: it counts the standard library's non-deleted songs and setlists
 * in the Parse local datastore and passes both counts to LibraryAdapter rows, and it picks a
 * footer or upsell state from registration, pending device-library items, Plus entitlement and
 * library credit. Plus users can start a cloud sync with a pull or the header button; a successful
 * sync updates the last-sync subtitle, tries recovery through MergeUtils and recounts. Rows and
 * deep links open LibraryActivity through a launcher registered in onCreate, and the launcher's
 * callback recounts on return. onCreateView must bind every view in initView before init runs, and
 * init must create the adapter before the first count query, because the count callbacks write
 * into it.
 */
package com.fendebex.pulse.ui.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.CountCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.fendebex.commons.R;
import com.fendebex.commons.util.ContextUtils;
import com.fendebex.commons.util.NetworkDialogUtils;
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog;
import com.fendebex.commons.util.snackbar_manager.SnackBarManager;
import com.fendebex.pulse.data.model.parseobjects.Setlist;
import com.fendebex.pulse.data.model.parseobjects.Song;
import com.fendebex.pulse.ui.common.interfaces.OnFragmentInteractionListener;
import com.fendebex.pulse.ui.common.interfaces.OnKeyBackListener;
import com.fendebex.pulse.ui.common.views.HeaderView;
import com.fendebex.pulse.ui.library.data.Library;
import com.fendebex.pulse.ui.library.songs.events.SongEventHub;
import com.fendebex.pulse.ui.library.utils.LibraryUtils;
import com.fendebex.pulse.ui.library.utils.MergeUtils;
import com.fendebex.pulse.ui.metronome.MainActivity;
import com.fendebex.pulse.ui.navigation.MainNavigationReselectHandler;
import com.fendebex.pulse.ui.subscriptions.PaywallActivity;
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager;
import com.fendebex.pulse.ui.user.UserActivity;
import com.fendebex.pulse.utilities.Utils;
import com.fendebex.pulse.utilities.datastore.ParseUtilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Row taps from LibraryAdapter come back to onRowClicked, a reselect of the main navigation tab
 * scrolls to the top, and onBackPressed comes from OnKeyBackListener.
 */
public class LibraryFragment extends BaseLibraryFragment implements
        LibraryAdapter.AdapterListener, OnKeyBackListener, MainNavigationReselectHandler {

    /**
     * Taken from the host activity in onAttach and cleared in onDetach; the launcher callback
     * calls it with 0 when the details screen returns RESULT_OK.
     */
    OnFragmentInteractionListener mListener;
    /**
     * Created in init; the count callbacks call setSongCount and setSetlistCount on it, so no
     * count query may run before init has set it.
     */
    LibraryAdapter libraryAdapter;

    /**
     * The count callbacks only ever set these to true, when a count above zero comes back; nothing
     * in this class sets them back to false.
     */
    private boolean hasSongs = false;
    private boolean hasSetlists = false;

    /**
     * Latest counts read from the local datastore; each callback stores its count here before
     * passing it to the adapter.
     */
    private int setlistCount = 0;
    private int songCount = 0;

    /**
     * Filled from a receive-library event; handleDeepLink checks the song first, so if both are
     * set only the song screen is opened.
     */
    private Song sharedSong = null;
    private Setlist sharedSetlist = null;

    // View
    private HeaderView headerView;
    private TextView subscribedMsgTextView;
    private LinearLayout loutDeviceSong;
    private TextView tvDeviceSongHeader;
    private TextView tvDeviceSongCount;
    private ImageView ivDeviceSong;
    private LinearLayout loutDeviceSetlist;
    private TextView tvDeviceSetlistHeader;
    private TextView tvDeviceSetlistCount;
    private ImageView ivDeviceSetlist;

    private RecyclerView recyclerView;

    private SwipeRefreshLayout swipeLayout;
    private View footerParentView;
    private TextView footerMsgTextView;
    private Button footerButton;
    private ImageView plusBadgeImageView;
    private TextView unlimitedMsgTextView;
    private View unlimitedParentView;
    private Button getUnlimitedButton;
    private ConstraintLayout loutDeviceContent;
    private LinearLayout loutLogo;

    private FooterButtonAction footerButtonAction;
    private ImageView syncStatusImageView;
    private TextView libraryTypeTextView;

    /**
     * Request code for the startActivityForResult call that sends an unregistered user to
     * UserActivity.
     */
    private static final int THE_LOADER = 1;

    /**
     * Registered in onCreate because the Activity Result API needs registration before the
     * fragment is started; onRowClicked and handleDeepLink launch LibraryActivity through it.
     */
    private ActivityResultLauncher<Intent> libraryDetailsLauncher;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; a failed cast is passed
        // to Utils.throwClassCastException with this message.
        try {
            mListener = (OnFragmentInteractionListener) getActivity();
        } catch (ClassCastException e) {
            Utils.throwClassCastException(getActivity(), "must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after it detaches.
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Modern Activity Result API
        libraryDetailsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Only a RESULT_OK return notifies the listener; the MainActivity refresh and the
                // recount below run for every result, including a cancelled one.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    mListener.onFragmentInteraction(0);
                }
                
                // 通知 MainActivity 检查并刷新已载入的 setlist
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).refreshLoadedSetlistAfterLibraryReturn();
                }
                // Reload Setlist and song cnt after returning from LibraryDetails
                querySongAndSetlist();
            }
        );
    }

    /**
     * Starts the song count and then the setlist count; both run in the background and may finish
     * in either order, and each updates only its own adapter row.
     */
    private void querySongAndSetlist() {
        querySong();

        ParseQuery<Setlist> ctaQuery = ParseQuery.getQuery(Setlist.class).fromLocalDatastore();

        // Rows flagged deletedLocally are excluded, so items marked as deleted on this device are
        // not counted.
        ctaQuery.whereEqualTo("deletedLocally", false);
        
        // Filter by current library to only show setlists from the current library
        String currentLibraryId = new Library().getStandardLibrary().getUniqueId();
        ctaQuery.whereEqualTo("libraryId", currentLibraryId);

        // The callback changes state only when the query succeeded; on error the previous
        // setlistCount and the adapter's value stay as they were.
        ctaQuery.countInBackground(new CountCallback() {
            @Override
            public void done(int i, ParseException e) {
                if (e == null) {
                    // A count of zero leaves hasSetlists as it was but still sets setlistCount and
                    // the adapter row to 0.
                    if (i > 0) {
                        hasSetlists = true;
                    }
                    setlistCount = i;
                    libraryAdapter.setSetlistCount(setlistCount);
                }
            }
        });
    }

    /**
     * Uses the same local-datastore, not-deleted and standard-library filters as the setlist
     * count; the delete-songs observer calls it alone, because only song rows change there.
     */
    private void querySong() {
        ParseQuery<Song> ctaQuery = ParseQuery.getQuery(Song.class).fromLocalDatastore();

        ctaQuery.whereEqualTo("deletedLocally", false);

        // Filter by current library to only show songs from the current library
        String currentLibraryId = new Library().getStandardLibrary().getUniqueId();
        ctaQuery.whereEqualTo("libraryId", currentLibraryId);

        ctaQuery.countInBackground(new CountCallback() {
            public void done(int i, ParseException e) {
                // Unlike the setlist callback, this one does not look at the exception; it stores
                // and shows whatever count it receives.
                if (i > 0) {
                    hasSongs = true;
                }
                songCount = i;
                libraryAdapter.setSongCount(songCount);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are bound first because init, through updateView and the RecyclerView setup, uses
        // the fields that initView fills.
        View view = inflater.inflate(com.fendebex.pulse.R.layout.fragment_start_setlists, container, false);

        initView(view);
        init();

        return view;
    }

    /**
     * Order matters: updateView and initAction use the bound views, the adapter must exist before
     * querySongAndSetlist at the end, and the refresh setup reads the entitlement once, so it does
     * not change if the entitlement changes while this view exists.
     */
    public void init() {
        updateView();
        initAction();

        initLiveDataEventObservers();

        // Lets RecyclerView skip measuring itself again when only the contents of its items
        // change.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        libraryAdapter = new LibraryAdapter(this);
        recyclerView.setAdapter(libraryAdapter);

        // White progress arrow on a teal circle for the pull-to-refresh indicator.
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.SBWhite));
        swipeLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.SBTeal));

        // Pull-to-refresh is offered only with Plus entitlement; without it the layout is disabled
        // and a pull does nothing. syncTime fills the last-sync subtitle once, when the view is
        // built.
        if (PaywallSubscriptionManager.INSTANCE.getHasPlusEntitlement()) {
            this.syncTime();
            swipeLayout.setEnabled(true);
            swipeLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            syncAction();
                        }
                    }
            );
        } else {
            swipeLayout.setEnabled(false);
        }

        // The header's Plus state and its sync button follow the same entitlement check as the
        // pull-to-refresh.
        headerView.setFendebexPlus(PaywallSubscriptionManager.INSTANCE.getHasPlusEntitlement());
        headerView.showSyncButton(PaywallSubscriptionManager.INSTANCE.getHasPlusEntitlement());

        querySongAndSetlist();
    }

    @Override
    public void onMainNavigationReselected() {
        // Stops any fling in the list first, then scrolls the enclosing library_scroll view back
        // to the top; the null check skips the scroll when the fragment has no view.
        recyclerView.stopScroll();
        if (getView() != null) {
            NestedScrollView scrollView = getView().findViewById(com.fendebex.pulse.R.id.library_scroll);
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Both observers are tied to the view lifecycle. Each clears the hub's replay cache after
     * handling, so a later subscription, such as one made after the view is rebuilt, does not
     * receive the same event again.
     */
    private void initLiveDataEventObservers() {
        SongEventHub.observeDeleteSongs(getViewLifecycleOwner(), payload -> {
            // A song delete affects only the song count, so the setlist count is not queried
            // again.
            querySong();
            SongEventHub.clearDeleteSongReplayCache();
            return Unit.INSTANCE;
        });

        SongEventHub.observeReceiveLibrary(getViewLifecycleOwner(), payload -> {
            // Both fields are stored before handleDeepLink, which opens the song screen when a
            // song is present and the setlist screen otherwise.
            sharedSong = payload.getSong();
            sharedSetlist = payload.getSetlist();
            handleDeepLink();
            SongEventHub.clearReceiveLibraryReplayCache();
            return Unit.INSTANCE;
        });
    }

    /**
     * The progress value in the sync callback is ignored. Failure shows a dialog; success updates
     * the subtitle, stores the sync time and shows a snackbar, then runs recovery through
     * MergeUtils and recounts. Both branches stop the refresh spinner.
     */
    private void syncAction() {
        MergeUtils.INSTANCE.sync(getActivity(), (Float progress, Boolean success, Error error) -> {
            // A false success flag or any non-null error is treated as a failure.
            if (!success || error != null) {
                showSyncFailed();
                swipeLayout.setRefreshing(false);
            } else {
                // Shows the today tag with the current time, and also stores the sync time on the
                // standard library.
                syncTimeNow(new Date());
                showSyncSuccess();
                swipeLayout.setRefreshing(false);
                
                // 如果库为空，自动恢复
                MergeUtils.INSTANCE.recoverIfStandardLibraryEmpty(recovered -> {
                    // 无论是否恢复成功，都进行歌曲恢复尝试
                    MergeUtils.INSTANCE.recoverMissingSongsFromCloud(getActivity(), hasMissingSongs -> {
                        // The recount that follows the recovery call does not wait for this
                        // callback, so it may read counts from before recovery; this one counts
                        // again only when recovery reports missing songs.
                        if (hasMissingSongs) {
                            querySongAndSetlist();
                        }
                        return Unit.INSTANCE;
                    });
                    querySongAndSetlist();
                    return Unit.INSTANCE;
                });
                return null;
            }
            return null;
        });
    }

    /**
     * Nothing is shown when the fragment is not visible or has no view, since the snackbar is
     * attached to getView(). It is anchored to MainActivity's navigation view when that is the
     * host, and has no anchor otherwise.
     */
    private void showSyncSuccess() {
        if (!isVisible() || getView() == null) {
            return;
        }

        View snackbarAnchor = null;
        if (getActivity() instanceof MainActivity) {
            snackbarAnchor = ((MainActivity) getActivity()).getMainNavigationAnchor();
        }

        SnackBarManager.INSTANCE.showSnackBarWithCustomIcon(
                com.fendebex.pulse.R.drawable.ic_snackbar_cloud,
                getResources().getString(R.string.CLOUD_SYNC_COMPLETE_MESSAGE),
                null,
                snackbarAnchor,
                getView(),
                null
        );
    }

    /**
     * Uses the same visibility check and anchoring as showSyncSuccess, but with the tick icon and
     * the merge confirmation text; it is public, so code outside this class can call it.
     */
    public void showMergedSuccess() {
        if (!isVisible() || getView() == null) {
            return;
        }

        View snackbarAnchor = null;
        if (getActivity() instanceof MainActivity) {
            snackbarAnchor = ((MainActivity) getActivity()).getMainNavigationAnchor();
        }

        SnackBarManager.INSTANCE.showSnackBarWithCustomIcon(
                com.fendebex.pulse.R.drawable.ic_snackbar_tick,
                getResources().getString(R.string.LIBRARY_MERGED_CONFIRMATION_TITLE),
                null,
                snackbarAnchor,
                getView(),
                null
        );
    }

    /**
     * Checks isAdded rather than isVisible, so the failure dialog still appears while the fragment
     * is attached but hidden; requireActivity below would throw if the fragment were not added.
     */
    private void showSyncFailed() {
        if (!isAdded() || getView() == null) {
            return;
        }

        // Shows the general sync-failure title, the no-internet message and a single acknowledge
        // button.
        BasicMaterialDialog dialog = BasicMaterialDialog.Companion.getInstance(
                getString(R.string.LIBRARY_SYNC_FAILED_GENERAL_MESSAGE),
                getString(R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET),
                null,
                getString(R.string.GENERAL_ALERT_BUTTON_NO_INTERNET_ACKNOWLEDGE),
                null,
                null);
        dialog.show(requireActivity().getSupportFragmentManager(), "showSyncFailed");
    }

    /**
     * Builds the subtitle as the last-sync prefix, a day tag and the sync time as HH:mm. It runs
     * only with Plus entitlement and leaves the subtitle unchanged when there is no standard
     * library or no stored sync time.
     */
    private void syncTime() {
        if (PaywallSubscriptionManager.INSTANCE.getHasPlusEntitlement()) {
            StringBuffer syncTimeText = new StringBuffer();
            syncTimeText.append(getString(R.string.LIBRARY_LAST_SYNC_MESSAGE));

            Library library = new Library().getStandardLibrary();
            if (library != null && library.getSyncedAt() != null) {
                Date syncedAt = library.getSyncedAt();
                Date currentDate = new Date();

                long cons = currentDate.getTime() - syncedAt.getTime();

                // DAYS.convert truncates elapsed milliseconds to whole 24-hour periods. For
                // example, 30 hours (108,000,000 ms) gives 1, the yesterday tag; 72 hours gives 3,
                // so "3" plus the days-ago tag. A sync at 23:00 seen at 09:00 the next morning is
                // 10 hours ago, which gives 0, the today tag.
                int day = Math.toIntExact(TimeUnit.DAYS.convert(cons, TimeUnit.MILLISECONDS));

                switch (day) {
                    case 0:
                        syncTimeText.append(getString(R.string.LIBRARY_SYNC_TIME_TAG_TODAY));
                        break;
                    case 1:
                        syncTimeText.append(getString(R.string.LIBRARY_SYNC_TIME_TAG_YESTERDAY));
                        break;
                    default:
                        syncTimeText.append(day).append(getString(R.string.LIBRARY_SYNC_TIME_TAG_DAYS_AGO));
                        break;
                }

                // SimpleDateFormat with only a pattern uses the default locale and time zone, so
                // HH:mm is the device's local 24-hour time.
                syncTimeText.append(new SimpleDateFormat("HH:mm").format(syncedAt));

                headerView.setSubtitle(syncTimeText.toString());
            }

        }
    }

    /**
     * Always writes the today tag because it runs right after a successful sync. The getContext
     * check skips the whole update, including storing the time, when the fragment is detached by
     * the time the sync callback arrives.
     */
    private void syncTimeNow(final Date date) {
        if (PaywallSubscriptionManager.INSTANCE.getHasPlusEntitlement() && getContext() != null) {
            StringBuffer syncTimeText = new StringBuffer();

            syncTimeText.append(getContext().getString(R.string.LIBRARY_LAST_SYNC_MESSAGE))
                    .append(getString(R.string.LIBRARY_SYNC_TIME_TAG_TODAY))
                    .append(new SimpleDateFormat("HH:mm").format(date));

            headerView.setSubtitle(syncTimeText.toString());

            Library library = new Library().getStandardLibrary();
            // The stored time is a new Date taken here, a moment after the one shown.
            // saveEventually queues the save, so the time is written even if the device is offline
            // at this point.
            library.setSyncedAt(new Date());
            library.saveEventually();
        }
    }

    /**
     * Both device-library rows use one row layout, so their title, count and icon views are looked
     * up inside each row container by the same ids. Only the setlist row gets its icon set here;
     * the song row keeps the icon from its layout.
     */
    private void initView(View view) {
        headerView = view.findViewById(com.fendebex.pulse.R.id.headerView);
        libraryTypeTextView = view.findViewById(com.fendebex.pulse.R.id.libraryTypeTextView);
        syncStatusImageView = view.findViewById(com.fendebex.pulse.R.id.syncStatusImageView);
        unlimitedParentView = view.findViewById(com.fendebex.pulse.R.id.unlimitedLayout);
        plusBadgeImageView = view.findViewById(com.fendebex.pulse.R.id.plusBadgeImageView);
        unlimitedMsgTextView = view.findViewById(com.fendebex.pulse.R.id.unlimitedMsgTextView);
        subscribedMsgTextView = view.findViewById(com.fendebex.pulse.R.id.subscribedMsgTextView);
        getUnlimitedButton = view.findViewById(com.fendebex.pulse.R.id.unlimitedButton);
        swipeLayout = view.findViewById(com.fendebex.pulse.R.id.swipe_container);

        recyclerView = view.findViewById(com.fendebex.pulse.R.id.recyclerView);

        loutDeviceContent = view.findViewById(com.fendebex.pulse.R.id.lout_device_library);
        loutLogo = view.findViewById(com.fendebex.pulse.R.id.lout_sound_logo);

        loutDeviceSong = view.findViewById(com.fendebex.pulse.R.id.lout_device_song);
        tvDeviceSongCount = loutDeviceSong.findViewById(com.fendebex.pulse.R.id.subTitleTextView);
        tvDeviceSongHeader = loutDeviceSong.findViewById((com.fendebex.pulse.R.id.titleTextView));
        tvDeviceSongHeader.setText(getContext().getResources().getString(R.string.LIBRARY_CELL_RHYTHM_LIBRARY));
        ivDeviceSong = loutDeviceSong.findViewById(com.fendebex.pulse.R.id.iconImageView);

        loutDeviceSetlist = view.findViewById(com.fendebex.pulse.R.id.lout_device_setlist);
        tvDeviceSetlistCount = loutDeviceSetlist.findViewById(com.fendebex.pulse.R.id.subTitleTextView);
        tvDeviceSetlistHeader = loutDeviceSetlist.findViewById((com.fendebex.pulse.R.id.titleTextView));
        tvDeviceSetlistHeader.setText(getContext().getResources().getString(R.string.LIBRARY_CELL_SETLIST_LIBRARY));
        ivDeviceSetlist = loutDeviceSetlist.findViewById(com.fendebex.pulse.R.id.iconImageView);
        ivDeviceSetlist.setImageResource(com.fendebex.pulse.R.drawable.ic_setlist_library);

        footerParentView = view.findViewById(com.fendebex.pulse.R.id.footerParentView);
        footerMsgTextView = view.findViewById(com.fendebex.pulse.R.id.footerMsgTextView);
        footerButton = view.findViewById(com.fendebex.pulse.R.id.footerButton);
    }

    /**
     * The footer state comes first, then the cloud icon follows the Plus entitlement, and the
     * helper text follows whether the user is registered.
     */
    private void updateView() {
        updateFooterView();

        if (PaywallSubscriptionManager.INSTANCE.getHasPlusEntitlement()) {
            syncStatusImageView.setImageResource(com.fendebex.pulse.R.drawable.ic_cloud_sync);
        } else {
            syncStatusImageView.setImageResource(com.fendebex.pulse.R.drawable.ic_cloud_not_sync);
        }

        // Update the library type text based on registration status
        if (ParseUtilities.INSTANCE.isRegistered()) {
            libraryTypeTextView.setText(R.string.PERSONAL_LIBRARIES_HELPER_TEXT);
        } else {
            libraryTypeTextView.setText(R.string.DEVICE_LIBRARIES_HELPER_TEXT);
        }
    }

    /**
     * The device-library section is hidden first and shown again only in the merge branch. For a
     * registered user, pending device-library items win over Plus, Plus wins over a library
     * credit, and with neither the subscribe banner with the Plus badge is shown. An unregistered
     * user gets the sign-up banner without the badge. Only the merge and credit branches set
     * footerButtonAction.
     */
    private void updateFooterView() {
        updateDeviceLibrary(false);

        if (ParseUtilities.INSTANCE.isRegistered()) {
            // Any count above zero in the device (installation) library takes priority over
            // entitlement and credit.
            if (MergeUtils.INSTANCE.getInstallationLibraryCount() > 0) { // handle merge operation
                unlimitedParentView.setVisibility(View.GONE);
                subscribedMsgTextView.setVisibility(View.GONE);
                footerParentView.setVisibility(View.VISIBLE);
                footerMsgTextView.setText(R.string.LIBRARY_FOOTER_TITLE_MERGE_LIBRARIES);
                footerButton.setText(R.string.LIBRARY_FOOTER_BUTTON_TITLE_MERGE_LIBRARIES);
                footerButtonAction = FooterButtonAction.MERGE_LIBRARY;
                updateDeviceLibrary(true);
            } else if (PaywallSubscriptionManager.INSTANCE.getHasPlusEntitlement()) {
                unlimitedParentView.setVisibility(View.GONE);
                subscribedMsgTextView.setVisibility(View.VISIBLE);
                footerParentView.setVisibility(View.GONE);
            } else if (LibraryUtils.Companion.isExistLibraryCredit(getContext())) { // UPGRADE FREE
                unlimitedParentView.setVisibility(View.GONE);
                subscribedMsgTextView.setVisibility(View.GONE);
                footerParentView.setVisibility(View.VISIBLE);
                footerMsgTextView.setText(R.string.LIBRARY_FOOTER_TITLE_FREE_UPGRADE);
                footerButton.setText(R.string.LIBRARY_FOOTER_BUTTON_TITLE_FREE_UPGRADE);
                footerButtonAction = FooterButtonAction.UPGRADE_GIFT;
            } else {
                unlimitedParentView.setVisibility(View.VISIBLE);
                subscribedMsgTextView.setVisibility(View.GONE);
                footerParentView.setVisibility(View.GONE);
                plusBadgeImageView.setVisibility(View.VISIBLE);
                unlimitedMsgTextView.setText(R.string.LIBRARY_FOOTER_TITLE_SUBSCRIBE_TO_FENDEBEX_PLUS);
                getUnlimitedButton.setText(R.string.LIBRARY_FOOTER_BUTTON_TITLE_SUBSCRIBE_TO_FENDEBEX_PLUS);
            }
        } else {
            unlimitedParentView.setVisibility(View.VISIBLE);
            subscribedMsgTextView.setVisibility(View.GONE);
            footerParentView.setVisibility(View.GONE);
            plusBadgeImageView.setVisibility(View.GONE);
            unlimitedMsgTextView.setText(R.string.LIBRARY_FOOTER_TITLE_SIGNUP_TO_SYNC);
            getUnlimitedButton.setText(R.string.LIBRARY_FOOTER_BUTTON_TITLE_SIGNUP_TO_SYNC);
        }
    }

    /**
     * Shows the device-library counts against fixed caps of 5 songs and 1 setlist. A count below
     * the cap uses the neutral color, and a count at or above the cap turns red.
     */
    private void updateDeviceLibrary(boolean isShow) {
        if (isShow) {
            loutDeviceContent.setVisibility(View.VISIBLE);

            // These locals hide the songCount and setlistCount fields, which keep the
            // standard-library counts.
            int songCount = MergeUtils.INSTANCE.getInstallationLibraryCount(Song.class);
            String titleSong = getContext().getString(R.string.LIBRARY_ITEM_RHYTHM) + "s";
            int colorSong;

            // Device library song limit
            if (songCount < 5) {
                colorSong = ContextUtils.resolveColorAttr(getContext(), R.attr.neutral800);
            } else {
                colorSong = ContextUtils.resolveColorAttr(getContext(), R.attr.SBRedTextColor);
            }

            // For example, 3 songs give "3/5 " followed by the rhythm label plus "s" in the
            // neutral color, while 5 songs give "5/5" in red; for setlists, 0 gives "0/1" in
            // neutral and 1 gives "1/1" in red.
            String songText = String.format("%d/%d %s", songCount, 5, titleSong);
            tvDeviceSongCount.setText(songText);
            tvDeviceSongCount.setTextColor(colorSong);

            int setlistCount = MergeUtils.INSTANCE.getInstallationLibraryCount(Setlist.class);
            String titleSetlist = getContext().getString(R.string.LIBRARY_ITEM_SETLIST) + "s";
            int colorSetlist;

            // Device library setlist limit
            if (setlistCount < 1) {
                colorSetlist = ContextUtils.resolveColorAttr(getContext(), R.attr.neutral800);
            } else {
                colorSetlist = ContextUtils.resolveColorAttr(getContext(), R.attr.SBRedTextColor);
            }

            String setlistText = String.format("%d/%d %s", setlistCount, 1, titleSetlist);
            tvDeviceSetlistCount.setText(setlistText);
            tvDeviceSetlistCount.setTextColor(colorSetlist);

        } else {
            loutDeviceContent.setVisibility(View.GONE);
        }
    }

    private void initAction() {

        // Registered users reach the paywall only after the internet check passes; unregistered
        // users are sent to the login or register screen, with "library" as the entry point.
        getUnlimitedButton.setOnClickListener(v -> {
            if (ParseUtilities.INSTANCE.isRegistered()) {
                NetworkDialogUtils.runWithInternetCheck(requireActivity(), () -> {
                    PaywallActivity.Companion.launch(
                        requireActivity(),
                        188,
                        true,
                        "Library-advertisement-button",
                        "Library"
                    );
                });

            } else {
                Utils.Companion.setOpenLibraryMainView(true);

                Intent intent = new Intent(getContext(), UserActivity.class);
                intent.setAction("com.fendebex.pulse.LOGIN_OR_REGISTER_SCREEN_FROM_SETTINGS");
                intent.putExtra("com.fendebex.pulse.LOGIN_REGISTER_ENTRY_POINT", "library");
                startActivityForResult(intent, THE_LOADER);
            }
        });

        // setRefreshing(true) shows the spinner but does not call the refresh listener, so the
        // SYNC action calls syncAction itself. CLICK_FREE_BADGE is the last case, so its missing
        // break lets nothing fall through, and other actions do nothing. The lambda returns null
        // to match the Kotlin function type.
        headerView.setHeaderListener((action) -> {
            switch (action) {

                case SYNC: {
                    swipeLayout.setRefreshing(true);
                    syncAction();
                    break;
                }
                case CLICK_FREE_BADGE: {
                    NetworkDialogUtils.runWithInternetCheck(requireActivity(), () -> {
                        PaywallActivity.Companion.launch(
                            requireActivity(),
                            188,
                            true,
                            "Library-free-badge",
                            "Library"
                        );
                    });
                }
            }
            return null;
        });

        // The footer is visible only in the merge and credit branches of updateFooterView, and
        // those are the branches that set footerButtonAction before the button can be tapped.
        footerButton.setOnClickListener(v -> {
            switch (footerButtonAction) {
                case MERGE_LIBRARY: {
                    alertMergeData();
                    break;
                }
                case UPGRADE_GIFT: {
                    BasicMaterialDialog dialog = BasicMaterialDialog.Companion.getInstance(
                            getString(R.string.ALERT_TITLE_FREE_UPGRADE),
                            getString(R.string.ALERT_MESSAGE_FREE_UPGRADE),
                            null,
                            getString(R.string.ALERT_ACTION_UPGRADE),
                            getString(R.string.GENERAL_DECLINE),
                            null);
                    // On accept, the credit is applied, the footer state is chosen again, every
                    // adapter row is redrawn, and then the snackbar and the confetti are shown.
                    dialog.setAction1ClickListener(new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            LibraryUtils.Companion.applyLibraryCredit(getContext());
                            updateFooterView();
                            libraryAdapter.notifyDataSetChanged();

                            showSBTealSnackBarMsg(getString(R.string.LIBRARY_POPUP_LIBRARY_UPGRADED));
                            Utils.Companion.rainingConfetti(getContext(), getView());
                            return null;
                        }
                    });
                    dialog.show(requireActivity().getSupportFragmentManager(), FooterButtonAction.UPGRADE_GIFT.name());
                    break;
                }
            }

        });

    }

    /**
     * The merge itself runs in MainActivity, which receives the current Plus entitlement;
     * declining just closes the dialog, and confirming does nothing if the host is not
     * MainActivity.
     */
    private void alertMergeData() {
        BasicMaterialDialog dialog = BasicMaterialDialog.Companion.getInstance(
                getString(R.string.MERGE_LIBRARY_ON_LOGIN_TITLE_ALERT),
                getString(R.string.MERGE_LIBRARY_ON_LOGIN_MESSAGE_ALERT),
                null,
                getString(R.string.MERGE_LIBRARY_ON_LOGIN_MERGE_ACTION_ALERT),
                getString(R.string.MERGE_LIBRARY_ON_LOGIN_NO_ACTION_ALERT),
                null);
        dialog.setAction1ClickListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).mergeAction(PaywallSubscriptionManager.INSTANCE.getHasPlusEntitlement());
                }
                return null;
            }
        });
        dialog.show(requireActivity().getSupportFragmentManager(), "alertMergeData");
    }


    /**
     * Row 1 opens LibraryActivity with fragment_to_open 32 and any other index uses 37, the same
     * values handleDeepLink uses. Launching through libraryDetailsLauncher makes the counts
     * refresh on return.
     */
    @Override
    public void onRowClicked(int index) {
        if (index == 1) {
            // Setlist row clicked
            libraryDetailsLauncher.launch(new Intent(getContext(), LibraryActivity.class)
                    .putExtra("fragment_to_open", 32));
        } else {
            // Other rows open the rhythm library
            libraryDetailsLauncher.launch(new Intent(getContext(), LibraryActivity.class)
                    .putExtra("fragment_to_open", 37));
        }
    }
    /**
     * The shared item is emitted on SongEventHub before LibraryActivity is launched, with the
     * matching fragment_to_open value; the teal snackbar tells the user the import has started.
     */
    private void handleDeepLink() {
        if (sharedSong != null) {
            SongEventHub.emitReceiveSong(sharedSong);
            libraryDetailsLauncher.launch(new Intent(getContext(), LibraryActivity.class)
                    .putExtra("fragment_to_open", 37));

            showSBTealSnackBarMsg(getString(R.string.ALERT_POPUP_IMPORTING_SONG_FROM_LINK));

        } else if (sharedSetlist != null) {

            SongEventHub.emitReceiveSetlist(sharedSetlist);
            libraryDetailsLauncher.launch(new Intent(getContext(), LibraryActivity.class)
                    .putExtra("fragment_to_open", 32));

            showSBTealSnackBarMsg(getString(R.string.ALERT_POPUP_IMPORTING_SETLIST_FROM_LINK));
        }
    }

    /**
     * Returns false for every back press.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * updateFooterView sets this in its merge and credit branches, and the footer button's click
     * handler reads it.
     */
    enum FooterButtonAction {
        MERGE_LIBRARY, UPGRADE_GIFT
    }
}
