/*
 * Bottom-anchored, screen-wide dialog activity for replying to a single comment on a piece of
 * content. The static launcher packs the content ID, the comment and a caller position into the
 * intent. onCreate validates them in checkEntrance and finishes with RESULT_CANCELED when any
 * check fails, before any layout is set. Input is capped at 400 characters, and the submit button
 * tracks the length. Submitting builds a reply Comment and sends it through
 * CommonUtil.submitComment; the handler listener stores the returned ID, and the confirm listener
 * hands the reply and position back with RESULT_OK only once that ID is set.
 */
package com.quavivex.android.sfreader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.norsavik.android.sfreader.R;
import com.quavivex.android.app.AbsContextActivity;
import com.quavivex.android.sfreader.cache.DataCache;
import com.quavivex.android.sfreader.data.Comment;
import com.quavivex.android.sfreader.data.UserInfo;
import com.quavivex.android.sfreader.packageOnly.analytics.utils.DateUtil;
import com.quavivex.android.sfreader.util.ClientInfoUtil;
import com.quavivex.android.sfreader.util.CommonUtil;
import com.quavivex.android.sfreader.util.ToastUtil;
import com.pelrotra.sfreader.utils.Utils;

public class CommentReplyActivity extends AbsContextActivity {
	
	public static final String TAG = CommentReplyActivity.class.getSimpleName();

	/** 评论内容ID（图书ID）*/
	public static final String EXTRA_CONTENT_ID = "EXTRA_CONTENT_ID";
	/** 被评论信息*/
	public static final String EXTRA_COMMENT = "EXTRA_COMMENT";
	/** 请求对话框的位置(参数给过来，就带回去-_-) */
	public static final String EXTRA_POSITION = "EXTRA_POSITION";
	
	/** 回复评论结果Comment */
	public static final String EXTRA_RESULT_COMMENT = "EXTRA_RESULT_COMMENT";
	/** 请求对话框的位置(参数给过来，就带回去-_-) */
	public static final String EXTRA_RESULT_POSITION = "EXTRA_RESULT_POSITION";
	
	/**评论内容*/
	private Comment mComment;
	/**评论的图书ID*/
	private String mContentId;
	
	/**评论内容编辑*/
	private EditText mReplyEt;
	/**提交评论按钮*/
	private Button mCommitBtn;
	
	/**请求当前页面的位置（关联回复评论属于哪一栏的哪个Item）*/
	private int position;
	
	private Context mContext;
	
	/**
	 * 启动评论回复
	 * @param context 来源Context
	 * @param contentId 该图书ID
	 * @param replyComment 被评论item数据
	 * @param position 循环栏ID
	 */
	public static void startCommentReplyActivityForResult(
			Activity context, String contentId, Comment replyComment, int position, int requestCode){
		Intent intent = new Intent(context, CommentReplyActivity.class);
		intent.putExtra(EXTRA_COMMENT, replyComment);
		intent.putExtra(EXTRA_CONTENT_ID, contentId);
		intent.putExtra(EXTRA_POSITION, position);
		// The position is not used for layout here; it is echoed back unchanged as
		// EXTRA_RESULT_POSITION so the caller can locate the replied item.
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Returning right after finish skips setContentView, so no view field is touched for a
		// rejected entry.
		if (!checkEntrance()) {
			setResult(RESULT_CANCELED);
			finish();
			return ;
		}
		
		setContentView(R.layout.comment_reply);
		setDialogAttributes();
		
		initView();
		initData();
		refreshUI();
	}
	
