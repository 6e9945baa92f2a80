/*
 * Accepts a file name only when the whole name matches a regular expression compiled once at
 * construction.
 */
package com.lordavia.mikite.uniplugin_ioext;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

public class FilenamePatternFilter implements FilenameFilter {
    private Pattern pattern;
    public FilenamePatternFilter(String pattern) {
        this.pattern = Pattern.compile(pattern);
    }
    public boolean accept(File dir, String name) {
        //比对文件名
        return pattern.matcher(name).matches();
    }
}
