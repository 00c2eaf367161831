/*
 * Holds one review's driver name, description, rating, driver image and profile picture path as
 * strings set by one constructor; rating stays text, so any numeric use must parse it.
 */
package co.obdevex.runnerz.Model;

public class Model_RatingReview {


    public String driver_name;
    public String description;
    public String rating;
    public String driver_image;
    public String profile_pic_path;

    public Model_RatingReview(String driver_name, String description, String rating, String driver_image, String profile_pic_path) {
        this.driver_name = driver_name;
        this.description = description;
        this.rating = rating;
        this.driver_image = driver_image;
        this.profile_pic_path = profile_pic_path;
    }
}
