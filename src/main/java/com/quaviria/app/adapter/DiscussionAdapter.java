/*
 * Binds a list of Discussion objects to recycled feed_row views in one of two modes, which is
 * fixed when the adapter is built. In list mode each row shows the group name, coloured, in front
 * of the subject, along with post and user counts. Taps on the title, image or row open that
 * discussion's details, and a tap on the counts opens the poster's profile. In details mode,
 * position 0 is the opening post with subject, body, date and a posted-by link, and every later
 * row is a reply showing name, body and date. Child views are cached in a ViewHolder stored in
 * each row's tag, so each bind has to reset whatever the other rows may have changed.
 */
package com.quaviria.app.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaviria.app.R;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListAdapter;
import com.quaviria.app.pojo.Discussion;
import com.quaviria.app.util.ImageLoader;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrTextView;

import java.util.ArrayList;

public class DiscussionAdapter extends InfiniteScrollListAdapter {
    /**
     * The caller's list is kept by reference, so add() and any outside change to that list both
     * alter what the adapter reports.
     */
    private final ArrayList<Discussion> rows;
    private Context ctx;
    ImageLoader imgLoader;
    /**
     * Read both when a row is inflated and on every bind, and no setter exists, so every row of
     * one adapter uses the same mode.
     */
    private boolean details = false;

