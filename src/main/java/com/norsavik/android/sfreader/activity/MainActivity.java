/*
 * Starts the app: it initialises the statistics SDK, records any book passed in the launch URI,
 * then forwards the launch extras to the main screen when one is already held by ZQUtils, or else
 * to the splash screen, and finishes itself.
 */
package com.norsavik.android.sfreader.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.splash.ZQSplashActivity;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.quavivex.android.sfreader.util.QASNetStat;
import com.brarovan.httpsdk.bean.ZQBookInfo;

/**
 * 应用初始化
 */
public class MainActivity extends BaseBusinessActivity {
	
	Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//==================================打开首页===========================
		mContext = this;
		
		QASNetStat.getInstance().init(this,(short) 3,0);// 初始化统计sdk
		
		Intent intent = new Intent();
		// The launch intent's extras are copied so the next screen receives them.
		intent.putExtras(this.getIntent());
		tryToDetectQrcodeBookInfo(getIntent());
		if(ZQUtils.getMainActivity()!=null){
			//保活成功
			intent.setClass(this, ZQMainActivity.class);
		}else
		{
			intent.setClass(this, ZQSplashActivity.class);
		}
		startActivity(intent);
		finish();
		//===============================end=================================
	}
	
	protected void tryToDetectQrcodeBookInfo(Intent intent) {
		Uri data = intent.getData();
		// Cleared first so a book from an earlier launch is not reused when this intent has no
		// URI.
		ZQUtils.setQrcodeBookInfo(null);
		if (data != null) {
			// 检测到URI
			ZQBookInfo bookInfo = new ZQBookInfo();
			bookInfo.bookId = data.getQueryParameter("bookid");
			bookInfo.name = data.getQueryParameter("bookname");
			try {
				// A missing parameter also lands in the catch, because Integer.parseInt(null)
				// throws NumberFormatException.
				bookInfo.bookType2 = Integer.parseInt(data.getQueryParameter("bookType2"));
			} catch (NumberFormatException e) {
				// 缺少或无效的类型参数，保留默认类型
			}
			ZQUtils.setQrcodeBookInfo(bookInfo);
		}
	}
}
