/*
 * Requests a user's photos through the API client and lets Gson fill count and items from the
 * reply, keeping each item as an untyped parsed object. The private constructor supplies the
 * zero-count, empty-list result for an empty or error reply.
 */
package search.hide.friends.vk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Collections;
import java.util.List;

import search.hide.friends.vk.VkApiClient;

public class PhotoList {
    private PhotoList() {
        vkApi = null;
        count = 0;
        items = Collections.emptyList();
    }
    private final VkApiClient vkApi;
    private int count;
    private List<Object> items;

    public int getCount() { return count; }
    public PhotoList(VkApiClient apiClient) { vkApi = apiClient; }

    public PhotoList fetchPhotos(String id, int number) {

        // owner_id is added only when id is non-empty, and count only when number is positive.
        String query = (!id.equals("") ? "owner_id=" + id : "") +
                (number > 0 ? "&count=" + number : "");

        String response = vkApi.request("photos.getAll", query);
        // An empty or error response short-circuits. Any other body goes to Gson.
        if (response.length() == 0 || response.contains("error_code")) return new PhotoList();

        String corrected = response.replace("{\"response\":", "");
        corrected = corrected.substring(0, corrected.length() - 1);

        Gson instance = new GsonBuilder().create();
        return instance.fromJson(corrected, PhotoList.class);
    }
}
