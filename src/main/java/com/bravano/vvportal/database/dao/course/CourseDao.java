/*
 * Builds a CourseInfo for one book by reading its row from the course database's book table, then
 * sets the user type from the members in the main database. Both helpers must already be open, and
 * this class never closes either of them.
 */
package com.bravano.vvportal.database.dao.course;

import android.database.Cursor;

import com.bravano.vvportal.database.connection.main.DbConnection;
import com.bravano.vvportal.database.connection.main.DbSession;
import com.bravano.vvportal.database.dao.main.UserRepository;
import com.bravano.vvportal.entity.CourseInfo;

/**
 * 课本信息：book 表的一行，加上主库中用户的类型
 */
public class CourseDao {
    private static final CourseDao INSTANCE = new CourseDao();

    public static CourseDao getInstance() {
        return INSTANCE;
    }

    /**
     * 课本不存在时返回 null。userType：有登录会员时为 1，否则 0
     */
    public CourseInfo getCourse(DbConnection connection, DbSession session, int bookId) {
        // bookId is bound as a string argument, and try-with-resources closes the cursor on both
        // the not-found path and the found path.
        try (Cursor c = session.getDatabase().rawQuery("SELECT companyId, companyIdentifier, bookIdentifier, title, contentId, contentType, path, folder, coverFile, version, courseType, freeCount FROM book WHERE bookId = ?",
                new String[]{String.valueOf(bookId)})) {
            if (!c.moveToFirst()) {
                return null;
            }
            CourseInfo course = new CourseInfo();
            course.bookId = bookId;
            // The column indexes follow the order of the SELECT list, so changing the order of the
            // query means renumbering these reads.
            course.companyId = c.getInt(0);
            course.companyIdentifier = c.getString(1);
            course.bookIdentifier = c.getString(2);
            course.title = c.getString(3);
            course.contentId = c.getInt(4);
            course.contentType = c.getInt(5);
            course.path = c.getString(6);
            course.folder = c.getString(7);
            course.coverFile = c.getString(8);
            course.version = c.getString(9);
            course.courseType = c.getInt(10);
            course.freeCount = c.getInt(11);
            // Reads both member kinds from the main database on every call, but only slot 0, the
            // logged-in member, is checked, so a guest account on its own still gives 0.
            course.userType = UserRepository.getInstance().loadMembers(connection)[0] != null ? 1 : 0;
            return course;
        }
    }
}
