/*
 * Binds R.layout.player_view_texture, whose root is itself a media3 PlayerView. inflate builds the
 * tree and passes it to bind. bind does no child search: it casts the root once and stores it in
 * both rootView and playerView, so getRoot() and playerView always return the same object.
 */
package com.fendebex.discover.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;

import com.fendebex.discover.R;

public final class PlayerViewTextureBinding implements ViewBinding {
  @NonNull
  private final PlayerView rootView;

  @NonNull
  public final PlayerView playerView;

  private PlayerViewTextureBinding(@NonNull PlayerView rootView, @NonNull PlayerView playerView) {
    this.rootView = rootView;
    this.playerView = playerView;
  }

  @Override
  @NonNull
  public PlayerView getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerViewTextureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerViewTextureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the inflated PlayerView, not the parent, is returned and bound;
    // attaching happens just below when requested.
    View root = inflater.inflate(R.layout.player_view_texture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerViewTextureBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No lookup by ID is made; if the root is not a PlayerView this cast throws ClassCastException
    // before any binding exists.
    PlayerView playerView = (PlayerView) rootView;
    return new PlayerViewTextureBinding((PlayerView) rootView, playerView);
  }
}
