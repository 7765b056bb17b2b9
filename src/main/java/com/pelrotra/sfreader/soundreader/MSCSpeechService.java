/*
 * Reads page text aloud through an iFlytek SpeechSynthesizer and reports events to registered
 * MSCListener objects. readContent turns the page's text elements from a start position onward
 * into a queue of ReadContent chunks and speaks the first one. The synthesizer listener's
 * onCompleted then pops and speaks the next chunk, and when the queue is empty listeners get
 * onNeedMore. Progress offsets inside a chunk are mapped back to page positions with the chunk's
 * startPos. The last offset lets resetParam restart the current chunk from that point after
 * reloading settings. destroySpeech releases the engine and drops all listeners.
 */
package com.pelrotra.sfreader.soundreader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.quavivex.android.sfreader.util.PreferencesUtil;
import com.quavivex.android.sfreader.util.ToastUtil;
import com.quavivex.bookformats.ResElement;
import com.quavivex.bookformats.ceb.streammagazine.PageData;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MSCSpeechService
 * @Description: 科大讯飞TTS引擎工具类
 */
public class MSCSpeechService {

    private final static String TAG = "MSCSpeechService";
    /**
     * Voice name setParam uses when the preferences hold none.
     */
    private String DEFAULT_VOICER = "xiaoyan";
    // 默认每段最大朗读字数
    private static final int DEFAULT_MAX_WORDS = 800;
    /**
     *语音合成对象*/
    private SpeechSynthesizer mTts;
    /**
     * Begin position inside the current chunk's text, as last reported by onSpeakProgress. It is
     * zeroed when a session starts or completes, and after resetParam trims the chunk.
     */
    private int mLastOffset;
    private Context mCtx;
    // 朗读的内容队列
    private List<ReadContent> mReadList = new ArrayList<ReadContent>();
    /**
     * Chunk being spoken. Only popNextParagraph sets it, and it is null once the queue runs out.
     */
    private ReadContent mCurrentReadContent;
    /**
     * Passed to every startSpeaking call, so the completion of each chunk drives the next one.
     */
    SynthesizerListener mListener = new SynthesizerListener() {

        public void onSpeakBegin() {
            // 播放开始回调
            // 记录初始朗读偏移量
            mLastOffset = 0;
        }

        public void onBufferProgress(int progress, int beginPos, int endPos,
                                     String info) {
            // 缓冲进度回调
            // progress 缓冲进度, beginPos 起始位置, endPos 结束位置
        }

        public void onSpeakPaused() {
            notifyOnPause();
        }

        public void onSpeakResumed() {
            notifyOnResume();
        }

        public void onSpeakProgress(int progress, int beginPos, int endPos) {
            // 播放进度回调
            // progress 播放进度, beginPos 起始位置, endPos 结束位置
            if (mCurrentReadContent != null) {
                // 记录朗读偏移量
                mLastOffset = beginPos;
                // startPos 朗读起始位置, length 朗读长度
                int startPos = mCurrentReadContent.startPos + mLastOffset;
                // Example: a chunk starting at page position 120 that reports beginPos 10 and
                // endPos 25 yields startPos 130 and length 15.
                int length = endPos - beginPos;
                notifyOnProgress(progress, startPos, length);
            }
        }

        // An error ends the chain. The queue is left as it is and no further chunk is started.
        public void onCompleted(SpeechError error) {
            // 会话结束回调
            // error 错误信息
            if (error != null) {
                ToastUtil.showToast(mCtx,error.getPlainDescription(true));
                notifyOnError();
            } else {
                // 重置偏移量
                mLastOffset = 0;
                // 播放下一段文本
                ReadContent readContent = popNextParagraph();
                if (readContent != null) {
                    playNextParagraph(readContent);
                } else {
                    // 没有下一段，表明播放结束
                    notifyOnNeedMore();
                }
            }
        }

        // Only event type 20001 is handled, and only to log the session id from the bundle.
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            // 获取与云端的会话id
            if (20001 == eventType) {
                String sid = obj.getString("session_id");
                Log.d(TAG, "session id =" + sid);
            }
        }
    };

    private List<MSCListener> mMSCListeners = new ArrayList<MSCListener>();

    /**
     * <p>Title: </p>
     * <p>Description: 朗读设置监听，需回调相关方法</p>
     */
    public interface MSCListener {
        /**
         * @Title: onPause
         * @Description: 语音暂停时回调
         */
        void onPause();

        /**
         * @Title: onResume
         * @Description: 语音恢复播放时回调
         */
        void onResume();

        /**
         * @Title: onError
         * @Description: TTS引擎朗读出错时回调
         */
        void onError();

        /**
         *
         * @Title: onProgress
         * @Description: TTS引擎朗读过程中回调，阅读引擎可在此回调中直接使用<code>startPos</code>更新阅读位置
         * @param progress 朗读进度
         * @param startPos 当前朗读文本的开始位置
         * @param length 当前朗读文本的长度
         */
        void onProgress(int progress, int startPos, int length);

        /**
         *
         * @Title: onNeedMore
         * @Description: TTS引擎朗读结束后，没有下一段朗读内容时触发该回调
         */
        void onNeedMore();

        /**
         *
         * @Title: onDestroy
         * @Description: 朗读服务被销毁时回调
         */
        void onDestroy();
    }

    /**
     * The listener is registered before the synthesizer is created, so a failure reported through
     * onInit can reach it. setParam then pushes the stored settings onto the new synthesizer.
     */
    public MSCSpeechService(Context ctx, MSCListener listener) {
        // 初始化获取上下文对象
        mCtx = ctx;
        //监听式对象,TTS事件回调
        addListener(listener);
        // 初始化语音合成类对象，初始化失败时通知错误
        mTts = SpeechSynthesizer.createSynthesizer(ctx, new InitListener() {

            public void onInit(int code) {
                if (code != 0) {
                    notifyOnError();
                }
            }
        });
        setParam();
    }

    /**
     *
     * @Title: readContent
     * @Description: 朗读指定的内容
     * @param startPos 要朗读的文本在页面显示的起始位置
     * @param pageData 页面数据
     */
    public void readContent(int startPos, PageData pageData) {
        // A missing page, text or element list, or a negative start, is reported as an error. In
        // that case the current queue and any running speech are left untouched.
        if (pageData == null || pageData.content == null
                || pageData.resList == null || pageData.resList.size() <= 0) {
            // 参数有误通知引擎发生错误
            notifyOnError();
            return;
        }
        if (startPos < 0) {
            notifyOnError();
            return;
        }
        // 解析text中的可见文本，合成连续的段落
        mReadList.clear();
        ReadContent read = null;
        // Takes text elements that start at or after startPos, plus the element containing it
        // (start <= startPos < end). Elements with other tags are skipped.
        for (ResElement element : pageData.resList) {
            if ("text".equals(element.getTag())
                    && ((element.getStartIndex() >= startPos)
                    || (element.getStartIndex() <= startPos && element
                    .getEndIndex() > startPos))) {
                if (read != null) {
                    // 判断当前文本段落长度是否大于<code>DEFAULT_MAX_WORDS</code>，如果大于则设置为null，重新创建一个朗读对象
                    if (read.isValid() && element.getEndIndex() - read.startPos < DEFAULT_MAX_WORDS) {
                        String strNext = element.getContent(element
                                .getStartIndex());
                        // Appending still reaches the queue because, for an unsplit chunk, the
                        // queue holds this same object.
                        read.content += strNext;
                    } else {
                        read = null;
                    }
                }
                if (read == null) {
                    read = new ReadContent();
                    // 取得读取起始位置
                    read.startPos = element.getStartIndex() > startPos ? element
                            .getStartIndex() : startPos;
                    // 获取朗读内容
                    read.content = element.getContent(read.startPos);
                    // 判断内容的有效性
                    if (read.isValid()) {
                        // 判断是否有必要进行分段处理
                        List<ReadContent> splitList = read.splitIfTooLong();
                        mReadList.addAll(splitList);
                    }
                }
            }
        }
        // 停止若有已在朗读的语音
        if (mTts != null) {
            // Any speech still running is stopped before the first new chunk starts.
            mTts.stopSpeaking();
        }
        // Finding no readable text at or after startPos counts as an error.
        ReadContent readContent = popNextParagraph();
        if (readContent != null) {
            // 朗读第一段
            playNextParagraph(readContent);
        } else {
            // 朗读失败
            notifyOnError();
        }
    }

    /**
     * Also sets mCurrentReadContent, which progress mapping and resetParam rely on.
     */
    private ReadContent popNextParagraph() {
        // 移出朗读队列的第一段文本
        if (mReadList.size() > 0) {
            mCurrentReadContent = mReadList.remove(0);
        } else {
            mCurrentReadContent = null;
        }
        return mCurrentReadContent;
    }

    /**
     * Clears earlier parameters, then sets each one from PreferencesUtil, with a fixed fallback
     * when the stored string is empty. Speed is used as stored, with no fallback. resetParam calls
     * this and then restarts the current chunk.
     */
    public void setParam() {
        // 清空参数
        mTts.setParameter("params", null);
        // 根据合成引擎设置相应参数
        String engineType = PreferencesUtil.getInstance(mCtx).getTagEngineType();
        if (!TextUtils.isEmpty(engineType)) {
            mTts.setParameter("engine_type", engineType);
        } else {
            mTts.setParameter("engine_type", "cloud");
        }
        // 设置在线合成发音人
        String voicer = PreferencesUtil.getInstance(mCtx).getTagVoicer();
        if (!TextUtils.isEmpty(voicer)) {
            mTts.setParameter("voice_name", voicer);
        } else {
            mTts.setParameter("voice_name", DEFAULT_VOICER);
        }
        // 设置合成语速
        int speed = PreferencesUtil.getInstance(mCtx).getTagSpeed();
        mTts.setParameter("speed", String.valueOf(speed));
        // 设置合成音调
        String pitch = PreferencesUtil.getInstance(mCtx).getTagPitch();
        if (!TextUtils.isEmpty(pitch)) {
            mTts.setParameter("pitch", pitch);
        } else {
            mTts.setParameter("pitch", "50");
        }
        // 设置合成音量
        String volume = PreferencesUtil.getInstance(mCtx).getTagVolume();
        if (!TextUtils.isEmpty(volume)) {
            mTts.setParameter("volume", volume);
        } else {
            mTts.setParameter("volume", "50");
        }
        // 设置播放器音频流类型
        String streamType = PreferencesUtil.getInstance(mCtx).getTagStreamType();
        if (!TextUtils.isEmpty(streamType)) {
            mTts.setParameter("stream_type", streamType);
        } else {
            mTts.setParameter("stream_type", "3");
        }
        // 设置播放合成音频时请求音频焦点
        mTts.setParameter("request_audio_focus", "true");
    }


    /**
     * Returns true only when startSpeaking returns 0. A missing engine or a nonzero code is
     * reported as an error.
     */
    private boolean playNextParagraph(ReadContent readContent) {
        boolean result = false;
        if (mTts == null) {
            notifyOnError();
        } else {
            int code = mTts.startSpeaking(readContent.content, mListener);
            if (code != 0) {
                notifyOnError();
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     *
     * @Title: resetParam
     * @Description: 重新载入TTS设置，此方法应该在用户更改完TTS设置后调用
     */
    public void resetParam() {
        if (mTts != null) {
            // 先重载参数
            setParam();
            // 停止当前的朗读
            if (mTts.isSpeaking()) {
                mTts.stopSpeaking();
            }
            // 剪裁已朗读部分文本
            if (mCurrentReadContent != null && mCurrentReadContent.isValid()) {
                // Advancing startPos by the spoken offset keeps later progress positions
                // page-relative. Example: a 500-character chunk at 200 with offset 120 restarts at
                // 320 with its last 380 characters.
                mCurrentReadContent.startPos += mLastOffset;
                // An offset at or past the last character leaves nothing to restart, so it is
                // reported as an error.
                if (mLastOffset > mCurrentReadContent.content.length() - 1) {
                    notifyOnError();
                } else {
                    mCurrentReadContent.content = mCurrentReadContent.content
                            .substring(mLastOffset);
                    // 重置朗读偏移量
                    mLastOffset = 0;
                    // 以新配置重新朗读当前段落
                    int code = mTts.startSpeaking(mCurrentReadContent.content,
                            mListener);
                    if (code != 0) {
                        notifyOnError();
                    }
                }
            }
        }
    }

    /**
     * Pause and resume act on the engine only. Listeners learn of them through onSpeakPaused and
     * onSpeakResumed.
     */
    public void pauseSpeech() {
        if (mTts != null) {
            mTts.pauseSpeaking();
        }
    }

    public void resumeSpeech() {
        if (mTts != null) {
            mTts.resumeSpeaking();
        }
    }

    /**
     * onDestroy is sent before the list is cleared, so registered listeners still receive it. With
     * mTts null afterwards, pause, resume and resetParam do nothing, and a new readContent reports
     * an error.
     */
    public void destroySpeech() {
        if (mTts != null) {
            if (mTts.isSpeaking()) {
                mTts.stopSpeaking();
            }
            mTts.destroy();
        }
        mTts = null;
        notifyOnDestroy();
        mMSCListeners.clear();
    }

    /**
     *  注册监听
     * @Title: addListener
     * @param listener MSCListener
     */
    public void addListener(MSCListener listener) {
        // A listener that is already registered is not added again, so it receives each event
        // once.
        if (!mMSCListeners.contains(listener)) {
            mMSCListeners.add(listener);
        }
    }

    /**
     * 移除监听
     * @Title: removeListener
     * @param listener MSCListener
     */
    public void removeListener(MSCListener listener) {
        mMSCListeners.remove(listener);
    }

    /**
     * Each notify method calls the listeners in the order they were registered.
     */
    private void notifyOnPause() {
        for (MSCListener listener : mMSCListeners) {
            listener.onPause();
        }
    }

    private void notifyOnResume() {
        for (MSCListener listener : mMSCListeners) {
            listener.onResume();
        }
    }

    private void notifyOnError() {
        for (MSCListener listener : mMSCListeners) {
            listener.onError();
        }
    }

    private void notifyOnProgress(int progress, int startPos, int length) {
        for (MSCListener listener : mMSCListeners) {
            listener.onProgress(progress, startPos, length);
        }
    }

    private void notifyOnNeedMore() {
        for (MSCListener listener : mMSCListeners) {
            listener.onNeedMore();
        }
    }

    private void notifyOnDestroy() {
        for (MSCListener listener : mMSCListeners) {
            listener.onDestroy();
        }
    }

    /**
     * <p>Title: </p>
     * <p>Description: 朗读内容的数据实体对象</p>
     */
    public static class ReadContent {
        // 朗读文本的起始位置
        public int startPos;
        // 朗读的内容
        public String content;

        // 判断当前内容是否有效
        public boolean isValid() {
            // A chunk is valid only with non-empty text and a non-negative start.
            return !TextUtils.isEmpty(content) && startPos >= 0;
        }

        // 判断描述内容是否过长
        public boolean isTooLong() {
            // Exactly DEFAULT_MAX_WORDS characters is not too long.
            return content.length() > DEFAULT_MAX_WORDS;
        }

        // 如有必要对朗读内容进行分段
        public List<ReadContent> splitIfTooLong() {
            // When no split is needed, the list holds this same object. Otherwise it holds new
            // pieces of DEFAULT_MAX_WORDS characters, each with its start shifted.
            List<ReadContent> splitList = new ArrayList<ReadContent>();
            if (!isTooLong()) {
                splitList.add(this);
            } else {
                // 计算总长度
                int totalLen = content.length();
                // 循环把当前朗读内容切成等长分段
                for (int currentLen = 0; currentLen <= totalLen; currentLen += DEFAULT_MAX_WORDS) {
                    // Example: 1700 characters give 0–800, 800–1600 and 1600–1700. At exactly 1600
                    // characters the last pass yields an empty piece, which isValid drops.
                    int nextLen = currentLen + DEFAULT_MAX_WORDS;
                    if (nextLen > totalLen) {
                        nextLen = totalLen;
                    }
                    // 取当前朗读分段
                    ReadContent read = new ReadContent();
                    read.startPos = this.startPos + currentLen;
                    read.content = this.content.substring(currentLen, nextLen);
                    if (read.isValid()) {
                        splitList.add(read);
                    }
                }
            }
            return splitList;
        }
    }
}
