package com.liulishuo.ums.upload;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The archived batches waiting for upload: one file each in the archive directory.
 */
public class UploadFileStore {

    /**
     * Paths of the files in dir, oldest first (they are named by epoch ms); empty when there are none.
     */
    public static ArrayList<String> listFiles(String dir) {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return paths;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isFile()) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    /**
     * The file's text, in the charset the agent wrote it with.
     */
    public static String read(Context context, String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return new String(UploadHttpClient.readAll(in), Charset.defaultCharset());
        }
    }
}
