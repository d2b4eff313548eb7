/*
 * Shows the signed-in user's friend list in a searchable list and opens a search screen for the
 * friend whose row button is tapped. onCreateView shows a loading screen and builds a VkApiClient
 * from the current access token. It then starts a worker thread that fetches the friends with
 * their photo_100 field and builds the adapter. That thread hands back to the UI thread, which
 * attaches the adapter and hides the loading screen. The search field narrows the adapter to
 * friends whose "first last" name contains the typed text, ignoring case.
 */
package search.hide.friends.vk;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;
import com.vk.sdk.VKAccessToken;

import search.hide.friends.vk.model.FriendList;
import search.hide.friends.vk.model.FriendList.FriendProfile;

import java.util.ArrayList;
import java.util.List;

public class FriendsFragment extends Fragment {
    /**
     * Shared by the UI thread and the loader thread; filled in onCreateView before the loader
     * thread starts.
     */
    private VkApiClient vkApi;
    private Activity activity;
    private FriendsAdapter adapter;
    private FriendList friendsData;
    private ListView friendsList;

    /**
     * Runs on the worker thread. friendsData is kept on the fragment, so if the view is created
     * again on the same instance the list already fetched is reused and no new request is made.
     */
    private void loadFriends(final View view) {
        if (this.friendsData == null)
            friendsData = vkApi.friendList()
                    .fetchFriends("", 5000, 0, new String[]{"photo_100"});

        // The adapter is built off the UI thread, but it is attached to the ListView only inside
        // runOnUiThread, because views may be touched only from the UI thread.
        adapter = new FriendsAdapter(activity, friendsData);
        activity.runOnUiThread(() -> showFriends(view));
    }

    private void showFriends(final View view) {
        friendsList.setAdapter(adapter);
        view.findViewById(R.id.load_screen).setVisibility(View.GONE); // hide loading screen
    }

    /**
     * Removes the top back-stack entry and puts back the main toolbar title; the host must be an
     * AppCompatActivity with a toolbar whose id is R.id.toolbar, or the casts fail.
     */
    private void closeFragment(final View view) {
        ((AppCompatActivity) activity).getSupportFragmentManager().popBackStack();
        ((Toolbar) activity.findViewById(R.id.toolbar))
                .setTitle(getString(R.string.title_activity_main_nav));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_friends, container, false);
        // Stays visible until showFriends runs after the fetch completes.
        view.findViewById(R.id.load_screen).setVisibility(View.VISIBLE);

        // Kept in a field because the loader thread and the adapter need the activity later.
        activity = getActivity();

        final ImageView closeImg = (ImageView) view.findViewById(R.id.imgCloseChooseFriend);
        closeImg.setOnClickListener(v -> closeFragment(v));

        EditText searchField = (EditText) view.findViewById(R.id.edtSearchFriend);
        searchField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Text typed before loading finishes is not applied: the new adapter starts with
                // every friend whatever the field holds, and only the next edit filters it.
                if (adapter != null) {
                    adapter.filter(s.toString());
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        // The cast requires the app's Application class to be MyApplication; the screen view is
        // reported under the name "FriendsFragment".
        MyApplication application = (MyApplication) activity.getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.setScreenName("FriendsFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        friendsList = (ListView) view.findViewById(R.id.FriendsList);
        vkApi = new VkApiClient(VKAccessToken.currentToken().accessToken, "5.63");
        // The fetch is a blocking network call, so it runs on a new thread; the view is passed
        // along so showFriends can later hide its loading screen.
        new Thread(() -> loadFriends(view)).start();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Keeps the full list and a filtered copy; getCount, getItem and getView all index
     * filteredFriends, so a position always refers to the list as it is currently filtered.
     */
    private class FriendsAdapter extends ArrayAdapter {
        final List<FriendProfile> friends;
        private final LayoutInflater inflater;
        private final List<FriendProfile> filteredFriends;

        FriendsAdapter(final Activity context, final FriendList friends) {
            super(context, R.layout.listview_row_cf, friends.getItems());
            this.friends = friends.getItems();
            this.filteredFriends = new ArrayList<>();
            // The filtered copy starts with every friend, so the list is unfiltered until the user
            // types.
            this.filteredFriends.addAll(this.friends);
            this.inflater = context.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return filteredFriends.size();
        }

        @Override
        public Object getItem(int position) {
            return getFriend(position);
        }

        /**
         * For a deactivated profile only a toast is shown. Otherwise fragmentPanel is replaced by
         * the search fragment for that friend's id, and this replacement is not added to the back
         * stack.
         */
        private void openProfile(final FriendProfile profile, final View v) {
            if (profile.isDeactivated()) {
                Toast.makeText(getContext(), getString(R.string.err_user_deactivated), Toast.LENGTH_SHORT).show();
            } else {
                final FriendSearchFragment f = FriendSearchFragment.newInstance(profile.getId());
                final FragmentTransaction transaction = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragmentPanel, f);
                transaction.commit();
            }
        }

        public FriendProfile getFriend(int i) {
            return filteredFriends.get(i);
        }

        /**
         * The filtered list is rebuilt from the full friendsData each time, so deleting characters
         * widens the results again. Example: "ANN" becomes "ann", which matches "Anna Smith"
         * because "anna smith" contains it; an empty string restores everyone.
         */
        void filter(String charText) {
            charText = charText.toLowerCase();
            filteredFriends.clear();
            if (charText.length() == 0)
                filteredFriends.addAll(friendsData.getItems());
            else {
                for (FriendProfile f : friendsData.getItems()) {
                    if ((f.getFirstName() + " " + f.getLastName()).toLowerCase()
                            .contains(charText))
                        filteredFriends.add(f);
                }
            }
            // Makes the ListView call getCount and getView again, so it shows the new filtered
            // list.
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(final int position) {
            // The id is just the position, so a friend's id changes whenever the filter changes.
            return position;
        }

        @Override
        public View getView(final int position, final View reuseView, final ViewGroup parent) {
            final View rowView;
            // Recycled rows are reused as they are. Every field, including the click listener, is
            // reset below, so a reused row never keeps the previous friend's data or action.
            if (reuseView == null)
                rowView = inflater.inflate(R.layout.listview_row_cf, parent, false);
            else
                rowView = reuseView;

            final FriendProfile friend = getFriend(position);
            final TextView fname = (TextView) rowView.findViewById(R.id.profile_fname);
            fname.setText(String.format("%s %s", friend.getFirstName(), friend.getLastName()));

            final TextView fid = (TextView) rowView.findViewById(R.id.profile_fid);
            fid.setText(String.valueOf(friend.getId()));

            rowView.findViewById(R.id.btnStartSearchFriend).setOnClickListener(v -> openProfile(friend, v));

            final CircularImageView photo = (CircularImageView) rowView.findViewById(R.id.profile_fphoto);
            // Picasso loads the photo asynchronously from the friend's photo_100 URL into the
            // circular image.
            Picasso.get().load(friend.getPhoto100()).into(photo);

            return rowView;
        }
    }
}
