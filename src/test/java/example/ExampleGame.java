package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.cydator.sdk.gamehelper.GameHelper;
import com.cydator.sdk.gamehelper.HookState;
import com.cydator.sdk.gamehelper.Jni;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: a host game and a shop app embedding the SDKs, run under Robolectric by
 * {@code mvn -B test -Dtest=ExampleGame}. It prints what appeared; it checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /** The host game's Activity: it starts the game helper and shows its floating button. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            GameHelper.getInstance().init(this);
            GameHelper.getInstance().showFloater();
        }
    }

    @Test
    public void gameHelper() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Thread.sleep(300); // showFloater() shows the button from a 100 ms timer
        shadowOf(Looper.getMainLooper()).idle();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            System.out.println("game helper: on the window: " + view.getClass().getSimpleName());
        }
        System.out.println("game helper: loaded " + Jni.getInstance().isLoad() + ", hooked " + Jni.getInstance().isHook()
                + ", hook type " + HookState.hookType() + ", library " + HookState.libraryPath());
    }
}
