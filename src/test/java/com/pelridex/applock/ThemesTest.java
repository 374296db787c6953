/*
 * Opens the themes screens under Robolectric with real pixel drawing and checks listing, offline
 * fallback, download, apply and rendering against a local ThemesServer. setUp makes every
 * AsyncTask run inline, clears the fragments' static lists, starts the server on a free port and
 * points ThemesUtility.BASE_URL at it. Each test opens MenuActivity on tab "1", finds the pin or
 * pattern child fragment and clicks a preview to capture the Intent it starts. It then builds the
 * preview activity from that Intent by hand, clicks download and idles. Results are read back from
 * the theme folder, shared preferences, started and stopped services, toasts, dialogs and the
 * pixels of drawn views.
 */
package com.pelridex.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.pelridex.applock.LockScreens.idle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelridex.applock.Activity.MenuActivity;
import com.pelridex.applock.Activity.PasswordSetActivity;
import com.pelridex.applock.Activity.PatternThemesPreviewActivity;
import com.pelridex.applock.Activity.PinThemesPreviewActivity;
import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.AppUtility.ThemesUtility;
import com.pelridex.applock.AppUtility.Utility;
import com.pelridex.applock.Fragment.PatternThemesFragment;
import com.pelridex.applock.Fragment.PinThemesFragment;
import com.pelridex.applock.Model.Lock9View;
import com.pelridex.applock.Model.MyKeyboardView;
import com.pelridex.applock.Service.AppCheckServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import themesserver.ThemesServer;

