/*
 * Shows the images passed in the launching intent as a swipeable full-screen gallery, starting at
 * a given index, with an "n/total" counter kept in step on each page change. initView reads the
 * "imgs" and "currentIndex" extras, builds the pager and its adapter, and closes the screen when a
 * photo is tapped; onDestroy frees Glide's memory cache.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.adapter.BigImageCommPageAdapter;

import java.util.ArrayList;
import java.util.List;

public class BigImage_CommActitivty extends BaseActivity {

    ViewPager viewpager;
    TextView tv_page;
    List<Object> imgs;
    int currentIndex = 0;

    BigImageCommPageAdapter adapter;

    @Override
    protected void initData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears Glide's in-memory cache once the viewer is gone, so the decoded full-size images
        // it loaded are not kept; System.gc() only asks the VM to collect.
        Glide.get(this).clearMemory();
        System.gc();
    }

    @Override
    protected void initView() {
        imgs = (List<Object>) getIntent().getSerializableExtra("imgs");

        currentIndex = getIntent().getIntExtra("currentIndex", 0);

        // After this imgs is never null, so the size() calls below are safe.
        if (imgs == null) {
            imgs = new ArrayList<Object>();
        }
        setLeftImgClickListener();

        tv_page = findViewById(R.id.tv_page);

        viewpager = findViewById(R.id.viewpager);
        adapter = new BigImageCommPageAdapter(mContext, imgs, null);
        // Keeps size minus two pages alive on each side of the current one, so 5 images give a
        // limit of 3; ViewPager raises any value below 1, as with 0 to 2 images, to 1.
        viewpager.setOffscreenPageLimit(imgs.size() - 1 - 1);
        viewpager.setAdapter(adapter);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Pages are zero-based, so item 0 of 5 shows as 1/5.
                tv_page.setText(viewpager.getCurrentItem() + 1 + "/" + imgs.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        viewpager.setCurrentItem(currentIndex);
        tv_page.setText(currentIndex + 1 + "/" + imgs.size());

        adapter.setPhotoViewClickListener(new BigImageCommPageAdapter.PhotoViewClickListener() {
            @Override
            public void OnPhotoTapListener(View view, float v, float v1) {
                finish();
            }
        });

        if (imgs == null) {
            tv_page.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bigimage;
    }
}
