/*
 * Describes one episode of an audio book. getAudioFile only ever picks the first entry of
 * audioFile, so the order of that list decides which bitrate is played and downloaded.
 */
package logic.hzdracom.reader.bean;

import java.util.List;

/**
 * 有声书的一集
 */
public class AudioBookChapter {

	public int id;
	public String name;
	/** 时长（秒） */
	public int length;
	public boolean isFree;
	public int price;
	public int readPoints;
	/** 同一集不同码率的音频文件 */
	public List<AudioBookInfo.AudioFile> audioFile;

	/**
	 * 播放和下载使用的音频文件：列表中的第一个，没有时为null
	 */
	public AudioBookInfo.AudioFile getAudioFile() {
		if (audioFile == null || audioFile.isEmpty()) {
			return null;
		}
		return audioFile.get(0);
	}
}
