/*
 * Base for the app's fragments: it inflates the layout a subclass names, and once the view exists
 * it registers with EventBus and calls initView then initData, so both can use the inflated views.
 * It routes startActivityForResult through a parent fragment and hands each received result to
 * every child fragment. It also offers helpers for the title-bar right icon and a loading popup.
 * EventBus registration lasts until onDestroy.
 */
package com.renterel.ble.foloveyou.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.event.Event_Base;

import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends SupportFragment implements View.OnClickListener {

    /**
     * Host activity captured in onCreate and used by StartActivity to build intents.
     */
    Context mContext;
    View mRootView;
    protected boolean isViewCreated = false;//保存fragment是否创建完毕

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
        // Registration here is paired with unregister in onDestroy. A view made again for the same
        // instance finds it registered already.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        initData();
    }



    /**
     * A nested fragment starts the activity through its parent, so the result comes back to the
     * parent. A parent built on this class then passes the result down to its children, this one
     * included, in onActivityResult.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Fragment fragment = getParentFragment();
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);

        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every non-null child gets the same request code, result and data, so each must check the
        // request code itself.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(),container,false);
        return mRootView;
    }

    public void StartActivity(Class<?> cls) {
        Intent intent = new Intent(mContext, cls);
        this.startActivity(intent);
    }

    /**
     * Looks up the icon in this fragment's own root view, so it works only after onCreateView, and
     * it does nothing when the layout has no public_title_right_img. Clicks go to onClick.
     */
    public void setRightImgClickListener(int icon) {
        ImageView imageView = mRootView.findViewById(R.id.public_title_right_img);
        if (imageView != null) {
            imageView.setImageResource(icon);
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(this);
        }
    }

    private LoadingPopupView loadingPopupView;
    /**
     * 显示进度条
     */
    public void showProgressDialog(String message) {
        XPopup.Builder builder = new XPopup.Builder(getContext());
        builder.dismissOnTouchOutside(false);
        loadingPopupView = builder.asLoading(message);
        loadingPopupView.show();
    }

    /**
     * 关闭进度条
     */
    public void dismissProgressDialog() {
        if (loadingPopupView != null) {
            loadingPopupView.dismiss();
        }
    }

    /**
     * Receives clicks on the right title icon and does nothing unless a subclass overrides it.
     */
    @Override
    public void onClick(View view) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event_Base msg) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onViewCreated.
        EventBus.getDefault().unregister(this);
    }
}
