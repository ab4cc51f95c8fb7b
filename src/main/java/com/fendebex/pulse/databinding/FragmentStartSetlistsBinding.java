/*
 * Binds the start-setlists layout into a holder with 24 typed child references: footer and
 * unlimited-offer views, header, sync status images, the device-library block, a scroll view, a
 * swipe-to-refresh container and a list. Two included rows are held as nested RowLibraryBinding
 * objects rather than plain views, so their inner views are reached through those bindings.
 * inflate builds the tree and passes its root to bind, which looks the children up one after
 * another and either returns the full holder or throws for the first missing one.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

/**
 * The private constructor is called only from bind after every lookup succeeds, so no field of an
 * instance is ever null.
 */
public final class FragmentStartSetlistsBinding implements ViewBinding {
  /**
   * Exposed through getRoot; its type follows from the RelativeLayout cast in bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button footerButton;

  @NonNull
  public final TextView footerMsgTextView;

  @NonNull
  public final LinearLayout footerParentView;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final ImageView ivSyncDeviceStatus;

  @NonNull
  public final NestedScrollView libraryScroll;

  @NonNull
  public final TextView libraryTypeTextView;

  @NonNull
  public final LinearLayout llLibraryType;

  @NonNull
  public final ConstraintLayout loutDeviceLibrary;

  @NonNull
  public final LinearLayout loutDeviceLibraryContent;

  @NonNull
  public final LinearLayout loutDeviceLibraryStatus;

  /**
   * A nested binding for the included row, not the row's root view, so the row's children are
   * reached through it.
   */
  @NonNull
  public final RowLibraryBinding loutDeviceSetlist;

  /**
   * A second nested binding of the same row type, bound to a different included row.
   */
  @NonNull
  public final RowLibraryBinding loutDeviceSong;

  @NonNull
  public final LinearLayout loutSoundLogo;

  @NonNull
  public final ImageView plusBadgeImageView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView subscribedMsgTextView;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final ImageView syncStatusImageView;

  @NonNull
  public final TextView tvDeviceLibraryName;

  @NonNull
  public final Button unlimitedButton;

  @NonNull
  public final LinearLayout unlimitedLayout;

  @NonNull
  public final TextView unlimitedMsgTextView;

  @NonNull
  public final View viewShadow;

