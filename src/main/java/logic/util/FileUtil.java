/*
 * Builds and uses the app's folders for cached online content and downloads on top of SDcardUtil's
 * directory tree, and adds small file helpers. Each path getter checks that storage is available,
 * creates its subfolder through SDcardUtil.mkDir and returns the path ending in a separator. It
 * returns null when no storage is mounted. Online XML reads and writes join such a path with a
 * file name and go through readSDFile and writeSDFile, which report failure as null or false
 * instead of throwing. The remaining helpers decode images, format byte counts, and size or delete
 * folders recursively.
 */
package logic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import com.norsavik.android.sfreader.ZQReaderApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

import org.apache.http.util.EncodingUtils;

public class FileUtil {

    public static final String BooK_INFO = "info";
    public static final String Book_CATALOGUE = "toc.ncx";

    /**
     * The file is looked up inside the content's online folder, which OnlinePath creates if it is
     * missing.
     */
    public static boolean FileExist(Context context, String contentid, String filename) {
        return new File(OnlinePath(context, contentid) + filename).exists();
    }

    /**
     * The result is home/temp/online/contentid/ under the main storage path; for contentid "123"
     * it ends in "temp/online/123/".
     */
    public static String OnlinePath(Context context, String contentid) {
        if (SDcardUtil.isSDCARDMounted(context)) {
            return SDcardUtil.mkDir(SDcardUtil.getOnlinePath(context).getPath() + File.separator + contentid).getPath() + File.separator;
        } else {
            return null;
        }
    }


    /**
     * Gives the same folder as the Context overload, but uses SDcardUtil's no-Context methods,
     * which never trigger its first storage scan themselves.
     */
    public static String OnlinePath(String contentid) {
        if (SDcardUtil.isSDCARDMounted()) {
            return SDcardUtil.mkDir(SDcardUtil.getOnlinePath().getPath() + File.separator + contentid).getPath() + File.separator;
        } else {
            return null;
        }
    }

    /**
     * Each Download*Path method returns home/download/subfolder/ using the folder names held in
     * SDcardUtil; this one uses the books folder.
     */
    public static String DownloadBookPath(Context context) {
        if (SDcardUtil.isSDCARDMounted(context)) {
            return SDcardUtil.mkDir(SDcardUtil.getDownloadPath(context).getPath() + File.separator + SDcardUtil.books_dir).getPath() + File.separator;
        } else {
            return null;
        }
    }


    public static String DownloadDocPath(Context context) {
        if (SDcardUtil.isSDCARDMounted(context)) {
            return SDcardUtil.mkDir(SDcardUtil.getDownloadPath(context).getPath() + File.separator + SDcardUtil.docs_dir).getPath() + File.separator;
        } else {
            return null;
        }
    }


    public static String DownloadAudioPath(Context context) {
        if (SDcardUtil.isSDCARDMounted(context)) {
            return SDcardUtil.mkDir(SDcardUtil.getDownloadPath(context).getPath() + File.separator + SDcardUtil.audios_dir).getPath() + File.separator;
        } else {
            return null;
        }
    }


    public static String DownloadMagazinePath(Context context) {
        if (SDcardUtil.isSDCARDMounted(context)) {
            return SDcardUtil.mkDir(SDcardUtil.getDownloadPath(context).getPath() + File.separator + SDcardUtil.magazines_dir).getPath() + File.separator;
        } else {
            return null;
        }
    }


    public static String DownloadVideoPath(Context context) {
        if (SDcardUtil.isSDCARDMounted(context)) {
            return SDcardUtil.mkDir(SDcardUtil.getDownloadPath(context).getPath() + File.separator + SDcardUtil.videos_dir).getPath() + File.separator;
        } else {
            return null;
        }
    }

    /**
     * Content without a dedicated folder goes to download/default/.
     */
    public static String DownloadDefaultPath(Context context) {
        if (SDcardUtil.isSDCARDMounted(context)) {
            return SDcardUtil.mkDir(SDcardUtil.getDownloadPath(context).getPath() + File.separator + "default").getPath() + File.separator;
        } else {
            return null;
        }
    }

    /**
     * 同步方法调用
     *
     * @param context
     * @param contentid 内容的唯一ID
     * @param filename  文件名
     * @param xml
     * @return bSucess 是否成功
     */
    public static boolean writeOnlineXML(Context context, String contentid, String filename,
                                         String xml) {
        // Any earlier file of the same name is replaced, because writeSDFile deletes it before
        // writing.
        return writeSDFileByString(OnlinePath(context, contentid) + filename, xml);
    }

    /**
     * 同步方法调用
     *
     * @param context
     * @param contentid 内容的唯一ID
     * @param filename  文件名
     * @return
     */
    public static String readOnlineXML(Context context, String contentid, String filename) {
        // Returns null when the file is missing, empty or unreadable, since readSDFileToString
        // passes readSDFile's null through.
        return readSDFileToString(OnlinePath(context, contentid) + filename);
    }


