/*
 * Checks UnZipModule.extract through ExampleHost on archives built with zip4j in a temporary
 * folder. A plain archive and an AES-encrypted one must both unpack, while a non-zip file or a
 * wrong password must give code -1. Each result is the JSON of the callback line.
 */
package com.lordavia.mikite.uniplugin_zip;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lordavia.mikite.example.ExampleHost;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UnZipModuleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private JSONObject extract(File zip, File dir, String passwd) throws Exception {
        JSONObject options = new JSONObject();
        options.put("path", zip.getPath());
        options.put("dir", dir.getPath());
        // A null password is left out of the serialized options.
        options.put("passwd", passwd);
        ExampleHost host = new ExampleHost();
        host.run("UnZipModule", "extract", new JSONArray().fluentAdd(options).toJSONString());
        return host.last("callback");
    }

    private File encryptedZip(File content) throws Exception {
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.AES);
        File encrypted = new File(folder.getRoot(), "encrypted.zip");
        // Encrypted with the password "secret", which is the one extract receives in the success
        // test.
        new ZipFile(encrypted, "secret".toCharArray()).addFile(content, parameters);
        return encrypted;
    }

    @Test
    public void extractsAPlainAndAnEncryptedZip() throws Exception {
        File content = folder.newFile("a.txt");
        Files.write(content.toPath(), "zipped".getBytes());
        File plain = new File(folder.getRoot(), "plain.zip");
        new ZipFile(plain).addFile(content);

        for (File zip : new File[] {plain, encryptedZip(content)}) {
            File dir = new File(folder.getRoot(), zip.getName() + ".out");
            // The plain archive is given the password as well and must still unpack; each archive
            // goes into its own output folder.
            JSONObject result = extract(zip, dir, "secret");
            assertEquals(0, result.getIntValue("code"));
            assertEquals("", result.getString("msg"));
            // A finished extraction reports code 0, an empty msg and percent 100.
            assertEquals(100, result.getIntValue("percent"));
            assertEquals("zipped", new String(Files.readAllBytes(new File(dir, "a.txt").toPath())));
        }
    }

    @Test
    public void aFileThatIsNotAZipOrAWrongPasswordGivesMinusOne() throws Exception {
        File notZip = folder.newFile("not.zip");
        Files.write(notZip.toPath(), "plain text".getBytes());

        assertEquals(-1, extract(notZip, new File(folder.getRoot(), "out"), null).getIntValue("code"));
        // The text file is wrapped into a real encrypted archive, so this second failure comes
        // from the wrong password alone.
        assertEquals(-1, extract(encryptedZip(notZip), new File(folder.getRoot(), "out"), "wrong").getIntValue("code"));
    }
}
