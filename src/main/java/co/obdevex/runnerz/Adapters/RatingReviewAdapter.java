/*
 * Binds each Model_RatingReview to a row_rating_review row. The row shows the driver name, "Rating
 * : " with the rating value, the review text and a driver picture. Picasso loads the picture from
 * profile_pic_path and driver_image, and the avtar drawable stands in when there is no picture.
 */
package co.obdevex.runnerz.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.obdevex.runnerz.Model.Model_RatingReview;
import co.obdevex.runnerz.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists the ratings the rider gave: driver picture and name, stars and the review text.
 */
public class RatingReviewAdapter extends RecyclerView.Adapter<RatingReviewAdapter.CustomViewHolder> {

    private ArrayList<Model_RatingReview> feedItemList;
    private Context mContext;
    Model_RatingReview feedItem;

    /**
     * context may be null (RatingReview_Fragment passes a field it never sets), so images load
     * with the row's own context.
     */
    public RatingReviewAdapter(Context context, ArrayList<Model_RatingReview> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_rating_review, viewGroup, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
        feedItem = feedItemList.get(position);

        customViewHolder.tv_review_driver_name.setText(feedItem.driver_name);
        // The rating is shown as given; a rating of 4 reads "Rating : 4".
        customViewHolder.tv_review_rating.setText("Rating : " + feedItem.rating);
        // The literal text "null" is treated like a missing value, so such reviews show an empty
        // description rather than the word.
        if (feedItem.description == null || feedItem.description.equals("null")) {
            customViewHolder.tv_review_description.setText("");
        } else {
            customViewHolder.tv_review_description.setText(feedItem.description);
        }

        // A picture is loaded only when driver_image is non-null, non-empty and not the text
        // "null"; the folder and the name are always joined with "/".
        if (feedItem.driver_image != null && !feedItem.driver_image.isEmpty() && !feedItem.driver_image.equals("null")) {
            // The placeholder shows avtar until the download finishes.
            Picasso.with(customViewHolder.itemView.getContext())
                    .load(feedItem.profile_pic_path + "/" + feedItem.driver_image)
                    .placeholder(R.drawable.avtar)
                    .into(customViewHolder.img_review_driver);
        } else {
            // Setting avtar here also resets a recycled holder that held an earlier driver's
            // picture.
            customViewHolder.img_review_driver.setImageResource(R.drawable.avtar);
        }
    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Looks up the picture and the three text views once per holder.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected ImageView img_review_driver;
        protected TextView tv_review_driver_name, tv_review_rating, tv_review_description;

        public CustomViewHolder(View view) {
            super(view);
            this.img_review_driver = (ImageView) view.findViewById(R.id.img_review_driver);
            this.tv_review_driver_name = (TextView) view.findViewById(R.id.tv_review_driver_name);
            this.tv_review_rating = (TextView) view.findViewById(R.id.tv_review_rating);
            this.tv_review_description = (TextView) view.findViewById(R.id.tv_review_description);
        }
    }
}
