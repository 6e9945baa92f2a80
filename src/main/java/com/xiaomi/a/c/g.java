/*
 * Keeps pairs of counts per key in a text file, one "key%%%first#second" line per key, where the
 * key is built from four fields of a c record. The writer takes an exclusive lock on a sibling
 * ".lock" file, loads the existing lines into a map with readMap, adds each valid entry's two
 * values to the stored ones, and rewrites the whole file. The reader takes the same lock and
 * rebuilds c records from each line with parseKey and parseCounts. It then returns the strings
 * produced by each record's b(). Malformed lines are skipped one by one rather than failing the
 * whole read.
 */
package com.xiaomi.a.c;

import android.text.TextUtils;

import com.xiaomi.a.a.c;
import com.xiaomi.a.a.d;
import com.xiaomi.channel.commonutils.logger.b;
import com.xiaomi.push.jd;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class g {
   /**
    * The key is e, f, g and a joined by "#", for example "1#x#2#3". parseKey(String) parses the same
    * order back.
    */
   public static String a(c record) {
      return record.e + "#" + record.f + "#" + record.g + "#" + record.a;
   }

   // Reads "key%%%first#second" lines while holding the sibling ".lock" file, which is deleted afterwards.
   public static List<String> a(String path) {
      List<String> records = new ArrayList<>();
      // An empty path or a file that doesn't exist yields an empty list.
      if(!TextUtils.isEmpty(path) && new File(path).exists()) {
         FileLock lock = null;
         File lockFile = null;
         RandomAccessFile lockAccess = null;
         BufferedReader reader = null;
         try {
            lockFile = new File(path + ".lock");
            jd.b(lockFile);
            lockAccess = new RandomAccessFile(lockFile, "rw");
            // FileChannel.lock blocks until an exclusive lock is granted, so this read waits for
            // any writer in a(String, d[]) holding the same lock file.
            lock = lockAccess.getChannel().lock();
            reader = new BufferedReader(new FileReader(path));
            String line;
            while((line = reader.readLine()) != null) {
               // Lines without the separator, or with an empty key or value, are skipped, and
               // anything after a second "%%%" is ignored.
               String[] parts = line.split("%%%");
               if(parts.length >= 2 && !TextUtils.isEmpty(parts[0]) && !TextUtils.isEmpty(parts[1])) {
                  c record = parseKey(parts[0]);
                  long[] values;
                  // For example, the line "1#x#2#3%%%5#2" gives a record with e=1, f="x", g=2,
                  // a=3, b_4=5 and c=2.
                  if(record != null && (values = parseCounts(parts[1])) != null) {
                     record.b_4 = values[0];
                     record.c = values[1];
                     records.add(record.b());
                  }
               }
            }
         } catch (Exception e) {
            // An exception stops reading, but records parsed before it are still returned.
            b.a(e);
         } finally {
            if(lock != null && lock.isValid()) {
               try {
                  lock.release();
               } catch (IOException e) {
                  b.a(e);
               }
            }
            jd.a(lockAccess);
            jd.a(reader);
            if(lockFile != null) {
               lockFile.delete();
            }
         }
      }
      return records;
   }

   // Rewrites the file from scratch, one "key%%%value" line per entry.
   private static void writeMap(String path, HashMap<String, String> map) {
      // With a null or empty map nothing is done, so the existing file is left as it was.
      if(!TextUtils.isEmpty(path) && map != null && map.size() != 0) {
         File file = new File(path);
         if(file.exists()) {
            file.delete();
         }
         BufferedWriter writer = null;
         try {
            writer = new BufferedWriter(new FileWriter(file));
            // HashMap iteration order is unspecified, so line order can change from one rewrite to
            // the next.
            for(String key : map.keySet()) {
               writer.write(key + "%%%" + map.get(key));
               writer.newLine();
            }
         } catch (Exception e) {
            b.a(e);
         } finally {
            jd.a(writer);
         }
      }
   }

   // Adds the entries' values to the ones already stored for the same key.
   public static void a(String path, d[] entries) {
      // An empty array or an empty path leaves the file untouched.
      if(entries.length > 0 && !TextUtils.isEmpty(path)) {
         FileLock lock = null;
         RandomAccessFile lockAccess = null;
         try {
            File lockFile = new File(path + ".lock");
            jd.b(lockFile);
            lockAccess = new RandomAccessFile(lockFile, "rw");
            lock = lockAccess.getChannel().lock();
            // Reading, merging and rewriting all happen while the lock is held, so two writers
            // using this method cannot interleave and lose each other's additions.
            HashMap<String, String> map = readMap(path);
            for(d entry : entries) {
               if(entry != null) {
                  // Each non-null entry is cast to c; any Throwable, including a failed cast,
                  // abandons the whole batch and the file is not rewritten.
                  String key = a((c) entry);
                  long firstValue = ((c) entry).b_4;
                  long secondValue = ((c) entry).c;
                  // Entries whose first value is not positive or whose second value is negative
                  // are dropped without touching the stored line.
                  if(!TextUtils.isEmpty(key) && firstValue > 0L && secondValue >= 0L) {
                     String stored = map.get(key);
                     if(!TextUtils.isEmpty(stored)) {
                        long[] values = parseCounts(stored);
                        // For example, a stored "5#2" plus an entry with 3 and 4 becomes "8#6". A
                        // stored pair that fails to parse or has a non-positive first value is
                        // replaced by the entry's own values.
                        if(values != null && values[0] > 0L && values[1] >= 0L) {
                           firstValue += values[0];
                           secondValue += values[1];
                        }
                     }
                     map.put(key, firstValue + "#" + secondValue);
                  }
               }
            }
            writeMap(path, map);
         } catch (Throwable e) {
            b.c("failed to write perf to file ");
         } finally {
            if(lock != null && lock.isValid()) {
               try {
                  lock.release();
               } catch (IOException e) {
                  b.a(e);
               }
            }
            jd.a(lockAccess);
         }
      }
   }

   /**
    * Returns {0, 0} when the value has fewer than two "#" parts, and null when a part isn't a
    * number. For example, "7" gives {0, 0}, "7#x" gives null, and "7# 3 " gives {7, 3}.
    */
   private static long[] parseCounts(String value) {
      long[] pair = new long[2];

      try {
         String[] parts = value.split("#");
         if(parts.length >= 2) {
            pair[0] = Long.parseLong(parts[0].trim());
            pair[1] = Long.parseLong(parts[1].trim());
         }
         return pair;
      } catch (Exception e) {
         b.a(e);
         return null;
      }
   }

   /**
    * Takes no lock itself; its only caller, a(String, d[]), invokes it while holding the ".lock"
    * file.
    */
   private static HashMap<String, String> readMap(String path) {
      HashMap<String, String> map = new HashMap<>();
      if(!TextUtils.isEmpty(path) && new File(path).exists()) {
         BufferedReader reader = null;
         try {
            reader = new BufferedReader(new FileReader(path));
            String line;
            while((line = reader.readLine()) != null) {
               String[] parts = line.split("%%%");
               if(parts.length >= 2 && !TextUtils.isEmpty(parts[0]) && !TextUtils.isEmpty(parts[1])) {
                  // A later line with the same key overwrites the earlier one.
                  map.put(parts[0], parts[1]);
               }
            }
         } catch (Exception e) {
            b.a(e);
         } finally {
            jd.a(reader);
         }
      }
      return map;
   }

   /**
    * Returns null for an empty key, fewer than four "#" parts, any empty part, or a non-integer
    * first, third or fourth part; extra parts are ignored. For example, "1#x#2#3#9" parses like
    * "1#x#2#3", while "1#x#y#3" gives null.
    */
   private static c parseKey(String key) {
      c record = null;
      try {
         String[] parts;
         if(TextUtils.isEmpty(key)) {
            parts = null;
         } else {
            parts = key.split("#");
         }

         if(parts != null && parts.length >= 4 && !TextUtils.isEmpty(parts[0]) && !TextUtils.isEmpty(parts[1]) && !TextUtils.isEmpty(parts[2]) && !TextUtils.isEmpty(parts[3])) {
            record = new c();
            record.e = Integer.parseInt(parts[0]);
            record.f = parts[1];
            record.g = Integer.parseInt(parts[2]);
            record.a = Integer.parseInt(parts[3]);
         }
      } catch (Exception e) {
         b.c("parse per key error");
         record = null;
      }
      return record;
   }
}
