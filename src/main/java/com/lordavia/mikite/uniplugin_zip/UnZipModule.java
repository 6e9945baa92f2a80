/*
 * Extracts a zip archive into a target directory with zip4j and reports the outcome through a
 * JavaScript callback. extract starts the extraction on zip4j's own background thread and starts a
 * second thread that polls the ProgressMonitor once a second. That polling thread posts numbered
 * messages to ProgressHandler, which turns them into callback results through callbackInvoke.
 * mCallback and mHandler are instance state shared across calls. Each extract call replaces the
 * stored callback, so results from an earlier extraction that is still running reach the newest
 * callback.
 */
package com.lordavia.mikite.uniplugin_zip;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.progress.ProgressMonitor;

public class UnZipModule extends UniModule {
    private static String TAG = "UnZipModule";

    private UniJSCallback mCallback;
    /**
     * Created lazily on the first extract call and reused by every later call on this module
     * instance.
     */
    private ProgressHandler mHandler;

    @UniJSMethod(uiThread = false)
    public void extract(JSONObject options, UniJSCallback callback) {
        this.mCallback = callback;
        try {
            String path = options.getString("path");
            String dir = options.getString("dir");
            // passwd is only dereferenced when the archive is encrypted; if it is absent in that
            // case, the NullPointerException is caught below and reported with code -2.
            String passwd = options.getString("passwd");

            if (mHandler == null)
                mHandler = new ProgressHandler();

            // 源文件存放路径
            File zipFile = new File(path);

            // 目标文件存放路径
            File targetDir = new File(dir);

            // mkdir creates only the last path element, so a missing parent directory is not
            // created here.
            if (!targetDir.exists())
                targetDir.mkdir();

            // 解压压缩文件
            ZipFile zFile = new ZipFile(zipFile);
            // 判断压缩文件是否可用
            if (!zFile.isValidZipFile()) {
                Log.e(TAG, "isValidZipFile");
                // Code -1 makes callbackInvoke finish the callback with invoke rather than keeping
                // it alive.
                callbackInvoke(-1, "无效的压缩文件", 0);
                return; // End method if zip file isn't valid
            }
            // 判断是否需要解压密码
            if (zFile.isEncrypted())
                zFile.setPassword(passwd.toCharArray());

            // 记录解压缩进度
            ProgressMonitor progressMonitor = zFile.getProgressMonitor();

            // 新启一个线程监听解压进度
            new Thread(() -> {
                try {
                    // ProgressHandler has no case for message 0, so this post produces no
                    // callback.
                    mHandler.sendEmptyMessage(0);
                    // Polls once a second. Message 2 (success) is sent only after a reading of 100
                    // percent or more; a failed extraction ends the loop with message 3.
                    while (true) {
                        Thread.sleep(1000); // 每秒查询一次进度
                        // When zip4j records an error, its exception is rethrown so the catch
                        // below reports it as message 3 instead of the loop polling forever.
                        if (progressMonitor.getResult() == ProgressMonitor.Result.ERROR)
                            throw progressMonitor.getException();
                        int percent = progressMonitor.getPercentDone(); // 得到解压进度百分比
                        Bundle data = new Bundle();
                        data.putInt("PERCENT", percent);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                        // For example, readings of 40, 85 and then 100 percent post three
                        // message-1 updates, then leave the loop so message 2 is sent.
                        if (percent >= 100) break; //当进度为100时，退出循环
                    }
                    mHandler.sendEmptyMessage(2);
                } catch (Exception e) {
                    Bundle data = new Bundle();
                    data.putString("ERROR", e.getMessage());
                    Message msg = new Message();
                    msg.what = 3;
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }).start();

            // With run-in-thread set, extractAll returns at once while extraction continues in the
            // background, which is why progress is polled rather than awaited.
            zFile.setRunInThread(true);
            zFile.extractAll(dir);
        } catch (Exception e) {
            // Failures before the extraction starts, such as a missing path or an unreadable
            // archive, end up here.
            callbackInvoke(-2, e.toString(), 0);
            e.printStackTrace();
        }
    }

    /**
     * Message 2 reports success with percent 100, and message 3 reports the error text with code
     * -1. Message 1 reads the percentage but produces no callback.
     */
    class ProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int percent = msg.getData().getInt("PERCENT");
                    break;
                case 2:
                    callbackInvoke(0, "", 100);
                    break;
                case 3:
                    String error = msg.getData().getString("ERROR");
                    callbackInvoke(-1, error, 0);
                    break;
            }
        }
    }

    /**
     * Finishes the callback with invoke when code is -1 or percent is at least 100; any other
     * combination uses invokeAndKeepAlive so further results can follow. For example, (0, "", 100)
     * and (-1, error, 0) both end the callback.
     */
    private void callbackInvoke(int code, String msg, int percent) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("msg", msg);
        result.put("percent", percent);
        if (code != -1 && percent < 100) {
            mCallback.invokeAndKeepAlive(result);
        } else {
            mCallback.invoke(result);
        }
    }
}
