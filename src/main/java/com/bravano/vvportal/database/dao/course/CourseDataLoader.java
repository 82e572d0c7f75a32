/*
 * Builds a book's table of contents from the course database in three nested levels, each ordered
 * by sort: units, the lesson groups in each unit, and the lessons in each group. Each lesson
 * becomes a MediaTrack wrapping a MediaItem that also carries the current user's progress, read
 * through the Room CourseProgressDao. The SQLite helper must already be open.
 */
package com.bravano.vvportal.database.dao.course;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.course.data.db.CourseProgressDao;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.database.connection.main.DbSession;
import com.bravano.vvportal.multimedia.model.CourseCardInfo;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.model.MediaTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * 从课程库读出课本的目录：单元 -> 课文组 -> 课文，课文带上当前用户的卡片阅读进度
 */
public class CourseDataLoader {
    private static final CourseDataLoader INSTANCE = new CourseDataLoader();

    public static CourseDataLoader getInstance() {
        return INSTANCE;
    }

    /**
     * 课本不存在时返回 null。调用处传入 10, false, false, false/true；库中没有可供这些选项区分的数据，
     * 所以各次都读出整个目录。须在后台线程调用(读进度用 Room)。
     */
    public CourseCardInfo loadCourseData(DbSession session, int bookId, int depth, boolean option1, boolean option2, boolean option3) {
        SQLiteDatabase db = session.getDatabase();
        CourseCardInfo info = new CourseCardInfo();
        // The book row supplies the theme colour and the card switch; if the book is missing, the
        // method returns before any unit or progress lookup.
        try (Cursor c = db.rawQuery("SELECT themeColor, cardSwitch FROM book WHERE bookId = ?", args(bookId))) {
            if (!c.moveToFirst()) {
                return null;
            }
            info.id = bookId;
            info.theme = new CourseCardInfo.Theme();
            info.theme.color = c.getInt(0);
            info.cardConfig = new CourseCardInfo.CardConfig();
            // Only the value 1 turns the switch on; 0 or any other number leaves it off.
            info.cardConfig.switchEnabled = c.getInt(1) == 1;
        }
        CourseProgressDao progressDao = CourseCardDatabase.getInstance(VVPApplication.instance).courseProgressDao();
        // When no user is logged in, progress is looked up with user id 0.
        int userId = VVPApplication.instance.user != null ? VVPApplication.instance.user.id : 0;
        info.units = new ArrayList<>();
        // Each nested query opens its own cursor while the outer cursor is still open, and each
        // cursor is closed by its own try-with-resources block.
        try (Cursor u = db.rawQuery("SELECT unitId, name, isUnit FROM unit WHERE bookId = ? ORDER BY sort", args(bookId))) {
            while (u.moveToNext()) {
                MediaTrack unit = new MediaTrack();
                unit.name = u.getString(1);
                unit.unit = u.getInt(2) == 1;
                unit.lessons = new ArrayList<>();
                // A unit with no groups is still added to units, with an empty lessons list.
                try (Cursor g = db.rawQuery("SELECT groupId, title, image FROM lesson_group WHERE unitId = ? ORDER BY sort", args(u.getInt(0)))) {
                    while (g.moveToNext()) {
                        MediaTrack group = new MediaTrack();
                        group.title = g.getString(1);
                        group.image = g.getString(2);
                        // The group id is used only for this lookup; neither the unit id nor the
                        // group id is kept on a MediaTrack.
                        group.tracks = loadLessons(db, g.getInt(0), bookId, userId, progressDao);
                        unit.lessons.add(group);
                    }
                }
                info.units.add(unit);
            }
        }
        return info;
    }

    /**
     * Makes one progress lookup per lesson, so a group of n lessons costs one SQL query plus n DAO
     * calls.
     */
    private List<MediaTrack> loadLessons(SQLiteDatabase db, int groupId, int bookId, int userId, CourseProgressDao progressDao) {
        List<MediaTrack> lessons = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT lessonId, sort, title, type, mediaId, mediaType, examId, icon FROM lesson WHERE groupId = ? ORDER BY sort", args(groupId))) {
            while (c.moveToNext()) {
                MediaItem item = new MediaItem();
                item.lessonId = c.getInt(0);
                item.order = c.getInt(1);
                item.title = c.getString(2);
                item.type = c.getInt(3);
                item.mediaId = c.getInt(4);
                item.mediaType = c.getInt(5);
                item.examId = c.getString(6);
                item.icon = c.getString(7);
                // Stores whatever the DAO returns for this book, user and lesson.
                item.progress = progressDao.find(bookId, userId, item.lessonId);
                MediaTrack lesson = new MediaTrack();
                lesson.title = item.title;
                lesson.item = item;
                lessons.add(lesson);
            }
        }
        return lessons;
    }

    /**
     * Wraps one integer as the single string bind argument that rawQuery takes.
     */
    private static String[] args(int id) {
        return new String[]{String.valueOf(id)};
    }
}
