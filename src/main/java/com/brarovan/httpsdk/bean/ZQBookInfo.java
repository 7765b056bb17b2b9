/*
 * Serializable book entry: its id, cover path, intros, author, category and column ids and names,
 * rating, popularity, keywords and a type string that separates books from audio. Most strings
 * default to empty rather than null, and mark and popularityCount start with fixed placeholder
 * values. Static string constants name the share types and the audio type code.
 */
package com.brarovan.httpsdk.bean;

import java.io.Serializable;

public class ZQBookInfo implements Serializable {


	private static final long serialVersionUID = 876323763542626451L;
	
	public int reserved = 0;          //默认为0; 1为已购买，从书架筛选时标记使用
	
	public String tagName = "";
	public String recommend = "";
	public String bookId = ""; // 书id, 唯一id
	public String logoUrl = ""; // 本地图片路径
	public String longIntro = ""; // 当书品牌为杂志期刊时，该字段为期刊目录json字符串
	public String author = ""; // 作者
	public String shortIntro = ""; // 简要信息（二级构成：总期数及入库时间）
	public String firstSortName = "";  // 所属一级分类的名称
	public String secondSortName = ""; // 所属二级分类名称
	public int firstSortId;     // 所属一级分类id
	public int secondSortId;    // 所属二级分类id
	public String columnName = ""; // 所属栏目的名称
	public int columnId;        // 所属栏目的id
	/**
	 * Placeholder rating that stays until real data overwrites it.
	 */
	public String mark = "9.0";
	public String popularityCount = "10000";//热度，点击数
	public String keyWords = "";//，逗号隔开
	public String period = "";
	public String name = "";
	public int bookType2=0;
	public String editorRecommend = "";
	public String type ="1"; // 书籍："1"  音频："2"
	
	public final static String ShareType_imageText ="1"; // 图文
	public final static String ShareType_News ="3"; 	 // 新闻
	public final static String ShareType_File ="5"; 	 // 文档
	public final static String ShareType_EnterpriseNews ="4"; // 企业新闻
	public final static String ShareType_EnterpriseNewsWeb ="6"; // 企业新闻WEB

	/**
	 * Compare type against this constant to detect audio; it equals the audio value noted on type.
	 */
	public final static String AudioBook_Type ="2"; // 音频

}
