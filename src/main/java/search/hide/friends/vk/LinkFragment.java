/*
 * Lets the user type a profile link and opens the friend search screen for that profile. The
 * button starts a worker thread that takes the text after the first "com", looks the user up with
 * the "blacklisted" field and checks the result. Blacklisted or deactivated profiles, and the
 * user's own profile, are refused with a toast; any other profile's id opens FriendSearchFragment
 * with a back-stack entry. All toasts and the fragment change are posted to the UI thread.
 */
package search.hide.friends.vk;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.vk.sdk.VKAccessToken;

import search.hide.friends.vk.model.UsersApi.UserProfile;

public class LinkFragment extends Fragment {
    private Activity activity;
    private VkApiClient vkApi;
    private EditText linkField;

    /**
     * The lookup is a network call, so it runs on a new thread instead of the click handler's UI
     * thread.
     */
    private void onSearchClick(final View view) {
        new Thread(() -> searchByLink()).start();
    }

    private void searchByLink() {
        // An empty field gets a toast and returns before any network request.
        if (linkField.getText().toString().length() == 0) {
            activity.runOnUiThread(() -> Toast.makeText(activity, activity.getString(R.string.err_set_link), Toast.LENGTH_SHORT).show());
            return;
        }

        final UserProfile userInfo;
        // -1 means no target; it is replaced only when every check passes, and the code after the
        // try opens the search screen only in that case.
        long friendId = -1;

        try {
            // the part after "com/" is the user's id or screen name
            final String id = linkField.getText().toString().split("com", 2)[1].substring(1);

            userInfo = vkApi.usersApi().getUser(id, new String[]{"blacklisted"});
            if (userInfo.isBlacklisted())
                activity.runOnUiThread(() -> Toast.makeText(activity, R.string.err_your_art_in_black_list, Toast.LENGTH_SHORT).show());
            else if (userInfo.isDeactivated())
                activity.runOnUiThread(() -> Toast.makeText(activity, R.string.err_user_deactivated, Toast.LENGTH_SHORT).show());
            else if (!String.valueOf(userInfo.getId()).equals(new PreferenceStore(activity).get(activity.getString(R.string.USER_ID)))) {
                friendId = userInfo.getId();
            } else
                activity.runOnUiThread(() -> Toast.makeText(activity, activity.getString(R.string.err_its_your_link), Toast.LENGTH_SHORT).show());

        } catch (final Exception excep) {
            // Any exception, whether from parsing the link or from the user lookup, is reported as
            // an incorrect link.
            activity.runOnUiThread(() -> Toast.makeText(activity, activity.getString(R.string.err_incorrect_link), Toast.LENGTH_SHORT).show());
        }

        if (friendId != -1) {
            final FriendSearchFragment f = FriendSearchFragment.newInstance(friendId);
            // commitAllowingStateLoss lets the posted transaction go through even if the
            // activity's state was saved before it runs; addToBackStack means Back returns to this
            // screen.
            activity.runOnUiThread(() -> {
                final FragmentTransaction transaction = ((AppCompatActivity) this.activity).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragmentPanel, f);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            });
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_link, container, false);

        activity = getActivity();

        MyApplication application = (MyApplication) activity.getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.setScreenName("LinkFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        final Button button = (Button) view.findViewById(R.id.btn_startSearchWithLink);
        button.setOnClickListener(v -> onSearchClick(v));

        linkField = (EditText) view.findViewById(R.id.edt_linkForSearch);
        // The field starts with a sample link in the form the parser above expects.
        linkField.setText("https://vk.com/example_user");

        // Needs a current VK access token; the client is built here so the worker thread can use
        // it later.
        vkApi = new VkApiClient(VKAccessToken.currentToken().accessToken, "5.63");

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
