package mx.solvadex.elmercurio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import mx.solvadex.elmercurio.portada.PortadaItemFragment;
import newssite.NewsSite;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the host's part for the tests and the start: the news site stand-in on a free loopback
 * port, the app's setting pointed at it, MainActivity launched, and the main looper run until the
 * app's loads have answered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

    protected static NewsSite site;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @BeforeClass
    public static void startSite() throws IOException {
        if (site == null) {
            site = new NewsSite();
            System.setProperty("mercurio.api", site.api());
        }
    }

    /**
     * Lets the app's loads answer, as a user waits for a screen to fill before the next tap, and
     * before the next test begins.
     */
    @After
    public void settle() {
        final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        waitUntil(() -> true);
    }

    protected MainActivity launch() {
        // A new process has a new Glide. The last test's Glide may hold a load whose answer the
        // looper's reset dropped, and a load of the same image would wait on it for good.
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /** Recreates the activity, as a rotation does. */
    protected MainActivity recreate() {
        activity = controller.recreate().get();
        return activity;
    }

    /** Taps the view and lets the loads it started answer. */
    protected void tap(View view) {
        assertTrue(view.performClick());
        settle();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the screen in fragment_container is of the given type, and returns it. */
    protected <T extends Fragment> T shown(final Class<T> type) {
        waitUntil(() -> type.isInstance(current()));
        return type.cast(current());
    }

    protected Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Turns the front page's pager to page i and returns that page. */
    protected Fragment featuredPage(ViewPager pager, int i) {
        pager.setCurrentItem(i, false);
        waitUntil(() -> true);
        for (Fragment page : current().getChildFragmentManager().getFragments()) {
            if (page instanceof PortadaItemFragment && page.getUserVisibleHint()) {
                return page;
            }
        }
        throw new AssertionError("no page " + i);
    }

    /** Answers the app's pending permission request, through the system's permission screen. */
    protected void answerPermission(boolean granted) {
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivity();
        while (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(request.getAction())) {
            request = shadow.getNextStartedActivity();
        }
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        Intent result = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadow.receiveResult(request, Activity.RESULT_OK, result);
        waitUntil(() -> true);
    }

    /** Pulls the screen's SwipeRefreshLayout, as a user's swipe does, and waits for the reload. */
    protected static void pullToRefresh(View screen) {
        SwipeRefreshLayout layout = startRefresh(screen);
        waitUntil(() -> !layout.isRefreshing());
    }

    protected static SwipeRefreshLayout startRefresh(View screen) {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout);
        layout.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
        return layout;
    }

    /**
     * From here on the app's background loads wait in the returned list, in the order they were
     * started, so a test can let them answer in another order, as a slow network does.
     */
    protected static List<Runnable> holdLoads() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Runs the held load at index i and lets its result reach the app. */
    protected static void answer(List<Runnable> held, int i) {
        held.remove(i).run();
        waitUntil(() -> true);
    }

    /** Lets the app's loads answer, then marks where the news site's request log stands. */
    protected int mark() {
        settle();
        return site.requests.size();
    }

    /** The paths that start with prefix that the app asked the news site for since the mark. */
    protected static List<String> requestsSince(int mark, String prefix) {
        List<String> paths = new ArrayList<>();
        synchronized (site.requests) {
            for (String path : site.requests.subList(mark, site.requests.size())) {
                if (path.startsWith(prefix)) {
                    paths.add(path);
                }
            }
        }
        return paths;
    }

    /** The first pixel's colour of each 64-wide image on page 1, in the order the page draws them. */
    protected static List<String> printImageColours(PdfReader reader) throws IOException {
        final List<String> colours = new ArrayList<>();
        new PdfReaderContentParser(reader).processContent(1, new RenderListener() {
            @Override
            public void renderImage(ImageRenderInfo info) {
                PRStream image = (PRStream) PdfReader.getPdfObject(info.getRef());
                if (image.getAsNumber(PdfName.WIDTH).intValue() == 64) {
                    try {
                        byte[] pixels = PdfReader.getStreamBytes(image);
                        colours.add(String.format("%02x%02x%02x", pixels[0] & 0xff, pixels[1] & 0xff, pixels[2] & 0xff));
                    } catch (IOException e) {
                        throw new AssertionError(e);
                    }
                }
            }

            @Override
            public void beginTextBlock() {
            }

            @Override
            public void renderText(TextRenderInfo info) {
            }

            @Override
            public void endTextBlock() {
            }
        });
        return colours;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of every shown TextView below view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
