/*
 * Binds LoginActivity's account and password EditTexts, a CheckBox, and three clickable views,
 * iv_delete, tv_login and tv_registered, whose clicks all go to onClick(View). ivDelete and
 * tvLogin are both activity fields and click targets, found once and then cast. tv_registered is
 * click-only. Unbind nulls the five activity fields, then detaches the three listeners through the
 * views kept here.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renterel.ble.foloveyou.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View ivDeleteView;

  private View tvLoginView;

  private View tvRegisteredView;

  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    target.etAccountNumber = Utils.findRequiredViewAsType(source, R.id.et_accountNumber, "field 'etAccountNumber'", EditText.class);
    target.etEnterPassword = Utils.findRequiredViewAsType(source, R.id.et_enterPassword, "field 'etEnterPassword'", EditText.class);
    View view;
    // The description names both the field and the method, so a lookup failure message points at
    // both uses of this id.
    view = Utils.findRequiredView(source, R.id.iv_delete, "field 'ivDelete' and method 'onViewClicked'");
    target.ivDelete = Utils.castView(view, R.id.iv_delete, "field 'ivDelete'", ImageView.class);
    ivDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All three clickable views pass themselves, so onClick must branch on the clicked
        // view.
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login, "field 'tvLogin' and method 'onViewClicked'");
    target.tvLogin = Utils.castView(view, R.id.tv_login, "field 'tvLogin'", TextView.class);
    tvLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The CheckBox is bound between the click wirings but gets no listener from this binding.
    target.rbPasswordIsVisible = Utils.findRequiredViewAsType(source, R.id.rb_passwordIsVisible, "field 'rbPasswordIsVisible'", CheckBox.class);
    // tv_registered has no activity field, so its view is held only in tvRegisteredView.
    view = Utils.findRequiredView(source, R.id.tv_registered, "method 'onViewClicked'");
    tvRegisteredView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etAccountNumber = null;
    target.etEnterPassword = null;
    target.ivDelete = null;
    target.tvLogin = null;
    target.rbPasswordIsVisible = null;

    // Listeners can still be removed after the activity's fields are nulled because unbind reaches
    // the views through this class's own references.
    ivDeleteView.setOnClickListener(null);
    ivDeleteView = null;
    tvLoginView.setOnClickListener(null);
    tvLoginView = null;
    tvRegisteredView.setOnClickListener(null);
    tvRegisteredView = null;
  }
}
