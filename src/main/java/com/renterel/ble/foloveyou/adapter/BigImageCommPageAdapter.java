/*
 * Pages through a list of images, building a fresh PhotoView for each page and loading it through
 * GlideUtil with a default picture. Taps on a page go to the PhotoViewClickListener when one is
 * set. The view built in instantiateItem is also the page's key, which isViewFromObject and
 * destroyItem depend on.
 */
package com.renterel.ble.foloveyou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.interface_.CommCallBack;
import com.renterel.ble.foloveyou.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class BigImageCommPageAdapter extends PagerAdapter {
    public PhotoViewClickListener listener;
    private Context context;
    private List<Object> imgs = new ArrayList<>();
    CommCallBack callBack;
    public BigImageCommPageAdapter(Context context, List<Object> imgs, CommCallBack commCallBack) {
        this.context = context;
        // The constructor copies the elements, so later changes to the caller's list do not reach
        // this pager.
        this.imgs.addAll(imgs);
    }

    public void setPhotoViewClickListener(PhotoViewClickListener listener) {
        this.listener = listener;
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Each page gets a new view; nothing is reused between pages.
        PhotoView photoView = new PhotoView(context);
        Object object = imgs.get(position);
        GlideUtil.displayImage(context, object, photoView, R.drawable.ico_default_img_fang);
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (BigImageCommPageAdapter.this.listener != null)
                    BigImageCommPageAdapter.this.listener.OnPhotoTapListener(view, x, y);
            }
        });
        container.addView(photoView);
        return photoView;
    }


    @Override
    public int getCount() {
        return imgs.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the PhotoView returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }

    /**
     * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        //如果信息发生了改变,刷新所有数据
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    //PhotoView 点击的监听事件
    public interface PhotoViewClickListener {
        /**
         * Gets the tapped view and the x and y values PhotoView passes to onViewTap.
         */
        void OnPhotoTapListener(View view, float v, float v1);
    }


}
