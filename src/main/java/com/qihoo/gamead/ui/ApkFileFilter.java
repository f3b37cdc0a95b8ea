package com.qihoo.gamead.ui;

import java.io.File;
import java.io.FilenameFilter;

class ApkFileFilter
        implements FilenameFilter {
    final LocalAppStatusThread thread;

    ApkFileFilter(LocalAppStatusThread thread) {
        super();
        this.thread = thread;
    }

    @Override
    public boolean accept(File file, String name) {
        return name.endsWith(".apk");
    }
}
