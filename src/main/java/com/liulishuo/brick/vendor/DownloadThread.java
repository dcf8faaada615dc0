/*
 * Downloads api.url with one HTTP GET into api.filePath, always starting from byte 0 and writing
 * through the shared BreakPointApiImp state. run requires a 200 response, records the length, sets
 * IN_PROGRESS and notifies the handler, then copies 1 KiB chunks and checks api.state after each
 * one, so a state change made on another thread ends the copy. Start, completion and failure
 * listeners are called on DownloadStartNotifyThread, CompleteNotifyThread and FailureNotifyThread,
 * while onProgressListener is called inline. Any exception sets ERROR, and finally closes the
 * streams and disconnects.
 */
package com.liulishuo.brick.vendor;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.liulishuo.brick.vendor.BreakPointApiImp.FileDownloadException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 不支持断点续传的下载线程
 */
class DownloadThread extends Thread {

    /**
     * Shared download state, also read by DownloadStartNotifyThread, CompleteNotifyThread and
     * FailureNotifyThread.
     */
    final BreakPointApiImp api;

    DownloadThread(final BreakPointApiImp api) {
        super();
        this.api = api;
    }

    @Override
    public void run() {
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        OutputStream outputStream = null;
        File outputFile;
        try {
            URL url = new URL(api.url);
            urlConnection = (HttpURLConnection)url.openConnection();
            // Basic authentication is sent only when both username and password are non-empty;
            // NO_WRAP keeps the Base64 value on a single header line.
            if (!TextUtils.isEmpty(api.username) && !TextUtils.isEmpty(api.password)) {
                String loginCredentials = api.username + ":" + api.password;
                urlConnection
                        .setRequestProperty("Authorization", "Basic " + Base64.encodeToString(loginCredentials.getBytes(), Base64.NO_WRAP));
            }
            urlConnection.setConnectTimeout(api.connectTimeout);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("User-Agent", "NetFox");
            urlConnection.setRequestProperty("Connection", "close");

            outputFile = new File(api.filePath);
            // No parent directories are created here, so a missing directory makes createNewFile
            // throw and the download ends as ERROR.
            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }
            // Reset because this thread rewrites the file from byte 0 (the FileOutputStream below
            // opens without append and truncates it), so progress must not count earlier bytes.
            api.downloadedSize = 0;
            if (urlConnection.getResponseCode() == 200) {
                // Only a contentLength of 0 counts as unknown. A non-numeric header makes Long.valueOf
                // throw, which ends as ERROR.
                if (api.contentLength == 0) {
                    //获取文件大小
                    String contentLength = urlConnection.getHeaderField("Content-Length");
                    if (contentLength != null && !contentLength.equals("")) {
                        api.contentLength = Long.valueOf(contentLength);
                    }
                }
                // IN_PROGRESS must be set before the loop, which stops as soon as the state
                // differs from it.
                api.state = BreakPointApi.STATE.IN_PROGRESS;
                // 通知处理器
                api.notifyHandler(null);
                if (api.onStartListener != null) {
                    DownloadStartNotifyThread startNotifyThread = new DownloadStartNotifyThread(this);
                    startNotifyThread.start();
                }
                //输入流
                inputStream = new BufferedInputStream(urlConnection.getInputStream(), 1024);
                //输出流
                outputStream = new BufferedOutputStream(new FileOutputStream(outputFile), 1024);
                byte[] bytes = new byte[1024];
                int count;
                //进度
                int prevPos = 0;
                // read returns -1 at end of stream; downloadedSize counts bytes handed to the
                // buffered stream, which may not be on disk yet.
                while ((count = inputStream.read(bytes, 0, 1024)) != -1) {
                    outputStream.write(bytes, 0, count);
                    api.downloadedSize += count;
                    // Progress is computed only when a listener or handler is present to receive
                    // it.
                    if (api.onProgressListener != null || api.handler != null) {
                        int pos = api.getProgress();
                        // A value is reported only when it differs from the last reported one and
                        // is a multiple of 50; example: progress 48, 49, 50, 50, 51 reports once,
                        // at 50. Since prevPos starts at 0, a progress of 0 is never reported.
                        if (pos != prevPos) {
                            // 触发进度事件，每隔 50% 触发
                            if (pos % 50 == 0) {
                                if (api.handler != null) {
                                    Message msg = new Message();
                                    Bundle data = new Bundle();
                                    data.putInt("downloadId", api.downloadId);
                                    data.putInt("downloadProgress", pos);
                                    msg.setData(data);
                                    api.handler.sendMessage(msg);
                                }
                                if (api.onProgressListener != null) {
                                    // Runs on this download thread, so a slow progress listener
                                    // slows the copy.
                                    api.onProgressListener.onProgress(api.downloadId, pos);
                                }
                                prevPos = pos;
                            }
                        }
                    }
                    // Checked after every chunk, so another thread changing api.state stops the
                    // copy after the current 1024-byte read.
                    if (api.state != BreakPointApi.STATE.IN_PROGRESS) {
                        break;
                    }
                    //每次读取后休眠暂停
                    if (api.downloadTimeout > 0) {
                        // downloadTimeout is a sleep in milliseconds after each chunk; an
                        // interrupt throws InterruptedException, which ends the download as ERROR.
                        Thread.sleep(api.downloadTimeout);
                    }
                }

                outputStream.flush();
                outputStream.close();
                // Nulled so the finally block does not flush and close it a second time.
                outputStream = null;

                // If the state changed during the copy it is left as is and no completion is
                // reported.
                if (api.state == BreakPointApi.STATE.IN_PROGRESS) {
                    api.state = BreakPointApi.STATE.COMPLETED;
                    // 通知处理器
                    api.notifyHandler(null);
                    if (api.onStopListener != null) {
                        CompleteNotifyThread completeNotifyThread = new CompleteNotifyThread(this);
                        completeNotifyThread.start();
                    }
                }

            } else {
                // Every non-200 code, 206 included, becomes a FileDownloadException that the catch
                // below handles like any other failure.
                throw new FileDownloadException("下载失败，HTTP 错误 "
                        + urlConnection.getResponseCode());
            }
        } catch (Exception ex) {
            // 下载失败
            api.state = BreakPointApi.STATE.ERROR;
            // The handler gets the mapped exception, while FailureNotifyThread receives the
            // original ex and applies the same mapping itself.
            if (ex instanceof IOException && ex.getMessage() != null
                    && ex.getMessage().trim().equals("unexpected end of stream")) {
                api.notifyHandler(new FileDownloadException("网络已经断开"));
            } else {
                api.notifyHandler(ex);
            }
            //触发错误事件
            if (api.onErrorListener != null) {
                FailureNotifyThread failureNotifyThread = new FailureNotifyThread(this, ex);
                failureNotifyThread.start();
            }
        } finally {
            // Each close has its own try, so a failing input close still lets the output stream
            // and the connection be released.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
            }
            try {
                if (outputStream != null) {
                    // Flush before close, so buffered bytes reach the file even after a
                    // failure.
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (Exception e) {
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

}
