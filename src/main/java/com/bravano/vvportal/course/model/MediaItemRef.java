package com.bravano.vvportal.course.model;

import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.multimedia.model.CourseCardInfo;
import com.bravano.vvportal.multimedia.model.MediaTrack;

/**
 * 音频项目
 */
public class MediaItemRef {

    /**
     * Every field here is mutable, including source and player. Nothing checks that index stays
     * below total.
     */
    public CourseInfo source;
    public CourseCardInfo player;
    public MediaTrack session;
    public int index;// 项目在所有音频中的顺序
    public int total;// 所有项目总数
    public int position;// 音频在所属卡片音频中的顺序

    public MediaItemRef(CourseInfo source, CourseCardInfo player, MediaTrack session, int index, int total, int position) {
        this.source = source;
        this.player = player;
        this.session = session;
        this.index = index;
        this.total = total;
        this.position = position;
    }
}
