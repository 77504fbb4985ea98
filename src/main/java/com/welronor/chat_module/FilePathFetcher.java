package com.welronor.chat_module;

import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * File helpers for attachments.
 */
public class FilePathFetcher {

    /**
     * The MIME type for the file's extension, e.g. "application/pdf" for "a.pdf", or "" when the
     * extension is unknown (the same lookup as ReportUploadActivity.getMimeType).
     */
    public static String getMimeType(File file) {
        String filename = file.getName();
        String extention = getExtention(filename);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        if (mime.hasExtension(extention))
            return mime.getMimeTypeFromExtension(extention);
        return "";
    }

    private static String getExtention(String filename) {
        char[] a = filename.toCharArray();
        for (int x = a.length - 1; x > 0; x--) {
            if (a[x] == '.') {
                return filename.substring(x + 1, filename.length());
            }
        }
        return "";
    }
}
