/*
 * Reads followers and a single user's profile through the API client, strips the reply wrapper and
 * parses the remainder with Gson. getFollowers returns an empty FollowersResponse on failure,
 * while getUser returns null, so callers of getUser must check for it. UserProfile exposes the
 * parsed fields, with fallback photo addresses and a computed age.
 */
package search.hide.friends.vk.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import search.hide.friends.vk.VkApiClient;

public class UsersApi {
    private final VkApiClient vkApi;
    private int count;
    private List<UserProfile> items;

    public UsersApi (VkApiClient apiClient) { vkApi = apiClient; }

    public FollowersResponse getFollowers (String id, int number, int offset) {

        // Parts are added only when set: id "7", number 0 and offset 20 give user_id=7&offset=20.
        String query = (!id.equals("") ? "user_id=" + id : "") +
                (number > 0 ? "&count=" + number : "") +
                (offset > 0 ? "&offset=" + offset : "");

        String response = vkApi.request("users.getFollowers", query);
        // On an empty or error response, items is an immutable empty list.
        if (response.length() == 0 || response.contains("error_code")) return new FollowersResponse();

        String corrected = response.replace("{\"response\":", "");
        corrected = corrected.substring(0, corrected.length() - 1);

        Gson instance = new GsonBuilder().create();
        return instance.fromJson(corrected, FollowersResponse.class);
    }

    /**
     * Builds a profile locally with its constructor defaults instead of fetching one.
     */
    public UserProfile newUserProfile () { return new UserProfile(); }

    public UserProfile getUser(String userIds, String[] fields) {

        String query = new StringBuilder()
                .append(!userIds.equals("") ? "user_ids=" + userIds : "")
                .append(fields.length > 0 ? "&fields=" + TextUtils.join(",", fields) : "")
                .toString();

        String response = vkApi.request("users.get", query);
        if (response.length() == 0 || response.contains("error_code")) {
            return null;
        }

        // Removes the array opening and the closing bracket and brace, leaving one object, so the
        // call expects a reply that holds exactly one user.
        String corrected = response.replace("{\"response\":[", "");
        corrected = corrected.substring(0, corrected.length() - 2);
        Gson instance = new GsonBuilder().create();
        return instance.fromJson(corrected, UserProfile.class);
    }

    public class UserProfile {
        UserProfile() { sex = 2; }
        private String first_name;
        private String last_name;
        private String photo_100;
        private String photo_50;
        private String photo_200;
        private int id;
        private String bdate = "24.09.1993";
        private int sex = 2;
        private String blacklisted;
        private String deactivated;
        private City city;

        public String getFirstName() { return first_name; }
        public String getLastName() { return last_name; }
        public String getPhoto100() { return photo_100 == null ? "https://vk.com/images/camera_200.png" : photo_100; }
        public String getPhoto200() { return photo_200 == null ? "https://vk.com/images/camera_200.png" : photo_200; }
        public int getId() { return id; }
        /**
         * Only the exact string "1" counts as blacklisted, and null or any other value gives
         * false.
         */
        public boolean isBlacklisted() { return blacklisted != null && blacklisted.equals("1"); }
        public int getSex() { return sex; }
        /**
         * Parses bdate as day.month.year, and a null bdate or one that fails to parse, such as a
         * day and month without a year, gives 20.
         */
        public int getAge() {
            if (bdate != null) {
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
                    Calendar birthdate = Calendar.getInstance();
                    birthdate.setTime(simpleDateFormat.parse(bdate));
                    Calendar current = Calendar.getInstance();
                    current.setTime(new Date());
                    // Starts one below the year difference and adds one once the birthday is
                    // reached: born in month 3 on day 15 and checked 25 years later in month 3 on
                    // day 10 gives 24, and on day 20 gives 25.
                    int age = current.get(Calendar.YEAR) - birthdate.get(Calendar.YEAR) - 1;
                    int curMonth = current.get(Calendar.MONTH);
                    int birthMonth = birthdate.get(Calendar.MONTH);

                    if (curMonth > birthMonth)
                        return age + 1;
                    if (curMonth < birthMonth)
                        return age;
                    return current.get(Calendar.DATE) >= birthdate.get(Calendar.DATE) ? age + 1 : age;
                } catch (ParseException e) { e.printStackTrace(); }
            }
            return 20;
        }
        public boolean isDeactivated() { return deactivated != null; }
    }
}
