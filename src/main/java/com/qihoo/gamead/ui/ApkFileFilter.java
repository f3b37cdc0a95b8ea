package com.qihoo.gamead.ui;

import java.io.File;
import java.io.FilenameFilter;

class ApkFileFilter
        implements FilenameFilter {
    final LocalAppStatusThread thread;

    ApkFileFilter(LocalAppStatusThread localappstatusthread) {
        super();
        thread = localappstatusthread;
    }

    @Override
    public boolean accept(File file, String s) {
        return s.endsWith(".apk");
    }
}
