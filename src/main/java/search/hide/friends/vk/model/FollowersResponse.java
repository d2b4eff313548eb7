package search.hide.friends.vk.model;

import java.util.Collections;
import java.util.List;

/**
 * Returned as-is on an empty or error response, so items is then an immutable empty list.
 */
public class FollowersResponse {
    FollowersResponse () {}
    private int count = 0;
    private List<String> items = Collections.emptyList();
    public List<String> getItems () { return items; }
}
