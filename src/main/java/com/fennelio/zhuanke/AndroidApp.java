/*
 * Sets up process-wide services when the app starts and exposes them through a static instance.
 * Loading the class loads the native library. onCreate then stores the instance for getIns,
 * creates the WX API handle and configures the shared image loader. The image loader has an
 * on-disk cache under the app's cache directory, and two display-option builders go with it. The
 * instance also keeps the last chosen share type in memory for other screens to read and update.
 */
package com.fennelio.zhuanke;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.fennelio.utils.MsUnits;
import com.fennelio.zhuanke.entity.ShareEntity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.Locale;

public class AndroidApp extends Application {



    public ShareEntity.ShareType getLastShareType() {
        return lastShareType;
    }

    public void setLastShareType(ShareEntity.ShareType lastShareType) {
        this.lastShareType = lastShareType;
    }

    /**
     * Kept only in memory on the application object, so it is null after each process start until
     * setLastShareType is called.
     */
    private ShareEntity.ShareType lastShareType;
    public static final String DISK_CACHE_DIR = "zhuanke";
    /**
     * Shared across the app; initImageLoader assigns it.
     */
    public static ImageLoader imageLoader;
    public static final Integer YZ_CLICK_TYPE_INFO = 0;
    public static final Integer YZ_CLICK_TYPE_TXT = 1;
    // Used to load the 'native-lib' library on application startup.
    static {
        System.loadLibrary("native-lib");
    }

    /**
     * Null until onCreate runs, so getIns returns null if called earlier.
     */
    static AndroidApp app = null;
    private IWXAPI api;
    private Locale locale = null;

    /***
     * 得到应用对象实例
     */
    public static AndroidApp getIns() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the other setup calls, because settingLanguage reaches the application
        // through getIns.
        app = this;
        regWx();
        initAd();
        imageLoader = initImageLoader(this, DISK_CACHE_DIR);
        settingLanguage();

    }

    public ImageLoader initImageLoader(Context context, String cacheDir) {
        imageLoader = ImageLoader.getInstance();
        // An already initialized singleton is destroyed first so that the new configuration takes
        // effect.
        if(imageLoader.isInited()){
            imageLoader.destroy();
        }
        imageLoader.init(initImageLoaderConfig(context, cacheDir));
        return imageLoader;
    }

    private ImageLoaderConfiguration initImageLoaderConfig(Context context, String fileName)
    {

        // The cache folder ("zhuanke") lies in the app's cache directory.
        File dir = new File(context.getCacheDir(), fileName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Three loader threads run at priority NORM_PRIORITY - 2 = 3, below normal UI work. LIFO
        // order loads the most recently requested image first. Each image is kept in memory at one
        // size only. Disk files are named by an MD5 hash of the image URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(3)
                .memoryCacheSize(MsUnits.getMemoryCacheSize(context))
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .discCache(new UnlimitedDiskCache(dir)) // 无限制磁盘缓存
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        return config;
    }

    public DisplayImageOptions getDisplayOption() {
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, so a 1000×1000 image takes
        // about 2 MB in memory instead of 4 MB.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.loading)
                .showImageOnFail(R.mipmap.fail)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer()).build();
        return options;
    }

    public DisplayImageOptions getAvatarDisplayOption() {
        // This matches getDisplayOption except for the placeholder shown while loading, which here
        // is the avatar image.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.avatar)
                .showImageOnFail(R.mipmap.fail)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer()).build();
        return options;
    }

    public void settingLanguage() {
        Context baseContext = AndroidApp.getIns();
        baseContext.getSharedPreferences("language_choice",
                Context.MODE_PRIVATE).getString("yz_lan_setting", "zh");
        // 获取应用的本地化语言环境
        getBaseContext().getResources().getConfiguration();
    }

    private void initAd() {

    }

    /**
     * These native methods must be supplied by the library loaded in the static initializer;
     * calling one that it lacks throws UnsatisfiedLinkError.
     */
    public native String stringFromJNI();

    public native String zkDeFromArrJNI(byte[] bytes);

    public native byte[] zkEncJNI(String str);

    /**
     * Null until regWx has run during onCreate.
     */
    public IWXAPI getApi() {
        return api;
    }

    private void regWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
    }
}
