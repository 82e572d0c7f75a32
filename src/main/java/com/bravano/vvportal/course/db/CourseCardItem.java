/*
 * Row object for one card item that can also be passed as a Parcelable. The constructor sets
 * exactly the 16 stored columns, while collectItem and courseRef are set after construction;
 * CardItemDaoImpl.findByCourse fills courseRef. The boolean helpers treat 1 as the only true value
 * of each int flag. Parceling writes the columns and courseRef but not collectItem, so an item
 * read back from a Parcel reports isCollected as false until collectItem is set again.
 */
package com.bravano.vvportal.course.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * course_card_item 行：卡片中的一个项目，以 (libraryId, itemId) 为键。
 * 正面(front)与反面(reverse)各有一段原音：状态、时长(秒)、文件；oss 为文件的地址前缀。
 * collectItem 是当前用户的收藏记录，courseRef 是收藏列表中项目所属的卡片(libraryId, groupId)，两者都不入库。
 */
public class CourseCardItem implements Parcelable {
    public int libraryId;
    public int itemId;
    public String name;
    public String identify;
    public String signIdf;
    public String position;
    public String detailName;
    public int userAudioStatus;
    public int userAudioDuration;
    public String userAudioUrl;
    public int audioStatus;
    public int audioDuration;
    public String audioUrl;
    public int front;
    public int reverse;
    public String oss;

    public CourseItem collectItem;
    public CourseItemRef courseRef;

    public CourseCardItem(int libraryId, int itemId, String name, String identify, String signIdf, String position,
                          String detailName, int userAudioStatus, int userAudioDuration, String userAudioUrl,
                          int audioStatus, int audioDuration, String audioUrl, int front, int reverse, String oss) {
        this.libraryId = libraryId;
        this.itemId = itemId;
        this.name = name;
        this.identify = identify;
        this.signIdf = signIdf;
        this.position = position;
        this.detailName = detailName;
        this.userAudioStatus = userAudioStatus;
        this.userAudioDuration = userAudioDuration;
        this.userAudioUrl = userAudioUrl;
        this.audioStatus = audioStatus;
        this.audioDuration = audioDuration;
        this.audioUrl = audioUrl;
        this.front = front;
        this.reverse = reverse;
        this.oss = oss;
    }

    /**
     * 1 means the front side exists; any other value counts as absent.
     */
    public boolean hasFrontCard() {
        return front == 1;
    }

    public boolean hasBackCard() {
        return reverse == 1;
    }

    /**
     * Turning needs both sides. For example, front 1 and reverse 0 gives false.
     */
    public boolean canTurn() {
        return hasFrontCard() && hasBackCard();
    }

    public boolean isUserAudioEnabled() {
        return userAudioStatus == 1;
    }

    public boolean isAudioEnabled() {
        return audioStatus == 1;
    }

    /**
     * False both when there is no favourite record and when the record exists but its collected
     * flag is off.
     */
    public boolean isCollected() {
        return collectItem != null && collectItem.collected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(libraryId);
        dest.writeInt(itemId);
        dest.writeString(name);
        dest.writeString(identify);
        dest.writeString(signIdf);
        dest.writeString(position);
        dest.writeString(detailName);
        dest.writeInt(userAudioStatus);
        dest.writeInt(userAudioDuration);
        dest.writeString(userAudioUrl);
        dest.writeInt(audioStatus);
        dest.writeInt(audioDuration);
        dest.writeString(audioUrl);
        dest.writeInt(front);
        dest.writeInt(reverse);
        dest.writeString(oss);
        // A presence flag (1 or 0) comes before the three ref ints, so the reader knows whether to
        // read them.
        dest.writeInt(courseRef != null ? 1 : 0);
        if (courseRef != null) {
            dest.writeInt(courseRef.libraryId);
            dest.writeInt(courseRef.groupId);
            dest.writeInt(courseRef.itemId);
        }
    }

    public static final Creator<CourseCardItem> CREATOR = new Creator<CourseCardItem>() {
        @Override
        public CourseCardItem createFromParcel(Parcel in) {
            // The reads happen in argument order, which Java evaluates left to right, so this list
            // must match the write order in writeToParcel exactly.
            CourseCardItem item = new CourseCardItem(in.readInt(), in.readInt(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt(), in.readString(),
                    in.readInt(), in.readInt(), in.readString(), in.readInt(), in.readInt(), in.readString());
            // The three ints follow only when the flag is 1, in the order libraryId, groupId,
            // itemId, the same order writeToParcel uses.
            if (in.readInt() == 1) {
                item.courseRef = new CourseItemRef(in.readInt(), in.readInt(), in.readInt());
            }
            return item;
        }

        @Override
        public CourseCardItem[] newArray(int size) {
            return new CourseCardItem[size];
        }
    };
}
