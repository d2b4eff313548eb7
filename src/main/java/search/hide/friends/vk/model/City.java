/*
 * Plain holder for a city's numeric id and title, with no accessors.
 */
package search.hide.friends.vk.model;

class City {
    private int id;
    private String title;
}
