/*
 * Shows the user's purchase history. onCreate starts this activity as a net task, and start() runs
 * loadData, which fetches a ConsumeHistory on a worker thread and copies its totals and records
 * into fields. It then posts back through handler, which groups the records into one RecordLayout
 * per month with separator lines and builds a coloured summary string. The counters and list are
 * written on the worker thread and read in the posted runnable. isNeedReStart stays true until a
 * load succeeds.
 */
package com.quavivex.android.sfreader.ui;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.quavivex.android.os.INetAsyncTask;
import com.quavivex.android.os.ITerminableThread;
import com.quavivex.android.sfreader.data.ConsumeHistory;
import com.quavivex.android.sfreader.data.ConsumeRecordItem;
import com.quavivex.android.sfreader.entity.MyBuyInfo;
import com.quavivex.android.sfreader.net.DataSaxParser;
import com.quavivex.android.sfreader.net.exception.ResultCodeException;
import com.quavivex.android.sfreader.net.exception.ServerErrException;
import com.quavivex.android.sfreader.util.PathRecordUtil;
import com.quavivex.android.sfreader.widgets.RecordLayout;
import com.quavivex.android.util.PriceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * 消费记录页面
 */
public class ConsumeRecordActivity extends BaseActivity implements INetAsyncTask {
	
	/**
	 * 代表日期显示格式:eg 2012年01月12日
	 */
	SimpleDateFormat dd = new SimpleDateFormat("yyyy年MM月dd日");
	
	/**
	 * 消费记录页面的整个view
	 */
	private View consumeRecordView;
	
	/**
	 * Created in newContentView on the main thread, so the runnable posted from loadData runs
	 * where the views may be touched.
	 */
	private Handler handler;
	
	/**
	 * 消费总记录条数，初始化为0
	 */
	private int totalRecordNum;
	
	/**
	 * 阅读点总数
	 */
	private int totalReadPoint;
	
	/**
	 * 总共消费的价钱
	 */
	private int totalPrice;
	
	/**
	 * 购买的总的包月数目
	 */
	private int orderPackage;
	
	/**
	 * 购买书籍包月的次数
	 */
	private int bookAreaCount;
	
	/**
	 * 购买语音包月的总本数
	 */
	private int vocietotalRecordNum;
	
	/**
	 * 资源类
	 */
	private Resources res;
	
	/**
	 * 判断是否已经获取了后台数据
	 */
	private boolean isInit = false;
	/**
	 * 判断网络状态是否在加载数据 
	 */
	private boolean isLoading = false;
	
	/**
	 * 用来存储每笔的消费记录
	 */
	private ArrayList<ConsumeRecordItem> list;
	
	/**
	 * 消费记录的每一项放在了lv里
	 */
	private LinearLayout lvLayout;
	
	/**
	 * 请求消费记录列表
	 */
	private ITerminableThread mTerminableThread;
	
	/**
	 * 消费总价钱
	 */
	private TextView consumeTotalTV;
	
