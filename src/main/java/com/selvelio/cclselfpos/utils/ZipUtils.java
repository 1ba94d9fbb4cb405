package com.selvelio.cclselfpos.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Zips the files into zipFile (replacing it), each under its own name. Files that do not exist
     * are skipped, and so is a second file of the same name. With nothing to zip, any old zipFile
     * is removed and IOException is thrown, since a zip needs at least one entry.
     */
    public static void zipFiles(Collection<File> resFileList, File zipFile) throws IOException {
        List<File> files = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (File f : resFileList) {
            if (f != null && f.isFile() && names.add(f.getName())) {
                files.add(f);
            }
        }
        if (files.isEmpty()) {
            zipFile.delete();
            throw new IOException("no files to zip");
        }
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent.getAbsolutePath());
        }
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            byte[] buf = new byte[8192];
            for (File f : files) {
                zos.putNextEntry(new ZipEntry(f.getName()));
                try (InputStream in = new FileInputStream(f)) {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        zos.write(buf, 0, n);
                    }
                }
                zos.closeEntry();
            }
        }
    }
}
