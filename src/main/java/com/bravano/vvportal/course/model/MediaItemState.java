/*
 * Bundles a course, one of its cards and an audio track with three position counters. source and
 * player are fixed at construction, while session and the counters stay mutable.
 */
package com.bravano.vvportal.course.model;

import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.multimedia.model.CourseCardInfo;
import com.bravano.vvportal.multimedia.model.MediaTrack;

/**
 * 课程列表播放时的播放列表项，可以一致的包含关联的 课程，卡片和音频
 */
public class MediaItemState {
    /**
     * Final, so the course and card cannot change once the item is built.
     */
    public final CourseInfo source;
    public final CourseCardInfo player;
    public MediaTrack session;
    public int index;// 卡片在所有课程中的顺序
    public int total;// 课程卡片的总数
    public int position;// 音频在所属课程卡片中的顺序

    /**
     * The counters follow field order: card index, card total, then audio position.
     */
    public MediaItemState(CourseInfo source, CourseCardInfo player, MediaTrack session, int index, int total, int position) {
        this.source = source;
        this.player = player;
        this.session = session;
        this.index = index;
        this.total = total;
        this.position = position;
    }
}
