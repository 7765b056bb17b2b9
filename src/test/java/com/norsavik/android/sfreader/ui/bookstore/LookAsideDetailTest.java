/*
 * Checks the cloud file detail screen reached through openFile: praising, commenting, the read and
 * download actions, and opening the document in an installed office app. The praise is checked
 * both on screen and by querying the server directly, so the shown count agrees with the stored
 * state. The last test installs a package in the shadow package manager before the screen opens,
 * then waits for the screen to start that package on the downloaded file.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.activity.ZQCloudReadActivity;
import com.norsavik.android.sfreader.dialog.FileDownloadDialog;
import com.brarovan.httpsdk.bean.CloudReadFile;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LookAsideDetailTest extends BookstoreTestBase {

    @Test
    public void aCloudFilePraisedShowsAsPraisedWithItsCountUpAndACommentPostedIsListed() throws Exception {
        LookAsideDetailActivity file = openFile();
        final RecyclerView list = listIn(file.findViewById(R.id.refresh_view));
        // The comments load after the page itself, so the test waits for the existing one.
        waitUntil("the file's comment", () -> texts(list, R.id.comment_content).contains("计划很清楚，已加入书单。"));
        assertEquals("2024年度读书计划", ((TextView) file.findViewById(R.id.file_title)).getText().toString());
        final TextView upvote = file.findViewById(R.id.file_upvote);
        assertEquals("12", upvote.getText().toString());

        tap(upvote);
        // One praise takes the count from 12 to 13.
        waitUntil("the praise", () -> "13".equals(upvote.getText().toString()));
        assertTrue(serverPost("qryCommentPraiseShareTotalNum.do", "account=13800000002&targetType=2&targetValue=1")
                .matches("(?s).*\"praiseNum\":13.*\"prised\":true.*"));
        // A second praise leaves the count alone and only shows a toast.
        tap(upvote);
        assertEquals("已点赞", ShadowToast.getTextOfLatestToast());

        EditText comment = file.findViewById(R.id.file_comment_et);
        // A whitespace-only comment is refused with a toast, so the text is trimmed before the
        // check.
        comment.setText("  ");
        tap(file.findViewById(R.id.file_comment_submit));
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        comment.setText("第三季度的书单也请发一下");
        tap(file.findViewById(R.id.file_comment_submit));
        // The new comment is listed first, the total becomes 2 and the input field is cleared.
        waitUntil("the new comment", () -> texts(list, R.id.comment_content).size() == 2);
        assertEquals("第三季度的书单也请发一下", texts(list, R.id.comment_content).get(0));
        assertEquals("共2条评论", ((TextView) file.findViewById(R.id.file_comment_num)).getText().toString());
        assertEquals("", comment.getText().toString());

        tap(file.findViewById(R.id.file_read));
        Intent read = shadowOf(file).getNextStartedActivity();
        assertEquals(ZQCloudReadActivity.class.getName(), read.getComponent().getClassName());
        // The read screen receives the file with its page count of 3.
        assertEquals(3, ((CloudReadFile) read.getSerializableExtra("CloudReadFile")).pages);
    }

    @Test
    public void theDownloadOfferTakesTheTitleAndContentItIsGiven() {
        LookAsideDetailActivity file = openFile();
        tap(file.findViewById(R.id.file_download));
        FileDownloadDialog offer = null;
        // Takes the last shown dialog of the download offer type.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof FileDownloadDialog) offer = (FileDownloadDialog) d;
        offer.setTitleAndContent("下载WPS", "下载后可用WPS打开文档");
        assertEquals("下载后可用WPS打开文档", ((TextView) offer.findViewById(R.id.content_tv)).getText().toString());
    }

    @Test
    public void withWpsInstalledTheDocumentIsDownloadedAndOpenedInIt() throws Exception {
        // The package is installed before openFile, so it is present when its button is tapped.
        PackageInfo wps = new PackageInfo();
        wps.packageName = "cn.wps.moffice_eng";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wps);
        final LookAsideDetailActivity file = openFile();
        tap(file.findViewById(R.id.file_wps_read));
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity can still
        // take it next.
        waitUntil("WPS to open the document", () -> shadowOf(file).peekNextStartedActivity() != null);
        Intent open = shadowOf(file).getNextStartedActivity();
        assertEquals("cn.wps.moffice_eng", open.getComponent().getPackageName());
        File doc = new File(open.getData().getPath());
        // The downloaded file is named after the file's title, and its bytes hold the document's
        // text.
        assertEquals("2024年度读书计划.docx", doc.getName());
        assertTrue(new String(Files.readAllBytes(doc.toPath()), "UTF-8").contains("公司2024年度读书计划全文。"));
    }
}
