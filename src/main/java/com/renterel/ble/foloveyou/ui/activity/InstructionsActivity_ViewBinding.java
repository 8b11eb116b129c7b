/*
 * Binds InstructionsActivity's btnHelpSm field as a TextView from the window's decor view and
 * nulls it on unbind. This binding attaches no click listener.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renterel.ble.foloveyou.R;

public class InstructionsActivity_ViewBinding implements Unbinder {
  private InstructionsActivity target;

  public InstructionsActivity_ViewBinding(InstructionsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public InstructionsActivity_ViewBinding(InstructionsActivity target, View source) {
    this.target = target;

    target.btnHelpSm = Utils.findRequiredViewAsType(source, R.id.btn_help_sm, "field 'btnHelpSm'", TextView.class);
  }

  @Override
  public void unbind() {
    InstructionsActivity target = this.target;
    // Guards against a second unbind, which would otherwise silently null fields that are already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnHelpSm = null;
  }
}
