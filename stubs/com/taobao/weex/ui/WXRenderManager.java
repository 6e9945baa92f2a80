// Stand-in for the host SDK that loads these plug-ins: the components each page rendered, by instance id and ref.
package com.taobao.weex.ui;

import com.taobao.weex.ui.component.WXComponent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXRenderManager {
    private final Map<String, WXComponent> mComponents = new ConcurrentHashMap<>();

    /** Called by the host when a page renders a component under a ref. */
    public void registerComponent(String instanceId, String ref, WXComponent component) {
        mComponents.put(instanceId + "/" + ref, component);
    }

    public WXComponent getWXComponent(String instanceId, String ref) {
        return mComponents.get(instanceId + "/" + ref);
    }
}
