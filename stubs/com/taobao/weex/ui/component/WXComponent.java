// Stand-in for the host SDK that loads these plug-ins: a rendered component and its host view.
package com.taobao.weex.ui.component;

import android.view.View;

public abstract class WXComponent {
    protected View mHost;

    public View getHostView() {
        return mHost;
    }
}
