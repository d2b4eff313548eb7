package search.hide.friends.vk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    @Test
    public void signsInThenShowsTheMainScreenAndItsMenu() {
        signIn(Activity.RESULT_OK);
        assertTrue(shown() instanceof MainFragment);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.title_activity_main_nav), toolbar.getTitle());
        assertEquals("100", new PreferenceStore(activity).get(activity.getString(R.string.USER_ID)));
        assertEquals(2, toolbar.getMenu().size());
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("MainFragment {&t=screenview}"));
    }

    @Test
    public void failedSignInShowsAnError() {
        signIn(Activity.RESULT_CANCELED);
        assertEquals(activity.getString(R.string.some_error), ShadowToast.getTextOfLatestToast());
    }
}
