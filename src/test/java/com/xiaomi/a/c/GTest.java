/*
 * Tests the record store in g: a(path, entries) merges counts into a text file of lines shaped
 * e#f#g#a%%%b_4#c, one line per key, and a(path) reads them back as JSON strings and skips lines
 * it cannot parse.
 */
package com.xiaomi.a.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.xiaomi.a.a.c;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Fixes e, g and a to 1, 2 and 3, so every key reads 1#f#2#3; first becomes b_4 and second
     * becomes c.
     */
    private static c entry(String f, long first, long second) {
        c entry = new c();
        entry.e = 1;
        entry.f = f;
        entry.g = 2;
        entry.a = 3;
        entry.b_4 = first;
        entry.c = second;
        return entry;
    }

    @Test
    public void writeAddsCountsUnderEachKey() throws Exception {
        String path = new File(folder.getRoot(), "perf/records").getPath();
        g.a(path, new c[] {entry("x", 5, 2), entry("y", 1, 0)});
        g.a(path, new c[] {entry("x", 3, 1), entry("x", 1, 1), entry("z", 0, 4), entry("z", 2, -1)});

        // Across both writes, x sums to 5+3+1=9 and 2+1+1=4. z is expected to get no line, and
        // each of its entries carries a zero or a negative count.
        assertEquals(new HashSet<>(Arrays.asList("1#x#2#3%%%9#4", "1#y#2#3%%%1#0")),
                new HashSet<>(Files.readAllLines(new File(path).toPath())));
    }

    @Test
    public void readSkipsMalformedLinesAndDeletesTheLock() throws Exception {
        File file = folder.newFile("records");
        // Only the first line and the last are expected to survive; the last has a fifth key
        // field. The others lack the separator, a key, a fourth key field or a number.
        Files.write(file.toPath(), Arrays.asList("1#x#2#3%%%8#3", "no separator", "%%%1#2", "1#x#2%%%1#2",
                "a#x#2#3%%%1#2", "1#y#2#3%%%bad#2", "1#w#2#3#9%%%4#0"));

        List<String> records = g.a(file.getPath());

        assertEquals(2, records.size());
        JSONObject first = new JSONObject(records.get(0));
        assertEquals("x", first.getString("f"));
        assertEquals(8, first.getLong("b_4"));
        assertEquals(3, first.getLong("c"));
        assertEquals("w", new JSONObject(records.get(1)).getString("f"));
        // The read must leave no lock file beside the records.
        assertFalse(new File(file.getPath() + ".lock").exists());
    }
}
