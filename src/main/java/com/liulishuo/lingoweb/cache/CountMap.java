/*
 * Base for per-key counters kept in a HashMap. Subclasses fill counts, and copy returns a snapshot
 * that later changes do not touch.
 */
package com.liulishuo.lingoweb.cache;

import java.util.HashMap;
import java.util.Map;

public abstract class CountMap {
    protected Map<String, Integer> counts = new HashMap<>();

    public final void clear() {
        counts.clear();
    }

    public final Map<String, Integer> copy() {
        return new HashMap<>(counts);
    }
}
