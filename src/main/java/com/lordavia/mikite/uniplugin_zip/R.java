package com.lordavia.mikite.uniplugin_zip;

public final class R {
    private R() {
    }
}
