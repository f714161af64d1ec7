/*
 * Accepts a file when its isDirectory result equals the flag: true keeps directories, and false
 * keeps everything else.
 */
package cn.jiguang.executor;

import java.io.File;
import java.io.FileFilter;

final class DirectoryFilter implements FileFilter {
    public final boolean directory;

    public DirectoryFilter(boolean z) {
        this.directory = z;
    }

    @Override
    public final boolean accept(File file) {
        return this.directory == file.isDirectory();
    }
}
