/*
 * Implements the resumable download by keeping its configuration, listeners and current STATE in
 * package-visible fields, which the thread classes given this object can reach directly. prepare
 * and download each start a new thread over this object, and each is skipped when the current
 * state rules it out; stopDownload only moves an in-progress download to STOPED. getContentLength
 * asks the server for the size on demand and caches it, and getProgress builds on that value.
 * State changes are pushed to an optional Handler as Messages, while listener callbacks run on
 * separately started threads.
 */
package com.liulishuo.brick.vendor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

// 断点下载 实现 download()
public class BreakPointApiImp implements BreakPointApi {

	/**
	 * Exception for download failures; errorCode stays 0 unless the two-argument constructor
	 * supplies one.
	 */
	public static final class FileDownloadException extends Exception {

		private static final long serialVersionUID = 1L;
		private int errorCode = 0;

		public FileDownloadException() {
			super();
		}

		public int getErrorCode() {
			return errorCode;
		}

		public FileDownloadException(String detailMessage) {
			super(detailMessage);
		}

		public FileDownloadException(String message, int errorcode) {
			super(message);
			this.errorCode = errorcode;
		}

	}

	/**
	 * 下载状态
	 */
	STATE state = STATE.NO_START;
	private final int bufferSize = 1024;
	private static final String TAG = "BreakPointApiImp";
	/**
	 * Standard HTTP status codes: 416 Range Not Satisfiable, 206 Partial Content and 200 OK;
	 * getContentLength accepts only 200.
	 */
	private static final int HTTP_RANGE_NOT_SATISFIABLE = 416;
	private static final int HTTP_PARTIAL_CONTENT = 206;
	private static final int HTTP_OK = 200;
	int downloadId;
	/**
	 * Connect timeout in milliseconds, so 15 * 1000 is 15 seconds; getContentLength applies it.
	 */
	int connectTimeout = 15 * 1000;
	int retryCount;
	String url;
	String filePath;
	long downloadedSize, contentLength;
	/**
	 * Null when the three-argument constructor is used, and then notifyHandler sends nothing.
	 */
	Handler handler;
	long downloadTimeout;
	String username = "", password = "";
	OnStartListener onStartListener;
	OnPrepareListener onPrepareListener;
	OnStopListener onStopListener;
	OnErrorListener onErrorListener;
	OnProgressListener onProgressListener;
	/**
	 * Stays GBK until setEncoderType changes it.
	 */
	EncoderType encoderType = EncoderType.GBK;

	public BreakPointApiImp(int downloadId, String url, String filePath) {
		this.downloadId = downloadId;
		this.url = url;
		this.filePath = filePath;
	}

	@Override
	public void download() {
		// 判断当前下载状态是否正在下载
		if (this.state == STATE.IN_PROGRESS) {
			return;
		}
		new DownloadThread(this).start();
	}

