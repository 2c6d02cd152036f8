/*
 * Declares a per-key integer counter that can be incremented, read, drained or cleared.
 */
package com.zalmevel.onlinedebug.data.countermaps;

import java.util.Map;

public interface CounterMap<T> {
    int incrementValue(T key);
    int incrementValue(T key, int val);
    int getValue(T key);
    Map<T, Integer> getFinalStateAndCleanIt();
    void clear();
}
