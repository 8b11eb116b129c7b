/*
 * Binds A_ModelActivity's single MultiStateView field to its layout and nulls it again on unbind.
 * The one-argument constructor looks the view up in the activity's window decor view, so it must
 * run after the content view is set.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.ui.view.MultiStateView;

public class A_ModelActivity_ViewBinding implements Unbinder {
  private A_ModelActivity target;

  public A_ModelActivity_ViewBinding(A_ModelActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public A_ModelActivity_ViewBinding(A_ModelActivity target, View source) {
    this.target = target;

    target.multiplestatusView = Utils.findRequiredViewAsType(source, R.id.multiplestatusView, "field 'multiplestatusView'", MultiStateView.class);
  }

  @Override
  public void unbind() {
    A_ModelActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding instance can be
    // cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.multiplestatusView = null;
  }
}
