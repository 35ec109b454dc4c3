/*
 * Lazily builds two process-wide static bitmap caches: a BitmapLruCache with memory and disk
 * tiers, and an in-memory LruCache whose entries are weighed in kilobytes. The memory-cache
 * helpers use only the LruCache and do nothing or return null until getLruCacheInstance has
 * created it. Every key passes through keyBuilder first.
 */
package com.zentetix.v2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.bitmapcache.BitmapLruCache;
import com.zentetix.v2.database.SQLiteHelper;

import java.io.File;

import org.apache.commons.io.output.ByteArrayOutputStream;

public final class CacheManager {

	private static BitmapLruCache		mCache;
	private static LruCache<String,Bitmap> mLruCache;
	private static Context					mContext;

	@SuppressWarnings("rawtypes")
	public static BitmapLruCache getBitmapCacheInstance(Context ctx) {
		if(mCache == null) {
			// Keeps the application context, so the static field does not hold on to an Activity.
			mContext = ctx.getApplicationContext();
			initBitmapCache();
		}
		return	mCache;
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static LruCache getLruCacheInstance(Context ctx) {
		if(mLruCache == null) {
			mContext = ctx.getApplicationContext();
			initLruCache();
		}
		return	mLruCache;
	}

	private static void initBitmapCache() {
		final String appName   = AndroidUtils.getPackageName(mContext);
		File diskLocation 	   =  null;
		// Uses AppBitmapCache/<package name> on external storage when it is mounted, otherwise
		// under the app's files directory, and creates the folders before the builder uses them.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			diskLocation = new File(Environment.getExternalStorageDirectory()+"/AppBitmapCache/"+appName);
		} else {
			diskLocation = new File(mContext.getFilesDir()+"/AppBitmapCache/"+appName);
		}
		diskLocation.mkdirs();
		BitmapLruCache.Builder builder	=	new BitmapLruCache.Builder(mContext);
		builder.setMemoryCacheEnabled( true ).setMemoryCacheMaxSizeUsingHeapSize();
		builder.setDiskCacheEnabled( true ).setDiskCacheLocation( diskLocation );
		mCache 	= builder.build();
	}

	private static void initLruCache() {
		// The cache budget is one eighth of the max heap in KB, e.g. a 64 MB heap gives 65536 KB
		// and an 8192 KB cap.
		final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = memClass / 8;
		mLruCache  = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in kilobytes rather than
				// number of items.	
				int byteSize = 0;
				ByteArrayOutputStream byteArrayOutputStream = null;
				try {
					byteArrayOutputStream = new ByteArrayOutputStream();
					// Weighs each entry by its PNG-compressed size rather than its pixel memory;
					// anything under 1024 bytes, or a failed compression, counts as 0 KB.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
					byte[] byteData = byteArrayOutputStream.toByteArray();
					byteSize =  byteData.length;
				} catch(Exception e) {
					e.printStackTrace();
				}
				finally {
					IoUtils.closeStream(byteArrayOutputStream);
				}
				return byteSize / 1024;
			}};
	}

	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {	    
		String buildkey = keyBuilder(key);
		// Never overwrites an existing entry for the key; an empty built key, a null bitmap or an
		// uncreated cache skips the put.
		if (getBitmapFromMemCache(key) == null && StringsUtils.isNotEmpty(buildkey) && bitmap!=null && mLruCache!=null) { 
			mLruCache.put(buildkey, bitmap); 
		} 
	}

	public static Bitmap getBitmapFromMemCache(String key){
		String buildkey = keyBuilder(key); 
		return (StringsUtils.isNotEmpty(buildkey) && mLruCache!=null) ? mLruCache.get(buildkey) : null;
	}

	public static String keyBuilder(final String uri) {
		String builder	   = uri;
		if(IPConstants.app_settings!=null) {
			final String appid = IPConstants.app_settings.get("userid");
			if(StringsUtils.isNotEmpty(appid) && StringsUtils.isNotEmpty(uri))  {
				// Appends the reversed userid and SQLiteHelper.DATABASE_VERSION before encoding,
				// e.g. uri "a.png" with userid "abc" becomes "a.png_cba_" plus the version. With
				// no settings, or an empty userid or uri, only the uri is encoded.
				builder+= "_"+TextUtils.getReverse(appid, 0, appid.length())+"_"+SQLiteHelper.DATABASE_VERSION; 
			}
		}
		return Md5Encoder.encode(builder);
	}
}
