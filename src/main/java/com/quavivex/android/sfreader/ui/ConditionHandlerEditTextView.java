/*
 * Inflates the condition_handler_lay layout into this panel, and on onCreate binds a label, an
 * error tip, a replacement text and the input field, then fills them from overridable getters.
 * Subclasses must supply the label and the text-change, focus-change and commit checks. The
 * defaults give plain text input, at most 11 characters and no password toggle. The view fields
 * stay null until onCreate has run, so every public method that touches them must be called after
 * it.
 */
package com.quavivex.android.sfreader.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.quavivex.android.sfreader.widgets.DefferentBgETViewByFocus;

/**
 * 该类封装了输入框的操作；
 * 子类只需通过重写相应方法如：判断是否有焦点发生改变时的相关条件判断onFocusChangeCondition（boolean）等
 */
public abstract class ConditionHandlerEditTextView extends BasePanelView{
	
	/**
	 * 限制输入框最大的长度
	 */
	private static final int MAX_INPUT_LENGTH = 11;

	/**
	 * 标签区显示文本
	 */
	private TextView labelTV;
	
	/**
	 * 输入框提示错误文本
	 */
	private TextView errorTV; 
	
	/**
	 * 输入框替换文本
	 */
	private TextView insteadTV;
	
	/**
	 * 输入框文本
	 */
	private DefferentBgETViewByFocus mInputET;
	
	/**
	 * 输入添加监听
	 */
	private TextWatcher mTextWatcher;
	
	/**
	 * <br>功能简述：唤起条件控制事件
	 */
	public void wakeConditionLimit(){
		// Leads only to removing the stored text watcher; it attaches nothing.
		setCondtions();;
	}
	
	/**
	 * <br>功能简述：初始化
	 * <br>功能详细描述：初始化页面控件
	 */
	private void initView(){
		// These ids come from the layout inflated in the constructor, so they resolve only after
		// that inflation has run.
		errorTV = (TextView)findViewById(R.id.input_error_tip);
		labelTV = (TextView)findViewById(R.id.input_label_tv);
		insteadTV = (TextView)findViewById(R.id.instead_tv);
		mInputET = (DefferentBgETViewByFocus)findViewById(R.id.input_et);
	}
	
