/*
 * Fetches a user's friends through the API client, parses them with Gson, and then serves as a
 * list that callers read and edit by position. fetchFriends builds the query, strips the reply
 * wrapper and returns a new FriendList. count keeps the total from the reply, while getSize
 * reports the items actually held.
 */
package search.hide.friends.vk.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import search.hide.friends.vk.VkApiClient;

public class FriendList {
    /**
     * Result for an empty or error reply: no client, zero count and an immutable empty list, so
     * addItems with any entries throws on it.
     */
    private FriendList() {
        vkApi = null;
        items = Collections.emptyList();
        count = 0;
    }
    private final VkApiClient vkApi;
    private int count;
    private List<FriendProfile> items;

    public int getCount() { return count; }
    public FriendList(VkApiClient apiClient) {
        vkApi = apiClient;
        items = new ArrayList<>();
    }

    public FriendProfile getItem (int position) { return items.get(position); }

    public FriendList fetchFriends(String id, int number, int offset,
                                   String[] qFields) {

        // Each part is added only when set: id "5", number 10, offset 0 and fields {"photo_100"}
        // give user_id=5&count=10&fields=photo_100.
        String query = (!id.equals("") ? "user_id=" + id : "") +
                (number > 0 ? "&count=" + number : "") +
                (offset > 0 ? "&offset=" + offset : "") +
                (qFields.length > 0 ? "&fields=" + TextUtils.join(",", qFields) : "");

        String response = vkApi.request("friends.get", query);
        if (response.length() == 0 || response.contains("error_code"))
            return new FriendList();

        // Removes the response key and the final closing brace so the inner object maps straight
        // onto count and items.
        String corrected = response.replace("{\"response\":", "");
        corrected = corrected.substring(0, corrected.length() - 1);

        Gson instance = new GsonBuilder().create();
        return instance.fromJson(corrected, FriendList.class);
    }

    public void addItems (List<FriendProfile> items) {
        this.items.addAll(items);
        count += items.size();
    }

    public ArrayList<String> getIds () {
        ArrayList<String> ids = new ArrayList<>();
        for (FriendProfile i : items) {
            ids.add(String.valueOf(i.id));
        }
        return ids;
    }

    /**
     * Leaves count unchanged, so it can differ from getSize afterwards.
     */
    public void removeItem (int position) { items.remove(position); }

    public int getSize () { return items.size(); }

    public List<FriendProfile> getItems () { return items; }

    public class FriendProfile {
        private int id;
        private String first_name;
        private String last_name;
        private String deactivated;
        private String photo_100;

        public int getId() { return id; }
        public boolean isDeactivated() { return deactivated != null; }
        public String getFirstName() { return first_name; }
        public String getLastName() { return last_name; }
        public String getPhoto100() { return photo_100; }
    }
}
