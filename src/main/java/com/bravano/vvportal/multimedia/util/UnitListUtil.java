/*
 * Drops childless units from a unit list in place, changing nothing else.
 */
package com.bravano.vvportal.multimedia.util;

import com.bravano.vvportal.multimedia.model.MediaTrack;

import java.util.Iterator;
import java.util.List;

/**
 * 课程目录的单元列表整理。
 */
public final class UnitListUtil {

    private UnitListUtil() {
    }

    /**
     * skipEmpty 为 true 时去掉没有课文组的单元，选课界面因此不会翻到没有页面的单元。
     */
    public static void initUnits(List<MediaTrack> units, boolean skipEmpty) {
        // A null list, or skipEmpty false, leaves the list untouched.
        if (units == null || !skipEmpty) return;
        Iterator<MediaTrack> it = units.iterator();
        while (it.hasNext()) {
            MediaTrack unit = it.next();
            if (unit.lessons == null || unit.lessons.isEmpty()) {
                // Iterator.remove avoids ConcurrentModificationException, but the list must
                // support removal. Units A (2 groups), B (null) and C (empty) leave only A.
                it.remove();
            }
        }
    }
}
