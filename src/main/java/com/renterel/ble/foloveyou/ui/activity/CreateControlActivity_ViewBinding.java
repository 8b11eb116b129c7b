/*
 * Binds CreateControlActivity's drawing views: a SnakeView22, the touch image, its enclosing
 * RelativeLayout, a plain View, two ImageView buttons and a save TextView. Only the save view gets
 * a click listener, which forwards the clicked view to onClick(View). Unbind nulls all seven
 * activity fields and detaches that one listener, and a second unbind throws.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.ui.view.SnakeView22;

public class CreateControlActivity_ViewBinding implements Unbinder {
  private CreateControlActivity target;

  private View tvSaveView;

  public CreateControlActivity_ViewBinding(CreateControlActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CreateControlActivity_ViewBinding(final CreateControlActivity target, View source) {
    this.target = target;

    target.cvDynamicLine = Utils.findRequiredViewAsType(source, R.id.cv_DynamicLine, "field 'cvDynamicLine'", SnakeView22.class);
    // Field names do not follow the ids here: touch_Image fills iv_main and draw_view fills
    // parentView, so search by id when tracing the layout.
    target.iv_main = Utils.findRequiredViewAsType(source, R.id.touch_Image, "field 'iv_main'", ImageView.class);
    target.parentView = Utils.findRequiredViewAsType(source, R.id.draw_view, "field 'parentView'", RelativeLayout.class);
    // No type is requested, so DynamicLine_down receives whatever View the layout declares under
    // this id.
    target.DynamicLine_down = Utils.findRequiredView(source, R.id.DynamicLine_down, "field 'DynamicLine_down'");
    // b_loop and b_float receive no click listener from this binding.
    target.b_loop = Utils.findRequiredViewAsType(source, R.id.btn_loop, "field 'b_loop'", ImageView.class);
    target.b_float = Utils.findRequiredViewAsType(source, R.id.btn_float, "field 'b_float'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_save, "field 'tvSave' and method 'onViewClicked'");
    target.tvSave = Utils.castView(view, R.id.tv_save, "field 'tvSave'", TextView.class);
    tvSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The activity's onClick handles save by the clicked view's id.
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    CreateControlActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cvDynamicLine = null;
    target.iv_main = null;
    target.parentView = null;
    target.DynamicLine_down = null;
    target.b_loop = null;
    target.b_float = null;
    target.tvSave = null;

    // tv_save is the only view given a listener in the constructor, so it is the only one
    // detached.
    tvSaveView.setOnClickListener(null);
    tvSaveView = null;
  }
}
