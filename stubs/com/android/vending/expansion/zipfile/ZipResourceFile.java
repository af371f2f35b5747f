// Stand-in for the APK expansion zip library: ZipResourceFile reads entries of the expansion files
// (commons-compress does the zip work). Entries of a patch file hide those of the main file.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ZipResourceFile {

    private final List<File> files = new ArrayList<>();
    private final List<ZipFile> zipFiles = new ArrayList<>();

    ZipResourceFile(File main) throws IOException {
        addPatchFile(main);
    }

    void addPatchFile(File file) throws IOException {
        files.add(0, file);
        zipFiles.add(0, ZipFile.builder().setFile(file).get());
    }

    /** The entry's data as it is read from the file; available() is not its length. */
    public InputStream getInputStream(String path) throws IOException {
        ZipFile zipFile = zipFiles.get(indexOf(path));
        return zipFile.getInputStream(zipFile.getEntry(path));
    }

    /** Only a stored entry can be handed out as a part of the file. */
    public AssetFileDescriptor getAssetFileDescriptor(String path) throws IOException {
        int i = indexOf(path);
        ZipArchiveEntry entry = zipFiles.get(i).getEntry(path);
        if (entry.getMethod() != ZipArchiveEntry.STORED) {
            throw new IOException("Entry is compressed: " + path);
        }
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(files.get(i), ParcelFileDescriptor.MODE_READ_ONLY);
        return new AssetFileDescriptor(pfd, entry.getDataOffset(), entry.getSize());
    }

    private int indexOf(String path) throws FileNotFoundException {
        for (int i = 0; i < zipFiles.size(); i++) {
            if (zipFiles.get(i).getEntry(path) != null) {
                return i;
            }
        }
        throw new FileNotFoundException("No entry in the expansion file: " + path);
    }
}
