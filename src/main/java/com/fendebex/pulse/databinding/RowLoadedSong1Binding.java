/*
 * Declares the typed fields of the row_loaded_song1 data-binding layout and the static factories
 * that build it. The layout has eight child views, from a check box to the song name. Every
 * inflate and bind overload ends in the ViewDataBinding helpers with the row_loaded_song1 layout
 * id, and the result is cast back to this type. Overloads without a component fill in
 * DataBindingUtil's default component. The constructor only stores the views the subclass found
 * and passes the local field count up.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;

public abstract class RowLoadedSong1Binding extends ViewDataBinding {
  @NonNull
  public final CheckBox cbSelected;

  @NonNull
  public final View separator;

  @NonNull
  public final TextView tvBpm;

  @NonNull
  public final TextView tvNote;

  @NonNull
  public final TextView tvNumeratorDenominator;

  @NonNull
  public final TextView tvP1;

  @NonNull
  public final TextView tvP2;

  @NonNull
  public final TextView tvSongName;

  protected RowLoadedSong1Binding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox cbSelected, View separator, TextView tvBpm, TextView tvNote,
      TextView tvNumeratorDenominator, TextView tvP1, TextView tvP2, TextView tvSongName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cbSelected = cbSelected;
    this.separator = separator;
    this.tvBpm = tvBpm;
    this.tvNote = tvNote;
    this.tvNumeratorDenominator = tvNumeratorDenominator;
    this.tvP1 = tvP1;
    this.tvP2 = tvP2;
    this.tvSongName = tvSongName;
  }

  /**
   * attachToRoot is passed straight to inflateInternal, which handles attaching itself rather than
   * calling addView here.
   */
  @NonNull
  public static RowLoadedSong1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RowLoadedSong1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<RowLoadedSong1Binding>inflateInternal(inflater, R.layout.row_loaded_song1, root, attachToRoot, component);
  }

  /**
   * With no parent, the row is inflated detached, and no parent layout params are applied to its
   * root.
   */
  @NonNull
  public static RowLoadedSong1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RowLoadedSong1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<RowLoadedSong1Binding>inflateInternal(inflater, R.layout.row_loaded_song1, null, false, component);
  }

  public static RowLoadedSong1Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The layout id tells the library which binding to create for the view. The cast relies on that
   * view having been inflated from row_loaded_song1.
   */
  @Deprecated
  public static RowLoadedSong1Binding bind(@NonNull View view, @Nullable Object component) {
    return (RowLoadedSong1Binding)bind(component, view, R.layout.row_loaded_song1);
  }
}
