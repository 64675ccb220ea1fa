/*
 * Stand-in for the XBanner library (com.stx.xhb.androidx), which no registry here serves: the
 * data of one banner page.
 */
package com.stx.xhb.androidx.entity;

public interface BaseBannerInfo {
    Object getXBannerUrl();
}