/**
 * The themes tab against the stand-in themes server (started here on a free port), the
 * PIN and pattern previews that download and apply a theme, and the lock views that draw it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemesTest {
    /**
     * The Robolectric application, used for permissions, shared preferences, system services and
     * the queues of started and stopped services.
     */
    private Application app;
    /**
     * Replaced by startServer and by aFailedDownloadClosesTheDialogAndLeavesNoThemeFolder, so
     * tearDown always stops the newest instance.
     */
    private ThemesServer server;

    @Before
    public void setUp() throws Exception {
        // Runs every AsyncTask at once on the calling thread, so a download started by a click has
        // finished when performClick returns; one test swaps in a queuing executor instead.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // Storage is granted up front; aDismissedOrPartlyRefusedStorageRequestIsADenial later
        // denies write access itself.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a fresh process: nothing fetched yet
        ThemesUtility.updateDate = "";
        // These lists are static, so they outlive a test's activities; clearing them makes each
        // test start with no fetched list.
        PinThemesFragment.pinResponses = null;
        PatternThemesFragment.patterns = null;
        // Started after the statics are reset, so BASE_URL is the last thing set.
        startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // Puts back the default AsyncTask executor that setUp and one test override.
        ShadowPausedAsyncTask.reset();
    }

    private void startServer() throws IOException {
        // Port 0 lets the OS pick a free port, which getPort then reports; the files are served
        // from stubs/themes, laid out as pin/<name> and pattern/<name>.
        server = new ThemesServer(new File("stubs/themes"), 0);
        server.start();
        // Set only after start, since the port is unknown before then.
        ThemesUtility.BASE_URL = "http://localhost:" + server.getPort() + "/";
    }

    @Test
    public void themesTabListsPinAndPatternThemesWithPreviews() {
        MenuActivity menu = openThemesTab();

        RecyclerView pins = themesList(menu, PinThemesFragment.class);
        RecyclerView patterns = themesList(menu, PatternThemesFragment.class);
        // Names are read from the "Name" extra of the Intent each preview click starts, in the
        // order the grid shows them.
        assertEquals(Arrays.asList("Forest", "Ocean"), shownThemes(menu, pins));
        assertEquals(Arrays.asList("Grape", "Sunset"), shownThemes(menu, patterns));
        // Previews load asynchronously, so each one is awaited before the colour check.
        for (ImageView preview : previews(pins)) {
            awaitDrawable(preview);
        }
        for (ImageView preview : previews(patterns)) {
            awaitDrawable(preview);
        }
        // the pattern cells take their theme's colour
        assertEquals(Color.parseColor("#8E24AA"), ((ColorDrawable) ((View) previews(patterns).get(0).getParent()).getBackground()).getColor());
    }

    @Test
    public void withoutServerOrNetworkTheTabSaysSoAndShowsTheCachedList() throws Exception {
        // Stopped before the first open, so the fetch fails and nothing has been stored yet: a
        // toast and an empty list.
        server.stop();
        MenuActivity menu = openThemesTab();
        assertEquals("No data found. Please try again...", ShadowToast.getTextOfLatestToast());
        assertTrue(shownThemes(menu, themesList(menu, PinThemesFragment.class)).isEmpty());

        // Clears the old toast so the next assertion cannot pass on the "No data found" text.
        ShadowToast.reset();
        startServer();
        // With the server back, this open fetches and stores both lists for the offline cases
        // below.
        openThemesTab();
        server.stop();
        // As in setUp, the fetched date is cleared, so the next open behaves like a fresh process
        // with the server gone.
        ThemesUtility.updateDate = "";

        // the server is gone: the tab says so and shows the themes it stored
        menu = openThemesTab();
        assertEquals("No internet Connection found. Please try again...", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Forest", "Ocean"), shownThemes(menu, themesList(menu, PinThemesFragment.class)));
        assertEquals(Arrays.asList("Grape", "Sunset"), shownThemes(menu, themesList(menu, PatternThemesFragment.class)));

        // no network at all: the offline banner and, again, the stored themes
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as no connection at all, which should show the offline
        // banner rather than a toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        menu = openThemesTab();
        // The offline banner is looked up in the pin fragment's own view.
        View pinTab = fragment(menu, PinThemesFragment.class).getView();
        assertEquals(View.VISIBLE, pinTab.findViewById(R.id.layout_offline_msg).getVisibility());
        assertEquals(Arrays.asList("Forest", "Ocean"), shownThemes(menu, themesList(menu, PinThemesFragment.class)));
        assertEquals(Arrays.asList("Grape", "Sunset"), shownThemes(menu, themesList(menu, PatternThemesFragment.class)));
    }

    @Test
    public void pinThemeIsDownloadedAppliedAndDrawnOnTheKeypad() {
        MenuActivity menu = openThemesTab();
        // Robolectric records the started Intent but launches nothing, so the activity is built
        // below from it.
        Intent preview = openPreview(menu, themesList(menu, PinThemesFragment.class), 0);
        assertEquals(PinThemesPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible.
        AppCompatActivity activity = Robolectric.buildActivity(PinThemesPreviewActivity.class, preview).setup().get();
        View button = activity.findViewById(R.id.btn_download);

        button.performClick();
        // Drains main-looper posts, such as dialog updates, after the inline download.
        idle();
        View apply = ShadowDialog.getLatestDialog().findViewById(R.id.btn_apply);
        assertEquals(View.VISIBLE, apply.getVisibility());
        File folder = new File(Utility.getAppFolderPath(activity) + "/.Themes/Forest");
        // 23 files are expected for Forest, against 3 for the pattern theme Grape.
        assertEquals(23, folder.list().length);

        apply.performClick();
        assertEquals("APPLIED", ((TextView) button).getText().toString());
        // Applying stops and then restarts AppCheckServices; each getNext call removes one entry
        // from its queue.
        assertEquals(AppCheckServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(AppCheckServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        SharedPreferences prefs = app.getSharedPreferences(AppSharedPreferen.PREFS_NAME, Context.MODE_PRIVATE);
        // The key image is stored as an absolute path into the theme folder, e.g. <app
        // folder>/.Themes/Forest/1_deactive.png.
        assertEquals(new File(folder, "1_deactive.png").getAbsolutePath(), prefs.getString(AppSharedPreferen.KEY_DEACTIVE_1, ""));

        // the grid marks the theme active
        menu = openThemesTab();
        List<View> cells = themeCells(themesList(menu, PinThemesFragment.class));
        // Forest, the first cell, carries the active mark and Ocean does not.
        assertEquals(View.VISIBLE, cells.get(0).findViewById(R.id.img_active).getVisibility());
        assertEquals(View.GONE, cells.get(1).findViewById(R.id.img_active).getVisibility());

        // the unlock screen's keypad draws the theme's "1" key
        prefs.edit().putString(AppSharedPreferen.KEY_PASSWORD_SET, "yes").putString(AppSharedPreferen.KEY_SECURITY_QUESTION, "Pet?")
                .putString(AppSharedPreferen.KEY_PIN, "1234").putBoolean(AppSharedPreferen.KEY_PIN_ENABLED, true).commit();
        // The preferences written just above make the PIN keypad the unlock method.
        AppCompatActivity unlock = Robolectric.buildActivity(PasswordSetActivity.class).setup().get();
        idle();
        MyKeyboardView keypad = unlock.findViewById(R.id.keyboardview);
        Bitmap drawn = draw(keypad);
        // The first key is "1"; its image must contribute at least one pixel of exactly #A5D6A7.
        Keyboard.Key one = keypad.getKeyboard().getKeys().get(0);
        assertTrue(contains(drawn, one.x, one.y, one.width, one.height, Color.parseColor("#A5D6A7")));
    }

    @Test
    public void patternThemeIsDownloadedAppliedAndDrawnOnThePatternView() {
        MenuActivity menu = openThemesTab();
        Intent preview = openPreview(menu, themesList(menu, PatternThemesFragment.class), 0);
        AppCompatActivity activity = Robolectric.buildActivity(PatternThemesPreviewActivity.class, preview).setup().get();
        activity.findViewById(R.id.btn_download).performClick();
        idle();
        // downloaded, but applied later, from a new preview screen
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertEquals(3, new File(Utility.getAppFolderPath(activity) + "/.Themes/Grape").list().length);

        // A new preview built from the same Intent sees the downloaded folder, so its button reads
        // APPLY, not DOWNLOAD.
        activity = Robolectric.buildActivity(PatternThemesPreviewActivity.class, preview).setup().get();
        TextView button = activity.findViewById(R.id.btn_download);
        assertEquals("APPLY", button.getText().toString());
        button.performClick();
        assertEquals("APPLIED", button.getText().toString());
        // Only the start is checked here; the pin test also checks that the service was stopped
        // first.
        assertEquals(AppCheckServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        menu = openThemesTab();
        List<View> cells = themeCells(themesList(menu, PatternThemesFragment.class));
        assertEquals(View.VISIBLE, cells.get(0).findViewById(R.id.img_active).getVisibility());

        // the unlock screen's pattern view draws the theme's nodes, and its line colour
        SharedPreferences prefs = app.getSharedPreferences(AppSharedPreferen.PREFS_NAME, Context.MODE_PRIVATE);
        // Pattern "123" with pattern lock enabled makes the unlock screen show Lock9View.
        prefs.edit().putString(AppSharedPreferen.KEY_PASSWORD_SET, "yes").putString(AppSharedPreferen.KEY_SECURITY_QUESTION, "Pet?")
                .putString(AppSharedPreferen.KEY_PATTERN, "123").putBoolean(AppSharedPreferen.KEY_PATTERN_ENABLED, true).commit();
        AppCompatActivity unlock = Robolectric.buildActivity(PasswordSetActivity.class).setup().get();
        idle();
        Lock9View pattern = unlock.findViewById(R.id.lock_9_view);
        // The line colour matches the grid cell background checked in the first test, #8E24AA.
        assertEquals(Color.parseColor("#8E24AA"), pattern.linePaint.getColor());
        // The first node's bounds, relative to the pattern view, are where its image is searched
        // for.
        View node = pattern.getChildAt(0);
        Bitmap drawn = draw(pattern);
        assertTrue(contains(drawn, node.getLeft(), node.getTop(), node.getWidth(), node.getHeight(), Color.parseColor("#CE93D8")));
    }

    // ---- helpers ----

    private MenuActivity openThemesTab() {
        // The extra key is spelled exactly as MenuActivity reads it; "1" selects the themes tab.
        // idle() then lets the fetch and list binding settle.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, new Intent(app, MenuActivity.class).putExtra("FragmentPoisition", "1")).setup().get();
        idle();
        return menu;
    }

    private static Fragment fragment(MenuActivity menu, Class<? extends Fragment> type) {
        // R.id.content holds the outer themes fragment; the pin and pattern lists are its child
        // fragments.
        Fragment themes = menu.getSupportFragmentManager().findFragmentById(R.id.content);
        for (Fragment child : themes.getChildFragmentManager().getFragments()) {
            if (type.isInstance(child)) {
                return child;
            }
        }
        // Fails the test when the child fragment is missing.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView themesList(MenuActivity menu, Class<? extends Fragment> type) {
        return fragment(menu, type).getView().findViewById(R.id.list_themes);
    }

    private static List<View> themeCells(RecyclerView list) {
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children that hold a preview image count as theme cells; any other child of the
            // list is skipped.
            if (list.getChildAt(i).findViewById(R.id.img_pre) != null) {
                cells.add(list.getChildAt(i));
            }
        }
        return cells;
    }

    private static List<ImageView> previews(RecyclerView list) {
        List<ImageView> previews = new ArrayList<>();
        for (View cell : themeCells(list)) {
            previews.add(cell.findViewById(R.id.img_pre));
        }
        return previews;
    }

    /** The theme names the grid shows, as tapping each preview hands them to the preview screen. */
    private static List<String> shownThemes(MenuActivity menu, RecyclerView list) {
        List<String> names = new ArrayList<>();
        // previews() is re-read on each pass. Each click pushes one Intent that openPreview pops
        // at once, so the queue stays in step with the index.
        for (int i = 0; i < previews(list).size(); i++) {
            names.add(openPreview(menu, list, i).getStringExtra("Name"));
        }
        return names;
    }

    private static Intent openPreview(MenuActivity menu, RecyclerView list, int index) {
        // Clicks the preview through the app's own handler, which starts the preview screen.
        previews(list).get(index).performClick();
        // Pops the oldest unconsumed started Intent; if the click started nothing this is null and
        // the caller's getStringExtra throws.
        return shadowOf(menu).getNextStartedActivity();
    }

    /** Glide loads on its own threads and posts the result to the main looper. */
    private static void awaitDrawable(ImageView view) {
        // Up to 200 rounds, each advancing the paused main looper by 10 ms and sleeping 25 ms of
        // real time so Glide's threads can post, about 5 s of wall time at most.
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        assertTrue("preview loaded", view.getDrawable() != null);
    }

    private static Bitmap draw(View view) {
        // Uses the laid-out size; a view with zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Under NATIVE graphics mode the canvas really rasterises, so pixel colours can be
        // checked.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean contains(Bitmap bitmap, int left, int top, int width, int height, int colour) {
        // Only an exact ARGB match counts, alpha included (Color.parseColor("#123456") is
        // 0xFF123456), so anti-aliased edge pixels do not match but one full-colour pixel is
        // enough. The loops are clamped to the bitmap's right and bottom edges; a negative left or
        // top would make getPixel throw.
        for (int y = top; y < top + height && y < bitmap.getHeight(); y++) {
            for (int x = left; x < left + width && x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void keyImagesOfAThemeWithoutAPressedZeroAreDrawnPressedAndUnpressed() throws IOException {
        SharedPreferences prefs = app.getSharedPreferences(AppSharedPreferen.PREFS_NAME, Context.MODE_PRIVATE);
        // Only key 1's unpressed image and key 2's pressed image are given, with no pressed image
        // for key 0.
        prefs.edit().putString(AppSharedPreferen.KEY_DEACTIVE_1, image("1_deactive.png", "#123456"))
                .putString(AppSharedPreferen.KEY_ACTIVE_2, image("2_active.png", "#654321"))
                .putString(AppSharedPreferen.KEY_PASSWORD_SET, "yes").putString(AppSharedPreferen.KEY_SECURITY_QUESTION, "Pet?")
                .putString(AppSharedPreferen.KEY_PIN, "1234").putBoolean(AppSharedPreferen.KEY_PIN_ENABLED, true).commit();
        AppCompatActivity unlock = Robolectric.buildActivity(PasswordSetActivity.class).setup().get();
        idle();
        MyKeyboardView keypad = unlock.findViewById(R.id.keyboardview);
        Keyboard.Key one = keypad.getKeyboard().getKeys().get(0);
        Keyboard.Key two = keypad.getKeyboard().getKeys().get(1);
        // Marks key 2 as pressed before drawing, so its pressed image must be used while key 1
        // stays unpressed.
        two.onPressed();
        Bitmap drawn = draw(keypad);
        // Each key's own colour must appear inside that key's bounds.
        assertTrue(contains(drawn, one.x, one.y, one.width, one.height, Color.parseColor("#123456")));
        assertTrue(contains(drawn, two.x, two.y, two.width, two.height, Color.parseColor("#654321")));
    }

    /** A key image in one colour, as a theme folder holds it; returns its path. */
    private String image(String name, String colour) throws IOException {
        // Written to the app's files directory rather than a theme folder; only the path stored in
        // preferences matters.
        File file = new File(app.getFilesDir(), name);
        // 8×8 and a single colour, so any pixel of the drawn key shows it; PNG is lossless, so the
        // colour is kept exactly.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.parseColor(colour));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    // ---- an empty cache, failed downloads, ad-slot copies and refused storage ----

    @Rule
    public TemporaryFolder temporary = new TemporaryFolder();

    @Test
    public void aStoredVersionWithAnEmptyCacheOpensTheTabWithoutThemes() {
        // A stored update date says a fetch happened before, yet the THEMES table created below is
        // empty and the server is stopped.
        app.getSharedPreferences(AppSharedPreferen.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(AppSharedPreferen.THEMES_UPDATE_DATE, "2020-01-01 00:00:00").commit();
        // The database name and columns are those the app reads its cached themes from.
        SQLiteDatabase database = app.openOrCreateDatabase("GroworbitAppLock.db", Context.MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS THEMES (Field1 VARCHAR, Field2 VARCHAR);");
        database.close();
        server.stop();

        MenuActivity menu = openThemesTab();
        // Both lists must come up empty rather than failing.
        assertTrue(shownThemes(menu, themesList(menu, PinThemesFragment.class)).isEmpty());
        assertTrue(shownThemes(menu, themesList(menu, PatternThemesFragment.class)).isEmpty());
    }

    @Test
    public void aFailedDownloadClosesTheDialogAndLeavesNoThemeFolder() throws IOException {
        // a server that lacks one image of each theme answers 404 for it
        File root = temporary.newFolder("themes");
        // Copies only Forest and Grape into a temporary root, then deletes one image from each, so
        // the server answers 404 for that image.
        for (String theme : new String[]{"pin/Forest", "pattern/Grape"}) {
            File folder = new File(root, theme);
            folder.mkdirs();
            // listFiles gives null if stubs/themes is missing from the working directory, and the
            // loop then throws NullPointerException.
            for (File file : new File("stubs/themes", theme).listFiles()) {
                Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
            }
        }
        new File(root, "pin/Forest/5_active.png").delete();
        new File(root, "pattern/Grape/themes_node_active.png").delete();
        server.stop();
        // Replaces the server and rebinds BASE_URL so that later fetches go to the temporary root.
        server = new ThemesServer(root, 0);
        server.start();
        ThemesUtility.BASE_URL = "http://localhost:" + server.getPort() + "/";

        MenuActivity menu = openThemesTab();
        Intent pin = openPreview(menu, themesList(menu, PinThemesFragment.class), 0);
        Intent pattern = openPreview(menu, themesList(menu, PatternThemesFragment.class), 0);
        // The pin screen and the pattern screen go through the same checks in turn.
        for (AppCompatActivity activity : Arrays.asList(Robolectric.buildActivity(PinThemesPreviewActivity.class, pin).setup().get(),
                Robolectric.buildActivity(PatternThemesPreviewActivity.class, pattern).setup().get())) {
            TextView button = activity.findViewById(R.id.btn_download);
            button.performClick();
            idle();
            // After a failed download the progress dialog is closed, the button is back to
            // DOWNLOAD, a toast says so, and no partial theme folder is left.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(View.VISIBLE, button.getVisibility());
            assertEquals("DOWNLOAD", button.getText().toString());
            assertEquals("Download failed. Please try again...", ShadowToast.getTextOfLatestToast());
            String name = activity.getIntent().getStringExtra("Name");
            assertFalse(new File(Utility.getAppFolderPath(activity) + "/.Themes/" + name).exists());
        }
    }

    @Test
    public void downloadingAThemeThatAlsoFillsAnAdSlotFetchesItOnce() {
        MenuActivity menu = openThemesTab();
        AppCompatActivity pin = Robolectric.buildActivity(PinThemesPreviewActivity.class, openPreview(menu, themesList(menu, PinThemesFragment.class), 0)).setup().get();
        AppCompatActivity pattern = Robolectric.buildActivity(PatternThemesPreviewActivity.class, openPreview(menu, themesList(menu, PatternThemesFragment.class), 0)).setup().get();
        List<Runnable> downloads = new ArrayList<>();
        // From here on each AsyncTask is queued and never run, so the list counts the tasks each
        // click starts.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);

        pin.findViewById(R.id.btn_download).performClick();
        pattern.findViewById(R.id.btn_download).performClick();
        // One task per click: two theme downloads, with nothing extra started for an ad slot that
        // shows the same theme.
        assertEquals(2, downloads.size());
    }

    @Test
    public void aDismissedOrPartlyRefusedStorageRequestIsADenial() {
        MenuActivity menu = openThemesTab();
        AppCompatActivity pin = Robolectric.buildActivity(PinThemesPreviewActivity.class, openPreview(menu, themesList(menu, PinThemesFragment.class), 0)).setup().get();
        AppCompatActivity pattern = Robolectric.buildActivity(PatternThemesPreviewActivity.class, openPreview(menu, themesList(menu, PatternThemesFragment.class), 0)).setup().get();
        // Read stays granted from setUp; only write is refused.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] readOnly = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};

        // Empty arrays are what a dismissed request returns; request code 101 is treated as a
        // denial and an AlertDialog must appear.
        pattern.onRequestPermissionsResult(101, new String[0], new int[0]);
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        // Read granted but write denied counts as a denial on both screens.
        pattern.onRequestPermissionsResult(101, storage, readOnly);
        pin.onRequestPermissionsResult(101, storage, readOnly);
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        // The download button stays visible after a denial.
        assertEquals(View.VISIBLE, pattern.findViewById(R.id.btn_download).getVisibility());
        assertEquals(View.VISIBLE, pin.findViewById(R.id.btn_download).getVisibility());
    }
}
