/*
 * Reads the init file from a given path. It also keeps the config fetched from the server in one
 * fixed file under the app's files directory. The context is used only to find that directory.
 */
package qn.sdk.core.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 初始化文件的读取，以及联网获取的配置文件在APP files目录下的存储
 */
public class FileUtils {
    // 联网获取的配置文件
    private static final String LOCAL_FILE_NAME = "qn_sdk_init_file";

    /**
     * Only the path is checked: an empty path, a directory or an unreadable file is refused.
     */
    public static boolean isFileValid(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.canRead();
    }

    /**
     * @return 文件内容，读取失败时为空字符串
     */
    public static String readFile(Context context, String path) {
        // Reads the whole file into memory and decodes it as UTF-8; a failed read and an empty
        // file both give an empty string, which FileDataParser turns into null.
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static String getLocalFilePath(Context context) {
        return new File(context.getFilesDir(), LOCAL_FILE_NAME).getAbsolutePath();
    }

    public static boolean writeLocalFile(Context context, String content) {
        // FileOutputStream without append truncates, so each write replaces the stored config;
        // try-with-resources closes the stream even when writing fails.
        try (OutputStream out = new FileOutputStream(getLocalFilePath(context))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Checks existence only; the content is not validated.
     */
    public static boolean hasLocalFile(Context context) {
        return new File(getLocalFilePath(context)).isFile();
    }
}
