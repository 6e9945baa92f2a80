/*
 * Makes a still thumbnail of a local video for JavaScript callers. getVideoThumbnail takes
 * "source" and "target" file URIs and has the platform extract a frame. It writes that frame as a
 * PNG to the target path, then reports through its single callback either success with an empty
 * result or an error code.
 */
package com.lordavia.mikite.uniplugin_meiguanjia;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.lordavia.mikite.uniplugin_meiguanjia.utils.PluginResultUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoExtModule extends UniModule {

    @UniJSMethod(uiThread = true)
    public void getVideoThumbnail(JSONObject options, UniJSCallback callback) {
        String source = options.getString("source");
        String target = options.getString("target");
        Uri videoUri = Uri.parse(source);
        Uri thumbnailUri = Uri.parse(target);
        // Both URIs must use the file scheme; content or http URIs get the "just support local
        // file" error.
        if ("file".equals(videoUri.getScheme()) && "file".equals(thumbnailUri.getScheme())) {
            String videoPath = videoUri.getSchemeSpecificPart().substring(2);
            // createVideoThumbnail returns null when no frame can be decoded.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
            if (bitmap == null) {
                callback.invoke(PluginResultUtils.makeError("VideoExtModule", "video_err", "no frame in " + videoPath));
                return;
            }
            String thumbnailPath = thumbnailUri.getSchemeSpecificPart().substring(2);
            File file = new File(thumbnailPath);
            try {
                FileOutputStream outputStream = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
                JSONObject result = new JSONObject();
                JSONObject rsp = PluginResultUtils.makeSuccess(result);
                callback.invoke(rsp);
            } catch (IOException e) {
                // Covers failures while opening, writing or closing the target file, for example a
                // missing directory; the error message carries the IOException text.
                JSONObject result = PluginResultUtils.makeError("VideoExtModule", "io_err", e.getMessage());
                callback.invoke(result);
            }
        } else {
            JSONObject result = PluginResultUtils.makeError("VideoExtModule", "video_err", "just support local file");
            callback.invoke(result);
        }

    }
}
