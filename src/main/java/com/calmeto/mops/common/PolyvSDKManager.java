/*
 * Sets up image loading and the Polyv video SDK, with init called from MyApplication.onCreate.
 * initPolyvCilent configures Universal Image Loader with a disk cache under polyvSDK/Caches. It
 * then gives the Polyv client its config seed, key and iv, initialises the client's download
 * database and starts the background download service. Finally, it registers a mount-info callback
 * that picks a writable download folder on the SD card and hands it to the client; if no folder
 * can be made, it logs this and leaves the directory unset.
 */
package com.calmeto.mops.common;

import com.easefun.polyvsdk.PolyvDevMountInfo;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.calmeto.mops.common.polyvsdk.PolyvDemoService;
import com.calmeto.mops.utils.MyLog;

import java.io.File;

public class PolyvSDKManager {
	/**
	 * Passed together with iv to setConfig as the key and iv for downloaded-video encryption.
	 */
	private static String aeskey = "YOUR_AES_KEY";
	private static String iv = "YOUR_AES_IV";

	private static void initPolyvCilent() {
		File cacheDir = StorageUtils.getOwnCacheDirectory(
				MyApplication.getInstance(), "polyvSDK/Caches");
		// 这里主要是进行图片缓存的配置
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				MyApplication.getInstance())
				.memoryCacheExtraOptions(480, 800
						// max width, max height，即保存的每个缓存文件的最大长宽
				)
				.threadPoolSize(2)
				// 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.memoryCacheSize(2 * 1024 * 1024)
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheFileCount(100) // 缓存的文件数量
				.diskCache(new UnlimitedDiscCache(cacheDir))// 自定义缓存路径
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(
						new BaseImageDownloader(
								MyApplication.getInstance(), 5 * 1000,
								30 * 1000)) // connectTimeout (5 s),
				// readTimeout
				// (30 s)超时时间
				.writeDebugLogs() // 发布的时候将日志去掉
				.build();// 开始构建
		// This must run before any ImageLoader display call. The config asks for 2 worker threads,
		// a 2 MB memory cache of weak references, a 50 MB, 100-file disk limit, LIFO task order,
		// and timeouts of 5 s to connect and 30 s to read.
		ImageLoader.getInstance().init(config);
		// 初始化，填入账号和密钥信息
		final PolyvSDKClient client = PolyvSDKClient.getInstance();
		// 设置视频下载使用的加密算法的 key 和 iv
		String seed = "YOUR_POLYV_SDK_CONFIG";
		// Setting the config comes before initDatabaseService and startService here, so the client
		// has its keys before the download service starts.
		client.setConfig(seed, aeskey, iv);
		// 为了支持视频下载，需要初始化数据库服务
		client.initDatabaseService(MyApplication.getInstance());
		// 启动后台下载服务
		client.startService(MyApplication.getInstance(),
				PolyvDemoService.class);
		// The download directory is set only inside this callback.
		PolyvDevMountInfo.getInstance().init(MyApplication.getInstance(),
				new PolyvDevMountInfo.OnLoadCallback() {
					@Override
					public void callback() {
						// 检测是否安装了SD卡，并且允许文件写入
						if (!PolyvDevMountInfo.getInstance()
								.isSDCardAvaiable()) {
							MyLog.debug(getClass(), "没有sd卡");
							return;
						}

						long remainedSpareInMB = 100;
						// 获得SD卡剩余空间
						long remainedSpare = PolyvDevMountInfo.getInstance()
								.getSDCardAvailSpace();
						if (remainedSpare * 1024 < remainedSpareInMB) {
							MyLog.debug(getClass(), String.format(
									"磁盘空间不足%d MB", remainedSpareInMB));
						}

						// 获得缓存目录文件对象
						StringBuilder sb = new StringBuilder();
						sb.append(
								PolyvDevMountInfo.getInstance().getSDCardPath())
								.append(File.separator)
								.append("polyvdownload");
						// The first choice is <sdcard>/polyvdownload; mkdir creates only that last
						// path level.
						File saveDir = new File(sb.toString());
						if (!saveDir.exists()) {
							saveDir.mkdir();
						}
						// If that fails, this falls back to
						// <sdcard>/Android/data/<package>/podownload, created with mkdirs so that
						// missing parents are made too.
						if (!saveDir.exists()) {
							sb.delete(0, sb.length());
							sb.append(
									PolyvDevMountInfo.getInstance()
											.getSDCardPath())
									.append(File.separator).append("Android")
									.append(File.separator)
									.append("data").append(File.separator)
									.append(MyApplication.getInstance().getPackageName())
									.append(File.separator)
									.append("podownload");
							saveDir = new File(sb.toString());
							MyApplication.getInstance().getExternalFilesDir(null);
							saveDir.mkdirs();
						}
						// If neither folder exists, the client gets no download directory and the
						// callback returns.
						if (!saveDir.exists()) {
							MyLog.debug(getClass(), "没有SD卡可供保存文件，不能使用下载功能");
							return;
						} else {
							MyLog.debug(getClass(), "=========saveDir:"
									+ saveDir);
							// 设置视频文件下载存放目录
							PolyvSDKClient.getInstance().setDownloadDir(saveDir);
						}
					}
				});
	}

	/**
	 * The only public entry point; MyApplication.onCreate calls it after mInstance is set.
	 */
	public static void init() {
		initPolyvCilent();
	}
}