    /**
     * 读取文件的全部字节
     *
     * @param file
     * @return
     */
    public static byte[] getFileForByte(File file) {
        // data stays null if the file cannot be opened or read; available() sizes the buffer for a
        // single read call.
        byte[] data = null;
        try {
            FileInputStream fis = new FileInputStream(file);

            if (fis != null) {
                try {
                    int len = fis.available();
                    data = new byte[len];
                    fis.read(data);
                } finally {
                    fis.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * 读取文件
     *
     * @param src
     * @return
     */
    public static String readSDFileToString(String src) {

        byte[] buffer = readSDFile(src);
        if (buffer == null)
            return null;
        // The bytes are decoded as UTF-8.
        return EncodingUtils.getString(buffer, "UTF-8");
    }

    /**
     * @param fileName
     * @return
     */
    public static byte[] readSDFile(String fileName) {
        File file;
        byte[] buffer = null;
        try {
            file = new File(fileName);
            FileInputStream fin = new FileInputStream(file);
            try {
                int length = fin.available();
                // An empty file is reported the same way as a missing one, as null; the finally
                // block still closes the stream.
                if (length == 0) {// 文件为空
                    return null;
                }
                buffer = new byte[length];
                fin.read(buffer);
            } finally {
                fin.close();
            }
        } catch (Exception e) {
            // Any open or read failure, including a missing file, turns into null.
            buffer = null;
        }
        return buffer;
    }

    /**
     * 通过字符串写数据
     *
     * @param filePath
     * @return
     * @see [写数据]
     */
    public static boolean writeSDFileByString(String filePath, String write_str) {
        // getBytes() uses the platform default charset; a null write_str throws here because it is
        // dereferenced before writeSDFile's try.
        return writeSDFile(filePath, write_str.getBytes());
    }

    /**
     * @param filePath
     * @return
     * @see [写数据]
     */
    public static boolean writeSDFile(String filePath, byte[] write_str) {
        boolean bSuc = false;
        try {
            File file = new File(filePath);
            // The old file is removed before the stream opens, so if opening or writing then fails
            // the old content is gone too; any exception makes the method return false.
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fout = new FileOutputStream(file);
            try {
                fout.write(write_str);
            } finally {
                fout.close();
            }
            bSuc = true;
        } catch (Exception e) {
        }
        return bSuc;
    }

    /**
     * 删除指定文件
     *
     * @param filePath
     * @return
     * @see [删除文件]
     */
    public static boolean delFile(String filePath) {
        File file = new File(filePath);
        // A file that does not exist counts as deleted, so the call returns true.
        if (!file.exists()) {
            return true;
        }
        return file.delete();
    }

    /**
     * 版本更新缓存目录
     *
     * @return
     */
    private static File getCacheFile() {
        File cacheFile;
        // The external cache is chosen when external storage is mounted or is not removable;
        // otherwise the internal cache directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            cacheFile = ZQReaderApp.getInstance().getExternalCacheDir();
        } else {
            cacheFile = ZQReaderApp.getInstance().getCacheDir();
        }
        return cacheFile;
    }

    /**
     * 新版本的apk文件的存储路径
     *
     * @return
     */
    public static String getApkPath() {
        String downloadPath = getCacheFile().getAbsolutePath();
        File file = new File(downloadPath);
        // File.delete removes a directory only when it is empty; either way the cache directory's
        // path is returned.
        if (file.exists()) {
            file.delete();
        }
        return file.getPath();
    }

    public static Bitmap getBitmap(String filepath) {
        File file = new File(filepath);
        if (!file.exists())
            return null;
        else
            return BitmapFactory.decodeFile(filepath);
    }

    /**
     * Convert  byte[] to Bitmap
     *
     * @param data
     * @return
     */
    public static Bitmap ByteToBitmap(byte[] data) {
        // data must be non-null; decodeByteArray returns null when the bytes are not a decodable
        // image.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static boolean exists(String filename) {
        File file = new File(filename);
        return file.exists();
    }

    /**
     * 获取本地图片
     *
     * @param key
     * @return
     */
    public static Drawable getImageDrawable(String key) {
        Drawable result = null;
        // The drawable stays null when the file is missing or decoding throws; once opened, the
        // stream is closed whether decoding succeeds or fails.
        if (FileUtil.exists(key))
            try {
                FileInputStream fis = new FileInputStream(new File(key));
                try {
                    result = BitmapDrawable
                            .createFromStream(fis, "img");
                } finally {
                    fis.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        return result;
    }

    /**
     * 转换文件大小
     */
    public static String FormatFileSize(long length) {
        String result;
        DecimalFormat df = new DecimalFormat("#.00");
        // The thresholds are 1024, 1048576 (1024 squared) and 1073741824 (1024 cubed); for example
        // 1536 falls in the second branch, 1536 / 1024 = 1.5 prints as "1.50K", and 500 prints as
        // "500.00B".
        if (length < 1) {
            result = "0B";
        } else if (length < 1024) {
            result = df.format((double) length) + "B";
        } else if (length < 1048576) {
            result = df.format((double) length / 1024) + "K";
        } else if (length < 1073741824) {
            result = df.format((double) length / 1048576) + "M";
        } else {
            result = df.format((double) length / 1073741824) + "G";
        }
        return result;
    }


    /**
     * 递归删除文件夹
     *
     * @param filePath
     * @param isDeleteFolder 是否删除当前文件夹
     * @throws IOException
     */
    public static void deleteFolderFile(String filePath, boolean isDeleteFolder) throws IOException {
        // A null or empty path does nothing.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFolderFile(files[i].getAbsolutePath(),
                            isDeleteFolder);
                }
                // Plain files are always deleted; a folder, including each nested one, is removed
                // only when isDeleteFolder is true and it is empty after its children were
                // processed.
                if (isDeleteFolder && file.listFiles().length == 0) {
                    file.delete();
                }
            } else {
                file.delete();
            }
        }
    }

    /**
     * 取得文件夹大小
     *
     * @param file
     * @return
     * @throws Exception
     */
    public static long getFolderSize(File file) throws Exception {
        // Nested folders are added by recursion, so the total is the byte length of every file
        // anywhere below file.
        long size = 0;
        File[] fileList = file.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            // 如果下面还有文件
            if (fileList[i].isDirectory()) {
                size = size + getFolderSize(fileList[i]);
            } else {
                size = size + fileList[i].length();
            }
        }
        return size;
    }
}
