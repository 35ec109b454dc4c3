package com.zentetix.v2.bitmapcache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A two-level bitmap cache: an in-memory LRU of {@link CacheableBitmapDrawable}s sized in bytes,
 * and an optional disk cache holding the original encoded bytes, one file per key (the file
 * name is the MD5 hex of the key). Build it with {@link Builder}.
 */
public class BitmapLruCache {

    private final Resources mResources;
    private final LruCache<String, CacheableBitmapDrawable> mMemoryCache;
    private final File mDiskCacheLocation;
    private final RecyclePolicy mRecyclePolicy = RecyclePolicy.PRE_HONEYCOMB_ONLY;

    BitmapLruCache(Resources resources, int memoryMaxBytes, File diskCacheLocation) {
        mResources = resources;
        mMemoryCache = memoryMaxBytes > 0 ? new MemoryCache(memoryMaxBytes) : null;
        mDiskCacheLocation = diskCacheLocation;
    }

    /** Returns the drawable for url if it is in memory, or null. Never touches the disk. */
    public CacheableBitmapDrawable getFromMemoryCache(String url) {
        if (mMemoryCache == null || url == null) {
            return null;
        }
        CacheableBitmapDrawable drawable = mMemoryCache.get(url);
        if (drawable != null && !drawable.isBitmapValid()) {
            mMemoryCache.remove(url);
            return null;
        }
        return drawable;
    }

    /**
     * Returns the drawable for url from memory, else decodes it from the disk cache with
     * options (may be null) and puts it in memory. Null when neither level has it. Call off the
     * main thread: it may read a file.
     */
    public CacheableBitmapDrawable get(String url, BitmapFactory.Options options) {
        CacheableBitmapDrawable drawable = getFromMemoryCache(url);
        if (drawable != null || url == null) {
            return drawable;
        }
        File file = diskFile(url);
        if (file == null || !file.isFile()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            // Unreadable entry: drop it so it is fetched again.
            file.delete();
            return null;
        }
        return putInMemory(url, bitmap);
    }

    /**
     * Reads the stream to its end and closes it, decodes the bytes with options (may be null),
     * writes the bytes to the disk cache and the drawable to memory. Returns the drawable, or
     * null when the stream cannot be read or does not decode (nothing is stored then).
     */
    public CacheableBitmapDrawable put(String url, InputStream inputStream,
            BitmapFactory.Options options) {
        byte[] data;
        try {
            data = IOUtils.toByteArray(inputStream);
        } catch (IOException e) {
            logError("Could not read stream for " + url, e);
            return null;
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            return null;
        }
        writeToDisk(url, data);
        return putInMemory(url, bitmap);
    }

    private CacheableBitmapDrawable putInMemory(String url, Bitmap bitmap) {
        CacheableBitmapDrawable drawable =
                new CacheableBitmapDrawable(url, mResources, bitmap, mRecyclePolicy);
        if (mMemoryCache != null && url != null) {
            drawable.setCached(true);
            mMemoryCache.put(url, drawable);
        }
        return drawable;
    }

    private void writeToDisk(String url, byte[] data) {
        File file = diskFile(url);
        if (file == null) {
            return;
        }
        // Write to a unique temporary file, then rename, so readers never see a partial file.
        File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
        OutputStream out = null;
        try {
            mDiskCacheLocation.mkdirs();
            out = new FileOutputStream(tmp);
            out.write(data);
            out.close();
            out = null;
            if (!tmp.renameTo(file)) {
                file.delete();
                if (!tmp.renameTo(file)) {
                    tmp.delete();
                }
            }
        } catch (IOException e) {
            logError("Could not write disk cache entry for " + url, e);
            tmp.delete();
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    private File diskFile(String url) {
        if (mDiskCacheLocation == null || url == null) {
            return null;
        }
        return new File(mDiskCacheLocation, md5Hex(url));
    }

    static String md5Hex(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void logError(String message, Exception e) {
        if (Constants.DEBUG) {
            Log.w(Constants.LOG_TAG, message, e);
        }
    }

    /** Memory LRU measured in bytes of bitmap pixel data. */
    private static final class MemoryCache extends LruCache<String, CacheableBitmapDrawable> {

        MemoryCache(int maxBytes) {
            super(maxBytes);
        }

        @Override
        protected int sizeOf(String key, CacheableBitmapDrawable value) {
            Bitmap bitmap = value.getBitmap();
            return bitmap == null ? 0 : bitmap.getRowBytes() * bitmap.getHeight();
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, CacheableBitmapDrawable oldValue,
                CacheableBitmapDrawable newValue) {
            if (oldValue != newValue) {
                oldValue.setCached(false);
            }
        }
    }

    /** Configures and builds a {@link BitmapLruCache}. Memory is on by default, disk off. */
    public static class Builder {

        /** Share of the maximum heap used by setMemoryCacheMaxSizeUsingHeapSize(). */
        private static final float HEAP_FRACTION = 1f / 8f;

        private final Resources mResources;
        private boolean mMemoryCacheEnabled = true;
        private int mMemoryCacheMaxBytes = heapBytes(HEAP_FRACTION);
        private boolean mDiskCacheEnabled;
        private File mDiskCacheLocation;

        public Builder(Context context) {
            mResources = context != null ? context.getResources() : null;
        }

        public Builder setMemoryCacheEnabled(boolean enabled) {
            mMemoryCacheEnabled = enabled;
            return this;
        }

        /** Sizes the memory cache to an eighth of the maximum heap. */
        public Builder setMemoryCacheMaxSizeUsingHeapSize() {
            mMemoryCacheMaxBytes = heapBytes(HEAP_FRACTION);
            return this;
        }

        public Builder setDiskCacheEnabled(boolean enabled) {
            mDiskCacheEnabled = enabled;
            return this;
        }

        public Builder setDiskCacheLocation(File location) {
            mDiskCacheLocation = location;
            return this;
        }

        public BitmapLruCache build() {
            return new BitmapLruCache(mResources,
                    mMemoryCacheEnabled ? mMemoryCacheMaxBytes : 0,
                    mDiskCacheEnabled ? mDiskCacheLocation : null);
        }

        private static int heapBytes(float fraction) {
            long bytes = (long) (Runtime.getRuntime().maxMemory() * fraction);
            return (int) Math.max(1, Math.min(Integer.MAX_VALUE, bytes));
        }
    }
}
