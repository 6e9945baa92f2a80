/*
 * Public fields only, with no behaviour of its own; c extends it and serializes these fields.
 */
package com.xiaomi.a.a;

/**
 * A perf record's key: the record file stores it as e, f, g and a joined by "#".
 */
public class d {
   public int a;
   public int e;
   public String f;
   public int g;
}
