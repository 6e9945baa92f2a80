/*
 * Request codes that tag startActivityForResult calls, so each module can recognize its own
 * result.
 */
package com.lordavia.mikite.uniplugin_meiguanjia;

public class RequestCodeConfig {

    public final static int REQ_CROP_IMAGE = 1000;
    public final static int REQ_CROP_IMAGE_PERMISSION = 1000;
    public final static int REQ_FILE_CHOOSER = 1010;
}
