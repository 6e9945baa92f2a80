/*
 * Serializes the four key fields inherited from d, together with its own two counts b_4 and c,
 * into the text of one JSON object.
 */
package com.xiaomi.a.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A perf record: its key (see d) and the two counts stored under it.
 */
public class c extends d {
   public long b_4;
   public long c;

   // The record as one JSON text.
   public String b() {
      JSONObject json = new JSONObject();
      try {
         json.put("e", e);
         json.put("f", f);
         json.put("g", g);
         json.put("a", a);
         json.put("b_4", b_4);
         json.put("c", c);
      } catch (JSONException ex) {
         com.xiaomi.channel.commonutils.logger.b.a(ex);
      }
      return json.toString();
   }
}
