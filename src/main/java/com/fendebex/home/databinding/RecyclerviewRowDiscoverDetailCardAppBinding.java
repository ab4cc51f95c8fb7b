/*
 * Binds the recyclerview_row_discover_detail_card_app layout, whose root is a ScrollView with one
 * ImageView and seven TextViews reached by id. A caller can start from inflate or from an existing
 * view, but an instance is only built in bind. bind resolves the eight children in a fixed order
 * and either returns a binding holding all of them or throws, naming the first id it could not
 * find. The fields are final and public, so callers read them directly after binding instead of
 * repeating findViewById.
 */
package com.fendebex.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.home.R;

public final class RecyclerviewRowDiscoverDetailCardAppBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView imgDiscoverDetailCardFooter;

  @NonNull
  public final TextView txtDiscoverDetailCardFooterSubtitle;

  @NonNull
  public final TextView txtDiscoverDetailCardFooterText;

  @NonNull
  public final TextView txtDiscoverDetailCardFooterTitle;

  @NonNull
  public final TextView txtDiscoverDetailCardSectionTitle;

  @NonNull
  public final TextView txtDiscoverDetailCardSubtitle1;

  @NonNull
  public final TextView txtDiscoverDetailCardSubtitle2;

  @NonNull
  public final TextView txtDiscoverDetailCardSubtitle3;

  /**
   * The constructor is private, so bind is the only way to get an instance, and bind calls it only
   * after all eight lookups have succeeded.
   */
  private RecyclerviewRowDiscoverDetailCardAppBinding(@NonNull ScrollView rootView,
      @NonNull ImageView imgDiscoverDetailCardFooter,
      @NonNull TextView txtDiscoverDetailCardFooterSubtitle,
      @NonNull TextView txtDiscoverDetailCardFooterText,
      @NonNull TextView txtDiscoverDetailCardFooterTitle,
      @NonNull TextView txtDiscoverDetailCardSectionTitle,
      @NonNull TextView txtDiscoverDetailCardSubtitle1,
      @NonNull TextView txtDiscoverDetailCardSubtitle2,
      @NonNull TextView txtDiscoverDetailCardSubtitle3) {
    this.rootView = rootView;
    this.imgDiscoverDetailCardFooter = imgDiscoverDetailCardFooter;
    this.txtDiscoverDetailCardFooterSubtitle = txtDiscoverDetailCardFooterSubtitle;
    this.txtDiscoverDetailCardFooterText = txtDiscoverDetailCardFooterText;
    this.txtDiscoverDetailCardFooterTitle = txtDiscoverDetailCardFooterTitle;
    this.txtDiscoverDetailCardSectionTitle = txtDiscoverDetailCardSectionTitle;
    this.txtDiscoverDetailCardSubtitle1 = txtDiscoverDetailCardSubtitle1;
    this.txtDiscoverDetailCardSubtitle2 = txtDiscoverDetailCardSubtitle2;
    this.txtDiscoverDetailCardSubtitle3 = txtDiscoverDetailCardSubtitle3;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewRowDiscoverDetailCardAppBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Overload with no parent: the root is inflated without container layout params and left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewRowDiscoverDetailCardAppBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false in this call so it returns the ScrollView itself. Attaching
    // through the inflater would return the parent instead, and the cast in bind would then fail.
    View root = inflater.inflate(R.layout.recyclerview_row_discover_detail_card_app, parent, false);
    // Attaching with addView after inflation still puts the view in the parent while giving bind
    // the layout root; parent must not be null in this case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewRowDiscoverDetailCardAppBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight past the constructor call to the
    // error path, with id already set to that lookup's resource id.
    missingId: {
      // The image is looked up first, so if it and a text view are both missing, the error names
      // img_discover_detail_card_footer.
      id = R.id.img_discover_detail_card_footer;
      ImageView imgDiscoverDetailCardFooter = ViewBindings.findChildViewById(rootView, id);
      if (imgDiscoverDetailCardFooter == null) {
        break missingId;
      }

      id = R.id.txt_discover_detail_card_footer_subtitle;
      TextView txtDiscoverDetailCardFooterSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverDetailCardFooterSubtitle == null) {
        break missingId;
      }

      id = R.id.txt_discover_detail_card_footer_text;
      TextView txtDiscoverDetailCardFooterText = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverDetailCardFooterText == null) {
        break missingId;
      }

      id = R.id.txt_discover_detail_card_footer_title;
      TextView txtDiscoverDetailCardFooterTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverDetailCardFooterTitle == null) {
        break missingId;
      }

      id = R.id.txt_discover_detail_card_section_title;
      TextView txtDiscoverDetailCardSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverDetailCardSectionTitle == null) {
        break missingId;
      }

      // The three numbered subtitles are resolved in order 1, 2, 3; a layout missing only subtitle
      // 3 still runs the seven earlier lookups before failing.
      id = R.id.txt_discover_detail_card_subtitle_1;
      TextView txtDiscoverDetailCardSubtitle1 = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverDetailCardSubtitle1 == null) {
        break missingId;
      }

      id = R.id.txt_discover_detail_card_subtitle_2;
      TextView txtDiscoverDetailCardSubtitle2 = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverDetailCardSubtitle2 == null) {
        break missingId;
      }

      id = R.id.txt_discover_detail_card_subtitle_3;
      TextView txtDiscoverDetailCardSubtitle3 = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverDetailCardSubtitle3 == null) {
        break missingId;
      }

      // Cast to ScrollView: a root of any other type throws ClassCastException after all children
      // were found.
      return new RecyclerviewRowDiscoverDetailCardAppBinding((ScrollView) rootView,
          imgDiscoverDetailCardFooter, txtDiscoverDetailCardFooterSubtitle,
          txtDiscoverDetailCardFooterText, txtDiscoverDetailCardFooterTitle,
          txtDiscoverDetailCardSectionTitle, txtDiscoverDetailCardSubtitle1,
          txtDiscoverDetailCardSubtitle2, txtDiscoverDetailCardSubtitle3);
    }
    // The local String named missingId does not clash with the block label of the same name, since
    // Java keeps labels in a separate namespace. The resource name of the missing id becomes the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
