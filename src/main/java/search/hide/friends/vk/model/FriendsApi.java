/*
 * Wraps three API calls, for a user's photos, for mutual friends and for the friends of given ids,
 * and turns each raw reply string into a list or a Gson-parsed response object. Two of them strip
 * a quoted-string wrapper with string replacements before parsing. An empty reply gives an empty
 * result in every method, and the response classes then hold immutable empty lists.
 */
package search.hide.friends.vk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import search.hide.friends.vk.VkApiClient;

public class FriendsApi {
    private final VkApiClient vkApi;

    public FriendsApi (VkApiClient apiClient) {
        vkApi = apiClient;
    }

    public List<String> getUserPhotos (String userId, int count, int offset) {
        try {
            String query = "user_id=" + userId + "&count=" + count + "&offset=" + offset;
            String response = vkApi.request("execute.getPhotos", query);
            if (response.length() == 0) return Collections.emptyList();
            // Drops the opening wrapper and the closing quote and brace, then splits on commas: a
            // reply {"response":"a,b"} gives ["a","b"]. Any exception, such as a reply shorter
            // than two characters after stripping, yields an empty mutable list instead.
            String correctedResponse = response.replace("{\"response\":\"", "");
            return Arrays.asList(correctedResponse.substring(0, correctedResponse.length() - 2).split(","));
        } catch (Exception e) { return new ArrayList<>(); }
    }

    public MutualResponse getMutualFriends (String userId, String friends) {
        String query = "user_id=" + userId + "&friends=" + friends;
        String response = vkApi.request("execute.getMutals", query);
        // Any occurrence of "error" counts as failure. Otherwise the reply parses as is, since its
        // response key matches the MutualResponse field.
        if (response.length() == 0 || response.contains("error")) return new MutualResponse();
        Gson instance = new GsonBuilder().create();
        return instance.fromJson(response, MutualResponse.class);
    }

    public FriendsByIdsResponse getFriendsByIds (String[] ids) {
        // Arrays.toString gives "[1, 2]" for {"1","2"}, and removing brackets and spaces leaves
        // items=1,2.
        String query =  "items=" + Arrays.toString(ids).replace("[", "").replace("]", "").replace(" ", "");
        String response = vkApi.request("execute.getFriends", query);
        if (response.length() == 0) return new FriendsByIdsResponse();

        // Removes every backslash, which unescapes the quotes of the inner JSON, and then drops
        // the trailing quote and brace.
        String corrected = response.replace("{\"response\":\"", "").replace("\\", "");
        corrected = corrected.substring(0, corrected.length() - 2);
        // When execute_errors is present, everything from three characters before that key onward
        // is cut, leaving only the payload.
        corrected = corrected.contains("execute_errors") ?
                corrected.substring(0, corrected.indexOf("execute_errors") - 3) : corrected;
        corrected = corrected.contains("{\"id\":{\"response\":null,\"friends\":[]}") ?
                corrected.replaceAll("\\{\"id\":\\{\"response\":null,\"friends\":\\[\\]\\}\\,*", "")
                : corrected;
        Gson instance = new GsonBuilder().create();
        return instance.fromJson(corrected, FriendsByIdsResponse.class);
    }

    public class FriendsByIdsResponse {
        FriendsByIdsResponse () {}
        private List<FriendEntry> items = Collections.emptyList();
        public int getCount () { return items.size(); }
        public FriendEntry getItem (int index) { return items.get(index); }

        public class FriendEntry {
            private int id;
            private List<String> friends;
            public int getId () { return id; }
            public List<String> getFriendsList () { return friends; }
        }
    }

    public class MutualResponse {
        MutualResponse () {}
        private List<MutualFriend> response = Collections.emptyList();

        public int getCount () { return response.size(); }

        public MutualFriend getEntry (int position) { return response.get(position); }

        /**
         * A null common_friends array counts as no match.
         */
        public boolean isMutualWith (int of, String friend) { return getEntry(of).isMutual(friend); }

        public class MutualFriend {
            private int id;
            private int common_count;
            private String[] common_friends;
            private boolean isMutual (String friend) {
                // Compares element by element, so an id that is part of another id does not match.
                return common_friends != null && Arrays.asList(common_friends).contains(friend);
            }
            public int getId () { return id; }
        }
    }
}
