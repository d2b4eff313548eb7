package search.hide.friends.vk;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.my.target.ads.InterstitialAd;
import com.my.target.common.CustomParams;
import com.squareup.picasso.Picasso;
import com.vk.sdk.VKAccessToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import search.hide.friends.vk.model.FollowersResponse;
import search.hide.friends.vk.model.FriendList;
import search.hide.friends.vk.model.FriendsApi;
import search.hide.friends.vk.model.UsersApi;
import search.hide.friends.vk.model.UsersApi.UserProfile;

public class FriendSearchFragment extends Fragment  {
	private PreferenceStore preferences;
	private ArrayList<UserProfile> foundUsers;
	private HiddenFriendsAdapter adapter;
	private VkApiClient api;
	private FriendList friendsList;
	private TextView stageText;
	private TextView percentText;
	private TextView foundText;
	private LinearLayout notFoundLayout;
	private int progress;
	private int total;
	private Thread searchThread;
	private String userId;
	private Context context;
	private Tracker tracker;
	private UserProfile currentUser;
	private long lastUpdate;

	public static FriendSearchFragment newInstance(long param) {
		FriendSearchFragment fragment = new FriendSearchFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("USER_ID",param);
		fragment.setArguments(bundle);
		return fragment;
	}

	private class SearchTask implements Runnable {

		@Override
		public void run() {
			try {
				fetchFriends();

				collectCandidates();

				notifyFinished();
			} catch (NullPointerException e){
				if(api==null) {
					Log.e("VKApi", "Thread stop with null API");
				}
			}
		}
	}

	private void updatePercent(float percent){
		try {
			percentText.setText(getString(R.string.percentOfSearch, percent));
		}catch (IllegalStateException e){
			Log.e("SearchFragment:2",e.getMessage());
		}
	}

	private void publishFound(UserProfile profile){
		final Activity activity = getActivity();
		if (activity != null){
			activity.runOnUiThread(()->addFoundUser(profile));
		}
	}

