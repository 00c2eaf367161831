/*
 * Holds one titled entry with an image path, icon resource, optional count text and an ordered
 * list of child entries, each child having its own title, id, image path and icon.
 */
package co.obdevex.runnerz.Model;

import java.util.ArrayList;
import java.util.List;

public class Group {
    public String title = "";
    public String id = "";
    public String img_path="";
    public int iconRes = 0;
    public Boolean count_visibility=false;
    public String count="";
    public List<Group.Child> children = new ArrayList<>();


    public Group() {
        title = "";
        id = "";
        img_path="";
        iconRes = 0;
        children = new ArrayList<>();
    }

    /**
     * Stores the caller's list reference itself, so later addChild calls also change that list; a
     * null list makes addChild throw NullPointerException.
     */
    public Group(String title, String id,String img_path, int icon, List<Child> children, Boolean count_visibility, String count) {
        this.title = title;
        this.id = id;
        this.img_path=img_path;
        this.iconRes = icon;
        this.children = children;
        this.count_visibility=count_visibility;
        this.count=count;
    }

    /**
     * Appends to the end, so children keep insertion order; duplicates are not checked.
     */
    public void addChild(String title, String id, String img_path, int icon) {
        Child child = new Child();
        child.title = title;
        child.id = id;
        child.img_path=img_path;
        child.iconRes = icon;
        children.add(child);
    }

    /**
     * As a non-static inner class, each Child needs an enclosing Group instance, which addChild
     * supplies as this.
     */
    public class Child {
        public String title, id, img_path;
        public int iconRes = 0;
    }

}
