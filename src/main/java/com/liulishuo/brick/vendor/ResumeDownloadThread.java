/*
 * Downloads api.url into api.filePath, continuing after the bytes already in the file when it
 * exists. run optionally percent-encodes the URL, sends a Range request for an existing file, then
 * branches on the response: 416 counts as already complete, 200 rewrites the file from byte 0, 206
 * appends, and any other code fails. Like DownloadThread it sets IN_PROGRESS and copies 1 KiB
 * chunks, checking api.state after each one, and reports start, completion and errors through
 * separate notify threads given this instance. Any exception sets ERROR; finally closes every
 * stream and disconnects.
 */
package com.liulishuo.brick.vendor;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.liulishuo.brick.util.FileUtils;
import com.liulishuo.brick.vendor.BreakPointApiImp.FileDownloadException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 支持断点续传的下载线程
 */
class ResumeDownloadThread extends Thread {

    /**
     * Package-visible; each notify thread started below is constructed with this instance.
     */
    final BreakPointApiImp api;

    ResumeDownloadThread(final BreakPointApiImp api) {
        super();
        this.api = api;
    }

    @Override
    public void run() {

        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        OutputStream outputStream = null;
        File outputFile;
        FileInputStream fileInputStream = null;
        boolean resume = false;
        long downloaded = 0;
        try {
            //URL地址url转码
            if (api.encoderType == BreakPointApi.EncoderType.UTF8) {
                try {
                    api.url = URLEncoder.encode(api.url, "UTF-8").replaceAll("%2F", "/").replaceAll("%3A", ":")
                            .replaceAll("\\+", "%20");
                } catch (UnsupportedEncodingException e) {
                    // On this exception api.url keeps its unencoded value and the download goes
                    // on.
                    e.printStackTrace();
                }
            } else if (api.encoderType == BreakPointApi.EncoderType.GBK) {
                try {
                    // Same steps with GBK, so non-ASCII characters become their GBK bytes in
                    // percent form.
                    api.url = URLEncoder.encode(api.url, "GBK").replaceAll("%2F", "/").replaceAll("%3A", ":")
                            .replaceAll("\\+", "%20");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            URL url = new URL(api.url);
            urlConnection = (HttpURLConnection)url.openConnection();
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
            if (!outputFile.exists()) {
                //如果没有下载目录则创建
                File dirFileObj = new File(FileUtils.getDirectory(api.filePath));
                // The parent directory from FileUtils.getDirectory is created first, because
                // createNewFile needs it to exist.
                if (!dirFileObj.exists()) {
                    dirFileObj.mkdirs();
                }
                outputFile.createNewFile();
            } else {
                //如果文件已经存在则断点续传
                fileInputStream = new FileInputStream(outputFile);
                // available() on a freshly opened FileInputStream is taken as the number of bytes
                // already on disk; example: 4096 bytes gives the header "bytes=4096-".
                downloaded = fileInputStream.available();
                api.downloadedSize = downloaded;
                String bytesRange = "bytes=" + downloaded + "-";
                urlConnection.setRequestProperty("RANGE", bytesRange);
                // resume only affects the 400 branch below.
                resume = true;
            }

            //HTTP 416
            if (urlConnection.getResponseCode() == 416) {
                // A 416 means the range starts at or past the end, so the file is taken as whole;
                // finally still runs after the return.
                api.state = BreakPointApi.STATE.COMPLETED;
                // 通知处理器
                api.notifyHandler(null);
                if (api.onStopListener != null) {
                    StopNotifyThread stopNotifyThread = new StopNotifyThread(this);
                    stopNotifyThread.start();
                }
                return;
            }

            //HTTP 200
            //HTTP 206
            if (urlConnection.getResponseCode() == 200 || urlConnection.getResponseCode() == 206) {
                if (urlConnection.getResponseCode() == 200) {
                    // The server ignored the range and sends the whole body, so the file is
                    // written again from byte 0.
                    downloaded = 0;
                    // Zeroing downloaded also makes the FileOutputStream below open without
                    // append, truncating the old file.
                    api.downloadedSize = 0;
                }
                // Only a contentLength of 0 counts as unknown, so a size given in advance is kept. A
                // missing or empty header leaves it at 0.
                if (api.contentLength == 0) {
                    //未知时获取文件长度
                    String contentLength = urlConnection.getHeaderField("Content-Length");
                    // Example: 4096 bytes on disk and a 206 with Content-Length 6000 give
                    // contentLength 10096; a 200 with 6000 gives 6000.
                    if (contentLength != null && !contentLength.equals("")) {
                        //初始化文件长度 (a 206 gives the length of the rest, after the bytes on disk)
                        api.contentLength = Long.valueOf(contentLength)
                                + (urlConnection.getResponseCode() == 206 ? downloaded : 0);
                    }
                }
                api.state = BreakPointApi.STATE.IN_PROGRESS;
                // 通知处理器
                api.notifyHandler(null);
                if (api.onStartListener != null) {
                    StartNotifyThread startNotifyThread = new StartNotifyThread(this);
                    startNotifyThread.start();
                }
                inputStream = new BufferedInputStream(urlConnection.getInputStream(), 1024);
                // 已下载部分不为空时追加写入
                outputStream = new BufferedOutputStream(new FileOutputStream(outputFile, downloaded > 0), 1024);
                byte[] bytes = new byte[1024];
                int count;
                //进度
                int prevPos = 0;
                // downloadedSize starts at the bytes already on disk, so progress includes the
                // resumed part.
                while ((count = inputStream.read(bytes, 0, 1024)) != -1) {
                    outputStream.write(bytes, 0, count);
                    api.downloadedSize += count;
                    if (api.onProgressListener != null || api.handler != null) {
                        int pos = api.getProgress();
                        // Only multiples of 10 that differ from the last report are sent; example:
                        // progress 9, 10, 10, 11 reports 10 once.
                        if (pos != prevPos) {
                            // 触发进度事件，每隔 10% 触发
                            if (pos % 10 == 0) {
                                if (api.handler != null) {
                                    Message msg = new Message();
                                    Bundle data = new Bundle();
                                    data.putInt("downloadId", api.downloadId);
                                    data.putInt("downloadProgress", pos);
                                    msg.setData(data);
                                    api.handler.sendMessage(msg);
                                }
                                if (api.onProgressListener != null) {
                                    // Runs on this download thread, unlike the start, stop and
                                    // error listeners.
                                    api.onProgressListener.onProgress(api.downloadId, pos);
                                }
                                prevPos = pos;
                            }
                        }
                    }
                    // When another thread changes api.state the copy ends after the current chunk;
                    // the file keeps what was written, so a later run resumes from that length.
                    if (api.state != BreakPointApi.STATE.IN_PROGRESS) {
                        break;
                    }
                    //每次读取后休眠暂停
                    if (api.downloadTimeout > 0) {
                        // downloadTimeout is a sleep in milliseconds after each chunk; an
                        // interrupt throws and ends as ERROR.
                        Thread.sleep(api.downloadTimeout);
                    }
                }
                outputStream.flush();
                outputStream.close();
                // Nulled so the finally block skips a second flush and close.
                outputStream = null;

                // Completion is reported only if the state was not changed during the copy; here
                // onStopListener is signalled through PauseNotifyThread, while the 416 path uses
                // StopNotifyThread.
                if (api.state == BreakPointApi.STATE.IN_PROGRESS) {
                    api.state = BreakPointApi.STATE.COMPLETED;
                    // 通知处理器
                    api.notifyHandler(null);
                    if (api.onStopListener != null) {
                        PauseNotifyThread stopNotifyThread = new PauseNotifyThread(this);
                        stopNotifyThread.start();
                    }
                }
                return;
            }
            else {
                // A 400 on a resumed request deletes the partial file, so a later run finds no
                // file and downloads from byte 0.
                if (resume && urlConnection.getResponseCode() == 400) {
                    FileUtils.delete(api.filePath);
                }
                // The response code travels in the exception both as a field and in its message.
                throw new FileDownloadException("下载失败，HTTP 错误 "
                        + urlConnection.getResponseCode(), urlConnection.getResponseCode());
            }
        } catch (Exception ex) {
            // 下载失败
            try {
                api.state = BreakPointApi.STATE.ERROR;
                // The handler gets a mapped exception (fixed messages for a truncated stream or a
                // ConnectException), while ErrorNotifyThread is given the original ex.
                if (ex instanceof IOException && ex.getMessage() != null
                        && ex.getMessage().trim().equals("unexpected end of stream")) {
                    api.notifyHandler(new FileDownloadException("网络已经断开"));
                } else if(ex instanceof ConnectException){
                    api.notifyHandler(new Exception("连接服务器失败"));
                }else {
                    api.notifyHandler(ex);
                }
                // 触发错误事件
                if (api.onErrorListener != null) {
                    ErrorNotifyThread errorNotifyThread = new ErrorNotifyThread(this, ex);
                    errorNotifyThread.start();
                }
            } catch (Exception e) {
                // If reporting itself throws, the handler is still notified, with a new Exception
                // in place of the mapped one.
                api.notifyHandler(new Exception(""));
            }
        } finally {
            try {
                // fileInputStream served only to read available() and is closed here.
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ex) {
            }
            try {
                if (outputStream != null) {
                    // Flush before close, so up to 1024 buffered bytes reach the file even after a
                    // failure.
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (Exception ex) {
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

}
