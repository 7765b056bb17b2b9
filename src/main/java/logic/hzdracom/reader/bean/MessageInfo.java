/*
 * Message record with public fields that can be passed whole as a Serializable; serializing an
 * instance also needs every ZQBookInfo in booklist to be serializable.
 */
package logic.hzdracom.reader.bean;

import com.brarovan.httpsdk.bean.ZQBookInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 消息（系统消息、书讯、链接、网页等）
 */
public class MessageInfo implements Serializable {

	/**
	 * A fixed version id keeps saved instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/** 消息ID */
	public int id;
	/** 消息查看记录ID，标记已读/删除时使用 */
	public long msgViewId;
	/** 消息类型：1、8 书籍，3、4 链接，5 网页 */
	public int type;
	public String title;
	public String content;
	public String shortMsg;
	/** 关联的图书ID */
	public long contentId;
	public String addressUrl;
	public String imgUrl;
	public String lastMsgTime;
	/** 1 已读，0 未读 */
	public int read;
	/** 1 已删除 */
	public int delete;
	/** 接收者手机号 */
	public String phone_number;
	/** 书籍类消息带的图书 */
	public ArrayList<ZQBookInfo> booklist;
}
