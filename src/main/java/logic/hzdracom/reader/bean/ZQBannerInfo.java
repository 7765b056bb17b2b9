/*
 * Mutable holder for one carousel banner. Which payload field matters depends on type, and each
 * getter returns whatever was set, so a field unrelated to the type is simply null or zero.
 */
package logic.hzdracom.reader.bean;

import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.bean.ZQVideo;

import java.util.ArrayList;

/**
 * 轮播图（banner）：type 3 图书推荐（books），4 网页（content为地址），6 视频（video）等
 */
public class ZQBannerInfo {

	private int bannerId;
	private String bannerName;
	private int type;
	private long bookId;
	private String imgUrl;
	private String content;
	private int voteId;
	private ArrayList<ZQBookInfo> books;
	private ZQVideo video;

	public int getBannerId() {
		return bannerId;
	}

	public void setBannerId(int bannerId) {
		this.bannerId = bannerId;
	}

	public String getBannerName() {
		return bannerName;
	}

	public void setBannerName(String bannerName) {
		this.bannerName = bannerName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getBookId() {
		return bookId;
	}

	public void setBookId(long bookId) {
		this.bookId = bookId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setVoteId(int voteId) {
		this.voteId = voteId;
	}

	/**
	 * Returns the list itself, not a copy, so a caller that changes it changes the banner's list.
	 */
	public ArrayList<ZQBookInfo> getBooks() {
		return books;
	}

	public void setBooks(ArrayList<ZQBookInfo> books) {
		this.books = books;
	}

	public ZQVideo getVideo() {
		return video;
	}

	public void setVideo(ZQVideo video) {
		this.video = video;
	}
}
