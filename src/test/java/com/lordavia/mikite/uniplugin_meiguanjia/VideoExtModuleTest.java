/*
 * Checks VideoExtModule.getVideoThumbnail through ExampleHost, whose FrameDecoder makes any file
 * path a one-frame video of the --frame image when that option is given. The result comes from the
 * callback line, and the written thumbnail is decoded and checked by colour.
 */
package com.lordavia.mikite.uniplugin_meiguanjia;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lordavia.mikite.example.ExampleHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class VideoExtModuleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private JSONObject thumbnail(String source, String target, String... hostOptions) throws Exception {
        ExampleHost host = new ExampleHost();
        // source and target go into one options object, and the host options follow the command
        // words.
        String args = new JSONArray().fluentAdd(new JSONObject().fluentPut("source", source).fluentPut("target", target)).toJSONString();
        host.run(Stream.concat(Stream.of("VideoExtModule", "getVideoThumbnail", args), Stream.of(hostOptions)).toArray(String[]::new));
        return host.last("callback");
    }

    @Test
    public void theVideoFrameIsWrittenAsAPng() throws Exception {
        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GREEN);
        File frameFile = new File(folder.getRoot(), "frame.png");
        try (FileOutputStream out = new FileOutputStream(frameFile)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The video file is empty: its frame comes from --frame, not from its bytes.
        File video = folder.newFile("video.mp4");
        File target = new File(folder.getRoot(), "thumb.png");

        JSONObject result = thumbnail("file://" + video.getPath(), "file://" + target.getPath(), "--frame=" + frameFile.getPath());

        assertEquals("0", result.getString("code"));
        Bitmap written = BitmapFactory.decodeFile(target.getPath());
        // Only the centre pixel is checked, so the thumbnail's size does not affect the test.
        assertEquals(Color.GREEN, written.getPixel(written.getWidth() / 2, written.getHeight() / 2));
    }

    @Test
    public void anotherSchemeOrNoFrameGivesVideoErr() throws Exception {
        // An http source gives video_err; a missing file run without --frame leaves the decoder
        // with no frame and also gives video_err.
        assertEquals("VideoExtModule|video_err",
                thumbnail("http://example.invalid/video.mp4", "file://" + folder.getRoot() + "/thumb.png").getString("code"));
        assertEquals("VideoExtModule|video_err",
                thumbnail("file://" + folder.getRoot() + "/missing.mp4", "file://" + folder.getRoot() + "/thumb.png").getString("code"));
    }
}