	//得到文件的大小
	@Override
	public long getContentLength() {

		// A value of 0 means the size is not yet known, so a request is made on every call until a
		// 200 response with a non-empty Content-Length is cached; after that, calls return the
		// cached value without touching the network.
		if (this.contentLength == 0) {
			URL url;
			HttpURLConnection conn = null;
			try {
				url = new URL(this.url);
				conn = (HttpURLConnection) url
						.openConnection();
				// The Basic auth header is added only when both fields are non-empty. For example,
				// user a and password b send the Base64 of "a:b", and NO_WRAP keeps line breaks
				// out of the header value.
				if (!TextUtils.isEmpty(this.username)
						&& !TextUtils.isEmpty(this.password)) {
					conn.setRequestProperty("Authorization", "Basic "
							+ Base64.encodeToString(
									(this.username + ":" + password).getBytes(),
									Base64.NO_WRAP));
				}
				conn.setConnectTimeout(connectTimeout);
				conn.setRequestProperty("User-Agent", "NetFox");

				// 从响应头中获取下载数据总大小
				int responseCode = conn.getResponseCode();
				if (responseCode == HTTP_OK) {
					String filesize = conn.getHeaderField("Content-Length");
					if (filesize != null && !filesize.equals("")) {
						this.contentLength = Long.valueOf(filesize);
					}
				} else {
					// Thrown so that control falls into the catch below, which gives a non-200
					// response the same ERROR state and notifications as an I/O failure.
					throw new FileDownloadException("Download file failred.\n"
							+ "The Response Code is " + responseCode + ".\n");
				}
			} catch (Exception e) {
				// The state is set before notifyHandler runs, so the message carries ERROR's code
				// 4.
				this.state = STATE.ERROR;
				if (e instanceof IOException) {
					// An IOException whose trimmed message is exactly "unexpected end of stream"
					// is reported to the handler as a FileDownloadException with a
					// network-disconnected message instead.
					if (e.getMessage() != null && e.getMessage().trim()
							.equals("unexpected end of stream")) {
						notifyHandler(new FileDownloadException("网络已经断开"));
					} else {
						notifyHandler(e);
					}
				} else {
					notifyHandler(e);
				}
				if (onErrorListener != null) {
					// The error listener is reached on a separate thread, which is handed the
					// original exception e.
					new ContentLengthErrorNotifyThread(this, e).start();
				}
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		// Still 0 after a failure or when the header was missing.
		return this.contentLength;
	}

	@Override
	public long getDownloadedSize() {
		return this.downloadedSize;
	}

	@Override
	public String getFileName() {
		// Returns the text after the last '/'; for example, /sdcard/a.mp3 gives a.mp3. A path with
		// no '/' comes back whole, because lastIndexOf returns -1.
		return this.filePath.substring(filePath.lastIndexOf("/") + 1);
	}

	@Override
	public int getProgress() {

		// getContentLength may go to the network on the first call. For example, 300 bytes of 1200
		// gives 0.25, which is returned as 250; ratios above 1 are clamped, so the result never
		// exceeds 1000.
		double progressDouble = 1.0 * this.downloadedSize / getContentLength();
		progressDouble = (progressDouble>1)?1:progressDouble;
		return (int) (progressDouble * 1000);
	}

	@Override
	public STATE getState() {

		return this.state;
	}

	@Override
	public void stopDownload() {

		// Only an IN_PROGRESS download can be stopped. The handler gets a message with STOPED's
		// code 3 and a null obj, and then the prepare listener, if one is set, is notified on a
		// new thread.
		if (this.state == STATE.IN_PROGRESS) {
			this.state = STATE.STOPED;
			notifyHandler(null);
			if (onPrepareListener != null) {
				new PrepareNotifyThread(this).start();
			}
		}
	}

	@Override
	public String getUrl() {
		return this.url;
	}

	@Override
	public void setDownloadTimeout(int downloadTimeoutInterval) {
		this.downloadTimeout = downloadTimeoutInterval;
	}

	@Override
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	@Override
	public void prepare() {
		// 如果下载正在进行，不再执行断点任务
		if (this.state == STATE.IN_PROGRESS || this.state == STATE.COMPLETED) {
			return;
		}
		new ResumeDownloadThread(this).start();
	}

	@Override
	public String getFilePath() {
		return this.filePath;
	}

	/**
	 * Each message carries the id and the STATE code in its data bundle, plus the exception in
	 * obj, or null for a plain state change; nothing is sent when there is no handler.
	 */
	final void notifyHandler(Exception e) {
		if (handler != null) {
			Message message = new Message();
			Bundle data = new Bundle();
			data.putInt(DOWNLOAD_ID_KEY, this.downloadId);
			data.putInt(DOWNLOAD_STATE_KEY, this.state.toInt());
			message.setData(data);
			message.obj = e;
			handler.sendMessage(message);
		}

	}

	@Override
	public void setCredentials(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public BreakPointApiImp(int downloadId, String url, String filePath,
			Handler handler) {
		this.downloadId = downloadId;
		this.url = url;
		this.filePath = filePath;
		this.handler = handler;
	}

	@Override
	public void setEncoderType(EncoderType type) {
		this.encoderType = type;
		// Setting the encoder also triggers prepare, which is still subject to prepare's own state
		// checks.
		prepare();
	}

	@Override
	public void setOnPrepareListener(OnPrepareListener onPrepareListener) {
		this.onPrepareListener = onPrepareListener;
	}

	@Override
	public void setOnStartListener(OnStartListener onStartListener) {
		this.onStartListener = onStartListener;
	}

	@Override
	public void setOnProgressListener(OnProgressListener onProgressListener) {
		this.onProgressListener = onProgressListener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener onErrorListener) {
		this.onErrorListener = onErrorListener;
	}

	@Override
	public void setOnStopListener(OnStopListener onStopListener) {
		this.onStopListener = onStopListener;
	}

	/**
	 * The only constructor that sets all five listeners together with the handler.
	 */
	public BreakPointApiImp(int downloadId, String url, String filePath,
			Handler handler, OnStartListener onStartListener,
			OnPrepareListener onPrepareListener, OnStopListener onStopListener,
			OnErrorListener onErrorListener,
			OnProgressListener onProgressListener) {
		this.downloadId = downloadId;
		this.url = url;
		this.filePath = filePath;
		this.handler = handler;
		this.onStartListener = onStartListener;
		this.onPrepareListener = onPrepareListener;
		this.onStopListener = onStopListener;
		this.onErrorListener = onErrorListener;
		this.onProgressListener = onProgressListener;
	}

}
