/*
 * Binds CloudControlActivity's two tab labels and its ViewPager, sending clicks on either label to
 * onClick(View) along with the clicked view. Each label is looked up once. It then serves both as
 * a typed TextView field on the activity and as the view kept here for removing its listener.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renterel.ble.foloveyou.R;

public class CloudControlActivity_ViewBinding implements Unbinder {
  private CloudControlActivity target;

  private View tvNewView;

  private View tvHotView;

  public CloudControlActivity_ViewBinding(CloudControlActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CloudControlActivity_ViewBinding(final CloudControlActivity target, View source) {
    this.target = target;

    View view;
    // Splitting findRequiredView from castView lets one lookup serve both the field and the click
    // listener. castView throws if the view is not a TextView.
    view = Utils.findRequiredView(source, R.id.tv_new, "field 'tv_new' and method 'onViewClicked'");
    target.tv_new = Utils.castView(view, R.id.tv_new, "field 'tv_new'", TextView.class);
    tvNewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_hot, "field 'tv_hot' and method 'onViewClicked'");
    target.tv_hot = Utils.castView(view, R.id.tv_hot, "field 'tv_hot'", TextView.class);
    tvHotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The ViewPager lookup is independent of the tab lookups above, so its position among them
    // does not affect the result.
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    CloudControlActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_new = null;
    target.tv_hot = null;
    target.viewpager = null;

    // The activity's tv_new was already nulled above, so the listener is removed through the
    // separately kept tvNewView reference.
    tvNewView.setOnClickListener(null);
    tvNewView = null;
    tvHotView.setOnClickListener(null);
    tvHotView = null;
  }
}
