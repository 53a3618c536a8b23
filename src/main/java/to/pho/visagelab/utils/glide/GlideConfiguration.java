/*
 * Configures Glide through its OkHttp integration module: bitmaps are decoded as ARGB_8888,
 * decoded data is cached on disk in the app's internal cache directory up to a fixed size, and on
 * devices where Utils.hasHoneycomb() is false the memory cache is half the size Glide's calculator
 * suggests. Network loads of GlideUrl models go through an OkHttp client with its own timeouts.
 */
package to.pho.visagelab.utils.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpGlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import to.pho.visagelab.utils.Utils;

public class GlideConfiguration extends OkHttpGlideModule {
    /**
     * 50 × 1024 × 1024 = 52,428,800 bytes.
     */
    private static final int DISK_CACHE_SIZE_BYTES = 50 * 1024 * 1024;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, DISK_CACHE_SIZE_BYTES));

        if (!Utils.hasHoneycomb()) {
            MemorySizeCalculator calculator = new MemorySizeCalculator(context);
            int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
            // Shifting right by one halves the size, e.g. a suggested 16,777,216 bytes becomes
            // 8,388,608.
            int customMemoryCacheSize = defaultMemoryCacheSize >> 1;
            builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
        }
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // Connections fail after 5 s, and a read or write that stalls beyond 15 s fails the load.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .readTimeout(15000, TimeUnit.MILLISECONDS)
                .writeTimeout(15000, TimeUnit.MILLISECONDS)
                .build();

        OkHttpUrlLoader.Factory factory = new OkHttpUrlLoader.Factory(client);
        glide.register(GlideUrl.class, InputStream.class, factory);
    }
}
