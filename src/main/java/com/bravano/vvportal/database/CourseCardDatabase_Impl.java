package com.bravano.vvportal.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bravano.vvportal.course.data.db.CardItemDao;
import com.bravano.vvportal.course.data.db.CardItemDaoImpl;
import com.bravano.vvportal.course.data.db.CollectItemDao;
import com.bravano.vvportal.course.data.db.CollectItemDaoImpl;
import com.bravano.vvportal.course.data.db.CourseDescriptorDao;
import com.bravano.vvportal.course.data.db.CourseDescriptorDaoImpl;
import com.bravano.vvportal.course.data.db.CourseProgressDao;
import com.bravano.vvportal.course.data.db.CourseProgressDaoImpl;
import com.bravano.vvportal.course.db.LessonRecordDao;
import com.bravano.vvportal.course.db.CourseItemDao;
import com.bravano.vvportal.course.db.CourseItemDaoImpl;
import com.bravano.vvportal.course.db.ItemGroupDao;
import com.bravano.vvportal.course.db.ItemGroupDaoImpl;
import com.bravano.vvportal.course.db.LessonGroupDao;
import com.bravano.vvportal.course.db.LessonGroupDaoImpl;
import com.bravano.vvportal.course.db.LessonRecordDaoImpl;

/**
 * Room's implementation of CourseCardDatabase (found by Room.databaseBuilder under this name).
 */
public final class CourseCardDatabase_Impl extends CourseCardDatabase {
    /**
     * Written to room_master_table when the tables are created and checked on each open;
     * RoomOpenHelper refuses to open a file whose stored hash differs from this one.
     */
    private static final String IDENTITY_HASH = "course_card_v1";

    /**
     * The same seven tables, in the same order as CREATE_TABLES. The invalidation tracker,
     * dropAllTables and clearAllTables all read this list, so a table left out here is skipped by
     * all three.
     */
    private static final String[] TABLES = {"rel_course_lesson_group", "rel_course_item_group",
            "course_lesson_record", "course_descriptor", "course_card_item", "course_item", "course_card_progress"};

