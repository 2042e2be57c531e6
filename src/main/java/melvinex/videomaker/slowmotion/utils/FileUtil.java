/*
 * Builds File paths for new PNG files named by the current time. When external storage is mounted,
 * the file goes in a named subfolder of a GifMaker directory there. Otherwise it goes in the app's
 * private files directory.
 */
package melvinex.videomaker.slowmotion.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 文件工具类 */
public class FileUtil {

   private static final String TAG = FileUtil.class.getSimpleName();


   public static String getFolderName(String folderName) {
      File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/GifMaker", folderName);
      // Missing parent folders are created. An empty string is returned only when the folder is
      // absent and cannot be created.
      if (!path.exists() && !path.mkdirs()) {
         return "";
      }
      return path.getAbsolutePath();
   }

   /** 判断SD卡是否存在 */
   private static boolean isSDAvailable() {
      return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
   }

   /** 创建文件 */
    public static File getNewFile(Context context, String folderName) {
        // The timestamp has one-second resolution, so two calls within the same second produce the
        // same name and therefore the same path.
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String path;
        if (isSDAvailable()) {
            path = getFolderName(folderName) + File.separator + fileName + ".png";
        } else {
            // The folder name is not used on this branch; the file sits directly in the private
            // files directory.
            path = context.getFilesDir().getPath() + File.separator + fileName + ".png";
        }
        if (TextUtils.isEmpty(path))
            return null;
        // Only the File object is created; nothing is written to disk.
        return new File(path);
    }

}
