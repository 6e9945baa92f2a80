/*
 * Bridges a JavaScript crop request to the uCrop activity and reports the outcome through JS
 * callbacks. cropImage stores the success and fail callbacks. If storage read and write
 * permissions are held, it builds uCrop options and starts the crop screen; otherwise it saves the
 * options and asks for permissions. onRequestPermissionsResult resumes the crop from the saved
 * options once both are granted. onActivityResult turns the crop screen's result into a success
 * with path and size, an error, or a cancel. The callbacks and saved options are single fields, so
 * each new call replaces those of the previous one.
 */
package com.lordavia.mikite.uniplugin_meiguanjia;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.lordavia.mikite.uniplugin_meiguanjia.utils.PluginResultUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import io.dcloud.common.core.permission.PermissionControler;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

public class CropImageModule extends UniDestroyableModule {
    /**
     * Set only on the permission path and read back in onRequestPermissionsResult once the grant
     * arrives.
     */
    private JSONObject mCropOptions;
    private static final String TAG = "CropImageModule";
    /**
     * Replaced on every cropImage call and invoked later from the permission and activity-result
     * callbacks, so only the latest request is answered.
     */
    private UniJSCallback failCallback;
    private UniJSCallback successCallback;

    @UniJSMethod(uiThread = true)
    public void cropImage(JSONObject options, UniJSCallback successCallback, UniJSCallback failCallback) {
        try {
            // Without an Activity context nothing is started and neither callback is invoked.
            if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
                Activity activity = (Activity) mUniSDKInstance.getContext();
                this.successCallback = successCallback;
                this.failCallback = failCallback;
                // Both storage permissions must already be granted; if either is missing, both are
                // requested.
                if (ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_EXTERNAL_STORAGE) ==PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE) ==PackageManager.PERMISSION_GRANTED){
                    //用户已同意相关权限，则开始相应操作
                    String source_uri = options.getString("source_path");
                    String targetUri = options.getString("targetPath");
                    if (source_uri != null && targetUri != null) {
                        cropRawPhoto(activity, Uri.parse(source_uri), Uri.parse(targetUri), options);
                    } else {
                        JSONObject retObj = PluginResultUtils.makeError(TAG, "params_err", "no the param src");
                        this.failCallback.invoke(retObj);
                    }

                } else {
                    //用户未同意相关权限，则调用框架提供的权限申请
                    mCropOptions = options;
                    requestNecessaryPermission();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Uses the failCallback parameter directly, so an exception is reported even if it was
            // thrown before the field was set.
            failCallback.invoke(PluginResultUtils.makeError(TAG, "crop_err", e.getMessage()));
        }

    }

    /**
     * Maps the JS options onto uCrop settings and launches the crop screen. The result returns
     * asynchronously through onActivityResult under REQ_CROP_IMAGE.
     */
    public void cropRawPhoto(Activity self, Uri source_uri, Uri targetUri, JSONObject options) {
        String crop_style = options.getString("crop_style");
        String strType = options.getString("compress_format");
        String compress_quality =  options.getString("compress_quality");
        Integer ratio_x = options.getInteger("ratio_x");
        Integer ratio_y = options.getInteger("ratio_y");
        options.getJSONArray("aspect_ratio_presets");

        UCrop.Options ucropOptions = new UCrop.Options();
        // Matched case-insensitively: "Circle" also switches on the circular dimmed overlay.
        if (crop_style != null && crop_style.equalsIgnoreCase("circle")) {
            ucropOptions.setCircleDimmedLayer(true);
        }
        //设置输出选项
        if (strType != null) {
            // Only "jpg" selects JPEG and only "webp" selects WEBP. Any other value, such as
            // "jpeg", falls through to PNG.
            if (strType.equalsIgnoreCase("jpg")) {
                ucropOptions.setCompressionFormat(Bitmap.CompressFormat.JPEG);
            } else if (strType.equalsIgnoreCase("webp")) {
                ucropOptions.setCompressionFormat(Bitmap.CompressFormat.WEBP);
            } else { //默认使用png
                ucropOptions.setCompressionFormat(Bitmap.CompressFormat.PNG);
            }
        } else {
            ucropOptions.setCompressionFormat(Bitmap.CompressFormat.PNG);
        }
        if (compress_quality != null) {
            try {
                // The quality arrives as a string: "90" gives 90, while "high" throws
                // NumberFormatException and falls back to 80, the same default as when the key is
                // absent.
                int quality = Integer.parseInt(compress_quality);
                ucropOptions.setCompressionQuality(quality);
            } catch (NumberFormatException e) {
                ucropOptions.setCompressionQuality(80);
            }
        } else {
            ucropOptions.setCompressionQuality(80);
        }



        //设置裁剪界面选项
        ucropOptions.setHideBottomControls(false);
        // Both ratio values are needed to fix the ratio, e.g. 16 and 9 lock the frame to 16:9. If
        // either is missing, the user picks from the preset list instead.
        if (ratio_x != null && ratio_y != null) {
            ucropOptions.withAspectRatio(ratio_x, ratio_y);
        } else {
           // Index 0 makes the first preset the initial selection, and free-style cropping lets
           // the user resize the frame freely.
           ucropOptions.setAspectRatioOptions(0,
                    new AspectRatio("原有",0f,1f),
                    new AspectRatio("1x1", 1f, 1f),
                    new AspectRatio("4x3", 4f, 3f),
                    new AspectRatio("16x9", 16f, 9f));
            ucropOptions.setFreeStyleCropEnabled(true);
        }
        //设置颜色
        ucropOptions.setToolbarColor(Color.WHITE);
       ucropOptions.setStatusBarColor(Color.WHITE);
       ucropOptions.setShowCropGrid(true);

        UCrop.of(source_uri, targetUri)
                .withOptions(ucropOptions)
                .start(self, RequestCodeConfig.REQ_CROP_IMAGE);

    }

    /**
     * @param requestCode  请求码
     * @param permissions  请求的权限
     * @param grantResults 结果
     *                     <p>
     *                     权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only responds to its own permission request code; other modules' requests are ignored.
        if (RequestCodeConfig.REQ_CROP_IMAGE_PERMISSION == requestCode) {
            Log.d(TAG, "onRequestPermissionsResult: 1000");
            boolean hasAllPermission = true;
            String deniedPermission = null;
            // Records the last denied permission, so when both are refused the error message names
            // the write permission.
            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    hasAllPermission = false;
                    deniedPermission = permissions[i];
                }
            }
            if (hasAllPermission) {
                // A null successCallback means cropImage never ran, so there is nothing to resume
                // and the grant is ignored.
                if(successCallback != null) {
                    //用户同意使用权限
                    String source_uri = mCropOptions.getString("source_path");
                    String targetUri = mCropOptions.getString("targetPath");
                    if (source_uri != null && targetUri != null) {
                        // Resumes with the options saved before the permission dialog, using the
                        // current context cast to an Activity.
                        cropRawPhoto((Activity) mUniSDKInstance.getContext(), Uri.parse(source_uri), Uri.parse(targetUri), mCropOptions);
                    } else {
                        JSONObject retObj = PluginResultUtils.makeError(TAG, "params_err", "no the param src");
                        failCallback.invoke(retObj);
                    }
                }
            } else {
                //用户不同意
                if(failCallback != null) {
                    JSONObject retObj = PluginResultUtils.makeError(TAG, "permission_err", "no permission:"+deniedPermission);
                    failCallback.invoke(retObj);
                }
            }
        }
    }

    private void requestNecessaryPermission() {
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            Activity context = (Activity) mUniSDKInstance.getContext();
           String[] permissionList = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            PermissionControler.requestPermissions(context, permissionList, RequestCodeConfig.REQ_CROP_IMAGE_PERMISSION);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UniLogUtils.d(TAG,"onActivityResult");
        // RESULT_OK returns the output URI's path with the cropped width and height, wrapped by
        // makeSuccess. RESULT_ERROR reports uCrop's error message as crop_err. Any other code,
        // such as the user backing out, is reported as crop_cancel.
        if (requestCode == RequestCodeConfig.REQ_CROP_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                final Uri resultUri = UCrop.getOutput(data);
                int width = UCrop.getOutputImageWidth(data);
                int height = UCrop.getOutputImageHeight(data);
                JSONObject outputInfo = new JSONObject();
                outputInfo.put("path", resultUri.getPath());
                outputInfo.put("width", width);
                outputInfo.put("height", height);
                JSONObject retObj = PluginResultUtils.makeSuccess(outputInfo);
                successCallback.invoke(retObj);

            } else if (resultCode == UCrop.RESULT_ERROR) {
                final Throwable cropError = UCrop.getError(data);
                JSONObject retObj = PluginResultUtils.makeError(TAG, "crop_err", cropError.getMessage());
                failCallback.invoke(retObj);
            } else {
                JSONObject retObj = PluginResultUtils.makeError(TAG, "crop_cancel", "user cancelled");
                failCallback.invoke(retObj);
            }
        }
    }

    /**
     * These lifecycle overrides only log and defer to the base class.
     */
    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
        UniLogUtils.d(TAG,"onActivityCreate");
    }

    @Override
    public void onActivityStart() {
        super.onActivityStart();
        UniLogUtils.d(TAG,"onActivityStart");
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        UniLogUtils.d(TAG,"onActivityPause");
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        UniLogUtils.d(TAG,"onActivityResume");
    }

    @Override
    public void onActivityStop() {
        super.onActivityStop();
        UniLogUtils.d(TAG,"onActivityStop");
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        UniLogUtils.d(TAG,"onActivityDestroy");
    }

    @Override
    public boolean onActivityBack() {
        UniLogUtils.d(TAG,"onActivityBack");
        return super.onActivityBack();
    }

    /**
     * Module destroy
     */
    @Override
    public void destroy() {
      
    }
}
