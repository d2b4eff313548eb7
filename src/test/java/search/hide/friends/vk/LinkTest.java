package search.hide.friends.vk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LinkTest extends AppTest {

    private void searchByLink(String link) throws InterruptedException {
        ((EditText) shown().getView().findViewById(R.id.edt_linkForSearch)).setText(link);
        int toasts = ShadowToast.shownToastCount();
        shown().getView().findViewById(R.id.btn_startSearchWithLink).performClick();
        // the request runs on another thread, so the click returns before its answer is shown
        assertEquals(toasts, ShadowToast.shownToastCount());
        idleUntil(() -> ShadowToast.shownToastCount() > toasts || !(shown() instanceof LinkFragment));
    }

    private void openLink() {
        signIn(Activity.RESULT_OK);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(1, 0);
        idle();
    }

    @Test
    public void linkToAnotherUserOpensTheSearch() throws Exception {
        openLink();
        searchByLink("https://vk.com/vera");
        assertTrue(shown() instanceof FriendSearchFragment);
        assertEquals("Vera Pavlova", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        searched();
    }

    @Test
    public void badLinksShowTheirToasts() throws Exception {
        openLink();
        Object[][] links = {{"", R.string.err_set_link}, {"https://vk.ru/vera", R.string.err_incorrect_link},
                {"https://vk.com/taras", R.string.err_your_art_in_black_list}, {"https://vk.com/denis", R.string.err_user_deactivated},
                {"https://vk.com/anna", R.string.err_its_your_link}};
        for (Object[] link : links) {
            searchByLink((String) link[0]);
            assertEquals((String) link[0], activity.getString((Integer) link[1]), ShadowToast.getTextOfLatestToast());
            assertTrue(shown() instanceof LinkFragment);
        }
    }
}
