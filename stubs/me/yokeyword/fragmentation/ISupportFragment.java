// Stand-in for Fragmentation's ISupportFragment (me.yokeyword.fragmentation), not served here:
// a fragment that is told when it becomes visible to the user and when it stops being visible.
package me.yokeyword.fragmentation;

import android.os.Bundle;

public interface ISupportFragment {
    void onSupportVisible();

    void onSupportInvisible();

    /** Called once, the first time the fragment becomes visible. */
    void onLazyInitView(Bundle savedInstanceState);
}
