package search.hide.friends.vk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class SearchTest extends AppTest {

    @Before
    public void signedIn() {
        signIn(Activity.RESULT_OK);
    }

    /** Opens the search screen on a user, as the friends list and the link screen do. */
    private void open(long id) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentPanel, FriendSearchFragment.newInstance(id)).commit();
        idle();
    }

    private FriendSearchFragment search(long id) throws Exception {
        open(id);
        return searched();
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void findsTheHiddenFriendsThroughFriendsAndLikes() throws Exception {
        View screen = search(200).getView();
        ListView found = screen.findViewById(R.id.lvHiddenFriends);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < found.getCount(); i++)
            names.add(((TextView) found.getAdapter().getView(i, null, found).findViewById(R.id.profile_name)).getText().toString());
        assertEquals(Set.of("Maria Volkova", "Nikita Lebedev"), names);
        assertEquals(activity.getString(R.string.countOfFoundedFriends, 2), ((TextView) screen.findViewById(R.id.foundedFriendsTextView)).getText());
        assertEquals(View.GONE, screen.findViewById(R.id.not_found_hidden_friends).getVisibility());

        // more than 20 friends: an ad targeted at the signed-in user, born 01.01.2000, female; none came, so MainActivity's
        assertEquals(List.of("slot 0 age=" + (Calendar.getInstance().get(Calendar.YEAR) - 2000) + " gender=2: no ad",
                "slot 0 age=0 gender=0: no ad"), logs("InterstitialAd"));
        assertEquals(DialogMarkFragment.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(logs("Analytics").get(2).endsWith("SearchFragment {&ea=ShowFromSearch, &ec=MarkDialog, &t=event}"));

        found.getAdapter().getView(0, null, found).findViewById(R.id.button_openlink).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, profile.getAction());
        assertTrue(profile.getDataString().matches("http://vk.com/id30[01]"));
    }

    @Test
    public void nothingFoundShowsTheNotFoundPanelAndTheWhyScreen() throws Exception {
        View screen = search(160).getView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.not_found_hidden_friends).getVisibility());
        assertEquals(List.of("slot 0 age=0 gender=0: no ad"), logs("InterstitialAd"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        screen.findViewById(R.id.btn_why_question).performClick();
        assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a private profile refuses its friends, followers and photos: the search still ends, with nothing found
        assertEquals(View.VISIBLE, search(700).getView().findViewById(R.id.not_found_hidden_friends).getVisibility());
    }

    @Test
    public void unknownTargetShowsAnErrorAndTheMainScreen() throws Exception {
        open(999);
        assertEquals(activity.getString(R.string.some_error), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof MainFragment);
    }

    @Test
    public void ratingOpensTheStoreAndIsNotAskedAgain() throws Exception {
        search(170);
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        DialogMarkFragment notNow = Robolectric.buildActivity(DialogMarkFragment.class, prompt).setup().get();
        notNow.findViewById(R.id.btn_not_now).performClick();
        assertTrue(notNow.isFinishing());
        assertNull(shadowOf(notNow).getNextStartedActivity());

        DialogMarkFragment rate = Robolectric.buildActivity(DialogMarkFragment.class, prompt).setup().get();
        rate.findViewById(R.id.btn_mark).performClick();
        assertEquals("set", new PreferenceStore(rate).get("statusMark"));
        assertEquals("market://details?id=search.hide.friends.vk", shadowOf(rate).getNextStartedActivity().getDataString());

        search(170);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
