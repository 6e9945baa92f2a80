// Stand-in for the host SDK that loads these plug-ins: the page instance as the render manager knows it.
package com.taobao.weex;

import android.content.Context;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance extends UniSDKInstance {
    private static final AtomicInteger sNextId = new AtomicInteger(1);
    private final String mInstanceId = String.valueOf(sNextId.getAndIncrement());

    public WXSDKInstance(Context context) {
        super(context);
    }

    public String getInstanceId() {
        return mInstanceId;
    }
}
