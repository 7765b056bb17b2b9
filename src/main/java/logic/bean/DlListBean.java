package logic.bean;

/**
 * 有声书章节下载记录（下载列表表的一行）
 */
public class DlListBean {
    /** 下载记录id */
    public int dl_id;
    public String book_id;
    public String chapter_id;
    public String chapter_name;
    /** 下载地址 */
    public String dl_url;
    /** 本地文件路径 */
    public String file_path;
    public String file_name;
    /** 扩展名，如 mp3 */
    public String ext_name;
    /** 下载状态 */
    public int state;
    /** 已下载字节数 */
    public int current_size;
    /** 文件总字节数 */
    public int total_size;
    /** 时长（秒） */
    public int duration;
    /** 收听位置 */
    public int listen_pos;
    /** 码率 */
    public int kbps;
    /** 加入下载的时间 */
    public long time_tamp;
    /** 列表中是否选中（不保存） */
    public boolean isSelected;
}
