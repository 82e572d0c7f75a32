/*
 * Checks the Room DAOs of CourseCardDatabase under Robolectric. Each test writes rows and reads
 * them back inside onWorker, which runs the body on its own single-thread executor and blocks
 * until the result is ready, then asserts on what came back. The tests rely on the DAOs'
 * replace-on-save and delete-then-insert rules and on the join that ties card items to cards and
 * favourites. The favourites test also sends a CourseCardItem through a Parcel and back.
 */
package com.bravano.vvportal.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.course.db.CourseCardItem;
import com.bravano.vvportal.course.db.CourseCardProgress;
import com.bravano.vvportal.course.db.LessonRecord;
import com.bravano.vvportal.course.db.CourseCardRef;
import com.bravano.vvportal.course.db.CourseDescriptor;
import com.bravano.vvportal.course.db.CourseItem;
import com.bravano.vvportal.course.db.CourseItemRef;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The DAO rules the lesson selection, card reader and favourites rest on. Room refuses the main
 * thread, so each body runs on a worker, as the screens do.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseCardDatabaseTest {
    private CourseCardDatabase db;

    @Before
    public void setUp() {
        db = CourseCardDatabase.getInstance(VVPApplication.instance);
    }

    /**
     * Any exception thrown by the body reaches the caller wrapped in an ExecutionException from
     * get. The executor is shut down in finally, so its thread ends even when the body fails. The
     * method is package-private and static so LocalDatabasesTest can import it.
     */
    static <T> T onWorker(Callable<T> body) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(body).get();
        } finally {
            worker.shutdown();
        }
    }

    /**
     * Builds a card item row keyed by library and item id; its file name comes from the item id,
     * so item 2 gives "2.dat". The last argument matches the oss value the favourites test expects
     * after the Parcel round trip.
     */
    private static CourseCardItem item(int libraryId, int itemId, String name) {
        return new CourseCardItem(libraryId, itemId, name, "idf", "sign", "0,5;5,3", itemId + ".dat",
                1, 3, "f.mp3", 0, 0, "", 1, 0, "http://h/file/");
    }

    /**
     * A favourite for user 7 in course 1 on card 30 with position 2. Only the library, the item
     * and the collected flag vary between calls.
     */
    private static CourseItem favourite(int libraryId, int itemId, boolean collected) {
        CourseItem f = new CourseItem();
        f.courseId = 1;
        f.cardId = 30;
        f.libraryId = libraryId;
        f.itemId = itemId;
        f.userId = 7;
        f.position = 2;
        f.collected = collected;
        return f;
    }

    @Test
    public void positionRecordIsReplacedPerCourseAndUser() throws Exception {
        // Two saves for course 1 and user 7 must leave one record holding the second values, unit
        // 2 and page 3. A lookup for user 8 finds nothing and gives null.
        LessonRecord found = onWorker(() -> {
            db.lessonRecordDao().save(new LessonRecord(1, 7, 0, 1, -1));
            db.lessonRecordDao().save(new LessonRecord(1, 7, 2, 3, -1));
            return db.lessonRecordDao().findRecord(1, 7);
        });
        assertEquals(2, found.unitIndex);
        assertEquals(3, found.pageIndex);
        assertNull(onWorker(() -> db.lessonRecordDao().findRecord(1, 8)));
    }

    @Test
    public void lessonCardRefIsDeletedThenInsertedSoTheNewCardIsFound() throws Exception {
        CourseDescriptor card = new CourseDescriptor();
        card.id = 31;
        card.libraryId = 5;
        card.version = "1";
        List<CourseCardRef> refs = onWorker(() -> {
            // The same descriptor is inserted twice with its version changed in between. The
            // second insert therefore has to replace the row, which is why find later reads
            // version "2".
            db.courseDescriptorDao().insert(card);
            card.version = "2";
            db.courseDescriptorDao().insert(card);
            db.lessonGroupDao().saveAll(new CourseCardRef(1, 11, 30, 5));
            // Clearing lesson 11 of book 1 drops the ref to card 30. Lesson 12's ref is saved
            // afterwards and must not appear in the lesson 11 query.
            db.lessonGroupDao().deleteByBookAndLesson(1, 11);
            db.lessonGroupDao().saveAll(new CourseCardRef(1, 11, 31, 5));
            db.lessonGroupDao().saveAll(new CourseCardRef(1, 12, 40, 5));
            return db.lessonGroupDao().findByBookAndLesson(1, 11);
        });
        assertEquals(1, refs.size());
        assertEquals(31, refs.get(0).groupId);
        // Shows the saved ref comes back with an id assigned on insert.
        assertTrue(refs.get(0).id > 0);
        assertEquals("2", onWorker(() -> db.courseDescriptorDao().find(refs.get(0).groupId, refs.get(0).libraryId)).version);
        // find takes the group id first and the library id second: (31, 5) finds the descriptor,
        // while the swapped (5, 31) gives null.
        assertNull(onWorker(() -> db.courseDescriptorDao().find(5, 31)));
        assertTrue(onWorker(() -> db.lessonGroupDao().findByBookAndLesson(2, 11)).isEmpty());
    }

    @Test
    public void cardItemsAreReadThroughTheCardsItemRefsInParseOrder() throws Exception {
        List<CourseCardItem> items = onWorker(() -> {
            // Item 3 of library 5 is linked to card 30, and item 9 of library 6 to card 31. After
            // the ref swap below, item 3 is still stored but can no longer be reached through card
            // 30.
            db.cardItemDao().insertAll(Arrays.asList(item(5, 2, "old"), item(5, 1, "b"), item(5, 3, "dropped"), item(6, 9, "other card")));
            db.itemGroupDao().insertAll(Arrays.asList(new CourseItemRef(5, 30, 3), new CourseItemRef(6, 31, 9)));
            // a new parse of card 30 replaces its refs and its item rows
            db.itemGroupDao().deleteByGroupAndLibrary(30, 5);
            // Reinserting item (5, 2) must replace the "old" row, since the first result is named
            // "new".
            db.cardItemDao().insertAll(Collections.singletonList(item(5, 2, "new")));
            // The refs are inserted item 2 first, then item 1, and findByCard returns them in that
            // order rather than by item id: "new", then "b".
            db.itemGroupDao().insertAll(Arrays.asList(new CourseItemRef(5, 30, 2), new CourseItemRef(5, 30, 1)));
            return db.cardItemDao().findByCard(5, 30);
        });
        assertEquals(2, items.size());
        assertEquals("new", items.get(0).name);
        assertEquals("b", items.get(1).name);
        assertTrue(items.get(0).hasFrontCard());
        assertFalse(items.get(0).canTurn());
        // Card 31's ref survived the delete of card 30's refs, so that delete is limited to the
        // given group and library.
        assertEquals(1, onWorker(() -> db.cardItemDao().findByCard(6, 31)).size());
    }

    @Test
    public void unmarkedFavouriteLeavesTheFavouriteList() throws Exception {
        List<CourseCardItem> favs = onWorker(() -> {
            db.cardItemDao().insertAll(Arrays.asList(item(5, 1, "a"), item(5, 2, "b")));
            db.courseItemDao().insert(Arrays.asList(favourite(5, 1, true), favourite(5, 2, true)));
            // Afterwards only item 2's favourite is unmarked; item 1 under the same card stays
            // collected, as the asserts below show.
            db.courseItemDao().markUncollected(2, 30);
            // Lists the items of course 1 and user 7 whose favourite is still collected, so only
            // item 1 is left.
            return db.cardItemDao().findByCourse(1, 7);
        });
        assertEquals(1, favs.size());
        assertEquals(1, favs.get(0).itemId);
        assertEquals(1, onWorker(() -> db.collectItemDao().findByCourse(1, 7)).size());
        // Unmarking keeps the favourite row with collected set to false, as find shows, yet that
        // row is left out of the course lists.
        assertFalse(onWorker(() -> db.collectItemDao().find(1, 7, 5, 2)).collected);
        assertTrue(onWorker(() -> db.collectItemDao().find(1, 7, 5, 1)).collected);
        // find is keyed on course, user, library and item, so user 8, who has no row, gets null.
        assertNull(onWorker(() -> db.collectItemDao().find(1, 8, 5, 1)));

        // the card of a favourite travels to the card page with the item
        Parcel parcel = Parcel.obtain();
        favs.get(0).writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start of what was written; recycle
        // hands the parcel back only after the read.
        parcel.setDataPosition(0);
        CourseCardItem page = CourseCardItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // item() passes no card id, so group 30 and library 5 here were filled in by
        // findByCourse's join with the favourite.
        assertEquals(30, page.courseRef.groupId);
        assertEquals(5, page.courseRef.libraryId);
        assertEquals("http://h/file/", page.oss);
    }

    @Test
    public void readingProgressIsReplacedPerLesson() throws Exception {
        CourseCardProgress found = onWorker(() -> {
            // Two saves for course 1, user 7 and lesson 11 leave one row with the later page 3 of
            // 4. Lesson 12 was never saved and reads null.
            db.courseProgressDao().save(new CourseCardProgress(1, 7, 11, 0, 4));
            db.courseProgressDao().save(new CourseCardProgress(1, 7, 11, 3, 4));
            return db.courseProgressDao().find(1, 7, 11);
        });
        assertEquals(3, found.pageIndex);
        assertEquals(4, found.pageCount);
        assertNull(onWorker(() -> db.courseProgressDao().find(1, 7, 12)));
    }
}
