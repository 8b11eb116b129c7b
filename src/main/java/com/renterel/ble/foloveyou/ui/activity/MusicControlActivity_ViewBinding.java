/*
 * Binds MusicControlActivity's two underline views, its ViewPager and two tab labels, and forwards
 * clicks on the ll_local and ll_playlist containers to onClick(View). The labels and underline
 * views are bound as fields without listeners. The containers are not activity fields; they are
 * kept here only so unbind can remove their listeners.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renterel.ble.foloveyou.R;

public class MusicControlActivity_ViewBinding implements Unbinder {
  private MusicControlActivity target;

  private View llLocalView;

  private View llPlaylistView;

  public MusicControlActivity_ViewBinding(MusicControlActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MusicControlActivity_ViewBinding(final MusicControlActivity target, View source) {
    this.target = target;

    // These two lookups return a plain View because no type is requested.
    target.view_line_local = Utils.findRequiredView(source, R.id.view_line_local, "field 'view_line_local'");
    target.view_line_playlist = Utils.findRequiredView(source, R.id.view_line_playlist, "field 'view_line_playlist'");
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.tvLocal = Utils.findRequiredViewAsType(source, R.id.tv_local, "field 'tvLocal'", TextView.class);
    target.tvPlaylist = Utils.findRequiredViewAsType(source, R.id.tv_playlist, "field 'tvPlaylist'", TextView.class);
    View view;
    // The click is bound to ll_local, not tv_local, so the view passed to onClick is the
    // container.
    view = Utils.findRequiredView(source, R.id.ll_local, "method 'onViewClicked'");
    llLocalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_playlist, "method 'onViewClicked'");
    llPlaylistView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    MusicControlActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_line_local = null;
    target.view_line_playlist = null;
    target.viewpager = null;
    target.tvLocal = null;
    target.tvPlaylist = null;

    // llLocalView and llPlaylistView are separate from the activity's fields, so the listeners can
    // still be removed after those fields are nulled.
    llLocalView.setOnClickListener(null);
    llLocalView = null;
    llPlaylistView.setOnClickListener(null);
    llPlaylistView = null;
  }
}
