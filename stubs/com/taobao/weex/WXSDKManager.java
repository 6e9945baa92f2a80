// Stand-in for the host SDK that loads these plug-ins: gives the one render manager.
package com.taobao.weex;

import com.taobao.weex.ui.WXRenderManager;

public class WXSDKManager {
    private static final WXSDKManager sInstance = new WXSDKManager();
    private final WXRenderManager mRenderManager = new WXRenderManager();

    public static WXSDKManager getInstance() {
        return sInstance;
    }

    public WXRenderManager getWXRenderManager() {
        return mRenderManager;
    }
}
