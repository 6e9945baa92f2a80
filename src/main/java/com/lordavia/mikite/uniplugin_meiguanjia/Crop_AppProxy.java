/*
 * Hooks into app and subprocess creation but leaves both callbacks empty, so no startup work
 * happens.
 */
package com.lordavia.mikite.uniplugin_meiguanjia;

import android.app.Application;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class Crop_AppProxy implements UniAppHookProxy {
    @Override
    public void onCreate(Application application) {

    }

    @Override
    public void onSubProcessCreate(Application application) {

    }
}
