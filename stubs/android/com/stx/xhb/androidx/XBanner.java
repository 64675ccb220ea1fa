/*
 * Stand-in for the XBanner library (com.stx.xhb.androidx), which no registry here serves: a
 * ViewPager with one page per banner model, an ImageView or the given layout; each page is made
 * once and handed to the adapter's loadBanner once.
 */
package com.stx.xhb.androidx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class XBanner extends ViewPager {

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    private int layoutResId = 0;
    private List<?> models = new ArrayList<>();

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerData(List<?> models) {
        setBannerData(0, models);
    }

    public void setBannerData(int layoutResId, List<?> models) {
        this.layoutResId = layoutResId;
        this.models = models;
    }

    public void loadImage(XBannerAdapter adapter) {
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < models.size(); i++) {
            View page;
            if (layoutResId == 0) {
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                page = image;
            } else {
                page = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
            }
            adapter.loadBanner(this, models.get(i), page, i);
            pages.add(page);
        }
        setOffscreenPageLimit(Math.max(1, pages.size()));
        // This is a plain finite pager that the user swipes. XBanner can also turn pages by
        // itself, loop endlessly and draw indicator dots, and this stub does none of these.
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = pages.get(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }
}
