/*
 * Holds one emergency contact as the server's string fields, set once in the constructor and read
 * through getters. Nothing is checked, so any field may be null or empty.
 */
package co.obdevex.runnerz.Model;

public class EmgContact {

    /**
     * All seven fields are package-private, so other classes in the Model package can read or
     * change them without the getters.
     */
    String id, name, email, mobile, user_image, alternative_phone, profile_pics_path;

    /**
     * profile_pics_path is the folder of the picture; the picture's address is
     * profile_pics_path + "/" + user_image.
     */
    public EmgContact(String id, String name, String email, String mobile, String user_image, String alternative_phone, String profile_pics_path) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.mobile = mobile;
        this.user_image = user_image;
        this.alternative_phone = alternative_phone;
        this.profile_pics_path = profile_pics_path;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUser_image() {
        return user_image;
    }

    public String getAlternative_phone() {
        return alternative_phone;
    }

    public String getProfile_pics_path() {
        return profile_pics_path;
    }
}
