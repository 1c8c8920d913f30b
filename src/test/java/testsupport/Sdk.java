/*
 * Returns the game SDK to the state a freshly started process would have, because Robolectric
 * tests share one JVM and static fields would otherwise carry over. newProcess resets those
 * statics by reflection and installs the host's manifest meta-data. loggedIn builds on that state
 * to give tests a manager with a player already logged in.
 */
package testsupport;

import android.app.Activity;
import android.os.Bundle;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.DeviceMsg;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.util.ApiClient;

import com.xcloudplay.messagesdk.MessageSdkHelper;

import org.robolectric.RuntimeEnvironment;

import standin.GameServerStandIn;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Starts each test as a fresh process of the host game would: the game SDK's statics as at start-up. */
public final class Sdk {
    public static final String GAME_ID = "1001";

    /** The host game's Activity. */
    public static class Game extends Activity {
    }

    /**
     * Each field is set by class and field name, so none of these classes need to expose them.
     */
    public static void newProcess() throws Exception {
        set("com.valnonor.sdk.ValnonorSDKManager", "instance", null);
        set("com.valnonor.sdk.ValnonorSDKManager", "isInstance", false);
        set("com.valnonor.sdk.ValnonorSDKManager", "isFirstPrivacy", true);
        set("com.valnonor.sdk.ValnonorSDKManager", "isFirstFloatingView", true);
        set("com.valnonor.sdk.ValnonorSDKAppService", "isLoggedIn", false);
        set("com.valnonor.sdk.ValnonorSDKAppService", "channel", null);
        set("com.valnonor.sdk.ValnonorSDKAppService", "serviceCount", 0);
        set("com.valnonor.sdk.ValnonorSDKAppService", "isPaying", false);
        set("com.valnonor.sdk.ValnonorSDKAppService", "isHeartbeatRunning", false);
        set("com.valnonor.sdk.ValnonorSDKAppService", "isPolling", false);
        set("com.valnonor.sdk.ValnonorSDKAppService", "loginResult", 0);
        set("com.valnonor.sdk.ValnonorSDKAppService", "roleData", null);
        set("com.valnonor.sdk.util.ApiClient", "instance", null);
        set("com.valnonor.sdk.util.LocalStore", "instance", null);
        set("com.valnonor.sdk.db.UserDao", "instance", null);
        // The message SDK's cloud flag and intercepted payments are static too, and are reset with
        // the rest.
        MessageSdkHelper.runOnCloud(false, null);
        MessageSdkHelper.interceptedPayments.clear();
        Bundle metaData = new Bundle();
        metaData.putString("VALNONOR_GAME_ID", GAME_ID);
        metaData.putString("VALNONOR_CHANNEL", "demo");
        // The meta-data is written into the package info Robolectric keeps for the running
        // application, giving the game id and channel the SDK reports.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = metaData;
    }

    /**
     * The host game after init and a player's login: the SDK's manager on game, and user logged in on
     * the server stand-in with the password "secret1".
     */
    public static ValnonorSDKManager loggedIn(Activity game, GameServerStandIn server, String user) throws Exception {
        // Stores isprivacy false in "user_setting" before getInstance. The user is then registered
        // and logged in through ApiClient, and userInfo, deviceMsg and isLoggedIn are set directly
        // on the service.
        game.getSharedPreferences("user_setting", 0).edit().putBoolean("isprivacy", false).commit();
        ValnonorSDKManager manager = ValnonorSDKManager.getInstance(game, () -> { });
        server.register(user, "secret1");
        ValnonorUserInfo info = new ValnonorUserInfo();
        info.username = user;
        info.password = "secret1";
        ApiClient.getInstance(game).login(info.buildJson(game).toString());
        ValnonorSDKAppService.userInfo = info;
        ValnonorSDKAppService.deviceMsg = new DeviceMsg();
        ValnonorSDKAppService.isLoggedIn = true;
        return manager;
    }

    /**
     * A null receiver works because every field reset here is static; setAccessible lets fields
     * that are not public be written.
     */
    private static void set(String type, String name, Object value) throws Exception {
        Field field = Class.forName(type).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
