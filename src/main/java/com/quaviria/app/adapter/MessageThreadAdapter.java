/*
 * Binds the messages of one conversation to list_row views, showing each message's text and date
 * under its sender's name and picture. The sender is found by comparing each row's user id with
 * two Member objects from the constructor, the other user first, then the current user. Both
 * members are public, may be null, and are read again on every bind. The rows list is the caller's
 * own and is shared with add, and views are recycled through a ViewHolder stored as the row's tag.
 */
package com.quaviria.app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaviria.app.R;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListAdapter;
import com.quaviria.app.pojo.Member;
import com.quaviria.app.pojo.MessageThread;
import com.quaviria.app.util.ImageLoader;
import com.quaviria.app.view.ItrTextView;

import java.util.ArrayList;

public class MessageThreadAdapter extends InfiniteScrollListAdapter {

    /**
     * The caller's list, held by reference, so add and outside changes both reach getCount and
     * getItem.
     */
    private final ArrayList<MessageThread> rows;
    ImageLoader imgLoader;
    private Context ctx;
    /**
     * Checked before userData, so if both members had the same user id every matching message
     * would show this member.
     */
    public Member otherUserData = null;
    public Member userData = null;
    
    public MessageThreadAdapter(Context context, ArrayList<MessageThread> aRows,
            Member aOtherUserData, Member aUserData) {
        rows = aRows;
        imgLoader = new ImageLoader(context);
        ctx = context;
        otherUserData = aOtherUserData;
        userData = aUserData;
        
    }

    @Override
    public int getCount() {
        return rows.size();
    }


    public void add(MessageThread aMessageThread) {
        rows.add(aMessageThread);
    }
    
    
    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when rows are inserted before it.
        return position;
    }

    @Override
    public void onScrollNext() {
        // This override only logs.
        Log.d("ITR","onScrollNext");
    }

    
    @Override
    public View getInfiniteScrollListView(int position, View convertView, ViewGroup parent) {
        final MessageThread row = rows.get(position);
        ViewHolder holder;

        LayoutInflater vi = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // No recycled view, so inflate list_row without attaching it and cache the children,
        // including tvListText for the message body.
        if (convertView == null) {
            convertView = vi.inflate(R.layout.list_row, parent, false);

            holder = new ViewHolder();
            holder.tvListTitle = (ItrTextView) convertView.findViewById(R.id.tvListTitle);
            holder.tvListSubTitle = (ItrTextView) convertView.findViewById(R.id.tvListSubTitle);
            holder.tvListText = (ItrTextView) convertView.findViewById(R.id.tvListText);
            holder.tvListSubTitle2 = (ItrTextView) convertView.findViewById(R.id.tvListSubTitle2);
            holder.ivListImg = (ImageView) convertView.findViewById(R.id.ivListImg);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
            holder.llListRow = (LinearLayout) convertView.findViewById(R.id.llListRow);

            convertView.setTag(holder);
        } else {
            Log.d("VMA","convertView not null");
            // The tag was set when this view was first inflated, so it is this class's ViewHolder.
            holder = (ViewHolder) convertView.getTag();
           
        }

        final Resources res = ctx.getResources();

        // The shared row layout is reshaped for messages on every bind: the arrow is hidden and
        // the body text is shown, because recycled views pass through the same path.
        holder.ivArrow.setVisibility(View.GONE);
        holder.tvListText.setVisibility(View.VISIBLE);
        holder.tvListText.setText(row.getMessage());

        holder.tvListSubTitle2.setVisibility(View.VISIBLE);
        // The date string is shown exactly as the row holds it, with no formatting.
        holder.tvListSubTitle2.setText(row.getMessage_date());

        // A null member fails its test and falls through to the next branch. For a row with user
        // id 7, an otherUserData id of 9 and a userData id of 7, the second branch draws the
        // current user.
        if ((otherUserData != null) && (row.getUser_id() == otherUserData.getUser_id())) {
            // getProfile_icon and getNickname must not return null, since equals is called on
            // them; an empty string means no icon or no nickname.
            if (!otherUserData.getProfile_icon().equals("")) {
                holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
                imgLoader.DisplayImage(otherUserData.getProfile_icon(), R.drawable.ic_launcher, holder.ivListImg);
            } else {
                holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
            }

            holder.tvListTitle.setText(otherUserData.getDisplay_name());
            if (!otherUserData.getNickname().equals("")) {
                holder.tvListSubTitle.setText(res.getString(R.string.known_as) + " " + otherUserData.getNickname());
                holder.tvListSubTitle.setVisibility(View.VISIBLE);
            } else {
                // Only the visibility is reset; the old text stays in the hidden view and is
                // overwritten before any branch shows it again.
                holder.tvListSubTitle.setVisibility(View.GONE);
            }
        } else if ((userData != null) && (row.getUser_id() == userData.getUser_id())) {

            if (!userData.getProfile_icon().equals("")) {
                holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
                imgLoader.DisplayImage(userData.getProfile_icon(), R.drawable.ic_launcher, holder.ivListImg);
            } else {
                holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
            }
            holder.tvListTitle.setText(userData.getDisplay_name());
            if (!userData.getNickname().equals("")) {
                holder.tvListSubTitle.setText(res.getString(R.string.known_as) + " " + userData.getNickname());
                holder.tvListSubTitle.setVisibility(View.VISIBLE);
            } else {
                holder.tvListSubTitle.setVisibility(View.GONE);
            }
        } else {
            // A sender that is neither member gets a blank row, not the previous row's sender.
            holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
            holder.tvListTitle.setText("");
            holder.tvListSubTitle.setVisibility(View.GONE);
        }


        holder.tvListTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

               
        return convertView;
    
    }

    /**
     * Child views of one inflated row, stored as its tag.
     */
    static class ViewHolder {
        ImageView ivListImg;
        ItrTextView tvListTitle;
        ItrTextView tvListSubTitle;
        ItrTextView tvListText;
        ItrTextView tvListSubTitle2;
        ImageView ivArrow;
        LinearLayout llListRow;
    }
    
}