  /**
   * Arguments follow the field order, and the two RowLibraryBinding slots take the nested bindings
   * built in bind, not raw views.
   */
  private FragmentStartSetlistsBinding(@NonNull RelativeLayout rootView,
      @NonNull Button footerButton, @NonNull TextView footerMsgTextView,
      @NonNull LinearLayout footerParentView, @NonNull HeaderView headerView,
      @NonNull ImageView ivSyncDeviceStatus, @NonNull NestedScrollView libraryScroll,
      @NonNull TextView libraryTypeTextView, @NonNull LinearLayout llLibraryType,
      @NonNull ConstraintLayout loutDeviceLibrary, @NonNull LinearLayout loutDeviceLibraryContent,
      @NonNull LinearLayout loutDeviceLibraryStatus, @NonNull RowLibraryBinding loutDeviceSetlist,
      @NonNull RowLibraryBinding loutDeviceSong, @NonNull LinearLayout loutSoundLogo,
      @NonNull ImageView plusBadgeImageView, @NonNull RecyclerView recyclerView,
      @NonNull TextView subscribedMsgTextView, @NonNull SwipeRefreshLayout swipeContainer,
      @NonNull ImageView syncStatusImageView, @NonNull TextView tvDeviceLibraryName,
      @NonNull Button unlimitedButton, @NonNull LinearLayout unlimitedLayout,
      @NonNull TextView unlimitedMsgTextView, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.footerButton = footerButton;
    this.footerMsgTextView = footerMsgTextView;
    this.footerParentView = footerParentView;
    this.headerView = headerView;
    this.ivSyncDeviceStatus = ivSyncDeviceStatus;
    this.libraryScroll = libraryScroll;
    this.libraryTypeTextView = libraryTypeTextView;
    this.llLibraryType = llLibraryType;
    this.loutDeviceLibrary = loutDeviceLibrary;
    this.loutDeviceLibraryContent = loutDeviceLibraryContent;
    this.loutDeviceLibraryStatus = loutDeviceLibraryStatus;
    this.loutDeviceSetlist = loutDeviceSetlist;
    this.loutDeviceSong = loutDeviceSong;
    this.loutSoundLogo = loutSoundLogo;
    this.plusBadgeImageView = plusBadgeImageView;
    this.recyclerView = recyclerView;
    this.subscribedMsgTextView = subscribedMsgTextView;
    this.swipeContainer = swipeContainer;
    this.syncStatusImageView = syncStatusImageView;
    this.tvDeviceLibraryName = tvDeviceLibraryName;
    this.unlimitedButton = unlimitedButton;
    this.unlimitedLayout = unlimitedLayout;
    this.unlimitedMsgTextView = unlimitedMsgTextView;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no container, so the root has no layout params from a parent and is left
   * unattached.
   */
  @NonNull
  public static FragmentStartSetlistsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, since the root is then added with
   * addView.
   */
  @NonNull
  public static FragmentStartSetlistsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the parent, when given, only supplies layout params;
    // attaching happens in the branch below, after inflation.
    View root = inflater.inflate(R.layout.fragment_start_setlists, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Besides the NullPointerException for a missing child, a root that is not a RelativeLayout
   * fails the cast in the return with ClassCastException.
   */
  @NonNull
  public static FragmentStartSetlistsBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup, so whichever lookup fails leaves its own id here for the
    // error path.
    int id;
    // Each of the 24 lookups breaks out of this block on null; the return inside is reached only
    // when every one succeeded. Lookups run in the order the fields are declared, so if
    // footerButton and view_shadow are both absent, only footerButton is reported.
    missingId: {
      id = R.id.footerButton;
      Button footerButton = ViewBindings.findChildViewById(rootView, id);
      if (footerButton == null) {
        break missingId;
      }

      id = R.id.footerMsgTextView;
      TextView footerMsgTextView = ViewBindings.findChildViewById(rootView, id);
      if (footerMsgTextView == null) {
        break missingId;
      }

      id = R.id.footerParentView;
      LinearLayout footerParentView = ViewBindings.findChildViewById(rootView, id);
      if (footerParentView == null) {
        break missingId;
      }

      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.iv_sync_device_status;
      ImageView ivSyncDeviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivSyncDeviceStatus == null) {
        break missingId;
      }

      id = R.id.library_scroll;
      NestedScrollView libraryScroll = ViewBindings.findChildViewById(rootView, id);
      if (libraryScroll == null) {
        break missingId;
      }

      id = R.id.libraryTypeTextView;
      TextView libraryTypeTextView = ViewBindings.findChildViewById(rootView, id);
      if (libraryTypeTextView == null) {
        break missingId;
      }

      id = R.id.llLibraryType;
      LinearLayout llLibraryType = ViewBindings.findChildViewById(rootView, id);
      if (llLibraryType == null) {
        break missingId;
      }

      id = R.id.lout_device_library;
      ConstraintLayout loutDeviceLibrary = ViewBindings.findChildViewById(rootView, id);
      if (loutDeviceLibrary == null) {
        break missingId;
      }

      id = R.id.lout_device_library_content;
      LinearLayout loutDeviceLibraryContent = ViewBindings.findChildViewById(rootView, id);
      if (loutDeviceLibraryContent == null) {
        break missingId;
      }

      id = R.id.lout_device_library_status;
      LinearLayout loutDeviceLibraryStatus = ViewBindings.findChildViewById(rootView, id);
      if (loutDeviceLibraryStatus == null) {
        break missingId;
      }

      id = R.id.lout_device_setlist;
      // Looked up as a plain View because only its children matter here; the typed access comes
      // from the nested binding built next.
      View loutDeviceSetlist = ViewBindings.findChildViewById(rootView, id);
      if (loutDeviceSetlist == null) {
        break missingId;
      }
      // Runs only after the null check above, so RowLibraryBinding.bind never receives null; the
      // holder keeps this nested binding rather than the row view.
      RowLibraryBinding binding_loutDeviceSetlist = RowLibraryBinding.bind(loutDeviceSetlist);

      id = R.id.lout_device_song;
      View loutDeviceSong = ViewBindings.findChildViewById(rootView, id);
      if (loutDeviceSong == null) {
        break missingId;
      }
      // Same pattern as the setlist row: the null check for lout_device_song comes before its
      // nested bind.
      RowLibraryBinding binding_loutDeviceSong = RowLibraryBinding.bind(loutDeviceSong);

      id = R.id.lout_sound_logo;
      LinearLayout loutSoundLogo = ViewBindings.findChildViewById(rootView, id);
      if (loutSoundLogo == null) {
        break missingId;
      }

      id = R.id.plusBadgeImageView;
      ImageView plusBadgeImageView = ViewBindings.findChildViewById(rootView, id);
      if (plusBadgeImageView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.subscribedMsgTextView;
      TextView subscribedMsgTextView = ViewBindings.findChildViewById(rootView, id);
      if (subscribedMsgTextView == null) {
        break missingId;
      }

      // Because lookups stop at the first failure, the swipe container is checked only after every
      // earlier view, up to recyclerView, has been found.
      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.syncStatusImageView;
      ImageView syncStatusImageView = ViewBindings.findChildViewById(rootView, id);
      if (syncStatusImageView == null) {
        break missingId;
      }

      id = R.id.tv_device_library_name;
      TextView tvDeviceLibraryName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceLibraryName == null) {
        break missingId;
      }

      id = R.id.unlimitedButton;
      Button unlimitedButton = ViewBindings.findChildViewById(rootView, id);
      if (unlimitedButton == null) {
        break missingId;
      }

      id = R.id.unlimitedLayout;
      LinearLayout unlimitedLayout = ViewBindings.findChildViewById(rootView, id);
      if (unlimitedLayout == null) {
        break missingId;
      }

      id = R.id.unlimitedMsgTextView;
      TextView unlimitedMsgTextView = ViewBindings.findChildViewById(rootView, id);
      if (unlimitedMsgTextView == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // The nested bindings are passed in place of the raw row views found earlier, matching the
      // RowLibraryBinding constructor parameters.
      return new FragmentStartSetlistsBinding((RelativeLayout) rootView, footerButton,
          footerMsgTextView, footerParentView, headerView, ivSyncDeviceStatus, libraryScroll,
          libraryTypeTextView, llLibraryType, loutDeviceLibrary, loutDeviceLibraryContent,
          loutDeviceLibraryStatus, binding_loutDeviceSetlist, binding_loutDeviceSong, loutSoundLogo,
          plusBadgeImageView, recyclerView, subscribedMsgTextView, swipeContainer, syncStatusImageView,
          tvDeviceLibraryName, unlimitedButton, unlimitedLayout, unlimitedMsgTextView, viewShadow);
    }
    // With only lout_device_song absent, id still holds R.id.lout_device_song, the resource name
    // ends in id/lout_device_song, and the message is "Missing required view with ID: " followed
    // by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
