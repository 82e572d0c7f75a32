/*
 * Data holder with public mutable fields. The nested Theme and CardConfig classes hold the color
 * and the switch flag, which is read through isSwitchEnabled.
 */
package com.bravano.vvportal.multimedia.model;

import java.util.List;

/**
 * 课本的课程目录：主题色、卡片设置和单元列表(单元 -> 课文组 -> 课文)
 */
public class CourseCardInfo {
    public int id;
    public Theme theme;
    public CardConfig cardConfig;
    public List<MediaTrack> units;

    public static class Theme {
        public int color;
    }

    public static class CardConfig {
        public boolean switchEnabled;

        public boolean isSwitchEnabled() {
            return switchEnabled;
        }
    }
}
