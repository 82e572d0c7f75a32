/*
 * Exercises the course and main SQLite databases through their managers. setUp opens both and
 * inserts into the course database one book with two units, two lesson groups and two lessons;
 * tearDown closes both again. The tests read that data through CourseDataLoader, CourseDao,
 * StudyRecordLoader and UserRepository, adding member rows to the main database where a case needs
 * them. One test checks that the course manager keeps the database open until every open has been
 * matched by a close.
 */
package com.bravano.vvportal.database;

import static com.bravano.vvportal.database.CourseCardDatabaseTest.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.course.db.CourseCardProgress;
import com.bravano.vvportal.database.connection.main.DbConnection;
import com.bravano.vvportal.database.connection.main.DbManager;
import com.bravano.vvportal.database.connection.main.CourseDbManager;
import com.bravano.vvportal.database.connection.main.DbSession;
import com.bravano.vvportal.database.dao.course.CourseDao;
import com.bravano.vvportal.database.dao.course.CourseDataLoader;
import com.bravano.vvportal.database.dao.main.StudyRecordLoader;
import com.bravano.vvportal.database.dao.main.UserRepository;
import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.entity.StudyRecord;
import com.bravano.vvportal.model.MemberInfo;
import com.bravano.vvportal.multimedia.model.CourseCardInfo;
import com.bravano.vvportal.multimedia.model.MediaTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The two SQLite databases, filled from their shipped schema the way the server answers are
 * stored, and read the way the loaders read them.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabasesTest {
    private DbSession session;
    private DbConnection connection;

    @Before
    public void setUp() {
        // Each openDatabase here is matched by a closeDatabase in tearDown. An unmatched open
        // would leave the database open after the test, as databaseStaysOpenUntilTheLastClose
        // shows.
        session = CourseDbManager.getInstance().openDatabase();
        connection = DbManager.getInstance().openDatabase();
        SQLiteDatabase course = session.getDatabase();
        course.execSQL("INSERT INTO book (bookId, companyId, companyIdentifier, bookIdentifier, title, version, courseType, freeCount, themeColor, cardSwitch) VALUES (?,?,?,?,?,?,?,?,?,?)",
                new Object[]{1, 3, "co", "bk", "书", "2", 2, 1, 0xFF336699, 1});
        // Unit 21 has sort 2 and is inserted before unit 20, which has sort 1. Reading "U1" first
        // therefore proves the loader orders units by sort, not by insertion order.
        course.execSQL("INSERT INTO unit (unitId, bookId, sort, name, isUnit) VALUES (?,?,?,?,?), (?,?,?,?,?)",
                new Object[]{21, 1, 2, "U2", 1, 20, 1, 1, "U1", 1});
        course.execSQL("INSERT INTO lesson_group (groupId, unitId, sort, title, image) VALUES (?,?,?,?,?), (?,?,?,?,?)",
                new Object[]{30, 20, 1, "G1", "g1.png", 31, 21, 1, "G2", "g2.png"});
        // Lesson 41 has sort 2, type 2, exam "e1" and no media, and is the lesson isTest later
        // reports true for. Lesson 40 has sort 1, media 400 and a null exam id.
        course.execSQL("INSERT INTO lesson (lessonId, groupId, sort, title, type, mediaId, examId) VALUES (?,?,?,?,?,?,?), (?,?,?,?,?,?,?)",
                new Object[]{41, 30, 2, "测试", 2, 0, "e1", 40, 30, 1, "L1", 1, 400, null});
    }

    @After
    public void tearDown() {
        CourseDbManager.getInstance().closeDatabase();
        DbManager.getInstance().closeDatabase();
    }

    private void addMember(int kind, int id) {
        connection.getDatabase().execSQL("INSERT OR REPLACE INTO member (kind, id, name) VALUES (?,?,?)", new Object[]{kind, id, "m" + id});
    }

    @Test
    public void courseTreeIsReadInOrderWithTheUsersProgress() throws Exception {
        // Progress is saved under user 7 and the loader is expected to attach it, so the current
        // user is set to 7 first.
        VVPApplication.instance.user = new MemberInfo(7, "m7");
        onWorker(() -> {
            CourseCardDatabase.getInstance(VVPApplication.instance).courseProgressDao().save(new CourseCardProgress(1, 7, 40, 2, 5));
            return null;
        });
        CourseCardInfo info = onWorker(() -> CourseDataLoader.getInstance().loadCourseData(session, 1, 10, false, false, false));

        assertEquals(1, info.id);
        assertEquals(0xFF336699, info.theme.color);
        assertTrue(info.cardConfig.isSwitchEnabled());
        assertEquals(2, info.units.size());
        MediaTrack unit = info.units.get(0);
        assertEquals("U1", unit.name);
        assertTrue(unit.isUnit());
        MediaTrack group = unit.lessons.get(0);
        assertEquals("g1.png", group.image);
        assertEquals("L1", group.tracks.get(0).item.title);
        assertEquals(400, group.tracks.get(0).item.mediaId);
        // Only lesson 40 has a saved progress row, so the test lesson at index 1 gets null
        // progress.
        assertEquals(2, group.tracks.get(0).item.progress.pageIndex);
        assertTrue(group.tracks.get(1).item.isTest());
        assertEquals("e1", group.tracks.get(1).item.getExamId());
        assertNull(group.tracks.get(1).item.progress);
        assertEquals("G2", info.units.get(1).lessons.get(0).title);

        // Book 2 has no row, and loadCourseData gives null rather than an empty tree.
        assertNull(onWorker(() -> CourseDataLoader.getInstance().loadCourseData(session, 2, 10, false, false, false)));
    }

    @Test
    public void courseAndStudyRecordJoinTheBookWithTheMember() {
        CourseInfo guest = CourseDao.getInstance().getCourse(connection, session, 1);
        assertEquals("bk", guest.bookIdentifier);
        assertEquals(2, guest.courseType);
        assertEquals(1, guest.freeCount);
        // With no member rows yet, userType is 0.
        assertEquals(0, guest.userType);

        addMember(1, 9);
        addMember(0, 7);
        // After a kind-1 member and a kind-0 member are added, the same book reads back with
        // userType 1.
        assertEquals(1, CourseDao.getInstance().getCourse(connection, session, 1).userType);
        StudyRecord record = StudyRecordLoader.getInstance().loadStudyRecord(connection, session, 1);
        // companyId 3 comes from the book row inserted in setUp.
        assertEquals(3, record.companyId);

        // Both getCourse and loadStudyRecord give null for book 2, which has no row.
        assertNull(CourseDao.getInstance().getCourse(connection, session, 2));
        assertNull(StudyRecordLoader.getInstance().loadStudyRecord(connection, session, 2));
    }

    @Test
    public void membersComeBackInTheirSlots() {
        addMember(1, 9);
        // The array is indexed by member kind: kind 1 fills slot 1, and slot 0 stays null because
        // no kind-0 row exists.
        MemberInfo[] members = UserRepository.getInstance().loadMembers(connection);
        assertNull(members[0]);
        assertEquals(9, members[1].id);
    }

    @Test
    public void databaseStaysOpenUntilTheLastClose() {
        SQLiteDatabase db = session.getDatabase();
        // A second open on the same manager shares the open SQLiteDatabase. The first close only
        // undoes that extra open, and the second close shuts the handle.
        CourseDbManager.getInstance().openDatabase();
        CourseDbManager.getInstance().closeDatabase();
        assertTrue(db.isOpen());
        CourseDbManager.getInstance().closeDatabase();
        assertFalse(db.isOpen());
        // Reopened so tearDown's closeDatabase still has an open to match.
        CourseDbManager.getInstance().openDatabase();
    }
}
