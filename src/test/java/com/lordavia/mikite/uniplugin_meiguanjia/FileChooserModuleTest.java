/*
 * Checks FileChooserModule.chooseFile end to end through ExampleHost: --pick names the file the
 * host returns from the document picker, and the module's answer is read from the success or fail
 * callback line.
 */
package com.lordavia.mikite.uniplugin_meiguanjia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordavia.mikite.example.ExampleHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class FileChooserModuleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void thePickedDocumentComesBackAsADataUri() throws Exception {
        File picked = folder.newFile("note.txt");
        Files.write(picked.toPath(), "picked text".getBytes());
        ExampleHost host = new ExampleHost();

        host.run("FileChooserModule", "chooseFile", "[{}]", "--pick=" + picked.getPath());

        // PickedFiles guesses text/plain from the .txt name, hence the prefix; the MIME decoder
        // also accepts line breaks inside the Base64.
        String content = host.last("success").getJSONObject("data").getString("content");
        String prefix = "data:text/plain;base64,";
        assertTrue(content, content.startsWith(prefix));
        assertArrayEquals("picked text".getBytes(), Base64.getMimeDecoder().decode(content.substring(prefix.length())));
    }

    @Test
    public void aCancelledPickerGoesToFail() throws Exception {
        ExampleHost host = new ExampleHost();

        // --pick=cancel answers the picker as cancelled, and the fail callback then reports
        // event_cancel.
        host.run("FileChooserModule", "chooseFile", "[{\"mimeFilter\":\"image/*\"}]", "--pick=cancel");

        assertEquals("event_cancel", host.last("fail").getString("code"));
    }
}
