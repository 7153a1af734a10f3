package com.quaviria.app.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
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
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaviria.app.MyApplication;
import com.quaviria.app.R;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListAdapter;
import com.quaviria.app.pojo.Comment;
import com.quaviria.app.pojo.IFeed;
import com.quaviria.app.pojo.Pic;
import com.quaviria.app.pojo.StatusFeed;
import com.quaviria.app.util.ImageLoader;
import com.quaviria.app.util.PopupFragment;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter extends InfiniteScrollListAdapter implements PopupFragment.IDialogDataPass {

	private final ArrayList<IFeed> rows;
	ImageLoader imgLoader;
	private Context ctx;
	/**
	 * The pending delete, recorded when the delete control is tapped and read when the dialog
	 * answers. Only one can be pending at a time; a later tap overwrites both fields.
	 */
	private Comment toDeleteRow = null;
	private int toDeletePosition = 0;
	private ProgressDialog progressDialog;
	/**
	 * Created on first use, either by a Vimeo lookup or by a delete, then reused.
	 */
	private RequestQueue queue;
	private Resources res;
	private ICommentDeleteDataPass listener;
	
	/**
	 * Receives the deleted comment's feed id and the number of rows left after the removal.
	 */
	public interface ICommentDeleteDataPass {
        public void onDeleteComment(int parentId, int count);
    }
	
	public CommentAdapter(Context context, ArrayList<IFeed> aRows) {
		this.rows = aRows;
		imgLoader = new ImageLoader(context);
		this.ctx = context;
		// The context must implement `ICommentDeleteDataPass`, or this cast throws. The delete tap
		// also casts it to `FragmentActivity` to show the dialog.
		listener = (ICommentDeleteDataPass) context;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	public void add(Comment aComment) {
		rows.add(aComment);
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

	static class ViewHolder {
		ItrTextView tvListTitle;
		ItrTextView tvListSubTitle;
		ItrTextView tvListSubTitle2;
		ItrTextView tvDelete;
		ImageView ivListImg;
		ImageView ivArrow;
		LinearLayout llListRow;
		ImageView ivStatusImg;
		LinearLayout llPics;
		/**
		 * These hold the last video match found for this holder. They start empty and keep their
		 * values on a recycled row until a new match overwrites them.
		 */
		String videoService;
		String videoId;
	}

	@Override
	public View getInfiniteScrollListView(final int position, View convertView,
			ViewGroup parent) {
		
		ViewHolder holder;
		final IFeed row = rows.get(position);
		LayoutInflater inflater = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.feed_row, parent, false);
			holder = new ViewHolder();
			holder.tvListTitle = (ItrTextView) convertView
					.findViewById(R.id.tvListTitle);
			holder.tvListSubTitle = (ItrTextView) convertView
					.findViewById(R.id.tvListSubTitle);
			holder.tvListSubTitle2 = (ItrTextView) convertView
					.findViewById(R.id.tvListSubTitle2);
			holder.tvDelete = (ItrTextView) convertView
					.findViewById(R.id.tvDelete);
			holder.ivListImg = (ImageView) convertView
					.findViewById(R.id.ivListImg);
			holder.ivArrow = (ImageView) convertView
					.findViewById(R.id.ivArrow);
			holder.llListRow = (LinearLayout) convertView
					.findViewById(R.id.llListRow);
			holder.ivStatusImg = (ImageView) convertView.findViewById(R.id.ivStatusImg);
			holder.llPics = (LinearLayout) convertView.findViewById(R.id.llPics);
			holder.videoService = "";
			holder.videoId = "";			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// No row in this list shows the arrow.
		holder.ivArrow.setVisibility(View.GONE);
		res = ctx.getResources();
		if (row instanceof Comment) {
			final Comment commentRow = (Comment) row;
			holder.tvListTitle.setText(commentRow.getDisplay_name());
			holder.tvListSubTitle.setVisibility(View.VISIBLE);
			holder.tvListSubTitle.setText(commentRow.getComment());
			holder.tvListSubTitle2.setVisibility(View.VISIBLE);
			holder.tvListSubTitle2.setText(res.getString(R.string.updated) + " " + commentRow.getAge() + " " + res.getString(R.string.ago));
			holder.ivStatusImg.setVisibility(View.GONE);
			holder.llPics.setVisibility(View.GONE);
			holder.tvDelete.setVisibility(View.GONE);
			
			// Delete is shown if the signed-in user wrote the comment, or if no commentor id is
			// set and the comment's user is the signed-in user. For example, with USERID 42:
			// commentor 0 and user 42 shows it, commentor 42 shows it, and commentor 7 hides it. A
			// missing USERID reads as 0.
			if ((((Comment) row).getCommentor_id() == 0 && ((Comment) row).getUser_id() == MyApplication.sp
					.getInt("USERID", 0))
					|| ((Comment) row).getCommentor_id() == MyApplication.sp
					.getInt("USERID", 0)) {
				holder.tvDelete.setVisibility(View.VISIBLE);
			} else
				holder.tvDelete.setVisibility(View.GONE);
			
			// The placeholder is set first so a recycled row does not keep the previous person's
			// avatar while the new one loads.
			if (((Comment) row).getProfile_icon() != null) {
				holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
				imgLoader.DisplayImage(((Comment) row).getProfile_icon()
						.toString(), R.drawable.ic_launcher, holder.ivListImg);
			} else {
				holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
			}
			// The avatar opens the commentor's profile, falling back to the user id when the
			// commentor id is 0. The name below always uses the user id.
			holder.ivListImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					if (commentRow.getCommentor_id() == 0)
						b.putInt("ProfileID", commentRow.getUser_id());
					else
						b.putInt("ProfileID", commentRow.getCommentor_id());
					b.putString("UserName", commentRow.getDisplay_name());
					Utils.addFragment("FtProfile", ctx, b);
					Log.d("CommentAdapter", "188 ProfileID:" + commentRow.getUser_id()
							+ " UserName: " + commentRow.getDisplay_name());
				}
			});

			holder.tvListTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putInt("ProfileID", commentRow.getUser_id());
					b.putString("UserName", commentRow.getDisplay_name());
					Utils.addFragment("FtProfile", ctx, b);
					Log.d("CommentAdapter", "201 ProfileID:" + commentRow.getUser_id()
							+ " UserName: " + commentRow.getDisplay_name());
				}
			});
			
			// The dialog is shown first and its answer arrives later, so recording the pending row
			// after `show` still happens before `onPostiveAnswer` can read it.
			holder.tvDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final Bundle b = new Bundle();
					b.putString("title", res.getString(R.string.delete_comment));
					b.putString("text", res.getString(R.string.are_you_sure));
					b.putString("ok", res.getString(R.string.dialogOk));
					b.putString("cancel", res.getString(R.string.dialogCancel));
					PopupFragment popup = new PopupFragment();
					popup.setListener(CommentAdapter.this);
					popup.setArguments(b);
					FragmentManager fm = ((FragmentActivity) ctx).getSupportFragmentManager();
					popup.show(fm, "FtPopup");
					toDeleteRow = commentRow;
					toDeletePosition = position;
				}
			});
				
		} else if (row instanceof StatusFeed) {
			final StatusFeed feedRow = (StatusFeed) row;
			holder.llPics.setVisibility(View.VISIBLE);
			// Picture views added for an earlier row are removed before this row is filled, since
			// the layout may be recycled.
			holder.llPics.removeAllViews();
			// Only these three feed types get their views filled in.
			if (feedRow.getType().equals("STATUS") || feedRow.getType().equals("PICTURES") || feedRow.getType().equals("RECOVERY")) {
				holder.tvDelete.setVisibility(View.GONE);
				holder.tvListTitle.setText(feedRow.getDisplay_name());
				holder.tvListSubTitle.setVisibility(View.VISIBLE);
				holder.tvListSubTitle.setText(feedRow.getData());
				holder.tvListSubTitle2.setVisibility(View.VISIBLE);
				holder.tvListSubTitle2.setText(res.getString(R.string.updated) + " " + feedRow.getAge() + " " + res.getString(R.string.ago));
				
				if (feedRow.getProfile_icon() != null) {
					holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
					imgLoader.DisplayImage(feedRow.getProfile_icon()
							.toString(), R.drawable.ic_launcher,
							holder.ivListImg);
				} else {
					holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
				}
				
				// A status photo that is empty or a single space counts as no photo.
				if (feedRow.getStatus_photo().equals("") || feedRow.getStatus_photo().equals(" ")) {
					holder.ivStatusImg.setVisibility(View.GONE);
				} else {
					holder.ivStatusImg.setVisibility(View.VISIBLE);
					imgLoader.DisplayImage(feedRow.getStatus_photo(), R.drawable.ic_launcher, holder.ivStatusImg);
				}
			
				// Each picture gets its own full-width `ImageView` with a 10 pixel bottom margin,
				// stacked in `llPics`.
				if (feedRow.getType().equals("PICTURES")) {																		
					
					final List<Pic> pictures = feedRow.getPics();
					for (Pic pic : pictures) {
						ImageView imageView = new ImageView(ctx);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							    LinearLayout.LayoutParams.MATCH_PARENT,
							    LinearLayout.LayoutParams.WRAP_CONTENT);
						params.setMargins(0, 0, 0, 10);
						imageView.setLayoutParams(params);
						imgLoader.DisplayImage(pic.getPic_url(), R.drawable.ic_launcher, imageView);
						holder.llPics.addView(imageView);
					}
				} else {
					holder.llPics.setVisibility(View.GONE);
					holder.llPics.removeAllViews();
				}
				
				// if Youtube , Vimeo , video thumbnail codes starts here
				if (feedRow.getStatus_video() != null) {
					
					// Group 1 captures the 11-character video id made of word characters and
					// hyphens. That id builds the thumbnail address directly.
					String pattern = "[http://|https://]{0,1}(?:[0-9A-Z-]+\\.)?(?:youtu\\.be\\/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|<\\/a>))[?=&+%\\w]*";
					Pattern compiledPattern = Pattern.compile(pattern,Pattern.CASE_INSENSITIVE);
					Matcher youtube = compiledPattern.matcher(feedRow.getStatus_video().toString());
					if (youtube.find()) {
						holder.ivStatusImg.setVisibility(View.VISIBLE);
						holder.videoService = "youtube";
						holder.videoId = youtube.group(1);
						String thumbUrl = "http://i.ytimg.com/vi/"+holder.videoId+"/hqdefault.jpg";
						imgLoader.DisplayImage(thumbUrl, R.drawable.ic_launcher, holder.ivStatusImg);
					} else {
						// Group 1 captures a numeric id of 6 to 11 digits. Vimeo thumbnails need a
						// JSON lookup, so the image is set asynchronously.
						String pattern1 = "[http://|https://]{0,1}vimeo.com/([0-9]{6,11})[?]?.*";
						Pattern compiledPattern1 = Pattern.compile(pattern1,Pattern.CASE_INSENSITIVE);
						Matcher vimeo = compiledPattern1.matcher(feedRow.getStatus_video().toString());
						if (vimeo.find()) {
							holder.ivStatusImg.setVisibility(View.VISIBLE);
							holder.videoService = "vimeo";
							holder.videoId = vimeo.group(1);
							final String vimeoThumbUrl = "http://vimeo.com/api/v2/video/"+holder.videoId+".json";
							// The holder is copied into a final local so the anonymous Volley
							// callbacks can reach its image view.
							final ViewHolder holder1 = holder;
							Log.d ("StatusFeedAdapter", "vimeoThumbUrl: " + vimeoThumbUrl);

							JsonArrayRequest req = new JsonArrayRequest(vimeoThumbUrl,
					                new Response.Listener<JSONArray>() {
					                    @Override
					                    public void onResponse(JSONArray response) {
					                        Log.d("StatusFeedAdapter", "response: " + response);
					                        try {
												// The thumbnail address is read from
												// `thumbnail_large` on the first object of the
												// returned array. A `JSONException` is only logged,
												// leaving the image unchanged.
												String vimeoThumb = response.optJSONObject(0).get("thumbnail_large").toString();
												Log.d("StatusFeedAdapter", "vimeoThumb: " + vimeoThumb);
												imgLoader.DisplayImage(vimeoThumb, R.drawable.ic_launcher, holder1.ivStatusImg);
											} catch (JSONException e) {
												e.printStackTrace();
											}
					                    }
					                }, new Response.ErrorListener() {
					                    @Override
					                    public void onErrorResponse(VolleyError error) {
					                        Log.d("StatusFeedAdapter", "volley error: " + error);
					                        // On a failed lookup, the launcher icon is shown in
					                        // place of the thumbnail.
					                        holder1.ivStatusImg.setImageDrawable(res.getDrawable(R.drawable.ic_launcher));
					                    }
					                });
					 
					            // Adding request to volley request queue
					        if (queue == null) {
					        	queue = Volley.newRequestQueue(ctx);
					        }
					        queue.add(req);
						}
						// Neither service matched: no video image, and a status photo stays shown.
						else if (feedRow.getStatus_photo().equals("") || feedRow.getStatus_photo().equals(" "))
							holder.ivStatusImg.setVisibility(View.GONE);
					}
				} 
				// if Youtube , Vimeo , video thumbnail codes ends here
				
				holder.llListRow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				
				// Both the name and the avatar open the poster's profile, using the feed's user
				// id.
				holder.tvListTitle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putInt("ProfileID", feedRow.getUser_id());
						b.putString("UserName", feedRow.getDisplay_name());
						Utils.addFragment("FtProfile", ctx, b);
					}
				});
				
				holder.ivListImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putInt("ProfileID", feedRow.getUser_id());
						b.putString("UserName", feedRow.getDisplay_name());
						Utils.addFragment("FtProfile", ctx, b);
					}
				});

			} 						
		}

		return convertView;
	}
	
	/**
	 * The confirmation deletes the recorded comment, sending `comment_loc` "status".
	 */
	@Override
    public void onPostiveAnswer() {
		deleteComment(toDeleteRow, "status");
    }
	
	/**
	 * Only the row is cleared; `toDeletePosition` keeps its old value until the next delete tap
	 * sets it.
	 */
	@Override
    public void onNegativeAnswer() {
		toDeleteRow = null;
    }

	/**
	 * A blocking progress dialog is shown, then the comment id is posted to `delete_comment`. Both
	 * callbacks dismiss the dialog first, guarding against it already being gone.
	 */
	private void deleteComment(final Comment deleteRow, final String location) {
		if (queue == null) {
			queue = Volley.newRequestQueue(ctx);
		}
		progressDialog = ProgressDialog.show(ctx, null, null);
	    progressDialog.setContentView(R.layout.progress_dialog);
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				Utils.API_URL + "delete_comment",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (progressDialog != null && progressDialog.isShowing()) {
							 try {
								 progressDialog.dismiss();
							 } catch (Exception e) {
								 e.printStackTrace();
							 }
						 }
						JSONObject obj;
						try {
							obj = new JSONObject(response);
							JSONObject objResponse = obj.getJSONObject("response");
							// A deletion counts only when `response.success` is 1; any other value
							// leaves the list unchanged without a message. The row removed is the
							// one at the recorded position, and the listener gets the parent feed
							// id with the new row count.
							if (objResponse.optInt("success") == 1) {
									rows.remove(toDeletePosition);
									CommentAdapter.this.notifyDataSetChanged();
									Log.d("CommentAdapter", "rows size: " + rows.size());
									listener.onDeleteComment(deleteRow.getFeed_id(), rows.size());
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A response that is not the expected JSON shows the parse message in
							// a toast.
							Toast.makeText(ctx, ctx.getString(R.string.json_error) + " code: " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (progressDialog != null && progressDialog.isShowing()) {
							 try {
								 progressDialog.dismiss();
							 } catch (Exception e) {
								 e.printStackTrace();
							 }
						 }
						// On a network or server error the row stays in the list and a toast
						// reports it.
						Toast.makeText(ctx, R.string.connection_error, Toast.LENGTH_LONG).show();
					}
				}) {

			// The credentials come from shared preferences and default to empty strings. `loc_id`
			// carries the comment id, not the feed id.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("username",
						MyApplication.sp.getString("USERNAME", ""));
				params.put("user_token",
						MyApplication.sp.getString("USERTOKEN", ""));
				
				params.put("comment_loc", location);
				params.put("loc_id", String.valueOf(deleteRow.getComment_id()));

				Log.d("CommentAdapter", "CommentAdapter Postparams: comment_loc=" + location
						+ ", loc_id=" + params.get("loc_id"));
				return params;
			}

		};
		queue.add(postRequest);
	}
}
