/*
 * Applies one-time data migrations after an upgrade from an older app version. upgradeFromVersion
 * compares the previous version with several thresholds and queues each matching migration on
 * VVPApplication.app.dbExecutor. Each migration opens the course database through CourseDbManager,
 * and the V219 one also opens the main DbManager database. Exceptions are logged, and the
 * connections are closed in finally. Only the V226 migration holds the DbLockProvider lock.
 */
package com.bravano.vvportal.util;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.main.ResetDao;
import com.bravano.vvportal.database.dao.course.CourseDataLoader;
import com.bravano.vvportal.database.dao.course.DownloadFileDao;
import com.bravano.vvportal.database.connection.main.DbConnection;
import com.bravano.vvportal.database.connection.main.DbManager;
import com.bravano.vvportal.database.connection.main.CourseDbManager;
import com.bravano.vvportal.database.connection.main.DbSession;
import com.bravano.vvportal.sync.DbLockProvider;
import com.bravano.vvportal.model.Version;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.settings.SettingsStore;

import java.util.ArrayList;

public final class DbUpgradeManager {

    /**
     * Volatile so that the double-checked read in getInstance sees a fully built instance.
     */
    private static volatile DbUpgradeManager instance;

    private DbUpgradeManager() {}

    /**
     * The outer check avoids locking once the instance exists. The inner check stops two racing
     * threads from each creating one.
     */
    public static DbUpgradeManager getInstance() {
        if (instance == null) {
            synchronized (DbUpgradeManager.class) {
                if (instance == null) instance = new DbUpgradeManager();
            }
        }
        return instance;
    }

    // ── 升级调度方法 ──

    private void scheduleV222Upgrade() {
        VVPApplication.app.dbExecutor.execute(() -> upgradeV222Data());
    }

    private void scheduleV219Upgrade() {
        VVPApplication.app.dbExecutor.execute(() -> upgradeV219Data());
    }

    private void scheduleV226Upgrade() {
        VVPApplication.app.dbExecutor.execute(() -> migrateV226Tasks());
    }

    // ── DB升级方法 ──

    private static void migrateV226Tasks() {
        // Holds the shared lock for the whole loop, so code synchronizing on the same lock cannot
        // interleave with the deletions. Course ids are queried with argument 1, and for each id
        // the rows are deleted before DownloadCleaner removes its files.
        synchronized (DbLockProvider.getInstance().getLock()) {
            DbSession session = CourseDbManager.getInstance().open();
            try {
                ArrayList<Integer> courseIds = CourseDataLoader.getInstance().getCourseIds(session, 1);
                for (Integer courseId : courseIds) {
                    DownloadFileDao.deleteFiles(session, courseId);
                    DownloadCleaner.cleanCourse(courseId);
                }
            } catch (Exception e) {
                AppLogger.logError(e);
            } finally {
                CourseDbManager.getInstance().close();
            }
        }
    }

    private static void upgradeV222Data() {
        // Fetches course ids with argument 0 and resets them all in one call.
        DbSession session = CourseDbManager.getInstance().open();
        try {
            ArrayList<Integer> courseIds = CourseDataLoader.getInstance().getCourseIds(session, 0);
            CourseDataLoader.getInstance().resetCourses(session, courseIds);
        } catch (Exception e) {
            AppLogger.logError(e);
        } finally {
            CourseDbManager.getInstance().close();
        }
    }

    // ── DB升级方法 ──

    private static void upgradeV219Data() {
        // Opens both databases; the main one is reset through ResetDao before any course work. An
        // exception part way through the loop skips the remaining courses, but the finally block
        // still closes both connections, main first.
        DbSession session = CourseDbManager.getInstance().open();
        DbConnection conn = DbManager.getInstance().open();
        try {
            ResetDao.getInstance().reset(conn);
            ArrayList<Integer> courseIds = CourseDataLoader.getInstance().getCourseIds(session, 0);
            CourseDataLoader.getInstance().removeCourses(session, courseIds);
            for (Integer courseId : courseIds) {
                CourseDataLoader.getInstance().updateCourseStatus(session, courseId, 13);
                DownloadCleaner.cleanCourseData(courseId);
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        } finally {
            DbManager.getInstance().close();
            CourseDbManager.getInstance().close();
        }
    }

    // ── 业务方法 ──

    public void upgradeFromVersion(String oldVersion) {
        // Each check is independent, so an older version queues several migrations. For example,
        // "2.20.0" is not before 2.19.0, so it skips V219 and upgrade step 1, but it queues V222
        // and V226 and runs LegacyMigrator. "2.26.4" triggers none of them. LegacyMigrator.migrate
        // runs directly on the calling thread rather than on dbExecutor.
        Version version = new Version(oldVersion);
        if (version.isBefore(new Version("2.19.0"))) {
            SettingsStore.setUpgradeStep(1);
            scheduleV219Upgrade();
        }
        if (version.isBefore(new Version("2.22.0"))) {
            scheduleV222Upgrade();
        }
        if (version.isBefore(new Version("2.26.0"))) {
            scheduleV226Upgrade();
        }
        if (version.isBefore(new Version("2.26.4"))) {
            LegacyMigrator.migrate();
        }
    }
}
