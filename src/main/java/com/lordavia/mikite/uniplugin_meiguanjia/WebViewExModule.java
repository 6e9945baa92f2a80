/*
 * Lets a page allow media in an embedded WebView to play without a user tap. init looks up the
 * nvue component by its "nvue_ref" and collects every view beneath the component's host view with
 * getAllChildViews. It then turns off the gesture requirement on the first WebView found.
 */
package com.lordavia.mikite.uniplugin_meiguanjia;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import java.util.ArrayList;
import java.util.List;

public class WebViewExModule extends UniDestroyableModule {

    @UniJSMethod(uiThread = true)
    public void init(JSONObject options, UniJSCallback callback) {
        String nvueRef = options.getString("nvue_ref");
        WXComponent comp = WXSDKManager.getInstance().getWXRenderManager().getWXComponent(mWXSDKInstance.getInstanceId(), nvueRef);
        try {
            List<View> list = getAllChildViews(comp.getHostView());
            for (int i = 0; i < list.size(); i++) {
                View view = list.get(i);
                if (view instanceof WebView) {
                    ((WebView) view).getSettings().setMediaPlaybackRequiresUserGesture(false);
                    break;
                }
            }
        } catch (Exception e) {
        }
        // Invoked with an empty object whether a WebView was found or an exception was swallowed
        // above, so callers cannot tell whether anything changed.
        callback.invoke(new JSONObject());
    }

    /**
     * Returns descendants in depth-first preorder, excluding the root: for a root holding A, which
     * holds A1, and then B, the list is [A, A1, B]. A view that is not a ViewGroup yields an empty
     * list.
     */
    private List<View> getAllChildViews(View view) {
        List<View> allchildren = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View viewChild = viewGroup.getChildAt(i);
                allchildren.add(viewChild);
                allchildren.addAll(getAllChildViews(viewChild));
            }
        }
        return allchildren;
    }

    @Override
    public void destroy() {

    }
}