    /**
     * The composite primary keys allow only one row per key: for example, course_card_progress
     * keeps one row per (bookId, userId, lessonId) and course_lesson_record one per (courseId,
     * userId). The two rel_ tables use an autoincrement _id instead, so duplicate links are stored
     * as separate rows.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS `rel_course_lesson_group` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `bookId` INTEGER NOT NULL, `lessonId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `libraryId` INTEGER NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `rel_course_item_group` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `libraryId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `itemId` INTEGER NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `course_lesson_record` (`courseId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `unitIndex` INTEGER NOT NULL, `pageIndex` INTEGER NOT NULL, `lessonId` INTEGER NOT NULL, PRIMARY KEY(`courseId`, `userId`))",
            "CREATE TABLE IF NOT EXISTS `course_descriptor` (`id` INTEGER NOT NULL, `libraryId` INTEGER NOT NULL, `identifier` TEXT, `companyIdentifier` TEXT, `version` TEXT, `baseUrl` TEXT, `detailPath` TEXT, `keyPrefix` TEXT, `frontName` TEXT, `backName` TEXT, PRIMARY KEY(`id`, `libraryId`))",
            "CREATE TABLE IF NOT EXISTS `course_card_item` (`libraryId` INTEGER NOT NULL, `itemId` INTEGER NOT NULL, `name` TEXT, `identify` TEXT, `signIdf` TEXT, `position` TEXT, `detailName` TEXT, `userAudioStatus` INTEGER NOT NULL, `userAudioDuration` INTEGER NOT NULL, `userAudioUrl` TEXT, `audioStatus` INTEGER NOT NULL, `audioDuration` INTEGER NOT NULL, `audioUrl` TEXT, `front` INTEGER NOT NULL, `reverse` INTEGER NOT NULL, `oss` TEXT, PRIMARY KEY(`libraryId`, `itemId`))",
            "CREATE TABLE IF NOT EXISTS `course_item` (`courseId` INTEGER NOT NULL, `cardId` INTEGER NOT NULL, `libraryId` INTEGER NOT NULL, `itemId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `position` INTEGER NOT NULL, `collected` INTEGER NOT NULL, PRIMARY KEY(`courseId`, `userId`, `libraryId`, `itemId`))",
            "CREATE TABLE IF NOT EXISTS `course_card_progress` (`bookId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `lessonId` INTEGER NOT NULL, `pageIndex` INTEGER NOT NULL, `pageCount` INTEGER NOT NULL, PRIMARY KEY(`bookId`, `userId`, `lessonId`))"
    };

    /**
     * Each DAO is built with this database during construction, before Room has opened the file,
     * and each accessor below returns that same object on every call.
     */
    private final LessonGroupDao _lessonGroupDao = new LessonGroupDaoImpl(this);
    private final ItemGroupDao _itemGroupDao = new ItemGroupDaoImpl(this);
    private final LessonRecordDao _lessonRecordDao = new LessonRecordDaoImpl(this);
    private final CourseDescriptorDao _courseDescriptorDao = new CourseDescriptorDaoImpl(this);
    private final CardItemDao _cardItemDao = new CardItemDaoImpl(this);
    private final CollectItemDao _collectItemDao = new CollectItemDaoImpl(this);
    private final CourseProgressDao _courseProgressDao = new CourseProgressDaoImpl(this);
    private final CourseItemDao _courseItemDao = new CourseItemDaoImpl(this);

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) gives schema version 1, which Room compares with the file's version to
        // decide whether to create, open or migrate the database.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Runs in array order on a newly created file; IF NOT EXISTS leaves any existing
                // table unchanged.
                for (String sql : CREATE_TABLES) {
                    _db.execSQL(sql);
                }
                // Creates Room's master table and records IDENTITY_HASH in it, so later opens can
                // be checked against that value.
                _db.execSQL(RoomMasterTable.CREATE_QUERY);
                _db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops only the tables in TABLES; room_master_table is not in that list.
                for (String table : TABLES) {
                    _db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            // Nothing extra is needed here because createAllTables already builds every table.
            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Runs on every open, not only the first: it stores the open connection for
                // RoomDatabase and then sets up change tracking on that connection.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        // Passes the builder's file name (course_card.db) and the callback above, so the helper
        // the factory returns calls createAllTables and onOpen.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only the tables named in TABLES are watched for changes.
        return new InvalidationTracker(this, TABLES);
    }

    @Override
    public void clearAllTables() {
        // Room throws here when called on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // All the deletes run in one transaction: if any of them throws, endTransaction runs
        // without setTransactionSuccessful and every table is rolled back.
        try {
            super.beginTransaction();
            for (String table : TABLES) {
                // DELETE keeps the table definitions; SQLite does not reset the AUTOINCREMENT
                // counters of the rel_ tables, so new _id values continue from where they were.
                _db.execSQL("DELETE FROM `" + table + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public LessonGroupDao lessonGroupDao() {
        return _lessonGroupDao;
    }

    @Override
    public ItemGroupDao itemGroupDao() {
        return _itemGroupDao;
    }

    @Override
    public LessonRecordDao lessonRecordDao() {
        return _lessonRecordDao;
    }

    @Override
    public CourseDescriptorDao courseDescriptorDao() {
        return _courseDescriptorDao;
    }

    @Override
    public CardItemDao cardItemDao() {
        return _cardItemDao;
    }

    @Override
    public CollectItemDao collectItemDao() {
        return _collectItemDao;
    }

    @Override
    public CourseProgressDao courseProgressDao() {
        return _courseProgressDao;
    }

    @Override
    public CourseItemDao courseItemDao() {
        return _courseItemDao;
    }
}
