/*
 * Two static file helpers: a closes any Closeable and swallows whatever exception closing throws;
 * b creates a missing file after creating its parent folders.
 */
package com.xiaomi.push;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public final class jd {
   // Closes quietly; null is allowed.
   public static void a(Closeable closeable) {
      if(closeable != null) {
         try {
            closeable.close();
         } catch (Exception e) {
         }
      }
   }

   // Makes the file, and its folders, when missing.
   public static void b(File file) throws IOException {
      // An existing file is left untouched, content included, and a path with no parent skips the
      // folder step.
      if(!file.exists()) {
         File parent = file.getParentFile();
         if(parent != null) {
            parent.mkdirs();
         }
         file.createNewFile();
      }
   }
}
