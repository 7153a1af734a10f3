/*
 * Lists groups as recycled list_row views, each showing the group name, a member count with
 * thousands separators, and an image, and opens the group's profile when a row is tapped. Child
 * views are cached in a ViewHolder kept in the row's tag. Each bind resets the title margins and
 * the image's layout params, so a recycled row does not keep the previous group's sizing.
 */
package com.quaviria.app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaviria.app.R;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListAdapter;
import com.quaviria.app.pojo.Group;
import com.quaviria.app.util.ImageLoader;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrTextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class GroupAdapter extends InfiniteScrollListAdapter {
    /**
     * Kept by reference, so add() and outside changes both change what the list shows.
     */
    private final ArrayList<Group> rows;

    private Context ctx;
    ImageLoader imgLoader;

    public GroupAdapter(Context context, ArrayList<Group> aRows) {
        rows = aRows;
        imgLoader=new ImageLoader(context);
        this.ctx = context;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    /**
     * Appends without notifying observers. The caller has to call notifyDataSetChanged to show the
     * new group.
     */
    public void add(Group aGroup) {
        rows.add(aGroup);
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public void onScrollNext() {

    }

    @Override
    public View getInfiniteScrollListView(int position, View convertView, ViewGroup parent) {
        final Group row = rows.get(position);

        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ViewHolder holder;
        if (convertView == null) {
            Log.d("ITR", "convertView null");
            convertView = inflater.inflate(R.layout.list_row, parent, false);
            holder = new ViewHolder();
            holder.tvListTitle = (ItrTextView) convertView.findViewById(R.id.tvListTitle);
            holder.tvListSubTitle = (ItrTextView) convertView.findViewById(R.id.tvListSubTitle);
            holder.ivListImg = (ImageView) convertView.findViewById(R.id.ivListImg);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
            holder.llListRow = (LinearLayout) convertView.findViewById(R.id.llListRow);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        final Resources res = ctx.getResources();
        holder.tvListTitle.setText(row.getGroup_name());

        // Title margins are zeroed on every bind, overriding whatever list_row sets.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tvListTitle.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        holder.tvListTitle.setLayoutParams(params);

        // A US-locale formatter always groups with commas whatever the device locale, so a member
        // count of "12500" shows as "12,500".
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setGroupingUsed(true);

        // The count has to be numeric text. A null value or a non-number makes parseDouble throw
        // while the row is bound.
        String memberCount = nf.format(Double.parseDouble(row.getMember_count()));

        holder.tvListSubTitle.setText(res.getString(R.string.tvGroupMembersCount) + " " + memberCount);
        // With a thumbnail, the image is set to 80 by 60 dp with a right margin of 10 raw pixels.
        if(row.getProfile_thumb()!=null){
            holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
            imgLoader.DisplayImage(row.getProfile_thumb().toString(), R.drawable.ic_launcher, holder.ivListImg);
            LinearLayout.LayoutParams paramsIcon = (LinearLayout.LayoutParams) holder.ivListImg.getLayoutParams();
            paramsIcon.height= Utils.dpi2pixel(60);
            paramsIcon.width=Utils.dpi2pixel(80);
            paramsIcon.setMargins(0, 0, 10, 0);
            holder.ivListImg.setLayoutParams(paramsIcon);
        }else{
            // No thumbnail: the placeholder at list_row's size, as a new row shows it.
            holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
            LinearLayout.LayoutParams paramsIcon = (LinearLayout.LayoutParams) holder.ivListImg.getLayoutParams();
            paramsIcon.width=Utils.dpi2pixel(60);
            paramsIcon.setMargins(0, 0, Utils.dpi2pixel(10), 0);
            holder.ivListImg.setLayoutParams(paramsIcon);
        }

        // Tapping the row opens the group profile, passing the id and the whole Group, which
        // putSerializable requires to be Serializable.
        holder.llListRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b=new Bundle();
                b.putInt("GroupID", row.getGroup_id());
                b.putSerializable("Group", row);
                Utils.addFragment("FtGroupProfile", ctx, b);
            }
        });
        return convertView;
    }

    /**
     * Holds the row's child views so findViewById runs only when a view is inflated.
     */
    static class ViewHolder {
        public LinearLayout llListText;
        public LinearLayout llListRow;
        public ItrTextView tvListTitle;
        public ItrTextView tvListSubTitle;
        public ImageView ivListImg;
        public ImageView ivArrow;
    }
}
