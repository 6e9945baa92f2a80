/*
 * Drives CropImageModule.cropImage through ExampleHost with a generated 40x30 PNG and reads the
 * outcome from the successCallback or failCallback line. Host options decide the crop screen,
 * which --crop=cancel cancels and which is otherwise really run, and the permission prompt.
 * Together the tests cover the box a ratio picks, the output format, each failure code and the
 * prompt's answer.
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
import java.nio.file.Files;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class CropImageModuleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A 40x30 PNG, blue with a red band 5 pixels wide at its left and right edges. */
    private String source() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int x = 5; x < 35; x++) {
            for (int y = 0; y < 30; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        File file = new File(folder.getRoot(), "source.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "file://" + file.getPath();
    }

    private String target(String name) {
        return "file://" + new File(folder.getRoot(), name).getPath();
    }

    private ExampleHost crop(JSONObject options, String... hostOptions) throws Exception {
        ExampleHost host = new ExampleHost();
        // The options object is the method's only JSON argument; host options follow the three
        // command words.
        String args = new JSONArray().fluentAdd(options).toJSONString();
        host.run(Stream.concat(Stream.of("CropImageModule", "cropImage", args), Stream.of(hostOptions)).toArray(String[]::new));
        return host;
    }

    private JSONObject options(String source, String target) {
        return new JSONObject().fluentPut("source_path", source).fluentPut("targetPath", target);
    }

    @Test
    public void cropWritesTheLargestCentredBoxOfTheRatio() throws Exception {
        // A 1:1 ratio on 40x30 gives the largest centred square, 30x30, starting at x = (40 - 30)
        // / 2 = 5. That is exactly the blue area, so the red bands are cut off and both corners
        // are blue.
        JSONObject result = crop(options(source(), target("out.png")).fluentPut("ratio_x", 1).fluentPut("ratio_y", 1))
                .last("successCallback");

        assertEquals("0", result.getString("code"));
        JSONObject data = result.getJSONObject("data");
        assertEquals(new File(folder.getRoot(), "out.png").getPath(), data.getString("path"));
        assertEquals(30, data.getIntValue("width"));
        assertEquals(30, data.getIntValue("height"));
        Bitmap written = BitmapFactory.decodeFile(data.getString("path"));
        assertEquals(30, written.getWidth());
        assertEquals(Color.BLUE, written.getPixel(0, 0));
        assertEquals(Color.BLUE, written.getPixel(29, 29));
    }

    @Test
    public void withoutARatioTheSourceShapeIsKeptInTheChosenFormat() throws Exception {
        // Without ratio_x and ratio_y the whole 40x30 image is kept. The jpg output is recognised
        // by its first two bytes, FF D8, the JPEG start-of-image marker.
        JSONObject data = crop(options(source(), target("out.jpg")).fluentPut("compress_format", "jpg"))
                .last("successCallback").getJSONObject("data");

        assertEquals(40, data.getIntValue("width"));
        assertEquals(30, data.getIntValue("height"));
        byte[] written = Files.readAllBytes(new File(data.getString("path")).toPath());
        assertEquals((byte) 0xFF, written[0]);
        assertEquals((byte) 0xD8, written[1]);
    }

    @Test
    public void cancelUnreadableSourceAndMissingTargetGoToFail() throws Exception {
        // --crop=cancel makes the host answer the crop screen as cancelled.
        assertEquals("CropImageModule|crop_cancel",
                crop(options(source(), target("out.png")), "--crop=cancel").last("failCallback").getString("code"));
        // A source that does not exist gives crop_err; a null targetPath is dropped from the
        // serialized JSON and gives params_err.
        assertEquals("CropImageModule|crop_err",
                crop(options(target("missing.png"), target("out.png"))).last("failCallback").getString("code"));
        assertEquals("CropImageModule|params_err",
                crop(options(source(), null)).last("failCallback").getString("code"));
    }

    @Test
    public void withoutPermissionsThePromptDecides() throws Exception {
        // Any --permissions value other than granted starts storage denied, so these runs go
        // through the prompt: grant answers it granted and the crop succeeds, while deny gives
        // permission_err.
        assertEquals("0", crop(options(source(), target("out.png")), "--permissions=grant")
                .last("successCallback").getString("code"));
        assertEquals("CropImageModule|permission_err",
                crop(options(source(), target("out.png")), "--permissions=deny").last("failCallback").getString("code"));
        // A missing targetPath still gives params_err when the prompt is answered granted.
        assertEquals("CropImageModule|params_err",
                crop(options(source(), null), "--permissions=grant").last("failCallback").getString("code"));
    }
}
