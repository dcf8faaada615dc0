/*
 * Defines the contract for a resumable download identified by an int id. Callers set the url
 * credentials, timeouts, retry count and encoder type, and drive the transfer with prepare,
 * download and stopDownload. Prepare, start, progress, error and stop events reach the caller
 * through the five single-method listener interfaces, each of which is handed the download id. The
 * STATE enum gives each lifecycle stage a fixed int code, so a state can travel in a message
 * bundle under the key constants and be turned back into a STATE with valueOf.
 */
package com.liulishuo.brick.vendor;

import com.liulishuo.brick.util.EnumHelper;
import com.liulishuo.brick.util.IntValued;

import java.util.Map;

public interface BreakPointApi {
	public interface OnPrepareListener {
		void onPrepare(int downloadId);
	}

	public interface OnStartListener {
		void onStart(int downloadId);
	}

	public interface OnProgressListener {
		void onProgress(int downloadId, int progress);
	}

	public interface OnErrorListener {
		void onError(int downloadId, Exception e);
	}

	public interface OnStopListener {
		void onStop(int downloadId);
	}

	public enum EncoderType {
		UTF8, GBK, ORIGINAL
	}

	public static int TWO = 2;
	public static int FIVE = 5;
	public static int TEN = 10;
	public static int TWENTY = 20;
	public static int FIFTY = 50;
	public static int HUNDRED = 100;
	public static int TWO_HUNDRED = 200;
	public static int THOUSAND = 1000;
	// 下载状态
	public enum STATE implements IntValued{
		/**
		 * Codes 0 to 4 are what toInt returns and what valueOf(int) maps back, so changing one
		 * changes the int sent in handler messages.
		 */
		NO_START(0), IN_PROGRESS(1), COMPLETED(2), STOPED(3), ERROR(4);
		private int code;

		private STATE(int code) {
			this.code = code;
		}

		/**
		 * Built once when the enum class initialises, by EnumHelper over STATE; an int with no
		 * entry makes valueOf return null through Map.get.
		 */
		private static Map<Integer, STATE> instanceMap = EnumHelper
				.buildIntMap(STATE.class);

		public static STATE valueOf(int value) {
			return instanceMap.get(value);
		}

		@Override
		public int toInt() {
			return this.code;
		}
	}

	/**
	 * These are Bundle keys; the implementation's notifyHandler puts the download id and the STATE
	 * int code under the first two.
	 */
	public static final String DOWNLOAD_ID_KEY = "downloadId";
	public static final String DOWNLOAD_STATE_KEY = "downloadState";
	public static final String DOWNLOAD_PROGRESS_KEY = "downloadProgress";

	/**
	 * 已经下载的文件大小
	 */
	public long getDownloadedSize();

	/**
	 * 文件保存路径
	 */
	public String getFilePath();

	/**
	 * 下载文件名
	 */
	public String getFileName();

	/**
	 * 下载地址
	 */
	public String getUrl();

	/**
	 * 进行下载前的准备
	 */
	public void prepare();

	/**
	 * 开始下载
	 */
	public void download();

	/**
	 * 停止下载
	 */
	public void stopDownload();

	/**
	 * 当前下载进度
	 * 
	 * @return 0--1000
	 */
	public int getProgress();

	/**
	 * 下载文件大小
	 */
	public long getContentLength();

	/**
	 * 获取当前状态
	 */
	public STATE getState();

	/**
	 * 下载超时时间
	 */
	public void setDownloadTimeout(int second);

	/**
	 * 设置连接超时时间
	 */
	public void setRetryCount(int retryCount);

	/**
	 * 设置用户名密码
	 */
	public void setCredentials(String username, String password);

	public void setEncoderType(EncoderType type);

	public void setOnPrepareListener(OnPrepareListener onPrepareListener);

	public void setOnStartListener(OnStartListener onStartListener);

	public void setOnProgressListener(OnProgressListener onProgressListener);

	public void setOnErrorListener(OnErrorListener onErrorListener);

	public void setOnStopListener(OnStopListener onStopListener);
}
