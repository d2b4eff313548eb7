package search.hide.friends.vk;

import java.util.ArrayList;

import search.hide.friends.vk.model.FriendList;
import search.hide.friends.vk.model.FriendsApi;
import search.hide.friends.vk.model.PhotoList;
import search.hide.friends.vk.model.UsersApi;

public class VkApiClient {
	private final String accessToken;
	private final String apiVersion;
	private long lastRequestTime;

	VkApiClient(String token,String version){
		accessToken=token;
		apiVersion=version;
		lastRequestTime=System.currentTimeMillis();
	}

	static boolean containsUser(ArrayList<UsersApi.UserProfile>users, int id){
		for (int i = 0; i < users.size(); i++)
			if (users.get(i).getId()==id)
				return true;
		return false;
	}

	static boolean containsFriend(FriendList friends, int id){
		for (int i = 0; i < friends.getSize(); i++) {
			if (friends.getItem(i).getId() == id) {
				return true;
			}
		}
		return false;
	}

	public String request(String method, String params){
		long delta = lastRequestTime-System.currentTimeMillis();
		if (delta>0){
			try {
				Thread.sleep(delta);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		lastRequestTime=System.currentTimeMillis()+340;
		String response = new HttpPoster().post(System.getProperty("vk.api.url", "https://api.vk.com/method/")+method,
				params+"&v="+apiVersion+"&access_token="+accessToken);
		if (response.contains("error_code") && response.contains("error_code\":6")){
			try {
				Thread.sleep(390);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			response=request(method,params);
		}
		return response;
	}

	FriendList friendList() {
		return new FriendList(this);
	}

	UsersApi usersApi() {
		return new UsersApi(this);
	}

	PhotoList photoList() {
		return new PhotoList(this);
	}

	FriendsApi friendsApi() {
		return new FriendsApi(this);
	}
}
