package com.kf5.sdk.im.keyboard.adapter;

import com.kf5.sdk.im.keyboard.data.PageSetEntity;

import java.util.ArrayList;

/**
 * The emoticon sets of a panel and what a tap on an emoticon does.
 */
public class EmoticonsAdapter {
    public interface EmoticonClickListener {
        void onEmoticonClick(String emoticon);
    }

    private final ArrayList<PageSetEntity> pageSetEntityList;
    public final EmoticonClickListener clickListener;

    public EmoticonsAdapter(ArrayList<PageSetEntity> pageSetEntityList, EmoticonClickListener clickListener) {
        this.pageSetEntityList = pageSetEntityList;
        this.clickListener = clickListener;
    }

    public ArrayList<PageSetEntity> getPageSetEntityList() {
        return pageSetEntityList;
    }
}
