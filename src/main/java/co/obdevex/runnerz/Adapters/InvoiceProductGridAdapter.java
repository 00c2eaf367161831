/*
 * Shows a grid of media items. Each image is loaded with Picasso from photo_path joined directly
 * to the item's media file name. Both constructors cast the Context to Activity, so it must be
 * one. A static helper pulls a single frame from a video with MediaMetadataRetriever.
 */
package co.obdevex.runnerz.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import co.obdevex.runnerz.LoadingDialog;
import co.obdevex.runnerz.Model.Model_GetMediaDetails;
import co.obdevex.runnerz.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class InvoiceProductGridAdapter extends RecyclerView.Adapter<InvoiceProductGridAdapter.CustomViewHolder> {

    private ArrayList<Model_GetMediaDetails> feedItemList;
    private Context mContext;

    Model_GetMediaDetails feedItem;
    Activity activity;
    LoadingDialog loadingDialog;
    String user_id;

    /**
     * This constructor keeps user_id and creates the loading dialog straight away.
     */
    public InvoiceProductGridAdapter(Context context, ArrayList<Model_GetMediaDetails> feedItemList, String user_id) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        this.activity = (Activity) mContext;
        this.user_id = user_id;
        loadingDialog = new LoadingDialog(mContext);

    }

    /**
     * This constructor leaves user_id null. loadingDialog stays unset until the first view holder
     * is created.
     */
    public InvoiceProductGridAdapter(Context context, ArrayList<Model_GetMediaDetails> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        this.activity = (Activity) mContext;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_product_grid, null);

        CustomViewHolder viewHolder = new CustomViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, final int i) {

        feedItem = feedItemList.get(i);

        // The image view is touched only when media is non-empty. photo_path and media are joined
        // with no separator, so photo_path must carry any trailing slash itself.
        if (feedItem.media != null && !feedItem.media.isEmpty() && feedItem.media.length() > 0) {

            customViewHolder.img_folder.setVisibility(View.VISIBLE);
            Log.v("InvoiceProductGridAdapt", "item image=" + feedItem.photo_path + feedItem.media);

            Picasso.with(mContext).load(feedItem.photo_path + feedItem.media).into(customViewHolder.img_folder);
        }

    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }


    class CustomViewHolder extends RecyclerView.ViewHolder {

        protected ImageView img_folder;
        protected RelativeLayout rl_grid;
        protected VideoView simpleVideoView;

        public CustomViewHolder(View view) {
            super(view);

            // Every new holder replaces the adapter's loadingDialog with a fresh one built on the
            // activity.
            InvoiceProductGridAdapter.this.loadingDialog = new LoadingDialog(activity);
            int position = getAdapterPosition();
            this.rl_grid = (RelativeLayout) view.findViewById(R.id.rl_grid);
            this.img_folder = (ImageView) view.findViewById(R.id.img_folder);

            rl_grid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            img_folder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = getAdapterPosition();

                }
            });

        }
    }

    /*retrieve the thumbnail from a Video*/

    public static Bitmap retriveVideoFrameFromVideo(String videoPath) throws Throwable {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            // On ICE_CREAM_SANDWICH and later, the overload that takes a header map is used so a
            // network URL works as well as a local path; the empty map adds no headers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            else
                mediaMetadataRetriever.setDataSource(videoPath);
            // getFrameAtTime takes microseconds, so 1 asks for the frame closest to the very start
            // of the video.
            bitmap = mediaMetadataRetriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure is rethrown as a plain Throwable carrying the original message. The
            // finally block still releases the retriever on both the success and failure paths.
            throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)" + e.getMessage());

        } finally {
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
            }
        }
        // May return null if the retriever produced no frame.
        return bitmap;
    }


}