    public DiscussionAdapter(Context context, ArrayList<Discussion> aRows) {
        rows = aRows;
        imgLoader=new ImageLoader(context);
        this.ctx = context;
    }
    /**
     * Same as the two-argument constructor, except that true selects the discussion-details
     * layout.
     */
    public DiscussionAdapter(Context context, ArrayList<Discussion> aRows, boolean aDetails) {
        rows = aRows;
        imgLoader=new ImageLoader(context);
        this.ctx = context;
        this.details = aDetails;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    /**
     * Only appends to the shared list and does not notify observers, so the list redraws only
     * after the caller calls notifyDataSetChanged.
     */
    public void add(Discussion aDiscussion) {
        rows.add(aDiscussion);
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    /**
     * The id is just the position, so ids shift whenever rows are inserted or removed before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reaching the end of the list triggers no loading from this adapter.
     */
    @Override
    public void onScrollNext() {

    }

    @Override
    public View getInfiniteScrollListView(final int position, View convertView, ViewGroup parent) {
        final Discussion row = rows.get(position);

        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ViewHolder holder;
        if (convertView == null) {
            Log.d("ITR", "convertView null");
            // Inflating against the parent with attachToRoot false applies the parent's layout
            // params without adding the row to it yet.
            convertView = inflater.inflate(R.layout.feed_row, parent, false);
            holder = new ViewHolder();
            holder.tvListTitle = (ItrTextView) convertView.findViewById(R.id.tvListTitle);
            holder.tvListSubTitle = (ItrTextView) convertView.findViewById(R.id.tvListSubTitle);
            holder.tvListSubTitle2 = (ItrTextView) convertView.findViewById(R.id.tvListSubTitle2);
            holder.ivListImg = (ImageView) convertView.findViewById(R.id.ivListImg);
            holder.llListRow = (LinearLayout) convertView.findViewById(R.id.llListRow);
            holder.tvDiscussion = (ItrTextView) convertView.findViewById(R.id.tvDiscussion);

            // The status image is hidden only here at inflation, and no bind shows it again, so it
            // stays hidden for the life of the view.
            ImageView StatusImage= (ImageView) convertView.findViewById(R.id.ivStatusImg);
            StatusImage.setVisibility(View.GONE);

            ImageView ArrowImage = (ImageView) convertView.findViewById(R.id.ivArrow);
            // Arrow visibility is set once per new view, which holds on recycle only because the
            // details mode never changes.
            if(details){
                ArrowImage.setVisibility(View.GONE);
            }else{
                ArrowImage.setVisibility(View.VISIBLE);
            }
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Resources come from the adapter's own context, while the inflater comes from the
        // parent's context.
        final Resources res = ctx.getResources();

        // Shown on every bind because both modes put text into tvDiscussion.
        holder.tvDiscussion.setVisibility(View.VISIBLE);

        if(details){
            // Position 0 of a details list is treated as the opening post, whatever the row's
            // contents.
            if(position==0){
                holder.tvListTitle.setText(row.getSubject());
                holder.tvListSubTitle.setVisibility(View.VISIBLE);
                holder.tvListSubTitle.setText(row.getBody());
                holder.tvListSubTitle2.setVisibility(View.VISIBLE);
                holder.tvListSubTitle2.setText(row.getPostDate());
                // Clears any title listener left by a reply row that previously used this recycled
                // view.
                holder.tvListTitle.setOnClickListener(null);
                // The display name is wrapped in u tags and parsed by Html.fromHtml, so it shows
                // underlined after the posted_by text, like a link.
                String postedBy = ctx.getString(R.string.posted_by) + " <u>" + row.getDisplay_name() + "</u>";
                holder.tvDiscussion.setText(Html.fromHtml(postedBy));
                holder.tvDiscussion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b=new Bundle();
                        b.putInt("ProfileID", row.getUser_id());
                        b.putString("UserName", row.getDisplay_name());
                        Utils.addFragment("FtProfile", ctx, b);
                    }
                });
            }else{
                holder.tvListTitle.setText(row.getDisplay_name());
                holder.tvListSubTitle.setVisibility(View.VISIBLE);
                holder.tvListSubTitle.setText(row.getBody());
                // Replies hide the second subtitle and show the post date in tvDiscussion instead.
                holder.tvListSubTitle2.setVisibility(View.GONE);
                holder.tvDiscussion.setText(row.getPostDate());
                // Clears the posted-by listener that a recycled header row may still carry.
                holder.tvDiscussion.setOnClickListener(null);
                holder.tvListTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b=new Bundle();
                        b.putInt("ProfileID", row.getUser_id());
                        b.putString("UserName", row.getDisplay_name());
                        Utils.addFragment("FtProfile", ctx, b);
                    }
                });
            }

            if(row.getProfile_icon()!=null){
                // The placeholder goes in first so a recycled view does not show the previous
                // row's picture while the new one loads.
                holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
                Configuration config = res.getConfiguration();
                // On screens whose smallest width is at least 600 dp, the image is set to 80 by 60
                // dp and its bottom, left and top margins are removed. On smaller screens the
                // params are not touched.
                if (config.smallestScreenWidthDp >= 600) {
                    LinearLayout.LayoutParams imgLayout = (LinearLayout.LayoutParams) holder.ivListImg.getLayoutParams();
                    imgLayout.width = Utils.dpi2pixel(80);
                    imgLayout.height = Utils.dpi2pixel(60);
                    imgLayout.bottomMargin = 0;
                    imgLayout.leftMargin = 0;
                    imgLayout.topMargin = 0;
                }

                // The icon is handed to ImageLoader as a string, with R.drawable.ic_launcher as
                // the resource argument.
                imgLoader.DisplayImage(row.getProfile_icon().toString(), R.drawable.ic_launcher, holder.ivListImg);
            }else{
                holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
            }
            // In details mode, tapping the picture opens the profile of that row's author.
            holder.ivListImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b=new Bundle();
                    b.putInt("ProfileID", row.getUser_id());
                    b.putString("UserName", row.getDisplay_name());
                    Utils.addFragment("FtProfile", ctx, b);
                }
            });

        }else {

            // For group name "Hiking" and subject "Trail", the text is "Hiking Trail", and the
            // span from 0 to 6 colours exactly "Hiking". The separating space and the subject keep
            // the default colour.
            Spannable wordtoSpan = new SpannableString(row.getGroup_name() + " " + row.getSubject());
            wordtoSpan.setSpan(new ForegroundColorSpan(res.getColor(R.color.clickable_text)), 0, row.getGroup_name().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tvListTitle.setText(wordtoSpan);
            // Fills the discussion_posts format with the post count first, then the user count,
            // using the default locale.
            String text = String.format(res.getString(R.string.discussion_posts), row.getPost_count(), row.getUser_count());
            // The clickable colour marks the counts line as tappable. It is set on each list-mode
            // bind.
            holder.tvDiscussion.setTextColor(res.getColor(R.color.clickable_text));

            holder.tvDiscussion.setText(text);

            // The thumbnail is preferred and the icon is used only when no thumbnail is set. With
            // neither, the placeholder is shown.
            if(row.getProfile_thumb()!=null){
                holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
                Configuration config = res.getConfiguration();
                if (config.smallestScreenWidthDp >= 600) {
                    LinearLayout.LayoutParams imgLayout = (LinearLayout.LayoutParams) holder.ivListImg.getLayoutParams();
                    imgLayout.width = Utils.dpi2pixel(80);
                    imgLayout.height = Utils.dpi2pixel(60);
                    imgLayout.bottomMargin = 0;
                    imgLayout.leftMargin = 0;
                    imgLayout.topMargin = 0;
                }

                // The same 600 dp rule resizes the image here as in the details branch.
                imgLoader.DisplayImage(row.getProfile_thumb().toString(), R.drawable.ic_launcher, holder.ivListImg);
            }else if(row.getProfile_icon()!=null){
                holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
                Configuration config = res.getConfiguration();
                if (config.smallestScreenWidthDp >= 600) {
                    LinearLayout.LayoutParams imgLayout = (LinearLayout.LayoutParams) holder.ivListImg.getLayoutParams();
                    imgLayout.width = Utils.dpi2pixel(80);
                    imgLayout.height = Utils.dpi2pixel(60);
                    imgLayout.bottomMargin = 0;
                    imgLayout.leftMargin = 0;
                    imgLayout.topMargin = 0;
                }
                imgLoader.DisplayImage(row.getProfile_icon().toString(), R.drawable.ic_launcher, holder.ivListImg);
            }else{
                holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
            }

            // Tapping the counts line opens the poster's profile, keyed by user id and display
            // name.
            holder.tvDiscussion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putInt("ProfileID", row.getUser_id());
                    b.putString("UserName", row.getDisplay_name());
                    Utils.addFragment("FtProfile", ctx, b);
                }
            });

            holder.tvListTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b=new Bundle();
                    // The group id is sent under the key LocationID, together with the discussion
                    // id.
                    b.putInt("LocationID", row.getGroup_id());
                    b.putInt("DiscussionID", row.getDiscussion_id());
                    Utils.addFragment("FtDiscussionDetails", ctx, b);
                }
            });
            holder.ivListImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b=new Bundle();
                    b.putInt("LocationID", row.getGroup_id());
                    b.putInt("DiscussionID", row.getDiscussion_id());
                    Utils.addFragment("FtDiscussionDetails", ctx, b);
                }
            });
            // The whole row opens the same details screen as the title and image.
            holder.llListRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b=new Bundle();
                    b.putInt("LocationID", row.getGroup_id());
                    b.putInt("DiscussionID", row.getDiscussion_id());
                    Utils.addFragment("FtDiscussionDetails", ctx, b);
                }
            });
        }
        return convertView;
    }

    /**
     * Holds the row's child views so findViewById runs only when a view is first inflated.
     */
    static class ViewHolder {
        public LinearLayout llListText;
        public LinearLayout llListRow;
        public ItrTextView tvListTitle;
        public ItrTextView tvListSubTitle;
        public ItrTextView tvListSubTitle2;
        public ImageView ivListImg;
        public ItrTextView tvDiscussion;
    }

}
