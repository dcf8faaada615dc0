// Stand-in for AndroidAutoSize's CancelAdapt (me.jessyan.autosize), not served here: the marker
// of an activity whose sizes are not adapted to the design width.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
