package search.hide.friends.vk.model;

/**
 * Gson target for the city field of a user profile.
 */
class Album {
    private int id;
    private String title;
}
