/*
 * Covers the profile screens of the logged-in test account against the test server. It edits
 * nickname, sex and birthday and checks they persist, refuses bad nicknames locally, replaces the
 * avatar through the gallery and crop path, and changes the password. The main activity opened on
 * tab 4 is kept in a field and reused by openUserInfo and changePassword within one test.
 * openUserInfo waits for the dashboard's account data before it enters the info screen. The server
 * is checked with direct serverPost queries, polled wherever the app's requests run
 * asynchronously.
 */
package com.norsavik.android.sfreader.account.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.norsavik.android.sfreader.AppTestBase;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.account.ZQPushSetActivity;
import com.norsavik.android.sfreader.login.ZQLoginActivity;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.brarovan.httpsdk.constant.ActionConstant;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserInfoTest extends AppTestBase {
    ZQMainActivity main;

    ZQUserInfoActivity openUserInfo() {
        // Reusing the field keeps a second call in the same test on the dashboard already opened.
        if (main == null) main = openTab(4);
        // The screen shows what the dashboard's account query stored (its deadline comes with it).
        waitUntil("the account's answer", () -> text(main, R.id.zqAccountUserDeadlineDate).length() > 0);
        tap(main.findViewById(R.id.zqAccountUserInfo));
        final ZQUserInfoActivity info = startNext(main, ZQUserInfoActivity.class);
        waitUntil("the user's data", () -> text(info, R.id.userinfo_name_tv).length() > 0);
        return info;
    }

    /**
     * The id must belong to a TextView, or the cast throws.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the nickname screen from the user info and saves the given name; returns the nickname screen. */
    ZQModifyNameActivity rename(ZQUserInfoActivity info, String name) {
        // Returns without waiting, so callers can check a refusal and retry on the same screen.
        tap(info.findViewById(R.id.userinfo_name_tv));
        ZQModifyNameActivity edit = startNext(info, ZQModifyNameActivity.class);
        ((EditText) edit.findViewById(R.id.qy_userinfo_name_et)).setText(name);
        tap(edit.findViewById(R.id.qy_userinfo_name_tv));
        return edit;
    }

    @Test
    public void nicknameSexAndBirthdayAreKeptByTheServerAndShownOnReopening() throws Exception {
        final ZQUserInfoActivity info = openUserInfo();
        assertEquals("李华", text(info, R.id.userinfo_name_tv));
        assertEquals("女", text(info, R.id.userinfo_sex_tv));
        // An empty name is refused by a toast, and the screen stays open for the retry below.
        final ZQModifyNameActivity edit = rename(info, "");
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.qy_userinfo_name_et)).setText("小华");
        tap(edit.findViewById(R.id.qy_userinfo_name_tv));
        waitUntil("the nickname to be saved", edit::isFinishing);
        // Robolectric does not carry a finished screen's result back by itself, so it is delivered
        // by hand; the name is expected to update even with a canceled code.
        shadowOf(info).receiveResult(edit.getIntent(), Activity.RESULT_CANCELED, null);
        waitUntil("the new nickname", () -> text(info, R.id.userinfo_name_tv).equals("小华"));

        // An account answer of the dashboard's minutely refresh still on its way would store the old sex over the choice.
        // The refresh takes two hops: the unread total's answer starts the account query.
        for (int hop = 0; hop < 2; hop++) {
            // Each pass waits for outstanding requests and then runs their main-thread callbacks,
            // so a request started by a callback is caught on the next pass.
            waitForRequests();
            shadowOf(Looper.getMainLooper()).idle();
        }
        tap(info.findViewById(R.id.userinfo_sex_tv));
        tap(inDialog(R.id.user_sex_boy));
        // The label changes at once, before any answer from the server.
        assertEquals("男", text(info, R.id.userinfo_sex_tv));

        tap(info.findViewById(R.id.userinfo_age_tv));
        DatePickerDialog date = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof DatePickerDialog) date = (DatePickerDialog) d;
        // DatePickerDialog months start at zero, so 9 is shown as 10, and the expected text keeps
        // the trailing space the screen writes.
        date.updateDate(1992, 9, 8);
        tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("1992-10-8 ", text(info, R.id.userinfo_age_tv));

        // The pattern needs birthday, nickName and sex in that order within the answer, with sex 1
        // for the male choice made above.
        waitUntil("the server to keep all three", () -> serverPost("qryAccountInfo.do", "account=13800000002")
                .matches(".*\"birthday\":\"1992-10-8\".*\"nickName\":\"小华\",.*\"sex\":\"1\".*"));
        info.finish();
        // The dashboard's minutely refresh may have stored an answer sent before the change: the next one follows the server.
        waitUntil("the stored sex", () -> "1".equals(com.norsavik.android.sfreader.utils.SESharedPerferencesUtil.getInstance(info, 10002).getUserSex()));
        // Reopening uses the same dashboard, which must by now hold the new sex.
        ZQUserInfoActivity again = openUserInfo();
        assertEquals("小华", text(again, R.id.userinfo_name_tv));
        assertEquals("男", text(again, R.id.userinfo_sex_tv));
    }

    @Test
    public void aNicknameOverSixCharactersOrWithASymbolIsRefused() throws Exception {
        ZQUserInfoActivity info = openUserInfo();
        // Seven characters, one over the six the refusal names.
        ZQModifyNameActivity edit = rename(info, "一二三四五六七");
        assertEquals("字数不能超过6个字", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.qy_userinfo_name_et)).setText("小华？");
        tap(edit.findViewById(R.id.qy_userinfo_name_tv));
        assertEquals("昵称不能加入特殊符号", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // After both refusals the server still has the seeded nickname.
        assertTrue(serverPost("qryAccountInfo.do", "account=13800000002").contains("\"nickName\":\"李华\""));
    }

    @Test
    public void aPhotoPickedFromTheGalleryBecomesTheAvatar() throws Exception {
        final ZQUserInfoActivity info = openUserInfo();
        tap(info.findViewById(R.id.userinfo_head_img));
        tap(inDialog(R.id.userinfo_dialog_local));
        // The gallery request is taken off the queue and answered with a content URI the test
        // makes up.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/42")));
        // Idling lets the screen handle the pick and start the crop request.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A 120 by 120 bitmap of one colour stands in for the cropped image in the data extra.
        Bitmap photo = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The upload is polled through the stored face URL, whose file name holds the account
        // number.
        waitUntil("the avatar to be uploaded", () -> SESharedPerferencesUtil.getInstance(info, ActionConstant.user_id)
                .getUserInfo("FaceUrl").contains("/zqswserver/img/head_13800000002_"));
        String url = SESharedPerferencesUtil.getInstance(info, ActionConstant.user_id).getUserInfo("FaceUrl");
        // Only the part from the server path on has to appear in the server's account answer.
        assertTrue(serverPost("qryAccountInfo.do", "account=13800000002").contains(url.substring(url.indexOf("/zqswserver/"))));
    }

    /**
     * Reaches the password screen through the push settings screen and returns it without waiting
     * for the save.
     */
    ZQModifyPwdActivity changePassword(String old, String pwd, String again) {
        if (main == null) main = openTab(4);
        tap(main.findViewById(R.id.zqAccountPushSet));
        ZQPushSetActivity settings = startNext(main, ZQPushSetActivity.class);
        tap(settings.findViewById(R.id.qy_account_manager_userinfo_password_ll));
        ZQModifyPwdActivity p = startNext(settings, ZQModifyPwdActivity.class);
        ((EditText) p.findViewById(R.id.modify_old_pwd_ev)).setText(old);
        ((EditText) p.findViewById(R.id.modify_new_pwd_ev)).setText(pwd);
        ((EditText) p.findViewById(R.id.modify_new_pwd_again_ev)).setText(again);
        tap(p.findViewById(R.id.modify_save_pwd_btn));
        return p;
    }

    @Test
    public void aWrongOldPasswordIsRefusedAndARightOneLeadsToANewLogin() throws Exception {
        final ZQModifyPwdActivity p = changePassword("000000", "abc123", "abc123");
        // The wrong old password is refused by the server, so the toast is polled.
        waitUntil("the server's refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) p.findViewById(R.id.modify_old_pwd_ev)).setText("654321");
        tap(p.findViewById(R.id.modify_save_pwd_btn));
        // A successful change finishes the screen and leads to the login screen.
        waitUntil("the logout", p::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        startNext(p, ZQLoginActivity.class);
        // The new password must be accepted on a query that takes account and password; resultCode
        // 1000 counts as success here.
        assertTrue(serverPost("qryEnterpriseListByAccount.do", "account=13800000002&password=abc123").contains("\"resultCode\":1000"));
    }

    @Test
    public void newPasswordsThatAreEmptyOrDifferAreRefusedBeforeTheServer() {
        // Every refusal in this test is local, so the toasts are read right away with no waits.
        ZQModifyPwdActivity p = changePassword("654321", "", "");
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        ((EditText) p.findViewById(R.id.modify_new_pwd_ev)).setText("abc123");
        tap(p.findViewById(R.id.modify_save_pwd_btn));
        assertEquals("请输入确认密码", ShadowToast.getTextOfLatestToast());
        ((EditText) p.findViewById(R.id.modify_new_pwd_again_ev)).setText("abc124");
        tap(p.findViewById(R.id.modify_save_pwd_btn));
        assertEquals("两次新密码输入不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());
    }
}
