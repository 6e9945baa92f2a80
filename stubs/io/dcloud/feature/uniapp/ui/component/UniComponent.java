// Stand-in for the host SDK that loads these plug-ins: a page component that makes its own host view.
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

public abstract class UniComponent extends WXComponent {
    protected UniSDKInstance mUniSDKInstance;

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, int ref, AbsComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    /**
     * Parent and component data are dropped, and so is ref in the other constructor, while the
     * host's component keeps them.
     */
    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        mUniSDKInstance = instance;
    }

    protected abstract View initComponentHostView(Context context);

    /** Called by the host when the page renders the component: makes its host view with the page's activity. */
    public void createView() {
        mHost = initComponentHostView(mUniSDKInstance.getContext());
    }
}
