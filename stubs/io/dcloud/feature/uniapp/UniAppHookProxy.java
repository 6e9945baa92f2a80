// Stand-in for the host SDK that loads these plug-ins: the hooks a plug-in gives the host's application.
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
