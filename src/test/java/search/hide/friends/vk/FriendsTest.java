package search.hide.friends.vk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FriendsTest extends AppTest {
    private ListView list;

    private void openFriends() throws InterruptedException {
        signIn(Activity.RESULT_OK);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);
        idle();
        View loadScreen = shown().getView().findViewById(R.id.load_screen);
        idleUntil(() -> loadScreen.getVisibility() == View.GONE);
        list = shown().getView().findViewById(R.id.FriendsList);
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private String name(int position) {
        return ((TextView) row(position).findViewById(R.id.profile_fname)).getText().toString();
    }

    @Test
    public void listsFiltersAndSearchesTheVisibleFriends() throws Exception {
        openFriends();
        assertEquals(4, list.getCount());
        assertEquals("Denis Orlov", name(0));
        assertEquals("Boris Petrov", name(3));
        EditText filter = shown().getView().findViewById(R.id.edtSearchFriend);
        filter.setText("VER");
        assertEquals(1, list.getCount());
        assertEquals("Vera Pavlova", name(0));
        filter.setText("");
        assertEquals(4, list.getCount());

        row(1).findViewById(R.id.btnStartSearchFriend).performClick();
        idle();
        assertTrue(shown() instanceof FriendSearchFragment);
        assertEquals("Gleb Sokolov", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        searched();
    }

    @Test
    public void deactivatedFriendShowsAToast() throws Exception {
        openFriends();
        row(0).findViewById(R.id.btnStartSearchFriend).performClick();
        assertEquals(activity.getString(R.string.err_user_deactivated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeReturnsToTheMainScreen() throws Exception {
        openFriends();
        ((Toolbar) activity.findViewById(R.id.toolbar)).setTitle("other");
        shown().getView().findViewById(R.id.imgCloseChooseFriend).performClick();
        idle();
        assertTrue(shown() instanceof MainFragment);
        assertEquals(activity.getString(R.string.title_activity_main_nav), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }
}
