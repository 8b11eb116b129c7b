/*
 * Binds IM_CharDetailActivity's rl_control layout and wires four views (iv_send_shake, iv_control,
 * iv_video_call and iv_radio_call) to one handler, onViewClicked(View). That handler receives the
 * clicked view and must tell the four apart by it. The activity has no fields for these views, so
 * they are kept only here, where unbind uses them to remove the listeners.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renterel.ble.foloveyou.R;

public class IM_CharDetailActivity_ViewBinding implements Unbinder {
  private IM_CharDetailActivity target;

  /**
   * Each of these four fields is set in the constructor as its listener is attached, and is read
   * only by unbind.
   */
  private View ivSendShakeView;

  private View ivControlView;

  private View ivVideoCallView;

  private View ivRadioCallView;

  public IM_CharDetailActivity_ViewBinding(IM_CharDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public IM_CharDetailActivity_ViewBinding(final IM_CharDetailActivity target, View source) {
    this.target = target;

    // rl_control is the only view the activity itself holds, and it gets no listener from this
    // binding.
    target.rl_control = Utils.findRequiredViewAsType(source, R.id.rl_control, "field 'rl_control'", RelativeLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_send_shake, "method 'onViewClicked'");
    ivSendShakeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_control, "method 'onViewClicked'");
    ivControlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Adding another clickable view here also needs a matching private field and a cleanup pair in
    // unbind; otherwise its listener keeps referring to the activity.
    view = Utils.findRequiredView(source, R.id.iv_video_call, "method 'onViewClicked'");
    ivVideoCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_radio_call, "method 'onViewClicked'");
    ivRadioCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    IM_CharDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rl_control = null;

    // Each kept view has its listener detached and its reference dropped, mirroring the four
    // bindings in the constructor.
    ivSendShakeView.setOnClickListener(null);
    ivSendShakeView = null;
    ivControlView.setOnClickListener(null);
    ivControlView = null;
    ivVideoCallView.setOnClickListener(null);
    ivVideoCallView = null;
    ivRadioCallView.setOnClickListener(null);
    ivRadioCallView = null;
  }
}
