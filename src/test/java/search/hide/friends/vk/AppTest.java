package search.hide.friends.vk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.squareup.picasso.PicassoProvider;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKServiceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import vkapi.VkApiServer;

/** Starts the app as its users do, against the VK API stand-in serving the sample graph. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static VkApiServer server;
    MainActivity activity;

    @Before
    public void startHost() throws Exception {
        if (server == null) {
            server = new VkApiServer("stubs/vkapi/graph.txt", 0);
            System.setProperty("vk.api.url", server.url());
        }
        Robolectric.setupContentProvider(PicassoProvider.class);
        VKSdk.wakeUpSession(RuntimeEnvironment.getApplication());
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void signOut() {
        VKSdk.logout();
    }

    /** Answers the VK SDK's sign-in as a user who signed in would: the token is saved, then the result comes. */
    void signIn(int result) {
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(VKServiceActivity.class.getName(), login.getComponent().getClassName());
        if (result == Activity.RESULT_OK) {
            Map<String, String> parameters = new HashMap<>();
            parameters.put(VKAccessToken.ACCESS_TOKEN, "token100");
            parameters.put(VKAccessToken.USER_ID, "100");
            VKAccessToken.tokenFromParameters(parameters).save();
        }
        shadowOf(activity).receiveResult(login, result, result == Activity.RESULT_OK ? new Intent() : null);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what other threads post to the main thread until the condition holds, for five seconds at most. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentPanel);
    }

    /** Waits for the search thread of the screen shown, then for what it posted to the screen. */
    FriendSearchFragment searched() throws Exception {
        FriendSearchFragment search = (FriendSearchFragment) shown();
        java.lang.reflect.Field thread = FriendSearchFragment.class.getDeclaredField("searchThread");
        thread.setAccessible(true);
        ((Thread) thread.get(search)).join();
        idle();
        return search;
    }
}
