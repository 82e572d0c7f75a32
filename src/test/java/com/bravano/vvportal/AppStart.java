/*
 * A manual run that renders the bookstore start screen. It starts StubServer, launches
 * BookStoreActivity and polls until the lesson-selection pager has pages. It then draws the decor
 * view into a PNG and prints every visible text. Nothing is asserted, so a load that runs out of
 * time still writes a screenshot; the printed header then marks it as unfinished.
 */
package com.bravano.vvportal;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.stub.StubServer;
import com.ecnup.awnSBp2.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * 启动命令（不在默认测试中运行）：启动服务器替身，在 Robolectric 中启动 BookStoreActivity，
 * 等到课时选择界面加载完毕，把窗口截图存为 target/start-screen.png，并打印界面上的文字。
 * mvn -B -o test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.ensureStarted();
        BookStoreActivity activity = Robolectric.buildActivity(BookStoreActivity.class).setup().visible().get();
        // Runs up to 500 rounds, each advancing the main looper 50 ms and sleeping 20 ms of real
        // time so work on other threads can progress; that is at most 25 s of looper time.
        for (int i = 0; i < 500 && !loaded(activity); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // One extra second of looper time lets posted layout and image work finish before the
        // drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View root = activity.getWindow().getDecorView();
        // The w360dp-h640dp-xhdpi qualifier means a 2x density, so a full-screen decor view gives
        // a 720 by 1280 pixel bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "start-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("== 启动界面" + (loaded(activity) ? "" : "（未加载完成）") + "，截图: " + png.getAbsolutePath());
        printTexts(root);
        System.out.println("== 结束");
    }

    private static boolean loaded(BookStoreActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("COURSE_SELECT");
        if (f == null || f.getView() == null) return false;
        ViewPager pager = f.getView().findViewById(R.id.vp_course_select);
        // Loaded means the fragment tagged COURSE_SELECT has a view, and its pager has both an
        // adapter and at least one child page.
        return pager.getAdapter() != null && pager.getChildCount() > 0;
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with its whole subtree; buttons print too, because
        // they are TextView subclasses.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
