/*
 * Serializable record for one cloud document: its id, title, cover and file URLs, the converted
 * PDF with its page count, the original extension and size, descriptions, like and comment counts,
 * an attached ZQVideo and a creation time.
 */
package com.brarovan.httpsdk.bean;

import java.io.Serializable;

public class CloudReadFile implements Serializable {
    /**
     * A fixed version id keeps stored copies readable after compatible changes to the class;
     * changing it makes older serialized copies fail to load.
     */
    private static final long serialVersionUID = -3591343368332649531L;
    public long id;                //文档Id
    public String title;             //文档标题
    public String coverUrl;           //文档封面
    public String fileUrl;            //文档url
    public String pdfFileUrl;            //转换后pdf url
    public int pages;                 //pdf转换后总页数
    public String originalExt;        //原文件扩展名后缀名
    public long originalSize;              //原文件大小
    public String shortDesc;          //文档关键字
    public String longDesc;           //文档描述
    public int priseNum;               //赞次数
    public int commentNum;            //评论个数

    public ZQVideo video;

    public long createTime;
}
