/*
 * One class serves every tree level, so which fields are filled depends on the node kind. isUnit
 * only reads the unit flag.
 */
package com.bravano.vvportal.multimedia.model;

import java.io.Serializable;
import java.util.List;

/**
 * 目录的一个节点：单元(name, lessons 为课文组)、课文组(title, image, tracks 为课文)或课文(title, item)
 */
public class MediaTrack implements Serializable {
    public String name;
    public String title;
    public String image;
    public int status;
    public boolean unit;
    public List<MediaTrack> lessons;
    public List<MediaTrack> tracks;
    public MediaItem item;

    public boolean isUnit() {
        return unit;
    }
}
