// Stand-in for the chosen album picker's AlbumPicker: reads the picked items from the result intent.
package com.chosen.album;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class AlbumPicker {
    /** Extra under which the picker returns the chosen items. */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";

    public static List<Uri> obtainResult(Intent data) {
        List<Uri> result = data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTION);
        if (result == null) {
            result = new ArrayList<>();
            if (data.getData() != null) {
                result.add(data.getData());
            }
        }
        return result;
    }
}
