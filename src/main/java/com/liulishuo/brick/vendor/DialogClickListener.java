/*
 * Routes a choice from the image-source dialog to the helper: index 0 calls takePhoto, index 1
 * calls pickImage, and any other index does nothing.
 */
package com.liulishuo.brick.vendor;

import android.content.DialogInterface;

/**
 * 选择图片来源的对话框点击监听：0 拍照，1 从相册选择
 */
class DialogClickListener implements DialogInterface.OnClickListener {
    final CameraCropHelper helper;
    DialogClickListener(final CameraCropHelper helper) {
        this.helper =helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            helper.takePhoto();
        } else if (which == 1) {
            helper.pickImage();
        }
    }
}
