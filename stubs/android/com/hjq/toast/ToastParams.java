/*
 * Stand-in for the Toaster library's ToastParams (com.hjq.toast), which no registry here serves:
 * the text of a toast and the style that lays it out.
 */
package com.hjq.toast;

import com.hjq.toast.style.CustomToastStyle;

public class ToastParams {
    public CharSequence text;
    public CustomToastStyle style;
}
