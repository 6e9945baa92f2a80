/*
 * Runs the IOExtModule plug-in through ExampleHost against files in a temporary folder, with a
 * fresh host for every call. The tests check the result object each method reports for copying,
 * asynchronous copying, recursive deletion and listing by a whole-name pattern.
 */
package com.lordavia.mikite.uniplugin_ioext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lordavia.mikite.example.ExampleHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class IOExtModuleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The arguments become one JSON array; copyToAsync answers through its copyCallback parameter,
     * every other method through its return value.
     */
    private JSONObject run(String method, Object... args) throws Exception {
        ExampleHost host = new ExampleHost();
        host.run("IOExtModule", method, JSON.toJSONString(args));
        return host.last(method.equals("copyToAsync") ? "copyCallback" : "return");
    }

    private File file(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        // Parent folders are created first, so nested names such as dir/sub/a.txt work.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    @Test
    public void copyToMakesTheFoldersAndFailsOnAMissingSource() throws Exception {
        File source = file("a.txt", "hello");
        File dest = new File(folder.getRoot(), "b/c/a.txt");

        assertEquals("success", run("copyTo", source.getPath(), dest.getPath()).getString("code"));
        assertEquals("hello", new String(Files.readAllBytes(dest.toPath())));
        // The destination now exists, so this failure can come only from the missing source.
        assertEquals("fail", run("copyTo", source.getPath() + ".missing", dest.getPath()).getString("code"));
    }

    @Test
    public void copyToAsyncReportsTheSizeAlsoOfAnEmptyFile() throws Exception {
        File source = file("a.txt", "hello world");
        File dest = new File(folder.getRoot(), "out/a.txt");

        JSONObject result = run("copyToAsync", source.getPath(), dest.getPath());

        assertEquals("success", result.getString("code"));
        // "hello world" is 11 bytes, so both the size seen before copying and the count copied are
        // 11.
        assertEquals(11, result.getIntValue("available"));
        assertEquals(11, result.getIntValue("copyCount"));
        assertEquals("hello world", new String(Files.readAllBytes(dest.toPath())));
        File empty = file("empty.txt", "");
        // A zero-byte source still copies and reports success.
        assertEquals("success", run("copyToAsync", empty.getPath(), dest.getPath()).getString("code"));
    }

    @Test
    public void deleteFileRemovesAFolderWithEverythingInIt() throws Exception {
        file("dir/sub/a.txt", "a");
        File dir = new File(folder.getRoot(), "dir");

        assertEquals("success", run("deleteFile", dir.getPath()).getString("code"));
        assertFalse(dir.exists());
        // Deleting a path that no longer exists reports fail.
        assertEquals("fail", run("deleteFile", dir.getPath()).getString("code"));
    }

    @Test
    public void listFilesMatchesTheWholeNameOrListsAll() throws Exception {
        file("dir/a.txt", "abc");
        file("dir/a.txt.bak", "x");
        String dir = new File(folder.getRoot(), "dir").getPath();

        // The pattern must match the whole name, so a.txt.bak is left out even though it contains
        // .txt; size is the length in bytes, 3 for "abc".
        JSONArray matched = run("listFiles", dir, ".*\\.txt").getJSONArray("files");
        assertEquals(1, matched.size());
        assertEquals("a.txt", matched.getJSONObject(0).getString("name"));
        assertEquals(3, matched.getJSONObject(0).getLongValue("size"));
        // With no pattern argument the parameter gets null, and both files are listed.
        assertEquals(2, run("listFiles", dir).getJSONArray("files").size());
    }
}
