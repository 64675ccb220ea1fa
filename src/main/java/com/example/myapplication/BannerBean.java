/*
 * Wraps one image or layout resource id as a banner page; the banner library gets that int back
 * from getXBannerUrl as the page source.
 */
package com.example.myapplication;

import com.stx.xhb.androidx.entity.BaseBannerInfo;

//首页轮播的一页：图片或布局资源
public class BannerBean implements BaseBannerInfo {
    private final int res;

    public BannerBean(int res) {
        this.res = res;
    }

    @Override
    public Object getXBannerUrl() {
        return res;
    }
}
