/*
 * Provides a placeholder component whose only job is to pass the hosting activity's lifecycle on
 * to JavaScript. When the framework creates its host view, it registers an observer on the
 * activity's Lifecycle. Each start, stop, resume and pause event is then fired as a global event
 * named "activityStart", "activityStop", "activityResume" or "activityPause", with no payload.
 * Pages listen for these names rather than calling the component.
 */
package com.lordavia.mikite.uniplugin_meiguanjia;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

public class LifeCycleComponent extends UniComponent {
    private static final String TAG = "LifeCircleComponent";

    public LifeCycleComponent(UniSDKInstance instance, AbsVContainer parent, int ref, AbsComponentData basicComponentData) {
        super(instance, parent, ref, basicComponentData);
    }

    public LifeCycleComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    /**
     * The returned view is empty and draws nothing. The context must be a FragmentActivity, or the
     * cast throws ClassCastException. Each host view creation adds another observer, so every
     * instance of the component produces its own copy of each event.
     */
    @Override
    protected View initComponentHostView(Context context) {
        View view = new View(context);
        FragmentActivity activity = (FragmentActivity) mUniSDKInstance.getContext();
        ActivityLifecycleObserver observer = new ActivityLifecycleObserver();
        activity.getLifecycle().addObserver(observer);
        return view;
    }

    /**
     * Declared as an inner class so its handlers can reach the outer component's mUniSDKInstance;
     * the androidx lifecycle library dispatches the annotated methods.
     */
    class ActivityLifecycleObserver implements LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        void onStart(LifecycleOwner owner) {
            Log.i("ActivityLifecycleObserver", "activityStart");
            mUniSDKInstance.fireGlobalEventCallback("activityStart", null);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        void onStop(LifecycleOwner owner) {
            Log.i("ActivityLifecycleObserver", "activityStop");
            mUniSDKInstance.fireGlobalEventCallback("activityStop", null);

        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        void onResume(LifecycleOwner owner) {
            Log.i("ActivityLifecycleObserver", "activityResume");
            mUniSDKInstance.fireGlobalEventCallback("activityResume", null);

        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        void onPause(LifecycleOwner owner) {
            Log.i("ActivityLifecycleObserver", "activityPause");
            mUniSDKInstance.fireGlobalEventCallback("activityPause", null);

        }
    }

}