	/**
	 * Parses record times in the comparator; a time that does not match this pattern makes compare
	 * return 0 for that pair.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	
	@Override
	protected View newContentView(Bundle savedInstanceState) {
		consumeRecordView = LayoutInflater.from(this).inflate(R.layout.consume_record, null);
		res =getResources();
		lvLayout = (LinearLayout) consumeRecordView.findViewById(R.id.consumeitemlayout);
		consumeTotalTV = (TextView) consumeRecordView.findViewById(R.id.consumesum_total_tv);
		// list and handler must exist before start() triggers loadData, which uses both.
		list = new ArrayList<ConsumeRecordItem>();
 		handler = new Handler();
		return consumeRecordView;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passes this activity as the INetAsyncTask, whose start() below begins loading.
		tryStartNetTack(this);
		PathRecordUtil.getInstance().createPath(PathRecordUtil.TAG_CONSUME);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Paired with createPath in onCreate; the path is removed in finish, not in onDestroy.
		PathRecordUtil.getInstance().destoryPath(PathRecordUtil.TAG_CONSUME);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTerminableThread != null) {
			mTerminableThread.cancel();
		}
	}

	@Override
	protected String getContentTitle() {//标题的显示
		return getString(R.string.menu_consume_title);
	}
	
	/**
	 * @param consumeRecordItems
	 *            这个list为消费一次的书籍的话需要写入，消费多次购买不同书籍每个写入一个ConsumeRecordItem中
	 * @param date
	 *            消费记录的 eg 2011年10月
	 * @param isNeekDrawLine
	 *            判断是否需要划线
	 */
	public void getConsumeList(ArrayList<ConsumeRecordItem> consumeRecordItems, String date, boolean isNeekDrawLine) {
		// loadData passes false only for the first month block, so a line separates each later
		// month from the one before.
		if (isNeekDrawLine) {
			//如果是同一个月不划线,否则以月为依据划线
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(R.drawable.line);// 需要在画一条线
			lvLayout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
		RecordLayout recordLayout = new RecordLayout(this);
		// date is the "yyyy-MM" prefix cut in loadData; for example, "2011-10" gives the year
		// "2011" and the month "10" for the resource format.
		String newdate = getResources().getString(R.string.menu_consume_item,date.substring(0, 4),date.substring(5));
		recordLayout.AddConsumeRecord(consumeRecordItems,newdate);
		lvLayout.addView(recordLayout);// 每个月的第一层layout
	}
	
	/**
	 * <br>功能简述:加载数据 
	 */
	private void loadData(){
		new Thread(new Runnable(){
			ConsumeHistory consumeHistory;
			MyBuyInfo myBuyInfo;
			@Override
			public void run() {
				try {
					consumeHistory = DataSaxParser.getInstance(ConsumeRecordActivity.this).getConsumeHistoryList();
					if(consumeHistory !=null){
						// Totals are overwritten rather than added to, and bookAreaCount is reset,
						// so a repeated load starts from the new figures.
						totalRecordNum = consumeHistory.totalRecordCount;//正常购买的数量点数
						totalPrice = consumeHistory.totalPrice;//正常购买的消费价钱
						totalReadPoint = consumeHistory.totalReadPoint;//正常购买的阅读点
						bookAreaCount =0;
						if(consumeHistory.consumeRecordList != null && list!=null){
							for(ConsumeRecordItem item:consumeHistory.consumeRecordList){
								// Records with a catalog ID count as area packages: the summary
								// subtracts them from the record count and adds them to the
								// package count. For example, 10 records with 3 catalog IDs and 2
								// voice books show 9 books.
								if(!TextUtils.isEmpty(item.catalogID)){
									bookAreaCount ++;
								}
							}
							// Clearing first stops a reload from duplicating rows; the source list
							// is emptied once copied.
							list.clear();
							list.addAll(consumeHistory.consumeRecordList);
							consumeHistory.consumeRecordList.clear();
						}
					}
					if(myBuyInfo != null){
						vocietotalRecordNum = myBuyInfo.orderBook;
						orderPackage = myBuyInfo.orderPackage;
						totalReadPoint +=myBuyInfo.totalReadPoint;//语音的点数
						totalPrice +=myBuyInfo.totalMonney;//语音的总价钱
						if(myBuyInfo.items != null && myBuyInfo.items.size()>0){
							list.addAll(myBuyInfo.items);
							// Sorted newest first, so records of one month stay together for the
							// grouping below.
							Collections.sort(list,new ConsumeRecordComparator());
						}
					}
					
				} catch (ServerErrException e) {
				} catch (ResultCodeException e) {}
				// Posted even after a caught exception; consumeHistory then stays null and the
				// retry view is shown.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if( consumeHistory== null){
							showRetryView();
						}else{
							isInit =true;
							hideLoadAndRetryView();
							String temptime = "";
							ArrayList<ConsumeRecordItem> monthArrayList = new ArrayList<ConsumeRecordItem>();
							boolean isNeedDrawLine = false;//是不是需要划线
							for(final ConsumeRecordItem item:list){
								// Every string contains "", so the first item only sets temptime
								// to its month. A later item from another month flushes the group.
								// Example: "2011-10-05", "2011-10-01", "2011-09-30" yield a
								// two-item October block without a line, then a September block
								// with one.
								if(!item.time.contains(temptime)){
									if(!TextUtils.equals(temptime, "")){
										getConsumeList(monthArrayList,temptime, isNeedDrawLine);
										monthArrayList.clear();
										isNeedDrawLine = true;
									}
									temptime = item.time.substring(0, 7);	
								}else{
									if(TextUtils.equals(temptime, "")){
										temptime = item.time.substring(0, 7);
									}
								}
								monthArrayList.add(item);
							}
							// Flushes the last month; with no records, no block is added.
							if(monthArrayList.size()>0){
								getConsumeList(monthArrayList, temptime, isNeedDrawLine);
							}		
							// The arguments are today's date, the formatted total price, points,
							// the book count (records minus area packages plus voice books) and
							// the package count (ordered plus area packages).
							String consumeTotal = res.getString(R.string.menu_consume_total, 
									dd.format(new Date()),PriceUtil.formatPrice(totalPrice),totalReadPoint,(totalRecordNum-bookAreaCount+vocietotalRecordNum),(orderPackage+bookAreaCount));
							SpannableStringBuilder sb = modifyConsumeinfos(consumeTotal);
							consumeTotalTV.setText(sb);
						}
					}
				});
			}
		}).start();
	}
	
	private SpannableStringBuilder modifyConsumeinfos(String consumeinfo){
		// Expects at least three lines: the heading, then price and points split by a space, then
		// books and packages split by a space. Each coloured range uses fixed offsets within those
		// parts.
		final String[] consumeinfos = consumeinfo.split("\n");
		String bookAndMonthPackageNum = consumeinfos[2];
		String[] totals =consumeinfos[1].split(" ");//总费用和阅读点
		String[] bookAndMonth = bookAndMonthPackageNum.split(" ");//语音包月和书籍包月
		// isNeedColor is false in every call here, so only the colour span is applied and no size
		// span.
		SpannableStringBuilder readAndVoiceSpannableStringBuilder = textSpannableStringBuilder(false,bookAndMonth[0],Color.RED,7,bookAndMonth[0].length()-3);
		SpannableStringBuilder monthSpannableStringBuilder = textSpannableStringBuilder(false,bookAndMonth[1],Color.RED,0,bookAndMonth[1].length()-4);
		SpannableStringBuilder yuanSpannableStringBuilder = textSpannableStringBuilder(false,totals[0],Color.RED,5,totals[0].length()-1);
		SpannableStringBuilder pointSpannableStringBuilder = textSpannableStringBuilder(false,totals[1],Color.RED,0,totals[1].length()-2);
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(consumeinfos[0])
		.append("\n").append(yuanSpannableStringBuilder).append("  ").append(pointSpannableStringBuilder).append("\n")
		.append(readAndVoiceSpannableStringBuilder).append("  ").append(monthSpannableStringBuilder);
		return sb;
	}
	
	/**
	 * 为value中指定区间设置颜色，value为空或起始位置越界时返回null
	 */
	private SpannableStringBuilder textSpannableStringBuilder(boolean isNeedColor,String value,int color,int lineStartIndex,int lineEndIndex){
		SpannableStringBuilder style;
		// Only the start index is checked; the end index must still fit within value.
		if(!TextUtils.isEmpty(value) && lineStartIndex<=value.length()){
			style = new SpannableStringBuilder(value);
			// SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the span's end take the colour too.
			style.setSpan(new ForegroundColorSpan(color), lineStartIndex, lineEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//指定着色的范围
			if(isNeedColor){
				style.setSpan(new AbsoluteSizeSpan(20), lineStartIndex, lineEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}else{
			style = null;
		}
		return style;
	}
	
	public class ConsumeRecordComparator implements Comparator<ConsumeRecordItem> {  
		  
		public int compare(ConsumeRecordItem con1, ConsumeRecordItem con2) {  
			Date date1;
			Date date2;
			int i = 0;
			try {
				date1 = simpleDateFormat.parse(con1.time);
				date2 = simpleDateFormat.parse(con2.time);
				 // Comparing date2 with date1 reverses natural order, so later times sort first.
				 i = date2.compareTo(date1);  
			} catch (ParseException e) {
			}  
			return i;  
		}  
	}

	@Override
	public boolean isNeedReStart() {
		// isInit becomes true only after a load returns a non-null history.
		return !isInit;
	}

	@Override
	public boolean isStop() {
		return !isLoading;
	}

	@Override
	public void start() {
		// Each call starts a new worker thread and reloads everything.
		loadData();
	}
	
}
