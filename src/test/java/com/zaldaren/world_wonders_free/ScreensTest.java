/*
 * Walks the app's screens from MainScreen by clicking their views, builds each started activity
 * with open(), and checks what is shown, the "FactsData" preferences and any intents sent.
 * Preferences are written with commit before MainScreen is built, so the screens read them as they
 * are created. step ends the slide animation after each arrow click so the next click is taken,
 * and assertFact checks a fact's index, text and background together. Facts come in pairs over one
 * background: fact n is shown over p(n/2+1), so 0 and 1 use p001, 6 uses p004 and 198 uses p100.
 */
package com.zaldaren.world_wonders_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntSupplier;

import adserver.StandInAdServer;
import testsupport.Idle;

/** The app's screens from MainScreen, through their own clicks. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private StandInAdServer server;

    /** The ad stand-ins are pointed at this machine, as in the README's start. */
    @Before
    public void startAdServer() throws Exception {
        server = StandInAdServer.start();
    }

    @After
    public void stopAdServer() {
        server.stop();
    }

    @Test
    public void startShowsSplashThenMenuWithSavedSettings() {
        // mTaskComplete is static, so setting it to false makes MainScreen show the splash again
        // even after an earlier test got past it.
        ReflectionHelpers.setStaticField(MainScreen.class, "mTaskComplete", false);
        prefs().edit().putBoolean("randomized", true).putBoolean("soundEnabled", false).commit();
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on other threads, such as the one swapping the roll image, are collected
        // instead of lost; the earlier handler is restored in the finally block.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        Set<Integer> frames = new HashSet<>();
        MainScreen m = main().get();
        try {
            View splash = m.findViewById(R.id.splash_screen);
            ImageView roll = m.findViewById(R.id.loading_roll);
            assertEquals(View.VISIBLE, splash.getVisibility());
            // the loading roll turns while the splash shows; its thread swaps the image (null for
            // that moment, counted as 0) and goes on to the last frame
            IntSupplier frame = () -> {
                Drawable image = roll.getDrawable();
                // getCreatedFromResId gives the id of the resource the drawable was built from, so
                // each frame can be compared with R.drawable ids.
                return image == null ? 0 : shadowOf(image).getCreatedFromResId();
            };
            Idle.until(() -> {
                frames.add(frame.getAsInt());
                return splash.getVisibility() == View.GONE;
            });
            // Dropping 0, the moments with no image, still has to leave more than one distinct
            // frame, which shows that the roll really moved.
            frames.remove(0);
            assertTrue(frames.toString(), frames.size() > 1);
            // The roll thread keeps going after the splash is gone, until it reaches the last
            // frame, loading_18.
            Idle.until(() -> frame.getAsInt() == R.drawable.loading_18);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(Collections.emptyList(), thrown);
        // After the splash the flipper shows the menu as child 0, and both checkboxes reflect the
        // preferences committed above.
        assertEquals(0, ((ViewFlipper) m.findViewById(R.id.settingsFlipper)).getDisplayedChild());
        assertTrue(((CheckBox) m.findViewById(R.id.settingsRandomCbx)).isChecked());
        assertFalse(((CheckBox) m.findViewById(R.id.settingsSoundCbx)).isChecked());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstFactStepsBothWaysWithWrapPairBackgroundAndSound() {
        FactScreen f = open(main().get(), R.id.menuShowFirstBtn, FactScreen.class).get();
        assertFact(f, 0, R.drawable.p001);
        View right = f.findViewById(R.id.arrowRight);
        // The right arrow has a size and ends inside its parent's width.
        assertTrue(right.getWidth() > 0 && right.getRight() <= ((View) right.getParent()).getWidth());
        AudioManager audio = ReflectionHelpers.getField(f.mSoundHandler, "mAudioManager");
        // A ring volume of 3 sets the page sound to 3 divided by the ring maximum; with a maximum
        // of 7, for example, that would be about 0.43.
        audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
        step(f, R.id.arrowRight);
        assertFact(f, 1, R.drawable.p001);
        // the page sound plays at the ring volume's share of its maximum
        assertEquals(3f / audio.getStreamMaxVolume(AudioManager.STREAM_RING),
                shadowOf(pool(f)).getResourcePlaybacks(R.raw.turnpage).get(0).leftVolume, 1e-6f);
        step(f, R.id.arrowRight);
        assertFact(f, 2, R.drawable.p002);
        step(f, R.id.arrowLeft);
        step(f, R.id.arrowLeft);
        step(f, R.id.arrowLeft);
        // From fact 2, three steps left go to 1, then 0, and then wrap to 199, the last fact, over
        // p100.
        assertFact(f, 199, R.drawable.p100);
    }

    @Test
    public void continueResumesAtTheSavedFactsPair() {
        // A saved lastfact of 7 opens at 6, the first fact of the pair 6 and 7, over p004.
        prefs().edit().putInt("lastfact", 7).commit();
        assertFact(open(main().get(), R.id.menuShowLastBtn, FactScreen.class).get(), 6, R.drawable.p004);
    }

    @Test
    public void settingsAreSavedOnPauseAndObeyedByTheFactScreen() {
        ActivityController<MainScreen> c = main();
        MainScreen m = c.get();
        ViewFlipper flipper = m.findViewById(R.id.settingsFlipper);
        // The settings button flips to child 1; each checkbox click toggles one setting, and the
        // back button returns to child 0.
        click(m, R.id.menuSettingsBtn);
        assertEquals(1, flipper.getDisplayedChild());
        click(m, R.id.settingsRandomCbx);
        click(m, R.id.settingsSoundCbx);
        click(m, R.id.settingsBackBtn);
        assertEquals(0, flipper.getDisplayedChild());
        // The settings are written only on pause, so they are read after c.pause().
        c.pause();
        assertTrue(prefs().getBoolean("randomized", false));
        assertFalse(prefs().getBoolean("soundEnabled", true));

        FactScreen f = open(m, R.id.menuShowFirstBtn, FactScreen.class).get();
        int[] seen = new int[4];
        for (int i = 0; i < seen.length; i++) {
            step(f, R.id.arrowRight);
            seen[i] = f.getFactIndex();
        }
        // With random order on, four steps right do not simply give facts 1 to 4.
        assertFalse(Arrays.equals(new int[] {1, 2, 3, 4}, seen));
        // With sound off, neither the page sound nor the click sound is played.
        assertFalse(shadowOf(pool(f)).wasResourcePlayed(R.raw.turnpage));
        assertFalse(shadowOf(pool(f)).wasResourcePlayed(R.raw.wff_click));
    }

    @Test
    public void favoriteAddsAndRemovesTheFactsPair() {
        ActivityController<FactScreen> c = open(main().get(), R.id.menuShowFirstBtn, FactScreen.class);
        FactScreen f = c.get();
        for (int i = 0; i < 5; i++) {
            step(f, R.id.arrowRight);
        }
        // Five steps right reach fact 5; the favorite button stores its whole pair, both 4 and 5,
        // as "|4|5|".
        click(f, R.id.factFavoriteBtn);
        assertEquals("|4|5|", f.mFavorites.toString());
        step(f, R.id.arrowLeft);
        // Fact 4 shows as checked because it belongs to the same stored pair.
        assertTrue(f.mFactFavoriteBtn.isChecked());
        click(f, R.id.factFavoriteBtn);
        // Unchecking removes both facts of the pair and leaves just "|"; checking again and
        // pausing saves "|4|5|", so the favorites screen opens at 4 over p003.
        assertEquals("|", f.mFavorites.toString());
        click(f, R.id.factFavoriteBtn);
        c.pause();
        assertEquals("|4|5|", prefs().getString("favorites", null));
        assertFact(open(main().get(), R.id.menuFavoritesBtn, FavoritesScreen.class).get(), 4, R.drawable.p003);
    }

    @Test
    public void favoritesBrowseOnlyFavoritesAndUncheckingEmptiesThem() {
        // Three stored pairs: 2 and 3, 8 and 9, 198 and 199.
        prefs().edit().putString("favorites", "|2|3|8|9|198|199|").commit();
        FavoritesScreen pairs = open(main().get(), R.id.menuFavoritesBtn, FavoritesScreen.class).get();
        for (int i = 0; i < 3; i++) {
            // Three steps right from 2 visit 3, then 8, then 9, skipping every fact that is not a
            // favorite.
            step(pairs, R.id.arrowRight);
        }
        assertFact(pairs, 9, R.drawable.p005);
        click(pairs, R.id.arrowDown);
        // A step down and back up still leaves the down arrow visible, so fact 9's text scrolls
        // further than one step.
        click(pairs, R.id.arrowUp);
        assertEquals(View.VISIBLE, pairs.findViewById(R.id.arrowDown).getVisibility());
        // Unchecking at 9 removes the pair 8 and 9, and the screen moves on to the next favorite,
        // 198.
        click(pairs, R.id.factFavoriteBtn);
        assertEquals("|2|3|198|199|", pairs.mFavorites.toString());
        assertFact(pairs, 198, R.drawable.p100);

        prefs().edit().putString("favorites", "|4|5|").commit();
        ActivityController<FavoritesScreen> c = open(main().get(), R.id.menuFavoritesBtn, FavoritesScreen.class);
        FavoritesScreen f = c.get();
        assertFact(f, 4, R.drawable.p003);
        step(f, R.id.arrowRight);
        assertFact(f, 5, R.drawable.p003);
        // With a single stored pair, stepping right past 5 wraps back to 4.
        step(f, R.id.arrowRight);
        assertFact(f, 4, R.drawable.p003);
        step(f, R.id.arrowLeft);
        // Unchecking the only pair empties the favorites: the no-favorites text and image show,
        // the right arrow hides, and pausing saves "|".
        click(f, R.id.factFavoriteBtn);
        assertEquals(f.getString(R.string.noFavoritesText), shownText(f));
        assertEquals(View.VISIBLE, f.findViewById(R.id.noFavoritesImg).getVisibility());
        assertEquals(View.INVISIBLE, f.findViewById(R.id.arrowRight).getVisibility());
        c.pause();
        assertEquals("|", prefs().getString("favorites", null));

        // A new favorites screen opened on "|" shows the same empty state, hides both arrows and
        // removes the send button.
        FavoritesScreen none = open(main().get(), R.id.menuFavoritesBtn, FavoritesScreen.class).get();
        assertEquals(none.getString(R.string.noFavoritesText), shownText(none));
        assertEquals(View.VISIBLE, none.findViewById(R.id.noFavoritesImg).getVisibility());
        assertEquals(View.INVISIBLE, none.findViewById(R.id.arrowLeft).getVisibility());
        assertEquals(View.INVISIBLE, none.findViewById(R.id.arrowRight).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.favoritesScreenSend).getVisibility());
    }

    @Test
    public void clearFavoritesAsksFirstThenStoresABar() {
        prefs().edit().putString("favorites", "|4|5|").commit();
        MainScreen m = main().get();
        click(m, R.id.menuSettingsBtn);
        click(m, R.id.settingsClearFavsBtn);
        Dialog d = ShadowDialog.getLatestDialog();
        // Clearing favorites first asks through a confirmation dialog; cancel leaves the stored
        // pair untouched.
        assertEquals(m.getString(R.string.clearFavsText), text(d, R.id.confirmationDialogText));
        click(d, R.id.confirmationCancelBtn);
        assertEquals("|4|5|", prefs().getString("favorites", null));
        click(m, R.id.settingsClearFavsBtn);
        // The second click shows the same Dialog object again, so the earlier reference d can be
        // clicked.
        assertTrue(d.isShowing());
        // OK closes the dialog and stores "|", the value for no favorites.
        click(d, R.id.confirmationOkBtn);
        assertFalse(d.isShowing());
        assertEquals("|", prefs().getString("favorites", null));
    }

    @Test
    public void searchOpensTheMatchesOrSaysNoneAndKeepsTheQuery() {
        ActivityController<SearchResults> c = open(main().get(), R.id.menuSearchBtn, SearchResults.class);
        SearchResults s = c.get();
        search(s, "GREAT WALL");
        Idle.until(() -> shadowOf(s).peekNextStartedActivity() != null);
        // Facts 8 and 9 are passed on to the result screen as the "foundFacts" integer list.
        assertEquals(Arrays.asList(8, 9), shadowOf(s).peekNextStartedActivity().getIntegerArrayListExtra("foundFacts"));
        SearchScreen found = open(s, SearchScreen.class).get();
        assertFact(found, 8, R.drawable.p005);
        step(found, R.id.arrowRight);
        assertFact(found, 9, R.drawable.p005);
        // a step down and back up leaves more below, and a fact of over 200 characters scrolls on
        // past 21 steps down
        click(found, R.id.arrowDown);
        click(found, R.id.arrowUp);
        assertEquals(View.VISIBLE, found.findViewById(R.id.arrowDown).getVisibility());
        for (int i = 0; i < 21; i++) {
            click(found, R.id.arrowDown);
        }
        assertEquals(View.VISIBLE, found.findViewById(R.id.arrowDown).getVisibility());

        // After pause and resume, a query with no match shows the information dialog and starts no
        // activity.
        c.pause().resume();
        search(s, "zzqx");
        Idle.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(s.getString(R.string.noMatchesText), text(d, R.id.informationDialogText));
        assertNull(shadowOf(s).getNextStartedActivity());
        c.pause();
        SearchResults again = open(main().get(), R.id.menuSearchBtn, SearchResults.class).get();
        // The last query is saved on pause and put back into the search field of a new
        // SearchResults.
        assertEquals("zzqx", text(again, R.id.searchTextField));
    }

    @Test
    public void tellAFriendSendsTheAppsSubjectAndMessage() {
        MainScreen m = main().get();
        click(m, R.id.menuEmailBtn);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(m.getString(R.string.messageComposerText), text(d, R.id.confirmationDialogText));
        // OK closes the dialog and starts a chooser around a send intent carrying the subject and
        // message strings.
        click(d, R.id.confirmationOkBtn);
        assertFalse(d.isShowing());
        Intent send = chosen(m);
        assertEquals(m.getString(R.string.sendAppSubject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(m.getString(R.string.sendAppMessage), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sendAFactSendsItsTextWithABackgroundSnapshot() {
        FactScreen f = open(main().get(), R.id.menuShowFirstBtn, FactScreen.class).get();
        step(f, R.id.arrowRight);
        step(f, R.id.arrowRight);
        click(f, R.id.factsScreenSend);
        Dialog d = ShadowDialog.getLatestDialog();
        click(d, R.id.confirmationOkBtn);
        assertFalse(d.isShowing());
        Intent send = chosen(f);
        // After two steps the shown fact is 2; the text sent is that fact in double quotes
        // followed by sendFactMessage.
        assertEquals("\"" + FactsContainer.Facts[2] + "\"" + f.getString(R.string.sendFactMessage),
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(f.getString(R.string.sendAppSubject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // An image of the screen is attached as EXTRA_STREAM, and send.jpeg is written to the
        // app's files.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(f.getFileStreamPath("send.jpeg").exists());
    }

    @Test
    public void quitDialogCancelsOpensMoreAppsOrFinishes() {
        MainScreen m = main().get();
        click(m, R.id.menuQuitBtn);
        Dialog d = ShadowDialog.getLatestDialog();
        // Cancel only closes the quit dialog.
        click(d, R.id.quitCancelBtn);
        assertFalse(d.isShowing());
        click(m, R.id.menuQuitBtn);
        // The dialog d is reused, since the same dialog is shown each time; the second button
        // starts a view intent and leaves MainScreen running.
        click(d, R.id.quitZaldarenBtn);
        assertEquals("market://search?q=pub:ZALDAREN", shadowOf(m).getNextStartedActivity().getDataString());
        assertFalse(m.isFinishing());
        click(m, R.id.menuQuitBtn);
        // OK is the only choice that finishes MainScreen.
        click(d, R.id.quitOkBtn);
        assertTrue(m.isFinishing());
    }

    private static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("FactsData", 0);
    }

    private static ActivityController<MainScreen> main() {
        return Robolectric.buildActivity(MainScreen.class).setup();
    }

    /** Clicks the button with the given id on from, then builds the activity it started. */
    private static <T extends Activity> ActivityController<T> open(Activity from, int button, Class<T> type) {
        click(from, button);
        return open(from, type);
    }

    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // opened only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Clicks an arrow and ends the slide, as the screen takes no new step while one runs: Robolectric's
     * ViewAnimator shows the next child without running its animation, so it is ended here as on a device.
     */
    private static void step(FactScreen f, int arrow) {
        click(f, arrow);
        Animation slide = f.mAnimator.getInAnimation();
        // A start time of 0, then a transformation asked for at the full duration, puts the slide
        // at its end so it reports finishing; idle runs any work that posts.
        slide.setStartTime(0);
        slide.getTransformation(slide.getDuration(), new Transformation());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void search(SearchResults s, String query) {
        ((EditText) s.findViewById(R.id.searchTextField)).setText(query);
        click(s, R.id.searchBtn);
    }

    private static String shownText(FactScreen f) {
        // The animator's current child is the TextView that holds the shown fact.
        return ((TextView) f.mAnimator.getCurrentView()).getText().toString();
    }

    /** The shown fact is the given one, in text, and over the given background. */
    private static void assertFact(FactScreen f, int fact, int background) {
        assertEquals(fact, f.getFactIndex());
        assertEquals(FactsContainer.Facts[fact], shownText(f));
        assertEquals(background, shadowOf(((ImageView) f.findViewById(R.id.CurBg)).getDrawable()).getCreatedFromResId());
    }

    private static SoundPool pool(FactScreen f) {
        // The pool is read by reflection so the shadow can report which sounds were played and at
        // what volume.
        return ReflectionHelpers.getField(f.mSoundHandler, "mSoundPool");
    }

    /** The intent the user picks a sender for: the one inside the chooser the activity started. */
    private static Intent chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the intent it wraps in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
