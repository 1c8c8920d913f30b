/*
 * Robolectric tests for the speed helper on a Cocos2dxActivity subclass. They check engine
 * detection and the native hook, and the floater's snapping, half-hiding and saved position. Taps
 * open the speed dialog, whose buttons and seek bar set the multiplier the native clock runs at.
 * Flipping the phone toggles the floater, and templates pick their own resources. setUp resets
 * static singletons and saved settings so each test starts fresh. Helpers read views directly from
 * the shadow window manager and advance the main looper by hand.
 */
package com.cydator.sdk.gamehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydator.sdk.gamehelper.widget.SpeedViewDialog;
import com.cydator.sdk.gamehelper.widget.SuspensionBall;
import com.cydator.sdk.gamehelper.widget.Util;
import com.cydator.sdk.gamehelper.widget.ViewManager;
import com.cydator.sdk.gamehelper.widget.floater.PluginFloater;
import com.cydator.sdk.gamehelper.widget.floater.Template;
import com.cydator.sdk.gamehelper.widget.floater.ZCFloater;
import com.cydator.sdk.gamehelper.widget.floater.ZCFloaterManager;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class GameHelperTest {

    /**
     * CocosGame puts Cocos2dxActivity in the class chain, so init detects COCOS2DX. PlainGame has
     * no engine class and yields UNKNOW.
     */
    public static class CocosGame extends Cocos2dxActivity {
    }

    public static class PlainGame extends Activity {
    }

    private Activity game;

    @Before
    public void setUp() throws Exception {
        // Static singletons persist between tests in one JVM, so each listed field is set to null
        // by reflection to force a new instance. If a field is renamed, getDeclaredField throws
        // and every test fails in setUp.
        for (String[] singleton : new String[][]{{"com.cydator.sdk.gamehelper.Jni", "_instance"},
                {"com.cydator.sdk.gamehelper.GameHelper", "_instance"},
                {"com.cydator.sdk.gamehelper.widget.floater.PluginFloater", "pluginFloater"},
                {"com.cydator.sdk.gamehelper.widget.ViewManager", "instance"},
                {"com.cydator.sdk.gamehelper.SpUtil", "sp"}}) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The saved settings are reset to speed off, 1x, no ball and setAlpha(false) before the
        // activity starts.
        SpUtil.setIsEnableSpeed(false);
        SpUtil.setIntSpeed(1);
        SpUtil.setShowBall(false);
        SpUtil.setAlpha(false);
        game = Robolectric.buildActivity(CocosGame.class).setup().get();
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        // This adds an accelerometer for the floater to register with; the face-down test sends
        // its events to this sensor.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    private List<View> windowViews() {
        // The shadow window manager records every view added to the window; floater and ball
        // lookups search this list.
        return ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
    }

    private <T extends View> T windowView(Class<T> type) {
        for (View view : windowViews()) {
            if (type.isInstance(view)) return type.cast(view);
        }
        return null;
    }

    private static void idle(long millis) {
        // Runs main-looper tasks that fall due within the given time; idle(0) runs only what is
        // due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View floaterAfterShow() throws InterruptedException {
        GameHelper.getInstance().init(game);
        GameHelper.getInstance().showFloater();
        // Real time passes first, then idle(0) runs whatever has reached the main looper by then.
        // The same pattern follows each showFloater in these tests.
        Thread.sleep(300);
        idle(0);
        for (View view : windowViews()) {
            // The view is matched by simple name because FloaterView is not imported here;
            // floaterClass loads it by name.
            if (view.getClass().getSimpleName().equals("FloaterView")) return view;
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // The final 0 passed to obtain is the meta state, meaning no modifier keys are held.
        assertTrue(view.dispatchTouchEvent(event)); // the gesture's later events come only when it is taken
        event.recycle();
    }

    private View find(View root, String name) {
        return root.findViewById(Util.getIdByName(game, "id", name));
    }

    private SpeedViewDialog openDialog() {
        idle(0);
        // The speed dialog is a fragment tagged "dialog". idle(0) first lets the pending fragment
        // transaction commit.
        SpeedViewDialog dialog = (SpeedViewDialog) game.getFragmentManager().findFragmentByTag("dialog");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    @Test
    public void initReadsTheEngineFromTheClassChainAndStartsTheHook() {
        GameHelper.getInstance().init(game);

        assertEquals(HookType.COCOS2DX, Jni.getInstance().hookType);
        assertTrue(Jni.getInstance().isLoad());
        assertTrue(Jni.getInstance().isHook());
        assertEquals(HookType.COCOS2DX, HookState.hookType());
        assertEquals("/system/lib/libc.so", HookState.libraryPath());

        // getActivityClassName reruns detection on any class, so the Unity and plain cases are
        // checked without creating more activities.
        Jni.getInstance().getActivityClassName(UnityPlayerActivity.class);
        assertEquals(HookType.UNITY3D, Jni.getInstance().hookType);
        Jni.getInstance().getActivityClassName(PlainGame.class);
        assertEquals(HookType.UNKNOW, Jni.getInstance().hookType);
    }

    @Test
    public void showFloaterAddsTheButtonThatSnapsHalfHidesAndSavesWhereItIsDropped() throws Exception {
        SpUtil.initSharedPreferences(game);
        SpUtil.setFloatingX(100);
        SpUtil.setFloatingY(400);
        View floater = floaterAfterShow();
        assertNotNull(floater);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) floater.getLayoutParams();
        // The saved x of 100 is used as is, with no snap yet.
        assertEquals(100, params.x);

        idle(2000); // 100 ms to the first snap, 200 ms of snapping, 1500 ms to the half-hide
        assertEquals(430, params.y); // the bottom edge was nearest: 470 - 40
        assertEquals(20f, ((ViewGroup) floater).getChildAt(0).getTranslationY(), 0.01);
        assertEquals(430, SpUtil.getFloatingY());

        // The move from (120,440) to (60,240) has deltas -60 and -200, shifting params from
        // (100,430) to (40,230).
        touch(floater, MotionEvent.ACTION_DOWN, 120, 440);
        touch(floater, MotionEvent.ACTION_MOVE, 60, 240);
        assertEquals(40, params.x);
        assertEquals(230, params.y);
        touch(floater, MotionEvent.ACTION_UP, 60, 240);
        idle(300);
        // On release, x 40 is nearer the left edge at 0 than the right edge at 320 - 40 = 280, so
        // the button snaps to 0. y stays at 230.
        assertEquals(0, SpUtil.getFloatingX()); // dropped nearest the left edge
        assertEquals(230, SpUtil.getFloatingY());
        assertNull(game.getFragmentManager().findFragmentByTag("dialog")); // a drag is no tap

        GameHelper.getInstance().showFloater(); // shown again: the old button goes
        Thread.sleep(300);
        idle(0);
        // Exactly one FloaterView remains, and it is a new instance.
        assertEquals(1, windowViews().stream().filter(view -> view.getClass().getSimpleName().equals("FloaterView")).count());
        assertNotSame(floater, windowView(floaterClass()));
    }

    @Test
    public void edgeSnappingTakesTheNearestEdge() throws Exception {
        SpUtil.initSharedPreferences(game);
        // The right edge is 320 - 40 = 280 and the bottom edge is 470 - 40 = 430. x 30 goes to 0
        // and x 270 to 280; y 20 goes to 0 and y 420 to 430.
        int[][] cases = { // saved x, y -> snapped x, y on a 320 x 470 screen with a 40 px button
                {30, 200, 0, 200}, {270, 200, 280, 200}, {150, 20, 150, 0}, {150, 420, 150, 430}};
        for (int[] c : cases) {
            // Rerunning setUp for each case gives it fresh singletons and a fresh activity.
            setUp();
            SpUtil.initSharedPreferences(game);
            SpUtil.setFloatingX(c[0]);
            SpUtil.setFloatingY(c[1]);
            floaterAfterShow();
            // 400 ms covers the 100 ms delay and the 200 ms snap, but stops before the half-hide.
            idle(400);
            assertEquals(c[2], SpUtil.getFloatingX());
            assertEquals(c[3], SpUtil.getFloatingY());
        }
    }

    @Test
    public void aTapOpensTheSpeedDialogWhichChoosesAndStartsTheSpeed() throws Exception {
        View floater = floaterAfterShow();
        // A down and an up at the same point with no move in between count as a tap.
        touch(floater, MotionEvent.ACTION_DOWN, 10, 10);
        touch(floater, MotionEvent.ACTION_UP, 10, 10);
        SpeedViewDialog dialog = openDialog();
        View root = dialog.getView();
        TextView label = (TextView) find(root, "gamehelper_text_speed_max");
        TextView start = (TextView) find(root, "gamehelper_images_play_accelerate");
        assertEquals("x1", label.getText().toString());
        assertEquals("开始", start.getText().toString());

        // Two plus clicks step the label from x1 to x3, and one minus click brings it back to x2.
        find(root, "gamehelper_images_accelerate_plus").performClick();
        find(root, "gamehelper_images_accelerate_plus").performClick();
        assertEquals("x3", label.getText().toString());
        find(root, "gamehelper_images_accelerate_less").performClick();
        assertEquals("x2", label.getText().toString());

        start.performClick();
        assertEquals("停止", start.getText().toString());
        assertTrue(HookState.enabled());
        assertEquals(2f, HookState.multiplier(), 0.001);
        long gameStart = Jni.getInstance().getTime();
        Thread.sleep(200);
        // At 2x, 200 ms of real time should move the game clock by about 400 ms; the 380 bound
        // leaves 20 ms of slack.
        assertTrue(Jni.getInstance().getTime() - gameStart >= 380); // twice as fast as 200 ms

        start.performClick();
        assertEquals("开始", start.getText().toString());
        assertFalse(HookState.enabled());

        dialog.dismiss();
        idle(0);
        GameHelper.getInstance().dialogClick();
        dialog = openDialog();
        assertEquals("x2", ((TextView) find(dialog.getView(), "gamehelper_text_speed_max")).getText().toString());
        // Reopening keeps x2, and the seek bar shows tick 28, which the next test maps to x2.
        assertEquals(28, ((SeekBar) find(dialog.getView(), "gamehelper_id_seekbar_process")).getProgress());
    }

    @Test
    public void seekBarTicksMapToPositionsAndMultipliers() throws Exception {
        GameHelper.getInstance().init(game);
        SpUtil.setIsEnableSpeed(true);
        GameHelper.getInstance().dialogClick();
        View root = openDialog().getView();
        SeekBar seekBar = (SeekBar) find(root, "gamehelper_id_seekbar_process");
        TextView label = (TextView) find(root, "gamehelper_text_speed_max");
        assertEquals(116, seekBar.getMax());
        // setProgress snaps each tick to the nearest allowed position, e.g. 63 becomes 68 and 116
        // becomes 108. The label and HookState follow the snapped tick.
        int[][] cases = {{0, 8}, {63, 68}, {116, 108}, {30, 28}}; // tick -> snapped tick
        String[] labels = {"x0.5", "x6", "x10", "x2"};
        float[] multipliers = {0.5f, 6f, 10f, 2f};
        for (int i = 0; i < cases.length; i++) {
            seekBar.setProgress(cases[i][0]);
            assertEquals(cases[i][1], seekBar.getProgress());
            assertEquals(labels[i], label.getText().toString());
            assertEquals(multipliers[i], HookState.multiplier(), 0.001);
        }
    }

    @Test
    public void turningThePhoneFaceDownAndUpTogglesTheFloaterOnce() throws Exception {
        floaterAfterShow();
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        float g = SensorManager.GRAVITY_EARTH;

        // z above g means face up and z below -g means face down. Only a face-up reading after a
        // face-down one toggles the floater, and each toggle clears the latch.
        flip(sensors, accelerometer, g + 1); // face up without a flip first: nothing
        assertNotNull(windowView(floaterClass()));
        flip(sensors, accelerometer, -g - 1);
        assertNotNull(windowView(floaterClass()));
        flip(sensors, accelerometer, g + 1);
        assertNull(windowView(floaterClass()));
        flip(sensors, accelerometer, g + 1); // the latch was cleared: still hidden
        assertNull(windowView(floaterClass()));
        flip(sensors, accelerometer, -g - 1);
        flip(sensors, accelerometer, g + 1);
        assertNotNull(windowView(floaterClass()));

        PluginFloater floater = PluginFloater.newInstance();
        // onPause unregisters the sensor listener and onResume registers exactly one again.
        // removed unregisters it and also takes the view off the window.
        floater.onPause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        floater.onResume();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        floater.removed();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertNull(windowView(floaterClass()));
    }

    @SuppressWarnings("unchecked")
    private static Class<View> floaterClass() throws ClassNotFoundException {
        return (Class<View>) Class.forName("com.cydator.sdk.gamehelper.widget.floater.FloaterView");
    }

    private static void flip(SensorManager sensors, Sensor sensor, float z) {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{0, 0, z}).build());
    }

    @Test
    public void floaterManagerForwardsToItsFloaterAndIgnoresCallsWithoutOne() {
        final List<String> calls = new ArrayList<>();
        ZCFloater recorder = (ZCFloater) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ZCFloater.class}, (proxy, method, args) -> calls.add(method.getName()));
        ZCFloaterManager manager = new ZCFloaterManager();
        // A toggle before any floater is set is dropped, so the recorded list starts with show.
        manager.toggle();
        manager.setFloater(recorder);
        manager.show(game);
        manager.onPause();
        manager.onResume();
        manager.toggle();
        manager.hide();
        manager.removed();
        assertEquals("[show, onPause, onResume, toggle, hide, removed]", calls.toString());
    }

    @Test
    public void theSuspensionBallOpensTheDialogAndComesBackWhenItCloses() throws Exception {
        GameHelper.getInstance().init(game);
        // The ball is placed at x 0, y 100.
        ViewManager.getInstance().showSuspensionBall(game, 0, 100);
        SuspensionBall ball = windowView(SuspensionBall.class);
        assertNotNull(ball);
        assertEquals(100, ((WindowManager.LayoutParams) ball.getLayoutParams()).y);
        ball.hide();
        ball.show(0, 100);
        // Hiding and showing again reuses the same view rather than adding a new one.
        assertSame(ball, windowView(SuspensionBall.class));

        touch(ball, MotionEvent.ACTION_DOWN, 10, 110);
        touch(ball, MotionEvent.ACTION_CANCEL, 10, 110);
        idle(2000);
        // After the gesture ends, the ball snaps left and then hides half of its 40 px width, a
        // translation of -20.
        assertEquals(-20f, ball.getTranslationX(), 0.01); // snapped left, then half hidden
        touch(ball, MotionEvent.ACTION_DOWN, 10, 110);
        // A touch brings it fully back into view.
        assertEquals(0f, ball.getTranslationX(), 0.01);
        touch(ball, MotionEvent.ACTION_CANCEL, 10, 110);
        // Holding the ball down through 2000 ms keeps the half-hide from starting.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 110); // held before the half hide starts
        idle(2000);
        assertEquals(0f, ball.getTranslationX(), 0.01);
        touch(ball, MotionEvent.ACTION_CANCEL, 10, 110);

        ball.performClick();
        SpeedViewDialog dialog = openDialog();
        // Opening the dialog removes the ball; dismissing the dialog adds it back.
        assertNull(windowView(SuspensionBall.class));

        dialog.dismiss();
        idle(0);
        assertNotNull(windowView(SuspensionBall.class));
        ViewManager.getInstance().hideSuspensionBall();
        assertNull(windowView(SuspensionBall.class));
    }

    @Test
    public void aTemplateGivesTheDialogAndTheButtonItsOwnResources() throws Exception {
        GameHelper.getInstance().init(game, Template.GREEN);
        View floater = floaterAfterShowKeepingTemplate();
        ImageView button = (ImageView) ((ViewGroup) ((ViewGroup) floater).getChildAt(0)).getChildAt(0);
        // The button's background fill comes from the GREEN template's shape.
        assertEquals(0xFF43A047, ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());

        GameHelper.getInstance().dialogClick();
        SeekBar seekBar = (SeekBar) find(openDialog().getView(), "gamehelper_id_seekbar_process");
        assertNotNull(seekBar.getProgressDrawable());

        // getIdByNameByTemplate adds the current template's suffix, e.g. shape_floater_bg becomes
        // shape_floater_bg_green.
        assertEquals(Util.getIdByName(game, "drawable", "shape_floater_bg_green"),
                Util.getIdByNameByTemplate(game, "drawable", "shape_floater_bg"));
        String[] suffixes = {"blue", "green", "orange", "yellow"};
        // The suffixes are indexed by ordinal, so this test needs Template declared in the order
        // blue, green, orange, yellow.
        for (Template template : Template.values()) {
            GameHelper.getInstance().template = template;
            assertEquals(Util.getIdByName(game, "drawable", "gamehelper_seekbar_bg_" + suffixes[template.ordinal()]),
                    Util.getIdByNameByTemplate(game, "drawable", "gamehelper_seekbar_bg"));
        }
    }

    private View floaterAfterShowKeepingTemplate() throws Exception {
        GameHelper.getInstance().showFloater();
        Thread.sleep(300);
        idle(0);
        return windowView(floaterClass());
    }

    @Test
    public void theNativeClockRunsAtTheMultiplierOnlyWhileEnabledAndNeverJumps() throws Exception {
        GameHelper.getInstance().init(game);
        Jni jni = Jni.getInstance();
        // The multiplier of 4 is set but has no effect until setEE(true).
        jni.setM(4f);
        long[] off = gameAndRealMillis(jni);
        // While disabled, the game clock tracks real time within 10 ms.
        assertEquals(off[1], off[0], 10); // not enabled: 1x

        long before = jni.getTime();
        jni.setEE(true);
        long enabledAt = jni.getTime();
        // Switching on keeps the game clock continuous: the value read right after setEE is within
        // 10 ms of the one read just before it.
        assertTrue(enabledAt - before >= 0 && enabledAt - before < 10); // no jump when the rate changes
        long[] on = gameAndRealMillis(jni);
        // 100 ms of real time should give about 400 ms of game time, with 40 ms of tolerance.
        assertEquals(4 * on[1], on[0], 40); // 4x

        long last = jni.getTime();
        jni.setEE(false);
        long offAgain = jni.getTime();
        // Switching off never moves the clock backwards and adds less than 40 ms.
        assertTrue(offAgain >= last && offAgain - last < 40);
    }

    /** How far the game clock and the real clock moved over a 100 ms sleep. */
    private static long[] gameAndRealMillis(Jni jni) throws InterruptedException {
        // The real clock and the game clock are read back to back, both before and after the
        // sleep, so the two spans cover nearly the same interval.
        long real = System.currentTimeMillis();
        long game = jni.getTime();
        Thread.sleep(100);
        long gameAfter = jni.getTime();
        return new long[]{gameAfter - game, System.currentTimeMillis() - real};
    }
}
