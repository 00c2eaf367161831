/*
 * Carries one media record's fields as public strings; three constructors fill different subsets
 * and leave the rest null.
 */
package co.obdevex.runnerz.Model;

public class Model_GetMediaDetails {
    public String id, image_id, uid, title, user_id, user_email, media, media_type, status, post_date,
            name, photo_path, image, image_path;

    public Model_GetMediaDetails(String id, String uid, String title, String media, String media_type, String status,
                                 String post_date, String user_id, String user_email, String name, String photo_path) {
        this.id = id;
        this.uid = uid;
        this.title = title;
        this.media = media;
        this.media_type = media_type;
        this.status = status;
        this.post_date = post_date;
        this.user_id = user_id;
        this.user_email = user_email;
        this.name = name;
        this.photo_path = photo_path;
    }
    /**
     * Stores image in media and image_path in photo_path, leaving the image and image_path fields
     * null.
     */
    public Model_GetMediaDetails(String image,String image_path) {
        this.media = image;
        this.photo_path = image_path;
    }


    /**
     * Fills image_id, image and image_path, which are the fields the two-argument form skips.
     */
    public Model_GetMediaDetails(String image_id, String image, String image_path) {
        this.image_id = image_id;
        this.image = image;
        this.image_path = image_path;
    }
}