	/**
	 * <br>功能简述：填充数据到页面
	 * <br>功能详细描述：填充数据到页面
	 */
	private void fillData(){
		labelTV.setText(getLabelStr());
		insteadTV.setText(getLabelStr());
		errorTV.setText(getErrorStr());
		mInputET.setHint(getHintStr());
		mInputET.setInputType(getInputType());
		// Despite its name, getInputMaxLine() caps the character count (11 by default), and this
		// array replaces any filters set before.
		mInputET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getInputMaxLine())});
		// Runs after setInputType, so the transformation chosen here is applied last and is not
		// replaced by the one the input type sets.
		setPassWordState();
	}

	
	/**
	 * <br>功能简述：设置密码显示或不显示内容的控件
	 */
	private void setPassWordState() {
		if(isPassWordShow()){
			// The field starts in visible-text mode; when isPassWordShow() is false the toggle
			// button is left as the layout declares it.
			mInputET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			final ImageView passWordLookBtn = (ImageView)findViewById(R.id.show_passwrod_mode_or_text_mode);
			passWordLookBtn.setVisibility(View.VISIBLE);
			passWordLookBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The current method starts as HideReturns, so the first tap takes the else
					// branch and masks the text; the next tap matches the password singleton and
					// shows it again.
					if(mInputET.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())){
						//显示为text方式
						mInputET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						passWordLookBtn.setBackgroundResource(R.drawable.pass_word_visible);
					}else{
						//显示 password方式
						mInputET.setTransformationMethod(PasswordTransformationMethod.getInstance());
						passWordLookBtn.setBackgroundResource(R.drawable.pass_word_no_visible);
					}
					//···处理完成···光标回到尾部
					Editable etext = mInputET.getEditableText();
					Selection.setSelection(etext, etext.length());
				}
			});
		}
	}
	
	/**
	 * <br>功能简述：移除已设置的输入监听器
	 */
	private void setCondtions(){
		// With the default flag true, the watcher is removed whenever one is stored; if a subclass
		// returns false, it stays attached.
		if(isOpenTextChangedListener()){
			if(mTextWatcher != null){
				mInputET.removeTextChangedListener(mTextWatcher);
			}
		}
	}
	
	/**
	 * <br>功能简述：得到文本输入框
	 * @return EditText控件
	 */
	public EditText getInputET(){
		return mInputET;
	}
	
	public ConditionHandlerEditTextView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot is true, so the layout's children become children of this panel, and
		// findViewById in initView can find them.
		inflater.inflate(R.layout.condition_handler_lay, this, true);
	}

	@Override
	public void onCreate() {
		// initView must come first, because fillData dereferences the fields it assigns.
		initView();
		fillData();
	}

	@Override
	public void onDestroy() {}
	
	protected boolean isPassWordShow(){
		return false;
	}
	
	protected String getHintStr(){
		return null;
	}

	protected String getErrorStr(){
		return null;
	} 
	
	/**
	 * <br>功能简述：设置控件的输入类型
	 * <br>功能详细描述：输入内容的类型，如果需要设置其它类型实现此方法即可
	 * @return 返回输入的类型，默认为TYPE_CLASS_TEXT
	 */
	protected int getInputType(){
		return InputType.TYPE_CLASS_TEXT;
	};
	
	/**
	 * <br>功能简述：提交状态的触发条件  
	 * <br>功能详细描述：输入内容后，单击提交按钮后的触发条件
	 * @param isError 当前状态是否提交后为错误状态
	 */
	public void handlerOnCommitCondition(boolean isError){}
	
	/**
	 * <br>功能简述：所要展示的标签 
	 * <br>功能详细描述：标签区域的展示文本
	 * @return 所要展示的标签 
	 */
	abstract String getLabelStr();
	
	/**
	 * <br>功能简述：获得编辑框的内容
	 * @return trim().toLowerCase()后的字符窜对象
	 */
	public String getETContentStr(){
		// Example: "  AbC " becomes "abc"; lowercasing uses the default locale.
		return mInputET.getText().toString().trim().toLowerCase();
	}
	
	protected int getInputMaxLine(){
		return MAX_INPUT_LENGTH; 
	}
	
	/**
	 * <br>功能简述：重新设置错误显示的文本内容
	 * @param newTip
	 */
	public void resetErrorTip(String newTip){
		errorTV.setText(newTip);
	}
	
	/**
	 * <br>功能简述：重新设置错误内容为默认值
	 */
	public void reCoverErrorTip(){
		// With the default getErrorStr() returning null, this leaves the tip showing no text.
		errorTV.setText(getErrorStr());
	}
	
	protected boolean isOpenTextChangedListener(){
		return true;
	}
	protected boolean isOpenFocusChangeListener(){
		return true;
	}
	protected boolean isOpenCommitButtonListener(){
		return true;
	}
	
	/**
	 * <br>功能简述：当文本输入的时候触发的相关条件判断（如果实现注意效率问题） 
	 * <br>功能详细描述：提供了附加的内容，可以用 getETContentStr()获得输入的文本内容
	 * @param inputStr 当前输入的字符串内容
	 * @return 条件判断的结果
	 */
	abstract boolean onTextChangedCondition(String inputStr);
	
	/**
	 * <br>功能简述：改变焦点时的相关条件判断
	 * <br>功能详细描述：提供了附加的内容，可以用 getETContentStr()获得输入的文本内容
	 * @param hasFocus 
	 * @return 条件判断的结果
	 */
	abstract boolean onFocusChangeCondition(boolean hasFocus);

	/**
	 * <br>功能简述：提交状态的触发条件  
	 * <br>功能详细描述：输入内容后，单击提交按钮后的触发条件处理的方法
	 * @return 提交后是否为正确的状态
	 */
	abstract boolean onCommitCondition();
	
}
