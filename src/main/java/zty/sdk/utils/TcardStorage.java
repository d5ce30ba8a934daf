/*
 * Reads and writes whole text files, by name, in the external storage root, always as UTF-8.
 */
package zty.sdk.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SD卡上的数据文件，卸载应用后仍然保留
 */
public class TcardStorage {
    private static File getFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /**
     * 文件不存在或读取失败时返回null
     */
    public static String readData(String name) {
        File file = getFile(name);
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            // The buffer is sized from file.length() and filled by a single read call, which may
            // return fewer bytes than the file holds.
            byte[] data = new byte[(int) file.length()];
            int count = in.read(data);
            in.close();
            // Math.max turns an end-of-stream result of -1 into 0, which gives an empty string
            // rather than an exception.
            return new String(data, 0, Math.max(count, 0), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // A read error is printed and gives null, the same as a missing file, so callers
            // cannot tell the two apart.
            return null;
        }
    }

    public static void writeData(String data, String name) {
        try {
            // false truncates any existing content, so each write replaces the whole file.
            FileOutputStream out = new FileOutputStream(getFile(name), false);
            out.write(data.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
