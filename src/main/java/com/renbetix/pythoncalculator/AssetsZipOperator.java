/*
 * Extracts a zip archive from the app's assets into a folder on disk. Directory entries become
 * folders, and each file entry is streamed through a small buffer. Entry names are appended to the
 * target folder after a slash, so paths inside the archive map directly below it.
 */
package com.renbetix.pythoncalculator;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetsZipOperator {
    /**
     * The target folder, and the parent folder of every file entry, must exist before that entry
     * is reached, either beforehand or from an earlier directory entry; otherwise opening the
     * output stream throws.
     */
    public static void UnZip(Context context,String zipFilePath,String folderPath) throws Exception{
        ZipInputStream inZip = new ZipInputStream(context.getAssets().open(zipFilePath));
        ZipEntry zipEntry;
        try {
            // A failure in any entry stops the loop and reaches the caller, so later entries are
            // not extracted and the caller records no version.
            while ((zipEntry = inZip.getNextEntry()) != null) {
                if (zipEntry.isDirectory())
                {
                    File folder = new File(folderPath + "/" + zipEntry.getName());
                    if (!folder.exists())
                    {
                        folder.mkdirs();
                    }
                } else
                {
                    String fileName = folderPath+"/"+zipEntry.getName();
                    try (FileOutputStream out = new FileOutputStream(fileName)) {
                        byte[] buffer = new byte[512];
                        int len = 0;
                        // ZipInputStream.read returns -1 at the end of the current entry, not of
                        // the archive, so this loop copies exactly one entry.
                        while ((len = inZip.read(buffer,0,512)) != -1)
                        {
                            out.write(buffer,0,len);
                        }
                    }
                }
            }
        } finally
        {
            inZip.close();
        }
    }
}
