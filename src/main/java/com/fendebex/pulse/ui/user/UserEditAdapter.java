/*
 * Builds the account settings screen as a RecyclerView list. Each UserEditItem's ItemView picks
 * one of six view types, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills it. The header shows the current Parse user's name, email, verification note, join date,
 * photo and plan badge. Rows and banners show item text, and every tap is passed to a RowListener.
 * The adapter shares the item list, a theme color read at construction and the attached
 * RecyclerView, whose context some binding steps use.
 */
package com.fendebex.pulse.ui.user;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseUser;
import com.fendebex.bluetooth.gatt.pojos.practicetracking.PracticeTrackingCommand;
import com.fendebex.commons.R;
import com.fendebex.commons.util.ColorsUtil;
import com.fendebex.commons.util.DialogUtils;
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager;
import com.fendebex.pulse.ui.tracking.util.TrackingManager;
import com.fendebex.pulse.utilities.datastore.ParseUtilities;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class UserEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder. Several
     * ItemView values share ROW_TYPE or BANNER_VIEW_TYPE, so binding must look at the item itself
     * to tell banners apart.
     */
    private static final int HEADER_TYPE = 0;
    private static final int ROW_TYPE = 1;
    private static final int LOG_OUT_TYPE = 2;
    private static final int DELETE_TYPE = 3;
    private static final int SEPARATOR_TYPE = 4;
    private static final int BANNER_VIEW_TYPE = 5;
    /**
     * Theme primary color, read once in the constructor and used to tint the photo placeholder. It
     * is -1 if the theme lacks the attribute.
     */
    private int primaryColor;
    private RowListener mListener;
    /**
     * Set in onAttachedToRecyclerView. The free badge icon and the log out tracking check use its
     * context, so both need the adapter to be attached first.
     */
    private RecyclerView mRecyclerView;
    private ArrayList <UserEditItem> userEditItems;
    /**
     * Name of the boolean user field that decides whether the header hides the verification note.
     * setEmailVerificationTag replaces it and rebinds the header.
     */
    private String emailVerificationTag = "customEmailVerified";
    private Activity activity;

    /**
     * The listener must be a Fragment attached to an activity, because it is cast to Fragment to
     * read the theme here and to load strings in binding. Any other listener fails with a
     * ClassCastException. The activity is kept for ending a tracking session on log out.
     */
    @SuppressWarnings("ConstantConditions")
    public UserEditAdapter (RowListener listener, ArrayList <UserEditItem> items, Activity activity) {
        this.mListener = listener;
        userEditItems = items;

// read attributes from current theme
        int[] attrs = { R.attr.SBPrimaryColor };
        TypedArray ta = ((Fragment) listener).getActivity().obtainStyledAttributes(attrs);
        // Index 0 is the only attribute requested. The TypedArray is recycled right after the read
        // because it is a pooled object.
        primaryColor = ta.getColor(0, -1);
        ta.recycle();

        this.activity = activity;

    }

    private void removeItemAt (int position) {
        userEditItems.remove(position);
        notifyItemRemoved(position);
        // Notifies from the removed position to the end so later items rebind with their new
        // positions. Their click lambdas capture the position at bind time.
        notifyItemRangeChanged(position, userEditItems.size());
    }

    @Override
    public int getItemCount () {
        return userEditItems.size();
    }

    @Override
    public int getItemViewType (int position) {
        // For example, PROFILE_BANNER_VIEW maps to BANNER_VIEW_TYPE (5), while EMAIL_VIEW has no
        // case and falls through to ROW_TYPE (1).
        ItemView item = userEditItems.get(position).getItemView();
        switch (item) {
            case HEADER_VIEW:
                return HEADER_TYPE;
            case LOGOUT_VIEW:
                return LOG_OUT_TYPE;
            case DELETE_VIEW:
                return DELETE_TYPE;
            case SEPARATOR_VIEW:
                return SEPARATOR_TYPE;
            case SUBSCRIBE_BANNER_VIEW:
            case PROFILE_BANNER_VIEW:
            case RESEND_VERIFICATION_EMAIL_BANNER_VIEW:
                return BANNER_VIEW_TYPE;
            default:
                return ROW_TYPE;
        }

    }

    @Override
    public void onAttachedToRecyclerView (RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder (final RecyclerView.ViewHolder holder, final int position) {
        // Header and row content is filled only while a user is registered. Otherwise the holder
        // keeps its layout defaults or what a previous bind left in it.
        if (holder instanceof HeaderViewHolder && ParseUtilities.INSTANCE.isRegistered()) {
            @SuppressWarnings("ConstantConditions") final ParseUser user =
                ParseUtilities.INSTANCE.getCurrentUser();
            final HeaderViewHolder headerviewHolder = (HeaderViewHolder) holder;
            headerviewHolder.nameTextView.setText(user.getString("completeName"));
            headerviewHolder.emailView.setText(user.getEmail());

            // The flag is read under the current emailVerificationTag name. A missing field reads
            // as false, so the note is shown.
            if (user.getBoolean(emailVerificationTag)) {
                headerviewHolder.verifyStatusTextView.setVisibility(View.GONE);
            } else {
                headerviewHolder.verifyStatusTextView.setVisibility(View.VISIBLE);
                String string =
                    ((Fragment) mListener).getResources()
                        .getString(R.string.USER_SETUP_ALERT_TITLE_VERIFY_EMAIL_ADDRESS);
                headerviewHolder.verifyStatusTextView.setText(String.format("(%s)", string));
            }

            // The user's creation date must be non-null, since Calendar.setTime dereferences it.
            // The text is the resource string followed directly by the date, with no separator
            // added here. The date uses the default locale's DateFormat.getDateInstance format.
            Date createdAt = user.getCreatedAt();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(createdAt);
            String joinedDate = String.format("%s%s",
                ((Fragment) mListener).getResources().getString(R.string.MAIN_SETTINGS_MENU_ITEM_USER_DETAIL_JOINED_DATE),
                    SimpleDateFormat.getDateInstance().format(calendar.getTime())
            );
            headerviewHolder.joinView.setText(joinedDate);
            ParseUtilities.INSTANCE.setUserImageOrTintPlaceholder(headerviewHolder.photoView, primaryColor);
            // Both the photo and the ring around it call onPhotoClicked, each passing the view
            // that was tapped.
            headerviewHolder.photoView.setOnClickListener(v -> mListener.onPhotoClicked(headerviewHolder.photoView));
            headerviewHolder.tealRingAroundView.setOnClickListener(v -> mListener.onPhotoClicked(headerviewHolder.tealRingAroundView));

            if (ParseUtilities.INSTANCE.isRegistered()) {
                headerviewHolder.badgeUserView.setVisibility(View.VISIBLE);
                // A registered user gets the purple plus badge when the paywall manager reports a
                // plus entitlement. Otherwise the user gets the free badge icon resolved from the
                // list's context.
                if (PaywallSubscriptionManager.INSTANCE.getHasPlusEntitlement()) {
                    headerviewHolder.badgeUserView.setImageResource(R.drawable.ic_badge_plus_purple);
                } else {
                    headerviewHolder.badgeUserView.setImageResource(ColorsUtil.INSTANCE.getFreeBadgeIcon(mRecyclerView.getContext()));
                }
            } else {
                headerviewHolder.badgeUserView.setVisibility(View.GONE);
            }
        } else if (holder instanceof RowViewHolder && ParseUtilities.INSTANCE.isRegistered()) {
            RowViewHolder rowViewHolder = (RowViewHolder) holder;
            // Reads the previous item, so a row must never be at position 0. The top shadow shows
            // only when the row sits directly under the header.
            boolean shouldBeVisibleTopShadow = userEditItems.get(position - 1).getItemView() == ItemView.HEADER_VIEW;
            rowViewHolder.topShadowView.setVisibility(shouldBeVisibleTopShadow ? View.VISIBLE : View.GONE);
            String label = userEditItems.get(position).getTitle();
            String value = userEditItems.get(position).getValueText();
            rowViewHolder.labelView.setText(label);
            // A null value clears the value view's text.
            if (value != null) {
                rowViewHolder.valueView.setText(value);
            } else {
                rowViewHolder.valueView.setText("");
            }
            // The click reports the row's ItemView so the listener can tell which field was
            // tapped. The item is looked up at click time using the position captured when bound.
            rowViewHolder.itemView.setOnClickListener(v -> mListener.onRowClicked(userEditItems.get(position).getItemView()));
        } else if (holder instanceof LogOutViewHolder) {
            ((LogOutViewHolder) holder).logoutButton.setOnClickListener(v -> {
                // An active practice session must be ended before logging out
                if (TrackingManager.INSTANCE.isTrackingGoingOn(mRecyclerView.getContext())) {
                    DialogUtils.INSTANCE.singleValueAlertWithCallBack(v.getContext(), v.getContext().getString(R.string.LOG_OUT_END_SESSION_ALERT_TITLE), v.getContext().getString(R.string.LOG_OUT_END_SESSION_ALERT_MESSAGE), () -> {
                        TrackingManager.INSTANCE.endSession(activity, true, null, () -> {
                            // This runs only inside endSession's completion callback, so the
                            // command goes out after the session has ended and before onLogOut.
                            // Each lambda returns null to satisfy its callback's return type.
                            TrackingManager.INSTANCE.sendPracticeTrackingCommandToCore(PracticeTrackingCommand.SEND_ACTIVE_SESSION_ENDED.getCommand(), activity);
                            mListener.onLogOut(true, true);
                            return null;
                        });
                        return null;
                    });
                } else {
                    mListener.onLogOut(true, false);
                }
            });
        } else if (holder instanceof DeleteViewHolder) {
            ((DeleteViewHolder) holder)
                .itemView
                .setOnClickListener(v -> mListener.onDelete());
        } else if (holder instanceof BannerViewHolder) {
            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            // Like rows, a banner reads the item above it, so it must not be first in the list.
            boolean shouldBeVisibleTopShadow = userEditItems.get(position - 1).getItemView() == ItemView.HEADER_VIEW;
            bannerViewHolder.topShadowView.setVisibility(shouldBeVisibleTopShadow ? View.VISIBLE : View.GONE);
            // Only the three banner ItemView values reach this switch, because getItemViewType
            // maps just those to BANNER_VIEW_TYPE. The subscribe banner routes through
            // onRowClicked, while the other two have their own listener methods.
            switch (userEditItems.get(position).getItemView()) {
                case SUBSCRIBE_BANNER_VIEW:
                    bannerViewHolder.parentView.setBackgroundResource(com.fendebex.pulse.R.drawable.ripple_purple);
                    bannerViewHolder.titleTextView.setText(R.string.SUBSCRIPTION_BANNER_SETTINGS_TITLE);
                    bannerViewHolder.itemView.setOnClickListener(v -> mListener.onRowClicked(userEditItems.get(position).getItemView()));
                    break;
                case RESEND_VERIFICATION_EMAIL_BANNER_VIEW:
                    bannerViewHolder.parentView.setBackgroundResource(com.fendebex.pulse.R.drawable.ripple_teal);
                    bannerViewHolder.titleTextView.setText(R.string.USER_SETTINGS_RESEND_VERIFICATION_EMAIL);
                    bannerViewHolder.itemView.setOnClickListener(v -> mListener.onResendVerificationEmail());
                    break;
                case PROFILE_BANNER_VIEW:
                    bannerViewHolder.parentView.setBackgroundResource(com.fendebex.pulse.R.drawable.ripple_teal);
                    // Only the profile banner takes its text from the item's title; the other two
                    // use fixed string resources.
                    bannerViewHolder.titleTextView.setText(userEditItems.get(position).getTitle());
                    bannerViewHolder.itemView.setOnClickListener(v -> mListener.onUpdateProfile());
                    break;
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        // Each layout is inflated with attachToRoot false, because RecyclerView adds the view
        // itself.
        switch (viewType) {
            case HEADER_TYPE:
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(com.fendebex.pulse.R.layout.row_user_edit_header_layout, parent, false));
            case ROW_TYPE:
                return new RowViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(com.fendebex.pulse.R.layout.row_user_edit, parent, false));
            case LOG_OUT_TYPE:
                return new LogOutViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(com.fendebex.pulse.R.layout.row_user_edit_log_out, parent, false));
            case DELETE_TYPE:
                return new DeleteViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(com.fendebex.pulse.R.layout.row_user_edit_delete, parent, false));
            case SEPARATOR_TYPE:
                return new SeparatorViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(com.fendebex.pulse.R.layout.row_separator, parent, false));
            case BANNER_VIEW_TYPE:
                return new BannerViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(com.fendebex.pulse.R.layout.row_banner, parent, false));
            default:
                break;
        }
        return null;
    }

    public void setEmailVerificationTag (String emailVerificationTag) {
        this.emailVerificationTag = emailVerificationTag;
        // Assumes the header is at position 0, so only that item is rebound.
        notifyItemChanged(0);
    }

    public void setPhoto () {
        // Rebinding the header reloads the image through setUserImageOrTintPlaceholder.
        notifyItemChanged(0);
    }

    public void setUserEditItems (ArrayList <UserEditItem> userEditItems) {
        // The list reference is swapped in, not copied, so later outside changes to it show up
        // only after another notify.
        this.userEditItems = userEditItems;
        notifyDataSetChanged();
    }

    /**
     * Caches the header's child views, looked up once per inflated layout.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView;
        TextView emailView;
        TextView verifyStatusTextView;
        TextView joinView;
        CircleImageView photoView;
        View tealRingAroundView;
        ImageView badgeUserView;

        HeaderViewHolder (View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(com.fendebex.pulse.R.id.nameTextView);
            emailView = itemView.findViewById(com.fendebex.pulse.R.id.emailTextView);
            verifyStatusTextView = itemView.findViewById(com.fendebex.pulse.R.id.verifyStatusTextView);
            joinView = itemView.findViewById(com.fendebex.pulse.R.id.joinedTextView);
            photoView = itemView.findViewById(com.fendebex.pulse.R.id.photoImageView);
            tealRingAroundView = itemView.findViewById(com.fendebex.pulse.R.id.tealRingAroundView);
            badgeUserView = itemView.findViewById(com.fendebex.pulse.R.id.badgeUserView);
        }
    }

    /**
     * Shared by every ItemView that maps to ROW_TYPE. topShadowView is toggled per bind.
     */
    public static class RowViewHolder extends RecyclerView.ViewHolder {
        TextView labelView;
        TextView valueView;
        View topShadowView;

        RowViewHolder (View itemView) {
            super(itemView);
            labelView = itemView.findViewById(com.fendebex.pulse.R.id.labelTextView);
            valueView = itemView.findViewById(com.fendebex.pulse.R.id.valueTextView);
            topShadowView = itemView.findViewById(com.fendebex.pulse.R.id.topShadowView);
        }
    }

    public static class LogOutViewHolder extends RecyclerView.ViewHolder {
        TextView logoutButton;

        LogOutViewHolder (View itemView) {
            super(itemView);
            logoutButton = itemView.findViewById(com.fendebex.pulse.R.id.logOutButton);
        }
    }

    public static class DeleteViewHolder extends RecyclerView.ViewHolder {
        TextView deleteButton;

        DeleteViewHolder (View itemView) {
            super(itemView);
            deleteButton = itemView.findViewById(com.fendebex.pulse.R.id.logOutButton);
        }
    }



    /**
     * One holder serves all three banner kinds. Background, title and click target are set per
     * bind.
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        View parentView;
        View topShadowView;
        TextView titleTextView;

        BannerViewHolder(View itemView) {
            super(itemView);
            parentView = itemView.findViewById(com.fendebex.pulse.R.id.bannerParentView);
            titleTextView = itemView.findViewById(com.fendebex.pulse.R.id.bannerTitleTextView);
            topShadowView = itemView.findViewById(com.fendebex.pulse.R.id.topShadowView);
        }
    }

    /**
     * Separators bind no data, so they hold no child views.
     */
    public static class SeparatorViewHolder extends RecyclerView.ViewHolder {
        SeparatorViewHolder (View itemView) {
            super(itemView);
        }
    }

    /**
     * Implemented by the Fragment passed to the constructor. It receives every tap from the list.
     */
    public interface RowListener {
        void onRowClicked (ItemView item);
        /**
         * The adapter always passes true for show. isAfterCheck is true only when an active
         * practice session was ended before logging out.
         */
        void onLogOut (boolean show, boolean isAfterCheck);

        void onDelete ();

        void onPhotoClicked (View photoView);

        void onResendVerificationEmail();

        void onUpdateProfile();
    }

    /**
     * Values with no case in getItemViewType are shown as plain rows. HEADER_VIEW is also what
     * rows and banners check for to show their top shadow.
     */
    public enum ItemView {
        HEADER_VIEW,
        FIRST_NAME_VIEW,
        EMAIL_VIEW,
        PASSWORD_VIEW,
        SUBSCRIPTION_VIEW,
        STREAK_GOAL_VIEW,
        INSTRUMENT_VIEW,
        MUSIC_TYPE_VIEW,
        SKILL_LEVEL_VIEW,
        BIRTHDAY_VIEW,
        GENDER_VIEW,
        COUNTRY_VIEW,
        LOGOUT_VIEW,
        DELETE_VIEW,
        SEPARATOR_VIEW,
        SUBSCRIBE_BANNER_VIEW,
        RESEND_VERIFICATION_EMAIL_BANNER_VIEW,
        PROFILE_BANNER_VIEW
    }


}
