/*
 * Reads and writes small UTF-8 text files, swallowing I/O errors so that callers only see a null
 * result or an unchanged file.
 */
package com.liulishuo.thanossdk.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtils {
  private static final String CHARSET = "UTF-8";

  /**
   * 获取文件的第一行
   *
   * @param file 文件
   * @return 第一行字符串
   */
  public static String readFirstLine(File file) {
    String firstLine = null;

    //文件不存在，返回null
    if (!file.exists()) {
      return firstLine;
    }

    BufferedReader bufferedReader = null;

    try {
      //读取第一行
      FileInputStream fileInputStream = new FileInputStream(file);
      InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, CHARSET);
      bufferedReader = new BufferedReader(inputStreamReader);

      // Only the first line is read; an empty first line is reported as null, the same as a
      // missing file or a read error.
      firstLine = bufferedReader.readLine();
      if (firstLine != null && firstLine.length() == 0) {
        firstLine = null;
      }
    } catch (FileNotFoundException ignored) {

    } catch (IOException ioe) {
      //ignored
    } finally {
      // Closing the reader also closes the stream it wraps; a failure to close is ignored.
      if (bufferedReader != null) {
        try {
          bufferedReader.close();
        } catch (IOException e) {
          //ignored
        }
      }
    }

    return firstLine;
  }


  public static void writeString(File infoFile, String str) {
    //写入内容
    OutputStreamWriter outputStreamWriter = null;
    try {
      // Creates the file when it is absent, and gives up after logging only when creation reports
      // failure.
      if (!infoFile.exists() && !infoFile.createNewFile()) {
        ThanosSelfLog.INSTANCE.logVerbose("LogXBroadcastReceiver", "create info file failed!");
        return;
      }

      //获取输出流
      FileOutputStream fos = new FileOutputStream(infoFile, false);
      // The stream was opened with append false, so it truncates the file and str replaces any
      // previous content; write errors are silently dropped.
      outputStreamWriter = new OutputStreamWriter(fos, CHARSET);

      //写入
      outputStreamWriter.write(str);

    } catch (FileNotFoundException e) {
      //ignored
    } catch (IOException ioe) {
      //ignored
    } finally {
      if (outputStreamWriter != null) {
        try {
          outputStreamWriter.close();
        } catch (IOException ignored) {
        }
      }
    }
  }
}
