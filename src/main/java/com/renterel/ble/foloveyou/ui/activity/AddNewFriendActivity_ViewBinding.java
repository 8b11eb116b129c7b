/*
 * Binds AddNewFriendActivity's two EditText fields and sends clicks on the tv_sends view to the
 * activity's no-argument onViewClicked. That handler gets no clicked view, so it must read the
 * inputs through the bound fields. Lookups throw for missing ids, so binding must follow setting
 * the content view.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renterel.ble.foloveyou.R;

public class AddNewFriendActivity_ViewBinding implements Unbinder {
  private AddNewFriendActivity target;

  /**
   * Kept only so unbind can detach the click listener, because the activity has no field for this
   * view.
   */
  private View tvSendsView;

  public AddNewFriendActivity_ViewBinding(AddNewFriendActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddNewFriendActivity_ViewBinding(final AddNewFriendActivity target, View source) {
    this.target = target;

    target.etFriendsAccount = Utils.findRequiredViewAsType(source, R.id.et_friendsAccount, "field 'etFriendsAccount'", EditText.class);
    target.etRequestContent = Utils.findRequiredViewAsType(source, R.id.et_requestContent, "field 'etRequestContent'", EditText.class);
    View view;
    // The lookup is untyped because only the click is needed here, not a field on the activity.
    view = Utils.findRequiredView(source, R.id.tv_sends, "method 'onViewClicked'");
    tvSendsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AddNewFriendActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etFriendsAccount = null;
    target.etRequestContent = null;

    // Removing the listener drops the anonymous class's captured reference to the activity, which
    // would otherwise stay attached to the view after unbind.
    tvSendsView.setOnClickListener(null);
    tvSendsView = null;
  }
}
