/*
 * Binds each Model_GetMediaDetails to a row_package_image_grid cell. Picasso fills the cell's
 * ImageView from a URL made of image_path and image, and a row without an image name is cleared
 * instead.
 */
package co.obdevex.runnerz.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.obdevex.runnerz.Model.Model_GetMediaDetails;
import co.obdevex.runnerz.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Shows the package's uploaded photos in a grid, each loaded from image_path and image.
 */
public class Package_ImageGridAdapter extends RecyclerView.Adapter<Package_ImageGridAdapter.CustomViewHolder> {

    private ArrayList<Model_GetMediaDetails> feedItemList;
    private Context mContext;
    Model_GetMediaDetails feedItem;

    public Package_ImageGridAdapter(Context context, ArrayList<Model_GetMediaDetails> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_package_image_grid, viewGroup, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
        feedItem = feedItemList.get(position);

        // Null and empty image names both go to the clearing branch, so Picasso never gets a bare
        // folder path.
        if (feedItem.image != null && !feedItem.image.isEmpty()) {
            // The folder and the file name are joined with one "/" whether or not the folder ends
            // with one.
            String path = feedItem.image_path == null ? "" : feedItem.image_path;
            // For example, "uploads" with "a.jpg" gives "uploads/a.jpg", and so does "uploads/"
            // with "a.jpg"; an empty folder leaves just "a.jpg".
            String url = (path.endsWith("/") || path.isEmpty()) ? path + feedItem.image : path + "/" + feedItem.image;
            // The context comes from the row view, so loading works whatever mContext holds.
            Picasso.with(customViewHolder.itemView.getContext()).load(url).into(customViewHolder.img_package_photo);
        } else {
            // Holders are reused, so without this the cell would keep the photo of the row it
            // showed before.
            customViewHolder.img_package_photo.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected ImageView img_package_photo;

        public CustomViewHolder(View view) {
            super(view);
            this.img_package_photo = (ImageView) view.findViewById(R.id.img_package_photo);
        }
    }
}
