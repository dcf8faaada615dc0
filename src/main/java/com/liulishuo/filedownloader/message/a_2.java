/*
 * Package-private interface declaring thirteen no-argument methods, among them an id, a status
 * byte, an etag, a file name and a Throwable.
 */
package com.liulishuo.filedownloader.message;

interface a_2 {
    int Fb();

    long Md();

    int Nc();

    boolean Wb();

    boolean bc();

    boolean cb();

    String getEtag();

    String getFileName();

    int getId();

    byte getStatus();

    long na();

    Throwable of();

    int va();
}
