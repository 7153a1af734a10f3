/*
 * Binds notifications to list_row views and turns taps into fragment navigation. Each bind shows
 * the sender's name, the message with its time, an unread highlight and the sender's thumbnail. It
 * then attaches three listeners: the row opens a target chosen from the notification's type and
 * uri, while the title and the picture both open the sender's profile. The adapter holds the
 * caller's ArrayList itself and recycles row views through a ViewHolder kept in each view's tag.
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
import com.quaviria.app.pojo.Group;
import com.quaviria.app.pojo.Notification;
import com.quaviria.app.util.ImageLoader;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrTextView;

import java.util.ArrayList;

public class NotificationAdapter extends InfiniteScrollListAdapter {

    private final ArrayList<Notification> rows;
    ImageLoader imgLoader;
    private Context ctx;
    
    public NotificationAdapter(Context context, ArrayList<Notification> aRows) {
        rows = aRows;
        imgLoader = new ImageLoader(context);
        ctx = context;
        
    }
    
    @Override
    public int getCount() {
        return rows.size();
    }


    public void add(Notification aNotification) {
        rows.add(aNotification);
    }
    
    
    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The id is the position, so it shifts after an earlier insert.
        return position;
    }

    /**
     * Adds no work of its own when the end of the list is reached.
     */
    @Override
    public void onScrollNext() {
    }

    
    @Override
    public View getInfiniteScrollListView(int position, View convertView, ViewGroup parent) {
    	final Notification row = rows.get(position);
        ViewHolder holder;

        LayoutInflater vi = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate and cache the children only when nothing is recycled; otherwise reuse the cached
        // holder.
        if (convertView == null) {
            Log.d("VMA","convertView null");
            convertView = vi.inflate(R.layout.list_row, parent, false);

            holder = new ViewHolder();
            holder.tvListTitle = (ItrTextView) convertView.findViewById(R.id.tvListTitle);
            holder.tvListSubTitle = (ItrTextView) convertView.findViewById(R.id.tvListSubTitle);
            holder.tvActiveInbox = (ItrTextView) convertView.findViewById(R.id.tvActiveInbox);
            holder.ivListImg = (ImageView) convertView.findViewById(R.id.ivListImg);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
            holder.llListRow = (LinearLayout) convertView.findViewById(R.id.llListRow);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
           
        }

        final Resources res = ctx.getResources();

        holder.tvListTitle.setText(row.getFrom_name());
        // The subtitle is the message, a spaced hyphen, then the time; a message "hello" with time
        // "10:05" reads "hello - 10:05".
        holder.tvListSubTitle.setText(row.getMessage() + " - " + row.getMtime());

        // Anything other than the string "1", including an empty string, counts as unviewed and
        // gets the highlight and a visible tvActiveInbox. getViewed must not return null.
        if (!row.getViewed().equals("1")) {
            holder.llListRow.setBackgroundColor(res.getColor(R.color.list_active_row));
            holder.tvActiveInbox.setVisibility(View.VISIBLE);
            holder.tvActiveInbox.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        } else {
            holder.llListRow.setBackgroundColor(res.getColor(R.color.white));
            holder.tvActiveInbox.setVisibility(View.GONE);
            holder.tvActiveInbox.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        }


        // The test here is for null, not for an empty string, and the thumbnail's toString() is
        // what the loader receives.
        if (row.getProfile_thumb() != null) {
            holder.ivListImg.setImageResource(R.drawable.icon_place_holder);

            final Configuration config = res.getConfiguration();
            // When the smallest width is 600dp or more, the image box is set to 80 by 60 dp and
            // three of its margins are zeroed.
            if (config.smallestScreenWidthDp >= 600) {
                LinearLayout.LayoutParams imgLayout = (LinearLayout.LayoutParams) holder.ivListImg.getLayoutParams();
                imgLayout.width = Utils.dpi2pixel(80);
                imgLayout.height = Utils.dpi2pixel(60);
                imgLayout.bottomMargin = 0;
                imgLayout.leftMargin = 0;
                imgLayout.topMargin = 0;
            }

            imgLoader.DisplayImage(row.getProfile_thumb().toString(), R.drawable.ic_launcher, holder.ivListImg);
        } else {
            holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
        }

        
        // Rebound on every bind so the captured row is the one this view now shows.
        holder.llListRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                String Type = "";
                // An empty type falls back to the object type, and the result picks the branch
                // below.
                if (row.getType().equals("")) {
                	Type = row.getObject_type();
                } else {
                	Type = row.getType();
                }
                
                // The uri needs a leading slash so that element 1 is the first path segment. For
                // "/profile/u?id=5", splitting on / gives uri0 "profile". Splitting on = gives
                // ["/profile/u?id", "5"], so locID is "5", and with only two parts StatusFeedType
                // stays "0".
                String[] lst = row.getUri().split("/");
                String uri0 = lst[1];

                lst = row.getUri().split("=");
                String frgType = "";
                String StatusFeedType = "0";
                String locID = lst[lst.length-1];
                // Only a profile uri with three or more =-separated parts sets StatusFeedType, and
                // it sets it to the third part.
                if (uri0.equals("profile") && lst.length > 2) {
                    StatusFeedType = lst[2];
                }
                
                // If both the type and the object type are empty, the tap has no effect; so does
                // any type not matched below.
                if (!Type.equals("")) {
                    // A message notification opens its thread by thread id, with MessageID always
                    // 0 from here.
                    if (Type.equals("MESSAGE_SEND")) {
                        frgType = "FtMessageThread";
                        Bundle b = new Bundle();
                        b.putString("UserName", row.getFrom_name());
                        b.putInt("ThreadID", row.getThread_id());
                        b.putInt("MessageID", 0);
                        Utils.addFragment(frgType, ctx, b);
                    } else if (Type.equals("STATUS_COMMENT") || Type.equals("STATUS_UPDATE") || Type.equals("OTHER_STATUS_COMMENT")
                            || StatusFeedType.equals("status&feed_id")) {
                        // Reached for the three status types, or for any other non-empty type
                        // except MESSAGE_SEND when StatusFeedType is status&feed_id. It opens
                        // status comments for the object id, with a comment count of 0 and the
                        // notification's status update attached.
                        frgType = "FtComments";
                        Bundle b = new Bundle();
                        b.putString("Location", "status");
                        b.putInt("LocationID", row.getObject_id());
                        b.putInt("CommentCount", 0);
                        b.putSerializable("StatusFeedRow", row.getStatus_update());
                        Utils.addFragment(frgType, ctx, b);
                        
                    } else if (Type.equals("PROFILE_COMMENT") || Type.equals("PC_COMMENT") || Type.equals("OTHER_PC_COMMENT")) {
                        frgType = "FtComments";
                        Bundle b = new Bundle();
                        b.putString("Location", "profile");
                        // The location id is the last =-separated part of the uri, so that part
                        // must parse as an int; for "/profile/u?id=5" it is 5.
                        b.putInt("LocationID", Integer.parseInt(locID));
                        Utils.addFragment(frgType, ctx, b);
                        
                    } else if (Type.equals("GROUP_COMMENT")) {
                        // Group comments open the group profile with ActiveTab 1 and a new Group
                        // whose id is the only field set here.
                        frgType = "FtGroupProfile";
                        Bundle b = new Bundle();
                        b.putInt("GroupID", row.getObject_id());
                        b.putInt("ActiveTab", 1);
                        Group group = new Group();
                        group.setGroup_id(row.getObject_id());
                        b.putSerializable("Group", group);
                        Utils.addFragment(frgType, ctx, b);
                        
                    }
                                      
                }
            }
        });

        // The title and the picture both open the sender's profile, each with a bundle holding the
        // from id and the from name.
        holder.tvListTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("ProfileID", row.getFrom_id());
                b.putString("UserName", row.getFrom_name());
                Utils.addFragment("FtProfile", ctx, b);
            }
        });
        holder.ivListImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("ProfileID", row.getFrom_id());
                b.putString("UserName", row.getFrom_name());
                Utils.addFragment("FtProfile", ctx, b);
            }
        });
        

        return convertView;
    
    }

    static class ViewHolder {
        ImageView ivListImg;
        ItrTextView tvListTitle;
        ItrTextView tvListSubTitle;
        ItrTextView tvActiveInbox;
        ImageView ivArrow;
        LinearLayout llListRow;
    }
    
}
