/*
 * Sends a bookshelf-change broadcast carrying the package name, a change flag and a book id,
 * delivered only to receivers inside the sending app.
 */
package logic.util;

import android.content.Context;
import android.content.Intent;

import logic.hzdracom.reader.data.DefaultConsts;

/**
 * 书架数据变化广播
 */
public class BroadcastUtil {

    /**
     * 通知书架数据已改变。
     *
     * @param flag   变化类型：1 删除图书，3 用户图书变化，4 系统书签变化
     * @param bookId 相关图书ID
     */
    public static void booksDataChange(Context context, int flag, String bookId) {
        // A null context sends nothing and reports no error.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(DefaultConsts.BOOKSHELF_DATA_CHANGE_BROADCAST);
        intent.putExtra("packageName", AppConfig.getPackageName());
        intent.putExtra("flag", flag);
        intent.putExtra("bookId", bookId);
        // 只发给本应用的接收者
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
