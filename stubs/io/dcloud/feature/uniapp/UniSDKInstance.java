// Stand-in for the host SDK that loads these plug-ins: one page, its activity and its script's global event listeners.
package io.dcloud.feature.uniapp;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class UniSDKInstance {
    /** Page script's listeners; each gets every global event as {"event": name, "params": params}. */
    public final List<UniJSCallback> globalEventListeners = new CopyOnWriteArrayList<>();
    private final Context mContext;

    public UniSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Weex calls only the listeners added for this event name and hands them params alone.
     */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        JSONObject event = new JSONObject();
        event.put("event", eventName);
        event.put("params", params);
        for (UniJSCallback listener : globalEventListeners) {
            listener.invokeAndKeepAlive(event);
        }
    }
}