	/**
	 * 入口校验
	 * @return 合法入口
	 */
	private boolean checkEntrance() {
		Intent entranceIntent = getIntent();
		
		mContentId = entranceIntent.getStringExtra(EXTRA_CONTENT_ID);
		// Checks run in order and stop at the first failure: missing content ID, missing comment,
		// deleted comment, then the user's own comment; only the last two show a toast.
		if (TextUtils.isEmpty(mContentId)) {
			return false;
		}
		
		mComment = (Comment) entranceIntent.getSerializableExtra(EXTRA_COMMENT);
		if (mComment == null) {
			return false;
		}
		
		position = entranceIntent.getIntExtra(EXTRA_POSITION, 0);
		
		if (mComment.isDeleted) {
			ToastUtil.showToast(mContext, R.string.comment_cannot_be_reply);
			return false;
		}
		
		String userID = DataCache.getInstance().getUserID();
		// Guests are identified by their comment guest ID, falling back to the general guest ID
		// when that is empty, which matches the ID later stamped on the reply.
		if (ClientInfoUtil.isGuest()) {
			userID = DataCache.getInstance().getCommentGuestID();
			if(TextUtils.isEmpty(userID))
			{
				userID = DataCache.getInstance().getGuestID();
			}
		}
		
		// The null check on fromUserId makes the comparison skip comments without an author ID.
		if (mComment.fromUserId != null && mComment.fromUserId.equals(userID)) {
			
			ToastUtil.showToast(mContext, R.string.self_comment_cannot_be_reply);
			return false;
		}
		
		return true;
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		mReplyEt = (EditText) findViewById(R.id.reply_et);
		mCommitBtn = (Button) findViewById(R.id.commit_btn);
		
		// The length filter and the watcher below share the 400-character limit, so changing one
		// without the other puts the toast and the button state out of step.
		mReplyEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(400) });
		mReplyEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The toast fires on every change while the text is at the limit, not just once.
				if (s.toString().length() >= 400) {
					String toastStr = mContext.getString(R.string.comment_content_limit,  400);
					ToastUtil.showToast(mContext, toastStr);
				}
				
				// The button is enabled only for lengths 1 to 400: an empty field disables it,
				// while exactly 400 characters keeps it enabled alongside the limit toast.
				setSubmitBtnEnable(s.toString().length() > 400 ||  s.toString().length() <= 0 ? false : true);
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}
	
	/**
	 * 设置提交按钮是否可用
	 * @param enable
	 */
	private void setSubmitBtnEnable(boolean enable)
	{
		mCommitBtn.setEnabled(enable);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		String nickName= mContext.getString(R.string.comment_no_from_user);
		if(!TextUtils.isEmpty(mComment.fromUser))
		{
			nickName = mComment.fromUser;
		}
		
		// The hint names the comment's author, or a stock string when fromUser is empty.
		String replyHint = mContext.getString(R.string.comment_reply_hint, nickName); 
		mReplyEt.setHint(replyHint);
		
		mCommitBtn.setOnClickListener(onClick);
	}

	/**
	 * 刷新评论内容式样
	 */
	private void refreshUI() {
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			submitCommentReply();
		} 
	};
	
	/**
	 * 提交评论
	 */
	private void submitCommentReply() {
		String content = mReplyEt.getText().toString();
		// Whitespace-only text counts as empty and is rejected before any request is made.
		if (TextUtils.isEmpty(content) || content.trim().length() == 0) {
			ToastUtil.showToast(mContext, R.string.comment_reply_cannot_be_empty);
			return ;
		}
		
		/** 添加评论后更新评论 */
		final Comment resultComment = new Comment();
		if (ClientInfoUtil.isGuest()) {
			resultComment.fromUserId = DataCache.getInstance().getCommentGuestID();
			if(TextUtils.isEmpty(resultComment.fromUserId))
			{
				resultComment.fromUserId = DataCache.getInstance().getGuestID();
			}
			resultComment.fromUser = DataCache.getInstance().getCommentGuestName();
			if(TextUtils.isEmpty(resultComment.fromUser))
			{
				// A guest without a saved name gets a name built from the prefix and the guest ID.
				resultComment.fromUser = "Y09"+resultComment.fromUserId;
			}
		} else {
			UserInfo userInfo = DataCache.getInstance().getUserInfo();
			resultComment.fromUserId = DataCache.getInstance().getUserID();
			//昵称优先级 nickName>phoneNum>email
			if(userInfo != null && !TextUtils.isEmpty(userInfo.nickName))
			{
				resultComment.fromUser = userInfo.nickName;
			}
			else if(userInfo != null && !TextUtils.isEmpty(userInfo.phoneNum))
			{
				resultComment.fromUser = userInfo.phoneNum;
			}
			else if(userInfo != null && !TextUtils.isEmpty(userInfo.email))
			{
				resultComment.fromUser = userInfo.email;
			} else
				resultComment.fromUser = mContext.getString(R.string.comment_no_from_user);
		
			// The chosen name is passed through Utils.hidePhoneNum and then Utils.hideEmail,
			// whichever source it came from; guest names skip both.
			resultComment.fromUser = Utils.hidePhoneNum(resultComment.fromUser);
			resultComment.fromUser = Utils.hideEmail(resultComment.fromUser);
			
		}
		resultComment.time = DateUtil.now(null);
		resultComment.content = content;
		resultComment.flowerValue = 0;
		resultComment.eggValue = 0;
		resultComment.commentNum = mComment.commentNum + 1;
		resultComment.supportValue = 0;
		resultComment.mark = 0;
		resultComment.isHiden = false;
		resultComment.isEssence = false;
		
		// This assigns the same list object, so adding the parent below also grows
		// mComment.subCommentList.
		resultComment.subCommentList = mComment.subCommentList;
		resultComment.parentCommondId = mComment.commentID;
		if (resultComment.subCommentList != null) {
			resultComment.subCommentList.add(mComment);
		}
		
		
		CommonUtil.HandlerListener handlerListener = new CommonUtil.HandlerListener() {
			
			@Override
			public void onResult(String commentId) {
				Log.d(TAG, "提交评论commentId="+commentId);
				if (!TextUtils.isEmpty(commentId)) {
					// An empty ID leaves commentID unset, which later makes the confirm handler
					// report failure.
					resultComment.commentID = commentId;
				}
			}
			
			@Override
			public void flash(String url) {
				
			}
		};
		
		
		CommonUtil.ConfirmListener confirmListener = new CommonUtil.ConfirmListener() {
			
			@Override
			public void onClick(View v) {
				// A result is returned only if onResult has already stored a non-empty ID;
				// otherwise the dialog stays open with a failure toast.
				if (!TextUtils.isEmpty(resultComment.commentID)) {
					Intent intent = new Intent();
					intent.putExtra(EXTRA_RESULT_COMMENT, resultComment);
					intent.putExtra(EXTRA_RESULT_POSITION, position);
					
					setResult(RESULT_OK, intent);
					finish();
				} else {
					ToastUtil.showToast(mContext, R.string.comment_reply_failed);
				}
			}
		};
		
		String commentId = mComment.commentID;
		// The parent comment's ID is passed as the reply target, alongside the content ID and the
		// reply text.
		CommonUtil.submitComment(this, mContentId, null, content, null, commentId, handlerListener, confirmListener);
		
	}
	
	
	private void setDialogAttributes(){
		setGravity(getDefaultGravity());
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		getWindow().setAttributes(lp);
	}
	
	private void setGravity(int gravity) {
		Window window = getWindow();
		window.setGravity(gravity);
	}
	
	private int getDefaultGravity(){
		return Gravity.BOTTOM;
	}
	
}
