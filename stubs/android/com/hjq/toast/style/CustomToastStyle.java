/*
 * Stand-in for the Toaster library's CustomToastStyle (com.hjq.toast.style), which no registry
 * here serves: a toast drawn from the given layout.
 */
package com.hjq.toast.style;

public class CustomToastStyle {
    private final int layoutId;

    public CustomToastStyle(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }
}
