/*
 * Binds a list of Message rows to the shared list_row layout for an infinite-scroll list, and
 * opens a message thread when a row is tapped. The adapter keeps the caller's ArrayList itself, so
 * add and the caller both change the same rows that getCount, getItem and
 * getInfiniteScrollListView read. Each bind either inflates a new row and caches its child views
 * in a ViewHolder tag, or reuses that tag from a recycled view. It then sets every field again, so
 * nothing from the row the view showed before is left visible.
 */
package com.quaviria.app.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaviria.app.R;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListAdapter;
import com.quaviria.app.pojo.Message;
import com.quaviria.app.util.ImageLoader;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrTextView;

import java.util.ArrayList;

public class MessageAdapter extends InfiniteScrollListAdapter {

    /**
     * The same list object the caller passed in, not a copy, so outside changes show up here.
     */
    private final ArrayList<Message> rows;
    ImageLoader imgLoader;
    /**
     * Used for resources and as the context handed to Utils.addFragment when a row is clicked.
     */
    private Context ctx;
    
    public MessageAdapter(Context context, ArrayList<Message> aRows) {
        rows = aRows;
        imgLoader = new ImageLoader(context);
        ctx = context;
        
    }
    
    @Override
    public int getCount() {
        return rows.size();
    }


    public void add(Message aMessage) {
        rows.add(aMessage);
    }
    
    
    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }


    /**
     * The id is just the position, so it shifts for every row after an earlier insert.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Adds no work of its own when the list reaches its end.
     */
    @Override
    public void onScrollNext() {
    }

    
    @Override
    public View getInfiniteScrollListView(int position, View convertView, ViewGroup parent) {
        final Message row = rows.get(position);
        ViewHolder holder;

        LayoutInflater vi = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null convertView means nothing is recycled: inflate without attaching, since the list
        // attaches the row itself, and cache the children in a ViewHolder tag so later binds skip
        // findViewById.
        if (convertView == null) {
            Log.d("VMA","convertView null");
            convertView = vi.inflate(R.layout.list_row, parent, false);

            holder = new ViewHolder();
            holder.tvListTitle = (ItrTextView) convertView.findViewById(R.id.tvListTitle);
            holder.tvListSubTitle = (ItrTextView) convertView.findViewById(R.id.tvListSubTitle);
            holder.tvListSubTitle2 = (ItrTextView) convertView.findViewById(R.id.tvListSubTitle2);
            holder.tvActiveInbox = (ItrTextView) convertView.findViewById(R.id.tvActiveInbox);
            holder.ivListImg = (ImageView) convertView.findViewById(R.id.ivListImg);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
            holder.llListRow = (LinearLayout) convertView.findViewById(R.id.llListRow);
            
            convertView.setTag(holder);
        } else {
            // A recycled view got its tag when it was first inflated above, so the tag is always
            // this class's ViewHolder.
            holder = (ViewHolder) convertView.getTag();
           
        }

        final Resources res = ctx.getResources();

        holder.tvListSubTitle2.setVisibility(View.VISIBLE);
        // Joins the updated string, the row's age and the ago string with single spaces; with an
        // age of 5 this is updated + " 5 " + ago.
        holder.tvListSubTitle2.setText(res.getString(R.string.updated) + " " + row.getAge() + " " + res.getString(R.string.ago));


        holder.tvListTitle.setText(row.getDisplay_name());
            
        
        // An empty nickname hides the subtitle. Both branches set text and visibility because a
        // recycled row may still carry the last nickname. getNickname must not return null, since
        // equals is called on it.
        if (!row.getNickname().equals("")) {
            holder.tvListSubTitle.setText(res.getString(R.string.known_as) + " " + row.getNickname());
            holder.tvListSubTitle.setVisibility(View.VISIBLE);
        } else {
            holder.tvListSubTitle.setText("");
            holder.tvListSubTitle.setVisibility(View.GONE);
        }

        
         if (!row.getProfile_icon().equals("")) {
            // The placeholder goes in first in both branches, so every view starts from the same
            // image before the loader is given this row's icon.
            holder.ivListImg.setImageResource(R.drawable.icon_place_holder);

            final Configuration config = res.getConfiguration();
            // On screens whose smallest width is 600dp or more, the image box becomes 80 by 60 dp
            // with no top, left or bottom margin; otherwise the params are not touched.
            if (config.smallestScreenWidthDp >= 600) {
                LinearLayout.LayoutParams imgLayout = (LinearLayout.LayoutParams) holder.ivListImg.getLayoutParams();
                imgLayout.width = Utils.dpi2pixel(80);
                imgLayout.height = Utils.dpi2pixel(60);
                imgLayout.bottomMargin = 0;
                imgLayout.leftMargin = 0;
                imgLayout.topMargin = 0;
            }

            imgLoader.DisplayImage(row.getProfile_icon(), R.drawable.ic_launcher, holder.ivListImg);
            
        } else {
            holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
        }
        
        // New messages get the highlight color and a visible tvActiveInbox; others get white with
        // it hidden. Both branches set both, so a recycled row never keeps a stale highlight.
        if (row.isNew()) {
            holder.llListRow.setBackgroundColor(res.getColor(R.color.list_active_row));
            holder.tvActiveInbox.setVisibility(View.VISIBLE);
            holder.tvActiveInbox.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        } else {
            holder.llListRow.setBackgroundColor(res.getColor(R.color.white));
            holder.tvActiveInbox.setVisibility(View.GONE);
            holder.tvActiveInbox.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        }
         
        
        // A new listener is attached on every bind so it captures this position's row; keeping the
        // old one would open whatever row the view showed before.
        holder.llListRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                Log.d("MessageAdapter","row: "+row.toString() + " ThreadID: " +
                        row.getThread_id() + " MessageID: " + row.getMessage_id());
                // Passes the display name, thread id and message id under UserName, ThreadID and
                // MessageID to Utils.addFragment, with the name FtMessageThread and this adapter's
                // context.
                Bundle b = new Bundle();
                b.putString("UserName", row.getDisplay_name());
                b.putInt("ThreadID", row.getThread_id());
                b.putInt("MessageID", row.getMessage_id());
                Utils.addFragment("FtMessageThread", ctx, b);
            
            }
        });

        return convertView;
    
    }

    /**
     * Child views of one inflated list_row, looked up once and stored as that row's tag.
     */
    static class ViewHolder {
        ImageView ivListImg;
        ItrTextView tvListTitle;
        ItrTextView tvListSubTitle;
        ItrTextView tvListSubTitle2;
        ItrTextView tvActiveInbox;
        ImageView ivArrow;
        LinearLayout llListText;
        LinearLayout llListRow;
    }
    
}
