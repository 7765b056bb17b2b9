/*
 * Sets up the single global Universal-Image-Loader instance in one of two configurations and loads
 * network images through it. Both init methods return at once if the loader is already inited, so
 * whichever runs first wins. destroyImageLoader must run before the other configuration can take
 * effect. loadWebUrl initializes lazily with the normal configuration. Every network download
 * passes through MappedImageDownloader, which rewrites the URL with NetUtil.mapUrl before
 * fetching.
 */
package logic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brarovan.httpsdk.util.NetUtil;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;

/**
 * 全局图片加载器（Universal-Image-Loader）的初始化与加载入口。
 * normal为常规配置；low为大图浏览等占内存的界面使用的低内存配置。
 */
public class ImageUtil {

    /**
     * 常规配置：3个加载线程，内存缓存取可用内存的1/8，磁盘缓存
     */
    public static synchronized void initImageLoader_normal(Context context) {
        // Returning early keeps a second call from re-initializing. Because the method is
        // synchronized, two threads cannot both pass this check.
        if (ImageLoader.getInstance().isInited()) {
            return;
        }
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves bitmap memory
        // but drops alpha. EXIF orientation is applied when decoding.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The memory cache takes 12 percent of the memory available to the app. The disk cache is
        // 50 MiB (52,428,800 bytes). LIFO order serves the most recently requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSizePercentage(12)
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new MappedImageDownloader(context.getApplicationContext()))
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * 低内存配置：单个加载线程，2M内存缓存，图片按控件大小缩小解码
     */
    public static synchronized void initImageLoader_low(Context context) {
        if (ImageLoader.getInstance().isInited()) {
            return;
        }
        // With no memory caching and the EXACTLY scale type, each image is decoded down to the
        // target view size, trading repeated disk reads for lower heap use.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // One thread and a fixed 2 MiB LRU memory cache limit concurrent decoding. No processing
        // order is set, so tasks keep the library's default order.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .threadPoolSize(1)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .diskCacheSize(50 * 1024 * 1024)
                .imageDownloader(new MappedImageDownloader(context.getApplicationContext()))
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * 停止并释放图片加载器，之后需重新init才能使用
     */
    public static synchronized void destroyImageLoader() {
        // The isInited guard makes repeated calls harmless.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    public static void loadWebUrl(String url, ImageView imageView) {
        loadWebUrl(url, imageView, null);
    }

    /**
     * 把网络图片加载到imageView中；加载器未初始化时按常规配置初始化
     */
    public static void loadWebUrl(String url, ImageView imageView, ImageLoadingListener listener) {
        // A null view returns without loading. A null listener, which is what the two-argument
        // overload passes, goes to displayImage unchanged.
        if (imageView == null) {
            return;
        }
        // This check is outside the lock, but initImageLoader_normal repeats it while
        // synchronized, so concurrent first calls initialize only once.
        if (!ImageLoader.getInstance().isInited()) {
            initImageLoader_normal(imageView.getContext());
        }
        ImageLoader.getInstance().displayImage(url, imageView, listener);
    }

    /**
     * 下载前把写死的服务器地址换成配置的服务器
     */
    private static class MappedImageDownloader extends BaseImageDownloader {

        MappedImageDownloader(Context context) {
            super(context);
        }

        @Override
        protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
            // Only http and https fetches reach this method and get the mapped URL. Content, file,
            // asset and drawable schemes handled by BaseImageDownloader are not rewritten.
            return super.getStreamFromNetwork(NetUtil.mapUrl(imageUri), extra);
        }
    }
}
