/*
 * Renders and edits the signed-in user's profile: nickname, account, sex, birthday and avatar.
 * Values come from the last-login UserBean in User_Dao and from SESharedPerferencesUtil
 * preferences. Each edit is written back to preferences, to the local DAO and to the server
 * through actions run by ZQThreadDispatcher. handleEvent is the entry point for events forwarded
 * by the hosting activity: 14 fills the screen, and 12292, 12293 and 12294 drive the avatar flow.
 * In that flow a camera capture or gallery pick goes to a 120×120 crop, the crop result is posted
 * to the handler mH, and mH compresses, saves and uploads the image. mH also applies sex changes
 * (4114) and the uploaded avatar URL (4125), so UI updates run on its thread.
 */
package com.norsavik.android.sfreader.account.userinfo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.dialog.SexDialog;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.norsavik.android.sfreader.widget.ZQUserInfoHeadDialog;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.callback.EmptyActionListener;
import com.brarovan.httpsdk.http.face.norsavik.ModAccountInfoAction;
import com.brarovan.httpsdk.http.face.norsavik.UploadUserImageAction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import logic.bean.UserBean;
import logic.dao.external.User_Dao;
import logic.util.SDcardUtil;
import logic.util.Utils;

public class ZQUserInfoContentView extends FrameLayout
        implements View.OnClickListener, ZQUserInfoHeadDialog.OnUserinfoMenuClickListener {
    /**
     * The constructor is private, so instances are created only through this factory.
     */
    public static ZQUserInfoContentView newZQUserInfoContentView(Context c){
    	return new ZQUserInfoContentView(c);
    }
    
    private ZQUserInfoContentView(Context c){
        super(c);
        // mContext, userDao and user are set before buildLayoutTree. mH is a field initializer, so
        // it already exists when buildLayoutTree passes it to SexDialog.
        mContext = c;
        userDao = new User_Dao(mContext);
        user = userDao.getLastLoginUserBean();
        buildLayoutTree(c);
        // Listeners are attached only after buildLayoutTree has found the views; before that every
        // view field is null.
        addListeners();
    }
    
    private void buildLayoutTree(Context c){
        // The layout is inflated without a parent, so the MATCH_PARENT params given to addView
        // decide its size inside this FrameLayout.
        android.view.View v = android.view.View.inflate(c, R.layout.zq_user_info_layout, null);
        addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        llHeadImg = findViewById(R.id.qy_account_manager_userinfo_ll);
        llSex = findViewById(R.id.qy_account_manager_userinfo_sex_ll);
        llAge = findViewById(R.id.qy_account_manager_userinfo_age_ll);
        llName = findViewById(R.id.qy_account_manager_userinfo_name_ll);
        llAccount = findViewById(R.id.qy_account_manager_userinfo_account_ll);
        tvName = (TextView)findViewById(R.id.userinfo_name_tv);
        tvSex = (TextView)findViewById(R.id.userinfo_sex_tv);
        tvAge = (TextView)findViewById(R.id.userinfo_age_tv);
        tvAccount = (TextView)findViewById(R.id.userinfo_account_tv);
        ivHead = (ImageView)findViewById(R.id.userinfo_head_img);
        Bitmap bitmap = BitmapFactory.decodeResource(c.getResources(),R.drawable.zq_user_avatar_default);
        bitmap = Utils.getRoundBitmap(bitmap);
        ivHead.setImageBitmap(bitmap);
        
        userInfoHeadDialog = new ZQUserInfoHeadDialog(c,this);
        mPrefs = SESharedPerferencesUtil.getInstance(c,ActionConstant.user_id);
        sexDialog = new SexDialog(c,mH);
    }
    
    private void addListeners(){
        llHeadImg.setOnClickListener(this);
        llSex.setOnClickListener(this);
        llAge.setOnClickListener(this);
        llName.setOnClickListener(this);
        tvName.setOnClickListener(this);
        tvSex.setOnClickListener(this);
        tvAge.setOnClickListener(this);
        ivHead.setOnClickListener(this);
        llAccount.setOnClickListener(this);
        tvAccount.setOnClickListener(this);
    }
    
    /**
     * Dispatches on the event code forwarded by the hosting activity. Codes not matched here are
     * ignored.
     */
    public void handleEvent(int nEvent, ZQBinder.BinderData data){
        Context c = mContext;
        if (14 == nEvent){
            handleInitData();
        }
        else if (12292 == nEvent){
            // Crops the photo captured in openCamera, read from the static mImageFile. The crop is
            // square (aspect 1:1), the output is 120×120, and return-data asks for the bitmap in
            // the result extras under "data", which the 4113 handler reads. The result returns
            // under request 12294.
            Intent intent = new Intent("com.android.camera.action.CROP");
            Bundle extras = new Bundle();
            extras.putString("crop", "true");
            extras.putInt("aspectX", 1);
            extras.putInt("aspectY", 1);
            intent.putExtra("outputX", 120);
            intent.putExtra("outputY", 120);
            intent.setDataAndType(Uri.fromFile(mImageFile), "image/jpeg");
            intent.putExtras(extras);
            intent.putExtra("noFaceDetection",true);
            intent.putExtra("return-data", true);
            ((Activity) c).startActivityForResult(intent, 12294);
        }
        else if (12294 == nEvent){
            // For 12294 the activity wraps the result intent, so the intent is null only when no
            // data came back.
            Intent intent = (Intent) data.getObject();
            if(intent != null){
                goCropImage(nEvent, intent);
            }
        }
        else if (12293 == nEvent){
            Intent intent = (Intent) data.getObject();
            if(intent != null){
                Uri uri = intent.getData();
                String filePath = uri.getPath();
                if(!filePath.endsWith(".jpg")
                        && !filePath.endsWith(".jpeg")
                        && !filePath.endsWith(".png")
                        && !filePath.endsWith(".bmp")
                        && !filePath.endsWith(".gif")
                        && !filePath.startsWith("/external/images")){
                    Utils.showToast(c, "请选择JPG PNG BMP GIF格式的图片文件");
                }else{
                    Intent intent1 = new Intent("com.android.camera.action.CROP");
                    intent1.setDataAndType(intent.getData(), "image/jpeg");
                    intent1.putExtra("crop", "true");
                    intent1.putExtra("aspectX", 1);
                    intent1.putExtra("aspectY", 1);
                    intent1.putExtra("outputX", 120);
                    intent1.putExtra("outputY", 120);
                    intent1.putExtra("noFaceDetection",true);
                    intent1.putExtra("return-data", true);
                    ((Activity) c).startActivityForResult(intent1, 12294);
                }
            }
        }
        else if(12296 == nEvent){
        	// Reached after the nickname editor returns; the label is reloaded from the "NickName"
        	// preference.
        	if(!Utils.isEmpty(mPrefs.getUserInfo("NickName"))){
        		tvName.setText(mPrefs.getUserInfo("NickName"));
        	}else{
        		tvName.setText("暂未设置");
        	}
        }
    }
    
    /**
     * Copies the crop extras into a 4113 message so mH does the bitmap work. If the extras are
     * null, nothing is posted and the avatar stays unchanged.
     */
    private void goCropImage(int requestCode, Intent data){
        Bundle extras = data.getExtras();
        if (extras != null){
            Message msg = Message.obtain();
            msg.setData(extras);
            msg.what = 4113;
            mH.sendMessage(msg);
        }
    }
    
    @Override
    public void onClick(View v){
        Context c = mContext;
        // Each row container and its inner view share one action, so a tap anywhere on a row
        // behaves the same.
        switch (v.getId()){
            case R.id.qy_account_manager_userinfo_ll:
            case R.id.userinfo_head_img:
            	userInfoHeadDialog.show();
                break;
            case R.id.qy_account_manager_userinfo_name_ll:
            case R.id.userinfo_name_tv:
                // Pop event 28 is the code ZQUserInfoActivity.handlePopEvent answers by starting
                // ZQModifyNameActivity for a result.
                ZQBinder.dispatchPopEvent(c, 28, null, 0L);
                break;
            case R.id.qy_account_manager_userinfo_sex_ll:
            case R.id.userinfo_sex_tv:
            	sexDialog.show();
                break;
            case R.id.qy_account_manager_userinfo_age_ll:
            case R.id.userinfo_age_tv:
            	showDataDialog();
                break;
            default:
                break;
        }
    }
    
    private void updateDisplay(){
        Context c = mContext;
        // The month gets +1 because DatePicker months are zero-based: mMonth 0 prints as 1. Parts
        // are not zero-padded, and a trailing space is appended.
        tvAge.setText(new StringBuilder().append(mYear).append("-")
                .append(mMonth + 1).append("-").append(mDay).append(" "));
        // The untrimmed text, trailing space included, goes to preferences and to user.birthday.
        // Only the server call trims it.
        mPrefs.setUserInfo("Birthday", tvAge.getText().toString());
        HashMap<String, String> Parameters = new HashMap<String, String>();
        Parameters.put("Birthday", tvAge.getText().toString());
        user.birthday = tvAge.getText().toString();
        userDao.updateUserBean(user, user.user_id);
        // The birthday is sent as the fourth argument, with the other profile fields empty.
        ZQThreadDispatcher.dispatch(new ModAccountInfoAction(c,
                ActionConstant.phone_number, "", "", tvAge.getText().toString().trim(),
                new ActionListenerStub()));
    }
    
   
    
    private void showDataDialog(){
        Context context = mContext;
        // The picker always opens on today's date, not on the stored birthday, because mYear,
        // mMonth and mDay are overwritten here.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        new DateDialog(context, mDateSetListener, mYear, mMonth, mDay).show();
    }
    
    private DateDialog.OnDateSetListener mDateSetListener = new DateDialog.OnDateSetListener(){
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth){
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            // The chosen date is stored in the fields first because updateDisplay builds its text
            // from them.
            updateDisplay();
        }
    };
    
    private class DateDialog extends DatePickerDialog
    {
        public DateDialog(Context c, OnDateSetListener callBack,
                int year, int monthOfYear, int dayOfMonth){
            super(c, callBack, year, monthOfYear, dayOfMonth);
        }

        @Override
        protected void onStop() {
                // deliberately skips the default onStop handling
        }
    }

    @Override
    public void openCamera(){
        Context c = mContext;
        // A true result from the storage check ends the method before any file or intent is
        // created.
        if (Utils.isSDCardSapceForWriteWithTip(c, 2, 0, true)){
            return;
        }
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // A random UUID name gives each capture its own file.
        String fileName = UUID.randomUUID().toString() + ".jpg";
        // mImageFile is static, so the path is shared by all instances. It must be set here before
        // the 12292 branch builds the crop intent from it.
        mImageFile = new File(Utils.getWritePathIgnoreError(fileName));
        Uri capturedImgUri = Uri.fromFile(mImageFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImgUri);
        try{
            // Wrapping in a chooser lets the user pick the camera app. ActivityNotFoundException
            // is caught when no app can handle the capture.
            Intent wrapperIntent = Intent.createChooser(intent, null);
            ((Activity) c).startActivityForResult(wrapperIntent,
                    12292);
        }
        catch (ActivityNotFoundException e){
            Utils.showToast(c, "您的手机没有摄像头");
            return;
        }
    }

    @Override
    public void openLocal(){
        Context c = mContext;
        if (Utils.isSDCardSapceForWriteWithTip(c, 2, 0, true)){
            return;
        }
        Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
        mIntent.setType("image/*");
        Intent wrapperIntent = Intent.createChooser(mIntent, null);
        ((Activity) c).startActivityForResult(wrapperIntent,
                12293);
    }
    
    private void initUserInfo(){
    	Context c = mContext;
        SESharedPerferencesUtil prefs = mPrefs;
        // Re-reads the user. If none is stored, pop event 12 is dispatched and the method returns
        // before any view is filled.
        user = userDao.getLastLoginUserBean();
        if(user == null){
        	ZQBinder.dispatchPopEvent(c, 12, null, 0L);
        	return;
        }
        if(!Utils.isEmpty(prefs.getUserInfo("NickName"))){
        	tvName.setText(prefs.getUserInfo("NickName"));
        }else{
        	tvName.setText("暂未设置");
        }
        // Account text falls back in order: login name, then the "phoneNum" preference, then a
        // placeholder.
        if(!Utils.isEmpty(prefs.getLoginName())){
        	tvAccount.setText(prefs.getLoginName());
        }else if(!Utils.isEmpty(prefs.getUserInfo("phoneNum"))){
        	tvAccount.setText(prefs.getUserInfo("phoneNum"));
        }else{
        	tvAccount.setText("暂未设置");
        }
        // The sex code "1" and "2" select the two labels; any other value gets the third label.
        if(prefs.getUserSex().equals("1")){
            tvSex.setText("男");
        }else if(prefs.getUserSex().equals("2")){
        	tvSex.setText("女");
        }else{
        	tvSex.setText("保密");
        }
        // The dialog receives the display label, not the stored code.
        sexDialog.setCurrentSex(tvSex.getText().toString());
        if(!Utils.isEmpty(prefs.getUserInfo("Birthday"))){
        	tvAge.setText(prefs.getUserInfo("Birthday"));
        }else{
        	tvAge.setText("未设置");
        }
        String faceUrl = prefs.getUserInfo("FaceUrl");
        if(!Utils.isEmpty(faceUrl)){
            ZQUtils.displayImageAsync(faceUrl, ivHead, true);
        }else{
            ivHead.setImageResource(R.drawable.zq_user_avatar_default);
        }
    }
    
    /**
     * Created without a Looper argument, this Handler binds to the thread that builds the view.
     * Upload callbacks therefore route UI work through it.
     */
    Handler mH = new Handler(){
        public void handleMessage(android.os.Message msg){
            int what = msg.what;
            final Context c = mContext;
            switch (what){
            case 4113:
                Bundle extras = msg.getData();
                String path = null;
                // "data" is the bitmap the crop activity returned because return-data was set.
                Bitmap photo = (Bitmap) extras.getParcelable("data");
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                if(photo != null){
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    // A null result sends the size-limit toast instead of uploading.
                    byte[] photoData = Utils
                            .getImageDataByLimitSize(photo, 100, 5000);
                    // The bitmap is recycled once its bytes are extracted; it must not be drawn or
                    // read after this.
                    photo.recycle();
                    if (photoData != null){
                        try{
                            path = SDcardUtil.getTempPath(c).getPath();
                            // The fixed file name means each upload overwrites the previous
                            // temporary avatar file.
                            Utils.byte2File(photoData, path, USER_AVATAR_IMAGE_NAME);
                            ZQThreadDispatcher
                                    .dispatch(new UploadUserImageAction(c, 
                                    	path + "/" + USER_AVATAR_IMAGE_NAME, new ActionListenerStub(){
                                        @Override
                                        public void OK(Object obj){
                                        	// The URL is stored in imgUrl before 4125 is sent,
                                        	// because the 4125 case reads it from that field.
                                        	imgUrl = (String)obj;
                                            mH.sendEmptyMessage(4125);
                                        }

                                        @Override
                                        public void ERROR(int resultCode, String message){
                                            // The failure toast is posted through mH, so it shows
                                            // on the handler's thread rather than the callback's.
                                            mH.post(new Runnable()
                                            {
                                                @Override
                                                public void run(){
                                                    Utils.showToast(c, "上传头像失败");                                        
                                                }
                                            });
                                        }
                                    }));
                        }catch (Exception e){
                            System.out.println("上传头像，创建本地图片失败");
                            e.printStackTrace();
                            Utils.showToast(c, "上传头像失败");
                        }
                    }else{
                        Utils.showToast(c, "头像图片大小超过限制");
                    }
                }
                break;
            case 4114:
            	// The sex code is re-read from preferences. The matching label is stored
            	// separately under the "Sex" key.
            	user.sex = mPrefs.getUserSex().toString();
                if(user.sex.equals("1")){
                    tvSex.setText("男");
                    mPrefs.setUserInfo("Sex", "男");
                }else if(user.sex.equals("2")){
                    tvSex.setText("女");
                    mPrefs.setUserInfo("Sex", "女");
                }else{
                	tvSex.setText("保密");
                	mPrefs.setUserInfo("Sex", "保密");
                }
                userDao.updateUserBean(user, user.user_id);

                // The sex code is sent as the third argument, with the name and birthday arguments
                // empty.
                ZQThreadDispatcher.dispatch(new ModAccountInfoAction(c,
                        ActionConstant.phone_number, "", mPrefs.getUserSex()
                                .toString(), "", new EmptyActionListener()));
                break;
            case 4125:
            	// The new avatar URL is written to the view, preferences and local DAO so that
            	// initUserInfo shows it on the next load.
            	ZQUtils.displayImageAsync(imgUrl, ivHead, true);
                mPrefs.setUserInfo("FaceUrl", imgUrl);
                user.headImage = imgUrl;
                userDao.updateUserBean(user, user.user_id);
                break;
            default:
                break;
            }
        };
    };
    
    protected void handleInitData(){
    	Context c = mContext;
        // The cast requires the hosting context to be an AppCompatActivity; camera, gallery and
        // crop also cast it to Activity.
        ZQUtils.buildToolBar((AppCompatActivity) c,c.getString(R.string.zq_account_userinfo));
        initUserInfo();
    }
    
    static File mImageFile;
    /**
     * One fixed name for the temporary avatar file written before each upload.
     */
    private static final String USER_AVATAR_IMAGE_NAME = "zq_avtar_image.jpg";
    Context mContext;
    public UserBean user;
    SESharedPerferencesUtil mPrefs;
    User_Dao userDao;
    int mYear;
    int mMonth;
    int mDay;
    /**
     * Set by the upload success callback and read by the 4125 case.
     */
    String imgUrl;
    
    View llHeadImg, llSex, llAge, llName, llAccount;
    TextView tvName, tvSex, tvAge, tvAccount;
    ImageView ivHead;
    ZQUserInfoHeadDialog userInfoHeadDialog;
    SexDialog sexDialog;
}
