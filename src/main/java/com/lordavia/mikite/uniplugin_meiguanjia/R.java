package com.lordavia.mikite.uniplugin_meiguanjia;

public final class R {

    private R() {
    }

    public final static class xml {
        private xml() {
        }

        public final static int file_paths_public = 0x7f130004;
    }
}
