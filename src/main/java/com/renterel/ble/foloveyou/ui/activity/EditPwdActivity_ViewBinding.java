/*
 * Binds EditPwdActivity's three EditText fields and sends clicks on btn_change_ps to the
 * activity's no-argument onViewClicked. That handler gets no clicked view, so it must read the
 * inputs through these fields. Unbind nulls the fields and removes the listener.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renterel.ble.foloveyou.R;

public class EditPwdActivity_ViewBinding implements Unbinder {
  private EditPwdActivity target;

  /**
   * Held only for unbind, because the button has no matching field on the activity.
   */
  private View btnChangePsView;

  public EditPwdActivity_ViewBinding(EditPwdActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EditPwdActivity_ViewBinding(final EditPwdActivity target, View source) {
    this.target = target;

    target.edit_change_new_ps = Utils.findRequiredViewAsType(source, R.id.edit_change_new_ps, "field 'edit_change_new_ps'", EditText.class);
    target.edit_change_renew_ps = Utils.findRequiredViewAsType(source, R.id.edit_change_renew_ps, "field 'edit_change_renew_ps'", EditText.class);
    target.edit_oldPassword = Utils.findRequiredViewAsType(source, R.id.edit_oldPassword, "field 'edit_oldPassword'", EditText.class);
    View view;
    // The lookup is untyped, so any View under this id is accepted; only setOnClickListener is
    // used on it.
    view = Utils.findRequiredView(source, R.id.btn_change_ps, "method 'onViewClicked'");
    btnChangePsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // DebouncingOnClickListener ignores a click that arrives before it re-enables after the
        // previous one, which limits duplicate submits from fast repeated taps.
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    EditPwdActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edit_change_new_ps = null;
    target.edit_change_renew_ps = null;
    target.edit_oldPassword = null;

    btnChangePsView.setOnClickListener(null);
    btnChangePsView = null;
  }
}
