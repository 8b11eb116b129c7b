/*
 * Binds BluetoothSearchActivity's search list and ripple view, and wires the back and scanning
 * views to the activity's onClick(View). The activity has no fields for the clickable views, so
 * they are kept in private fields here. Unbind uses those fields to remove the listeners after
 * nulling the activity's fields, and it may run only once.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.ui.view.RippleBackground;

public class BluetoothSearchActivity_ViewBinding implements Unbinder {
  private BluetoothSearchActivity target;

  /**
   * Set once in the constructor and read only by unbind, which detaches its listener and then
   * nulls it.
   */
  private View ivBackView;

  private View tvScanningView;

  public BluetoothSearchActivity_ViewBinding(BluetoothSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BluetoothSearchActivity_ViewBinding(final BluetoothSearchActivity target, View source) {
    this.target = target;

    target.rvSearch = Utils.findRequiredViewAsType(source, R.id.rv_search, "field 'rvSearch'", RecyclerView.class);
    // The layout id ripple_view fills the field named rippleBackground, so renaming either side
    // means editing this line.
    target.rippleBackground = Utils.findRequiredViewAsType(source, R.id.ripple_view, "field 'rippleBackground'", RippleBackground.class);
    View view;
    // Both buttons call the same onClick, which must tell them apart by the clicked view.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The local view is reassigned here. Each listener refers to target, not view, so the earlier
    // click binding is unaffected.
    view = Utils.findRequiredView(source, R.id.tv_scanning, "method 'onViewClicked'");
    tvScanningView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    BluetoothSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvSearch = null;
    target.rippleBackground = null;

    // The listeners are removed through this class's own references, because the activity holds no
    // fields for these two views.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvScanningView.setOnClickListener(null);
    tvScanningView = null;
  }
}
