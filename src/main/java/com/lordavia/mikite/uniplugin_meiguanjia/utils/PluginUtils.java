/*
 * Declares an empty public class that has no fields or methods.
 */
package com.lordavia.mikite.uniplugin_meiguanjia.utils;

public class PluginUtils {

}