	private void searchBatch(String[]userFriends, int rest, int offset){
		String friendsStrings[]=new String[rest>=25?25:rest];
		System.arraycopy(userFriends, offset, friendsStrings, 0, rest>=25?25:rest);
		FriendsApi.FriendsByIdsResponse candidates = api.friendsApi().getFriendsByIds(friendsStrings);
		for (int i=0;i<candidates.getCount();i++){
			setProgress(getProgress()+1);
			if ((candidates.getItem(i).getFriendsList().contains(userId))
					&& !VkApiClient.containsFriend(friendsList,candidates.getItem(i).getId())
					&& !VkApiClient.containsUser(foundUsers,candidates.getItem(i).getId())){
				try {
					String id = String.valueOf(candidates.getItem(i).getId());
					UserProfile profile = api.usersApi().getUser(id, new String[]{"photo_100"});
					if (profile != null) {
						publishFound(profile);
					}
				}catch (Exception e){
					OkHttpClient client = new OkHttpClient();
					String data = String.format("Error mes[%s]: id[%s] searchId[%s] checkingId [%s]", e.getMessage(),
							VKAccessToken.currentToken().userId,
							userId, candidates.getItem(i).getId());
					FormBody formBody = new FormBody.Builder()
							.add("data", data)
							.build();
					Request request = new Request.Builder()
							.url("https://bugtracker.example/bug-track.php")
							.post(formBody)
							.build();
					try {
						client.newCall(request).execute();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

	private int getTotal() {
		return total;
	}

	private int getProgress() {
		return progress;
	}

	private void collectCandidates() {
		UsersApi usersApi = api.usersApi();
		final int COUNT = 24;
		FollowersResponse followersResponse = usersApi.getFollowers(userId,1000,0);

		ArrayList<String> hiddenCandidate = new ArrayList<>();
		int size = api.photoList().fetchPhotos(userId,200).getCount();

		postStage(3);
		setTotal(size);
		setProgress(0);
		if (size<25){
			hiddenCandidate.addAll(api.friendsApi().getUserPhotos(userId,size,0));
			setProgress(size);
		}
		if(size>COUNT) {
			int offset = 0;
			while (size > COUNT) {
				hiddenCandidate.addAll(api.friendsApi().getUserPhotos(userId, COUNT, offset));
				offset+=COUNT;
				size -= COUNT;
				setProgress(offset);
			}
			if (size!=0) {
				hiddenCandidate.addAll(api.friendsApi().getUserPhotos(userId, size,offset));
				setProgress(offset+size);
			}
		}

		postStage(4);
		setProgress(0);

		List<String> tempList = new ArrayList<>();
		tempList.addAll(0,new HashSet<>(hiddenCandidate));
		tempList.removeAll(followersResponse.getItems());
		tempList.removeAll(friendsList.getIds());
		String[] userFriends = tempList.toArray(new String[0]);
		setTotal(userFriends.length);
		int rest=userFriends.length;
		int offset=0;
		for (;offset+25< userFriends.length;){
			searchBatch(userFriends, rest, offset);
			offset+=25;
			rest-=25;
		}
		if (rest>0) {
        	searchBatch(userFriends, rest, offset);
        }
	}

	private void notifyFinished() {
		final Activity activity = getActivity();
		if (activity != null)
			activity.runOnUiThread(this::showResults);
	}

	private void refreshIfStale(){
		if (lastUpdate+30<new Date().getTime()/1000)
			refreshActivity();
	}

	private void prepareUser(){
		currentUser = api.usersApi().getUser("",new String[]{"bdate,sex"});
		if (currentUser==null)
			currentUser = api.usersApi().newUserProfile();

		// Показываем рекламу, только если друзей больше 20
        if (friendsList.getCount()>20) {
            showInterstitialAd();
        }
		else{
			refreshActivity();
		}
	}

	private void refreshActivity(){
		MainActivity activity = (MainActivity) getActivity();
		if (activity != null) {
			activity.runOnUiThread(activity::showInterstitialAd);
			lastUpdate= new Date().getTime()/1000;
		}
	}

	private void showResults(){
		setProgress(getTotal());
		if (foundUsers.size() == 0) {
			notFoundLayout.setVisibility(View.VISIBLE);
		} else {
			if (!preferences.get("statusMark").equals("set")){
				startActivity(new Intent(getActivity(),DialogMarkFragment.class));
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("MarkDialog")
						.setAction("ShowFromSearch")
						.build());
				return;
			}
		}
		refreshIfStale();
	}

	private void hideKeyboard(View view){
		Activity activity = getActivity();
		if (activity == null)
			return;
		InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null && view != null)
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private void addFoundUser(UserProfile profile){
		if (VkApiClient.containsUser(foundUsers,profile.getId()))
			return;
		foundUsers.add(profile);
		adapter.notifyDataSetChanged();
		updateFoundCount();
	}

	private class HiddenFriendsAdapter extends BaseAdapter {
		final Context context;
		final ArrayList<UserProfile> users;
		final LayoutInflater inflater;

		HiddenFriendsAdapter(Context context,ArrayList<UserProfile> users){
			this.context=context;
			this.users=users;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		UserProfile getFoundUser(int position){
			return (UserProfile)this.getItem(position);
		}

		@Override
		public int getCount(){
			return users.size();
		}

		@Override
		public Object getItem(int position){
			return users.get(position);
		}

		@Override
		public long getItemId(int position){
			return position;
		}

		private void openProfile(UserProfile profile, View v){
			String id = String.valueOf(profile.getId());
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vk.com/id" + id));
			startActivity(i);
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup){
			if(view==null)
				view = inflater.inflate(R.layout.listview_row_hf, viewGroup, false);

			UserProfile profile = getFoundUser(position);
			((TextView)view.findViewById(R.id.profile_name)).setText(String.format("%s %s", profile.getFirstName(), profile.getLastName()));
			((TextView)view.findViewById(R.id.profile_id)).setText(String.valueOf(profile.getId()));
			view.findViewById(R.id.button_openlink)
					.setOnClickListener(v->openProfile(profile,v));
			CircularImageView imgProfile = (CircularImageView) view.findViewById(R.id.profile_photo);
			Picasso.get()
					.load(profile.getPhoto100())
					.into(imgProfile);
			return view;
		}
	}

	private void updateFoundCount(){
		try {
			foundText.setText(getString(R.string.countOfFoundedFriends, foundUsers.size()));
		}catch (IllegalStateException e){
			Log.e("SearchFragment:1",e.getMessage());
		}
	}

	private void setProgress(int value) {
		this.progress=value;
		float percent=total>0?(float)value / total * 100:100;
		final Activity activity=getActivity();
		if (activity != null){
			activity.runOnUiThread(()->updatePercent(percent));
		}
	}

	private void setTotal(int value) {
		this.total=value;
	}

	private void postStage(int i) {
		final Activity activity=getActivity();
		if (activity != null){
			activity.runOnUiThread(()->updateStageText(i));
		}
	}

	private void updateStageText(int stage){
		try {
			stageText.setText(getString(R.string.stageOfSearch, stage));
		}catch (IllegalStateException e){
			Log.e("SearchFragment:3",e.getMessage());
		}
	}

	private void showInterstitialAd(){
		InterstitialAd interstitialAd = new InterstitialAd(Integer.valueOf(getString(R.string.AD_REWARDED_ID)),context);
		CustomParams customParams = interstitialAd.getCustomParams();
		customParams.setAge(currentUser.getAge());
		customParams.setGender(currentUser.getSex()==1?2:1);
		interstitialAd.setListener(new InterstitialAd.InterstitialAdListener() {
			@Override
			public void onLoad(InterstitialAd interstitialAd) {
				interstitialAd.show();
			}

			@Override
			public void onNoAd(String s, InterstitialAd interstitialAd) {
				refreshActivity();
			}

			@Override
			public void onClick(InterstitialAd interstitialAd) {
			}

			@Override
			public void onVideoCompleted(InterstitialAd interstitialAd) {
			}

			@Override
			public void onDismiss(InterstitialAd interstitialAd) {
			}

			@Override
			public void onDisplay(InterstitialAd interstitialAd) {
			}
		});
		interstitialAd.load();
	}

	private void openIntro(View v){
		startActivity(new Intent(context,IntroActivity.class));
	}

	private void fetchFriends(){
		friendsList = api.friendList().fetchFriends(userId,5000,0,new String[]{"id"});
		if (friendsList.getCount()>=5000){
			friendsList.addItems(api.friendList().fetchFriends(userId,5000,5000,new String[]{"id"}).getItems());
		}
		prepareUser();

		postStage(1);
		setTotal(friendsList.getCount());
		setProgress(0);
		int i = 0;
		// Удаляем деактивированных друзей
		while (i<friendsList.getSize()){
			if (friendsList.getItem(i).isDeactivated()){
				friendsList.removeItem(i);
			} else {
				i++;
			}
			setProgress(i);
		}
		setTotal(friendsList.getSize());
		setProgress(0);
		postStage(2);
		// Цикл поиска совпадений в друзьях
		i = 0;
		while (i<friendsList.getSize()){
			setProgress(i+1);
			FriendList unkPeopleFriendsList = api.friendList().fetchFriends(String.valueOf(friendsList.getItem(i).getId()),300,0,new String[]{"id"});
			StringBuilder str = new StringBuilder();
			if (unkPeopleFriendsList.getSize()>0){
				for(FriendList.FriendProfile friend:unkPeopleFriendsList.getItems()){
					if (!friend.isDeactivated()) {
						str.append(friend.getId());
						str.append(",");
					}
				}
				if (str.length()!=0) {
					FriendsApi.MutualResponse friendOfFriendList = api.friendsApi()
							.getMutualFriends(String.valueOf(friendsList.getItem(i).getId()), str.toString());
					if (friendOfFriendList.getCount()>0){
						for (int j = 0;j<friendOfFriendList.getCount();j++){
							if ((friendOfFriendList.isMutualWith(j,userId))
									&& !VkApiClient.containsUser(foundUsers,friendOfFriendList.getEntry(j).getId())
									&& !VkApiClient.containsFriend(friendsList,friendOfFriendList.getEntry(j).getId())){
								UserProfile profile = api.usersApi().getUser(String.valueOf(friendOfFriendList.getEntry(j).getId()), new String[]{"photo_100"});
								if (profile!=null)
									publishFound(profile);
							}
						}
					}
				}
			}
			i++;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View searchFragmentLayout = inflater.inflate(R.layout.fragment_search, container, false);
		api = new VkApiClient(VKAccessToken.currentToken().accessToken,"5.63");
		Activity activity=getActivity();
		if (activity == null){
			return searchFragmentLayout;
		}

		UserProfile user = api.usersApi().getUser(userId,new String[]{"photo_200"});
		if (user == null){
			Toast.makeText(context,context.getString(R.string.some_error),Toast.LENGTH_LONG).show();
			((MainActivity) activity).showMainFragment();
			return null;
		}
		((Toolbar) activity.findViewById(R.id.toolbar))
				.setTitle(String.format("%s %s", user.getFirstName(), user.getLastName()));

		MyApplication application = (MyApplication)activity.getApplication();
		tracker = application.getTracker();
		tracker.setScreenName("SearchFragment");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		notFoundLayout = (LinearLayout) searchFragmentLayout.findViewById(R.id.not_found_hidden_friends);
		// User photo ImageView
		CircularImageView photoView = (CircularImageView) searchFragmentLayout
				.findViewById(R.id.imgSearcherUser);
		// Picasso set image
		Picasso.get()
				.load(user.getPhoto200())
				.into(photoView);
		// Search progress TextViews
		stageText = (TextView) searchFragmentLayout
				.findViewById(R.id.stageOfSearchTextView);
		percentText = (TextView) searchFragmentLayout
				.findViewById(R.id.percentOfSearchTextView);
		foundText = (TextView) searchFragmentLayout
				.findViewById(R.id.foundedFriendsTextView);
		// Open Intro button
		((Button) searchFragmentLayout.findViewById(R.id.btn_why_question)).setOnClickListener(this::openIntro);
		preferences=new PreferenceStore(context);
		// Init foundings, adapter and foundings listView
		foundUsers = new ArrayList<>();
		// Update findings text
		updateFoundCount();
		adapter = new HiddenFriendsAdapter(context, foundUsers);
		ListView foundUsersList = (ListView) searchFragmentLayout.findViewById(R.id.lvHiddenFriends);
		foundUsersList.setAdapter(adapter);
		// Launch searching process
		searchThread = new Thread(new SearchTask());
		searchThread.start();
		// Hiding keyboard when fragment init
		hideKeyboard(searchFragmentLayout);

		return searchFragmentLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
			userId=String.valueOf(getArguments().getLong("USER_ID"));
		context=getContext();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		api=null;
		if (searchThread!=null)
			searchThread.interrupt();
	}
}
