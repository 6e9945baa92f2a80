/*
 * Exposes file operations to the uni-app JavaScript side: copying a file synchronously or on a
 * background thread, deleting a file or a whole directory tree, and listing a directory's entries,
 * optionally filtered by a regular expression. Every method reports through a fastjson object
 * whose "code" is "success" or "fail" with a "msg", either returned directly or passed to a
 * callback. Both copy methods run the same checks first: the source must exist, and the
 * destination's parent directory is created when absent. Deletion recurses through a private
 * helper, and listing hands name matching to FilenamePatternFilter.
 */
package com.lordavia.mikite.uniplugin_ioext;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class IOExtModule extends UniModule {

    private static final String TAG = "IOExtModule";

    /**
     * Early failures (missing source, parent folder not creatable) invoke the callback on the
     * calling thread and return. The copy itself runs on a new thread, so the success or error
     * callback arrives from that worker thread.
     */
    @UniJSMethod(uiThread = false)
    public void copyToAsync(final String source, final String dest, final UniJSCallback copyCallback) {
        Log.d(TAG, "Copy source file = " + source + ", TO = " + dest);
        final File sourceFile = new File(source);
        final JSONObject result = new JSONObject();
        if (!sourceFile.exists()) {
            result.put("code", "fail");
            result.put("msg", source + " 源文件不存在！");
            copyCallback.invoke(result);
            return;
        }
        final File targetFile = new File(dest);
        File parentDir = targetFile.getParentFile();
        // mkdirs creates every missing ancestor; a false return counts as failure because the
        // directory was confirmed absent just before.
        if (!parentDir.exists()) {
            boolean created = parentDir.mkdirs();
            if (!created) {
                result.put("code", "fail");
                result.put("msg", parentDir.getAbsolutePath() + " 目标文件夹创建失败不存在！");
                copyCallback.invoke(result);
                return;
            }
        }
        //开启一个新线程来复制大文件。
        new Thread(() -> {
            FileInputStream in = null;
            FileOutputStream out = null;
            try {
                in = new FileInputStream(sourceFile);
                out = new FileOutputStream(targetFile);

                //获取总大小。
                int available = in.available();
                BufferedInputStream inBuff = new BufferedInputStream(in);
                BufferedOutputStream outBuff = new BufferedOutputStream(out);
                byte[] buffer = new byte[1024];
                int length, proCount = 0;
                // read returns -1 only at end of stream, so every chunk is copied; a 2500-byte
                // file is read as 1024, 1024 and 452 bytes, leaving proCount at 2500.
                while ((length = inBuff.read(buffer)) > -1) {
                    outBuff.write(buffer, 0, length);
                    proCount += length;
                }

                // The buffered wrappers are flushed and closed before success is reported so all
                // bytes reach the destination; closing them also closes the underlying file
                // streams.
                outBuff.flush();
                outBuff.close();

                inBuff.close();
                result.put("code", "success");
                // Integer division: copying a 5000-byte file gives 5000 / 5000 = 1. An empty file
                // has available 0 and is reported as 1 without dividing.
                result.put("progress", available == 0 ? 1 : proCount / available);
                result.put("available", available);
                result.put("copyCount", proCount);

                copyCallback.invoke(result);
            } catch (Exception e) {
                result.put("code", "fail");
                result.put("msg", e.getMessage());
                copyCallback.invoke(result);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Synchronous variant that copies through file channels and returns the result object instead
     * of calling back. Opening the destination with FileOutputStream truncates any existing file
     * there.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject copyTo(String source, String dest) {

        Log.d(TAG, "Copy source file = " + source + ", TO = " + dest);
        File sourceFile = new File(source);
        JSONObject result = new JSONObject();
        if (!sourceFile.exists()) {
            result.put("code","fail");
            result.put("msg", source + " 源文件不存在！");
            return result;
        }
        File targetFile = new File(dest);
        File parentDir = targetFile.getParentFile();
        if (!parentDir.exists()) {
            boolean created = parentDir.mkdirs();
            if (!created) {
                result.put("code","fail");
                result.put("msg", parentDir.getAbsolutePath() + " 目标文件夹创建失败不存在！");
                return result;
            }
        }

        FileChannel fileIn = null;
        FileChannel fileOut = null;
        try {
            fileIn = new FileInputStream(sourceFile).getChannel();
            fileOut = new FileOutputStream(targetFile).getChannel();
            // Transfers from position 0 up to the source size as measured when this line runs.
            fileOut.transferFrom(fileIn, 0L, fileIn.size());
            result.put("code","success");
            result.put("msg", "复制成功！");
        } catch (Exception e) {
            result.put("code","fail");
            result.put("msg", e.getMessage());
        } finally {
            try {
                if (fileIn != null) {
                    fileIn.close();
                }
                if (fileOut != null) {
                    fileOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @UniJSMethod(uiThread = false)
    public JSONObject deleteFile(String dest) {
        Log.d(TAG, "Delete source file = " + dest);
        File sourceFile = new File(dest);
        JSONObject result = new JSONObject();
        if (!sourceFile.exists()) {
            result.put("code","fail");
            result.put("msg", dest + " 源文件不存在！");
            return result;
        }

        // Works for both a single file and a directory, which is removed with everything under it.
        boolean success = deleteFiles(sourceFile);
        if(success) {
            result.put("code","success");
            result.put("msg", dest + " 删除成功！");
        }
        else {
            result.put("code","fail");
            result.put("msg", dest + " 删除失败！");
        }
        return result;
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete removes only
     * empty directories. Returns false for null or missing input.
     */
    private static boolean deleteFiles(File dirFile) {
        boolean success = false;
        if(dirFile != null && dirFile.exists()) {
            if(dirFile.isFile()) {
                success = dirFile.delete();
            }
            else if(dirFile.isDirectory()) {
                File[] files = dirFile.listFiles();
                // listFiles returns null when the directory cannot be listed, leaving success
                // false and the directory in place.
                if (files != null) {
                    for(File file: files) {
                        success = deleteFiles(file);
                        // The first child that cannot be deleted stops the loop, so later siblings
                        // are left untouched.
                        if(!success) {
                            break;
                        }
                    }
                    // Runs even after an early break; the directory's own delete decides the final
                    // result, so a leftover child makes it false.
                    success = dirFile.delete();
                }
            }
        }
        return success;
    }

    /**
     * The pattern must match the whole name (Matcher.matches): ".*\\.jpg" accepts "a.jpg" but not
     * "a.jpg.bak". A null pattern lists every entry. Only direct children are returned, with no
     * recursion or sorting.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject listFiles(String dest, String pattern) {
        Log.d(TAG, "list source file = " + dest + " pattern =" + pattern);
        JSONObject result = new JSONObject();
        // Placeholder; every return path below overwrites "code" with success or fail.
        result.put("code", "ready");
        result.put("source", dest);
        try {
            File sourceFile = new File(dest);

            if (!sourceFile.exists()) {
                result.put("code","fail");
                result.put("msg", dest + " 文件不存在！");
                return result;
            }
            File[] files;
            if(pattern != null) {
                files = sourceFile.listFiles(new FilenamePatternFilter(pattern));
            }
            else {
                files = sourceFile.listFiles();
            }

            // null comes back when dest is a file rather than a directory, or cannot be read. An
            // empty directory gives an empty array and still reports success.
            if(files == null) {
                result.put("code","fail");
                result.put("msg", dest + " 没有找到文件");
                return result;
            }
            Log.d("console",  "files length = " + files.length);
            JSONArray fileArray = new JSONArray(files.length);
            for (File file: files) {
                JSONObject f = new JSONObject();
                f.put("path", file.getAbsolutePath());
                f.put("name", file.getName());
                // size is the byte length of the file; lastModified is in milliseconds since the
                // epoch.
                f.put("size", file.length());
                f.put("lastModified", file.lastModified());
                fileArray.add(f);
            }

            result.put("code","success");
            result.put("msg", dest + " 查找文件成功！");
            result.put("files", fileArray);
        } catch (Exception e) {
            result.put("code", "fail");
            result.put("msg", e.getMessage());
        }
        return result;
    }
}
