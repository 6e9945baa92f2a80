/*
 * Lets JavaScript callers pick one document through the system document picker and get its bytes
 * back as a base64 data URL. chooseFile stores the two callbacks and launches the picker. The
 * answer arrives later in onActivityResult, matched by the request code. That method reads the
 * chosen document through getBase64FromUri and reports through one of the stored callbacks.
 * Because the callbacks live in fields, a second chooseFile before the first result replaces them,
 * and the earlier caller's callbacks are never invoked.
 */
package com.lordavia.mikite.uniplugin_meiguanjia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.lordavia.mikite.uniplugin_meiguanjia.utils.PluginResultUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class FileChooserModule extends UniDestroyableModule {
    private static final String TAG = "FileChooserModule";
    /**
     * Kept between chooseFile and onActivityResult, because the picker's result arrives in a
     * separate call.
     */
    private UniJSCallback failCallback;
    private UniJSCallback successCallback;

    @UniJSMethod(uiThread = true)
    public void chooseFile(JSONObject options, UniJSCallback success, UniJSCallback fail) {
        try {
            successCallback = success;
            failCallback = fail;
            String mimeFilter = options.getString("mimeFilter");
            if (mimeFilter == null) {
                mimeFilter = "text/*";
            }
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(mimeFilter);
            Activity activity = getActivity();
            // With no activity, the picker is not started and neither callback runs.
            if (activity != null) {
                activity.startActivityForResult(intent, RequestCodeConfig.REQ_FILE_CHOOSER);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only exceptions thrown while reading options or launching the intent reach fail
            // here, including a null options object; outcomes of the picker itself come back
            // through onActivityResult.
            fail.invoke(PluginResultUtils.makeResult(TAG + "_err", e.getMessage(), null));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes belong to other flows sharing the activity and are
        // ignored.
        if (requestCode == RequestCodeConfig.REQ_FILE_CHOOSER) {
            if (resultCode == Activity.RESULT_OK) {
                Activity activity = getActivity();
                // In this case the method returns without invoking either callback.
                if (data == null || activity == null) {
                    return;
                }
                Uri uri = data.getData();
                String base64 = getBase64FromUri(activity, uri);
                if (base64 != null) {
                    // The resolver's MIME type becomes the data URL prefix; for a plain text file
                    // the content reads "data:text/plain;base64,...".
                    String type = activity.getContentResolver().getType(uri);
                    JSONObject content = new JSONObject();
                    content.put("content", "data:" + type + ";base64," + base64);
                    JSONObject rsp = PluginResultUtils.makeSuccess(content);
                    successCallback.invoke(rsp);
                } else {
                    JSONObject rsp = PluginResultUtils.makeResult(TAG + "_err", "decode to base64 fail", null);
                    failCallback.invoke(rsp);
                }
            } else {
                // Any result other than RESULT_OK, including the user backing out of the picker,
                // is reported as a user cancel.
                JSONObject rsp = PluginResultUtils.makeUserCancel();
                failCallback.invoke(rsp);
            }
        }
    }

    /**
     * Assumes the instance's context is an Activity; any other context makes the cast throw.
     */
    private Activity getActivity() {
        if (mUniSDKInstance.getContext() != null) {
            return (Activity) mUniSDKInstance.getContext();
        } else {
            return null;
        }
    }

    /**
     * Reads the whole document into memory in 1024-byte chunks and returns it base64-encoded.
     * Returns null if opening or reading throws an IOException, for example a
     * FileNotFoundException from the resolver.
     */
    private String getBase64FromUri(Activity activity, Uri uri) {
        String base64 = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        FileInputStream fileInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            parcelFileDescriptor = activity.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            fileInputStream = new FileInputStream(fileDescriptor);
            BufferedInputStream bis = new BufferedInputStream(fileInputStream);
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int num;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((num = bis.read(buf)) > 0) {
                byteArrayOutputStream.write(buf, 0, num);
            }
            // Base64.DEFAULT wraps its output with line breaks, so long content yields a
            // multi-line string.
            base64 = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            Log.e(TAG, "Failed to load image.", e);
        } finally {
            // Closing is best effort: a failure here is only logged and does not change the
            // returned value.
            try {
                if (parcelFileDescriptor != null) {
                    parcelFileDescriptor.close();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "Error closing ParcelFile Descriptor");
            }
        }
        return base64;
    }

    @Override
    public void destroy() {

    }
}
