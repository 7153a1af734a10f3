/*
 * Shows pending friend requests as feed_row views with Approve and Deny buttons, and sends the
 * chosen answer to the server. Each bind relabels the row's like and comment buttons, fills in the
 * requester's name and image, and makes the name open the requester's profile. A button tap calls
 * approveOrDenyFriend. It shows a modal progress dialog, then POSTs the saved username, token and
 * requester id through Volley. When the reply carries a success flag of 1, it removes the row at
 * the bound position and refreshes the list. The queue and dialog fields are replaced on every
 * call and read by that call's callbacks.
 */
package com.quaviria.app.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaviria.app.MyApplication;
import com.quaviria.app.R;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListAdapter;
import com.quaviria.app.pojo.FriendRequest;
import com.quaviria.app.util.ImageLoader;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrButton;
import com.quaviria.app.view.ItrTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendRequestAdapter extends InfiniteScrollListAdapter {
    /**
     * Kept by reference. A successful approve or deny removes entries from this same list.
     */
    private final ArrayList<FriendRequest> rows;
    private Context ctx;
    ImageLoader imgLoader;
    /**
     * Replaced by a new Volley queue on every approveOrDenyFriend call.
     */
    private RequestQueue queue;
    /**
     * Holds the dialog from the latest call. The response callbacks dismiss whatever this field
     * holds when they run.
     */
    private ProgressDialog progressDialog;

    public FriendRequestAdapter(Context context, ArrayList<FriendRequest> aRows) {
        rows = aRows;
        imgLoader=new ImageLoader(context);
        this.ctx = context;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    public void add(FriendRequest aFriendRequest) {
        rows.add(aFriendRequest);
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onScrollNext() {

    }

    @Override
    public View getInfiniteScrollListView(final int position, View convertView, ViewGroup parent) {
        final FriendRequest row = rows.get(position);

        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the layout_ attributes on feed_row's root are not
            // applied to the row.
            convertView = inflater.inflate(R.layout.feed_row, null);
            holder = new ViewHolder();
            holder.tvListTitle = (ItrTextView) convertView.findViewById(R.id.tvListTitle);
            holder.tvListSubTitle = (ItrTextView) convertView.findViewById(R.id.tvListSubTitle);
            holder.ivListImg = (ImageView) convertView.findViewById(R.id.ivListImg);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
            holder.llListRow = (LinearLayout) convertView.findViewById(R.id.llListRow);
            holder.StatusImage = (ImageView) convertView.findViewById(R.id.ivStatusImg);
            holder.llLikeButtons = (LinearLayout) convertView.findViewById(R.id.llLikeButtons);
            // The layout's like and comment buttons are reused here as Approve and Deny.
            holder.btnApprove = (ItrButton) convertView.findViewById(R.id.btnLike);
            holder.btnDeny = (ItrButton) convertView.findViewById(R.id.btnComment);
            // Hidden once at inflation. No bind shows the status image again.
            holder.StatusImage.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();


        Resources res = ctx.getResources();
        // Labels are reset and compound drawables cleared on every bind, so the layout's own
        // button icons never appear and the text sits centred.
        holder.btnApprove.setText(res.getText(R.string.approve));
        holder.btnApprove.setCompoundDrawables(null, null, null, null);
        holder.btnApprove.setGravity(Gravity.CENTER);
        holder.btnDeny.setText(res.getText(R.string.deny));
        holder.btnDeny.setCompoundDrawables(null, null, null, null);
        holder.btnDeny.setGravity(Gravity.CENTER);

        holder.tvListTitle.setText(row.getDisplay_name());
        // The subtitle is hidden and the button bar shown for every request row.
        holder.tvListSubTitle.setVisibility(View.GONE);
        holder.llLikeButtons.setVisibility(View.VISIBLE);

        // Both branches size the image to 80 by 60 dp. The right margin of 10 passed to setMargins
        // is in raw pixels, not dp.
        if(row.getProfile_thumb()!=null){
            holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
            imgLoader.DisplayImage(row.getProfile_thumb().toString(), R.drawable.ic_launcher, holder.ivListImg);

            LinearLayout.LayoutParams paramsIcon = (LinearLayout.LayoutParams) holder.ivListImg.getLayoutParams();
            paramsIcon.height= Utils.dpi2pixel(60);
            paramsIcon.width=Utils.dpi2pixel(80);
            paramsIcon.setMargins(0, 0, 10, 0);
            holder.ivListImg.setLayoutParams(paramsIcon);
        }else{
            LinearLayout.LayoutParams paramsIcon = (LinearLayout.LayoutParams) holder.ivListImg.getLayoutParams();
            paramsIcon.height= Utils.dpi2pixel(60);
            paramsIcon.width=Utils.dpi2pixel(80);
            paramsIcon.setMargins(0, 0, 10, 0);
            holder.ivListImg.setLayoutParams(paramsIcon);
            holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
        }

        // Tapping the requester's name opens their profile, keyed by user id and display name.
        holder.tvListTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b=new Bundle();
                b.putInt("ProfileID", row.getUser_id());
                b.putString("UserName", row.getDisplay_name());
                Utils.addFragment("FtProfile", ctx, b);
            }
        });

        holder.tvListTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b=new Bundle();
                b.putInt("ProfileID", row.getUser_id());
                b.putString("UserName", row.getDisplay_name());
                Utils.addFragment("FtProfile", ctx, b);
            }
        });

        // The position captured at bind time is the index that gets removed on success. For
        // example, approving the row bound at position 2 removes rows.get(2).
        holder.btnApprove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                approveOrDenyFriend(row.getUser_id(), position, true);
            }
        });

        holder.btnDeny.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                approveOrDenyFriend(row.getUser_id(), position, false);
            }
        });

        return convertView;
    }

    /**
     * Sends an approve or deny for userID and, on success, removes row pos from the list. Each
     * call builds its own queue and dialog.
     */
    private void approveOrDenyFriend(final int userID, final int pos, final boolean approve){
        queue = Volley.newRequestQueue(ctx);
        String url;
        // The flag only picks the endpoint. The POST parameters are the same for both.
        if(approve) {
            url = Utils.API_URL + "approve_friend_request";
        }else{
            url = Utils.API_URL + "deny_friend_request";
        }

        // ProgressDialog.show with this signature makes a dialog that cannot be cancelled, so it
        // stays until a callback dismisses it. Its content is swapped for the app's
        // progress_dialog layout.
        progressDialog = ProgressDialog.show(ctx,null,null);
        progressDialog.setContentView(R.layout.progress_dialog);

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // Dismissal is guarded and wrapped so that an exception from dismiss does
                        // not skip parsing the response.
                        if (progressDialog != null && progressDialog.isShowing())
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        try {
                            JSONObject jObj = new JSONObject(response);
                            JSONObject jResponse = jObj.getJSONObject("response");
                            // optInt gives 0 when success is missing or not a number, so any value
                            // but 1 leaves the list unchanged with no message.
                            int success = jResponse.optInt("success");
                            if (success == 1) {
                                // The row is removed and observers notified together, so the list
                                // redraws without the answered request.
                                rows.remove(pos);
                                notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not valid JSON, or has no response object, is
                            // reported in a toast, and the list is left unchanged.
                            Toast.makeText(ctx, ctx.getString(R.string.json_error) + " code: "+e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog != null && progressDialog.isShowing())
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        // Any Volley failure, such as no connection or an error status, ends in a
                        // generic connection toast and leaves the list unchanged.
                        Toast.makeText(ctx, R.string.connection_error, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("username", MyApplication.sp.getString("USERNAME",""));
                params.put("user_token", MyApplication.sp.getString("USERTOKEN",""));
                // mid carries the requester's user id.
                params.put("mid",String.valueOf(userID));
                // The user token is kept out of the log
                Log.d("FriendRequestAdapter", "FriendRequestAdapter Postparams: mid="+userID);
                return params;
            }

        };

        // Adding the request to the queue starts it. The result arrives in one of the two
        // listeners above.
        queue.add(postRequest);
    }

    /**
     * Caches the row's child views, including the two buttons reused for the approve and deny
     * actions.
     */
    static class ViewHolder {
        public LinearLayout llListRow;
        public LinearLayout llLikeButtons;
        public ItrTextView tvListTitle;
        public ItrTextView tvListSubTitle;
        public ImageView ivListImg;
        public ImageView ivArrow;
        public ImageView StatusImage;
        public ItrButton btnApprove;
        public ItrButton btnDeny;
    }
}
