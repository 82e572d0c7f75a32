/*
 * Declares the Room database stored in course_card.db and the eight DAOs it exposes, and keeps one
 * shared instance built from the application context. getInstance builds a new instance whenever
 * it is called with a different application object, so each application gets its own database
 * object. Room finds the concrete CourseCardDatabase_Impl by its name.
 */
package com.bravano.vvportal.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bravano.vvportal.course.data.db.CardItemDao;
import com.bravano.vvportal.course.data.db.CollectItemDao;
import com.bravano.vvportal.course.data.db.CourseDescriptorDao;
import com.bravano.vvportal.course.data.db.CourseProgressDao;
import com.bravano.vvportal.course.db.LessonRecordDao;
import com.bravano.vvportal.course.db.CourseItemDao;
import com.bravano.vvportal.course.db.ItemGroupDao;
import com.bravano.vvportal.course.db.LessonGroupDao;

/**
 * 课程卡片的 Room 数据库(course_card.db)，表见 CourseCardDatabase_Impl
 */
public abstract class CourseCardDatabase extends RoomDatabase {
    private static CourseCardDatabase instance;
    /**
     * The application context the cached instance was built for; it is compared by identity to
     * detect a new application.
     */
    private static Context owner;

    public abstract LessonGroupDao lessonGroupDao();

    public abstract ItemGroupDao itemGroupDao();

    public abstract LessonRecordDao lessonRecordDao();

    public abstract CourseDescriptorDao courseDescriptorDao();

    public abstract CardItemDao cardItemDao();

    public abstract CollectItemDao collectItemDao();

    public abstract CourseProgressDao courseProgressDao();

    public abstract CourseItemDao courseItemDao();

    /**
     * One instance per application object (a new application, as in each test, opens its own).
     */
    public static synchronized CourseCardDatabase getInstance(Context context) {
        // Reducing the argument to the application context means the static instance never holds
        // an Activity, and callers from any component compare equal.
        Context app = context.getApplicationContext();
        if (instance == null || owner != app) {
            instance = Room.databaseBuilder(app, CourseCardDatabase.class, "course_card.db").build();
            owner = app;
        }
        return instance;
    }
}
