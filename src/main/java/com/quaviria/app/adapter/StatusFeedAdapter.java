/*
 * Binds a list of StatusFeed entries to the rows of a scrolling feed, caching a ViewHolder on each
 * inflated row so a recycled view skips repeated view lookups. getInfiniteScrollListView picks a
 * layout branch from the entry's type string (status-like, discussion, blog or recovery), loads
 * images through ImageLoader and, for status videos, extracts a YouTube or Vimeo id, fetching the
 * Vimeo thumbnail on the shared Volley queue. Clicks open fragments through Utils.addFragment with
 * a Bundle, or start the landscape video activity. The like button posts to the API in
 * likeRequest; on success the entry's count and like status are changed in place and
 * notifyDataSetChanged redraws the rows.
 */
package com.quaviria.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.quaviria.app.LandscapeVideoActivy;
import com.quaviria.app.MyApplication;
import com.quaviria.app.R;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListAdapter;
import com.quaviria.app.pojo.Like;
import com.quaviria.app.pojo.Media;
import com.quaviria.app.pojo.Pic;
import com.quaviria.app.pojo.StatusFeed;
import com.quaviria.app.util.ImageLoader;
import com.quaviria.app.util.IntegerTypeAdapter;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrButton;
import com.quaviria.app.view.ItrTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusFeedAdapter extends InfiniteScrollListAdapter {
	private Context ctx;
	/**
	 * The caller's list is stored as given, not copied, so add and remove change that same list
	 * and the caller sees the change.
	 */
	private final ArrayList<StatusFeed> rows;
	/**
	 * Created in the constructor and used for Vimeo thumbnail lookups; likeRequest replaces it
	 * with a new queue on each call, and later lookups then use that one.
	 */
	private RequestQueue queue;
	/**
	 * Holds the last parsed like reply; it is set to null before each parse in likeRequest.
	 */
	private Like like;

	ImageLoader imgLoader;

	/**
	 * Builds one ImageLoader and one Volley queue for the adapter's lifetime; the context is kept
	 * for resources, fragments and starting activities.
	 */
	public StatusFeedAdapter(Context context,
			ArrayList<StatusFeed> rows) {
		this.rows = rows;
		this.imgLoader = new ImageLoader(context);

		this.ctx = context;

		queue = Volley.newRequestQueue(context);
	}

	public int getCount() {
		return rows.size();
	}

	/**
	 * Only appends to the list; the adapter does not refresh its views here.
	 */
	public void add(StatusFeed aStatusFeed) {
		this.rows.add(aStatusFeed);
	}

	/**
	 * Removes by index, so an index outside 0..size-1 makes ArrayList throw
	 * IndexOutOfBoundsException.
	 */
	public void remove(int position) {
		this.rows.remove(position);
	}

	public Object getItem(int position) {
		return this.rows.get(position);
	}

	/**
	 * The position is the id, so ids move when entries are inserted or removed ahead of them.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onScrollNext() {
	}

	/**
	 * Reads the entry at call time and passes its id, liked flag and comment count, plus the whole
	 * entry as a Serializable, to the comments fragment with the location fixed to "status".
	 */
	public void openCommentView(int position) {
		final StatusFeed row = this.rows.get(position);

		Bundle b = new Bundle();
		b.putString("Location", "status");
		b.putInt("LocationID", row.getFeed_id());
		b.putBoolean("Liked", row.isLiked());
		b.putInt("CommentCount", row.getComments_count());

		b.putSerializable("StatusFeedRow", row);

		Utils.addFragment("FtComments", this.ctx, b);
	}

	/**
	 * Builds or reuses one row view for the entry at position; every bind resets the holder's
	 * shared state before a type branch sets what that type needs, because a recycled view still
	 * carries the last entry's visibility, images and listeners.
	 */
	public View getInfiniteScrollListView(final int position, View row,
			ViewGroup parent) {
		final StatusFeed row_tmp;
		final ViewHolder holder;

		// inflate the layout
		LayoutInflater inflater = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new view is inflated only when the list offers none to recycle; otherwise the holder
		// saved in its tag is reused.
		if (row == null) {

			row = inflater.inflate(R.layout.feed_row, parent, false);
			holder = new ViewHolder(row);
			row.setTag(holder);
		} else {

			holder = (ViewHolder) row.getTag();
		}

		row_tmp = rows.get(position);

		// The arrow is hidden on every bind, whatever the type.
		holder.ivArrow.setVisibility(View.GONE);

		Resources res = this.ctx.getResources();

		// An entry whose feed id is 0 gets none of the binding below; only its list row is hidden.
		if (row_tmp.getFeed_id() != 0) {

			// The button text follows isLiked, so after a like reply and a rebind it flips between
			// the like and unlike strings.
			if (row_tmp.isLiked()) {
				holder.btnLike.setText(res.getString(R.string.unlike));
			} else {
				holder.btnLike.setText(res.getString(R.string.like));
			}

			// A count of 0 or 1 takes the singular string. For example, 2 likes gives "2 "
			// followed by the plural text.
			// Both texts are set on every bind; the line is hidden when both counts are 0.
			holder.llCount.setVisibility(row_tmp.getLikes_count() > 0
					|| row_tmp.getComments_count() > 0 ? View.VISIBLE : View.GONE);
			holder.tvLikeCount.setText(String.valueOf(row_tmp
					.getLikes_count())
					+ " "
					+ (row_tmp.getLikes_count() <= 1 ? res
							.getString(R.string.tvLikeCount) : res
							.getString(R.string.tvLikeCountPlural)));
			holder.tvCommentCount.setText(String.valueOf(row_tmp
					.getComments_count())
					+ " "
					+ (row_tmp.getComments_count() <= 1 ? res
							.getString(R.string.tvCommentCount) : res
							.getString(R.string.tvCommentCountPlural)));

			// Both listeners capture this bind's entry and position and are set again on each
			// bind, so a recycled button never acts on the earlier entry.
			holder.btnLike.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					likeRequest(row_tmp);
				}
			});

			holder.btnComment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openCommentView(position);
				}
			});

			// Default
			holder.llFeedRow.setVisibility(View.VISIBLE);
			holder.llListRow.setVisibility(View.VISIBLE);
			holder.llPics.setVisibility(View.VISIBLE);

			// Clears the image views that an earlier PICTURES entry added to this recycled
			// container.
			holder.llPics.removeAllViews();

			// Drop what an earlier row's branch left: its video and the listeners that would open
			// its video, profile, comments or discussion.
			holder.videoService = "";
			holder.videoId = "";
			holder.llListRow.setOnClickListener(null);
			holder.tvListTitle.setOnClickListener(null);
			holder.ivListImg.setOnClickListener(null);
			holder.ivStatusImg.setOnClickListener(null);

			// Get the screen's density scale
			final float scale = this.ctx.getResources().getDisplayMetrics().density;

			// Convert the dps to pixels, based on density scale
			ViewGroup.LayoutParams paramsStatusImg = holder.ivStatusImg
					.getLayoutParams();
			paramsStatusImg.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			// Converts 180 dp to pixels and rounds to nearest: at density 2.0, 180 * 2.0 + 0.5 =
			// 360.5, cast to 360; at 1.5, 270.5 gives 270. The RECOVERY branch switches this to
			// WRAP_CONTENT, and this line restores the height on the next bind.
			paramsStatusImg.height = (int) (180.0 * scale + 0.5);
			holder.ivStatusImg.setLayoutParams(paramsStatusImg);

			// These four types share one layout; getType() must not be null, as equals is called
			// on it.
			if (row_tmp.getType().equals("STATUS")
					|| row_tmp.getType().equals("PICTURES")
					|| row_tmp.getType().equals("PROFILE")
					|| row_tmp.getType().equals("LISTING")) {

				holder.tvListTitle.setText(row_tmp.getDisplay_name());

				holder.tvListSubTitle.setVisibility(View.VISIBLE);

				// The subtitle is hidden when the text is null or empty.
				if (row_tmp.getData() != null && !row_tmp.getData().equals("")) {
					holder.tvListSubTitle.setText(row_tmp.getData());
				} else {
					holder.tvListSubTitle.setVisibility(View.GONE);
				}

				holder.tvListSubTitle2.setVisibility(View.VISIBLE);
				holder.tvListSubTitle2.setText(res
						.getString(R.string.updated)
						+ " "
						+ row_tmp.getAge()
						+ " "
						+ res.getString(R.string.ago));

				holder.llLikeButtons.setVisibility(View.VISIBLE);

				// The placeholder is set before the loader call, so the avatar of the view's
				// earlier entry is replaced at once.
				if (row_tmp.getProfile_icon() != null) {
					holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
					imgLoader.DisplayImage(row_tmp.getProfile_icon().toString(),
							R.drawable.ic_launcher, holder.ivListImg);
				} else {
					holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
				}

				// An empty string or a single space both mean no photo; getStatus_photo() must not
				// be null here.
				if (row_tmp.getStatus_photo().equals("")
						|| row_tmp.getStatus_photo().equals(" ")) {
					holder.ivStatusImg.setVisibility(View.GONE);
				} else {
					holder.ivStatusImg.setVisibility(View.VISIBLE);
					holder.ivStatusImg
							.setImageResource(R.drawable.photo_place_holder);
					imgLoader.DisplayImage(row_tmp.getStatus_photo(),
							R.drawable.ic_launcher, holder.ivStatusImg);

					// Opens the photo viewer with a one-element Media list, so Position is 0.
					holder.ivStatusImg.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							ArrayList<Media> medias = new ArrayList<Media>();
							Media media = new Media(
									row_tmp.getStatus_photo_media_id(),
									row_tmp.getUser_id(),
									row_tmp.getStatus_photo());
							medias.add(media);

							Bundle b = new Bundle();
							b.putInt("MediaID",
									row_tmp.getStatus_photo_media_id());
							b.putInt("Position", 0);
							b.putSerializable("Medias", medias);
							Utils.addFragment("FtPhotos", ctx, b);
						}
					});
				}

				holder.tvDiscussion.setVisibility(View.GONE);

				// Adds one full-width ImageView per Pic, each with a 10-pixel bottom margin, in
				// list order.
				if (row_tmp.getType().equals("PICTURES")) {
					for (Pic pic : row_tmp.getPics()) {
						Log.d("StatusFeedAdapter",
								"Picture: " + pic.getPic_url()
										+ " Feed id: " + row_tmp.getFeed_id());
						ImageView imageView = new ImageView(this.ctx);
						LayoutParams params = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);

						params.setMargins(0, 0, 0, 10);
						imageView.setLayoutParams(params);

						imageView
								.setImageResource(R.drawable.photo_place_holder);

						imgLoader.DisplayImage(pic.getPic_url(),
								R.drawable.ic_launcher, imageView);

						holder.llPics.addView(imageView);
					}
				} else {

					// Other types in this branch hide the pictures container.
					holder.llPics.setVisibility(View.GONE);
					holder.llPics.removeAllViews();
				}

				// YouTube is tried first, then Vimeo. For a text such as "youtu.be/" followed by
				// an 11-character id of letters, digits, underscores or hyphens at the end, group
				// 1 is that id and it names the hqdefault thumbnail.
				if (row_tmp.getStatus_video() != null) {
					String pattern = "[http://|https://]{0,1}(?:[0-9A-Z-]+\\.)?(?:youtu\\.be\\/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|<\\/a>))[?=&+%\\w]*";
					Pattern compiledPattern = Pattern.compile(pattern,
							Pattern.CASE_INSENSITIVE);
					Matcher youtube = compiledPattern.matcher(row_tmp
							.getStatus_video().toString());

					if (youtube.find()) {
						// A found video takes over the status image, shown even when the entry has
						// no photo.
						holder.ivStatusImg.setVisibility(View.VISIBLE);

						holder.videoService = "youtube";
						holder.videoId = youtube.group(1);

						String thumbUrl = "http://i.ytimg.com/vi/"
								+ holder.videoId + "/hqdefault.jpg";
						imgLoader.DisplayImage(thumbUrl, R.drawable.ic_launcher,
								holder.ivStatusImg);

					} else {
						// Vimeo ids are 6 to 11 digits after "vimeo.com/": for "vimeo.com/1234567"
						// group 1 is "1234567".
						pattern = "[http://|https://]{0,1}vimeo.com/([0-9]{6,11})[?]?.*";
						compiledPattern = Pattern.compile(pattern,
								Pattern.CASE_INSENSITIVE);
						Matcher vimeo = compiledPattern.matcher(row_tmp
								.getStatus_video().toString());

						if (vimeo.find()) {
							holder.ivStatusImg.setVisibility(View.VISIBLE);

							holder.videoService = "vimeo";
							holder.videoId = vimeo.group(1);
							// A final copy for the callbacks to compare with whatever id the
							// holder carries when the reply arrives.
							final String videoId = holder.videoId;

							String vimeoThumbUrl = "http://vimeo.com/api/v2/video/"
									+ holder.videoId + ".json";
							Log.d("StatusFeedAdapter", "vimeoThumbUrl: "
									+ vimeoThumbUrl);
							// The reply is a JSON array; the thumbnail URL is read from
							// "thumbnail_large" in its first object. A missing key raises
							// JSONException, which is only printed.
							JsonArrayRequest req = new JsonArrayRequest(
									vimeoThumbUrl,
									new Response.Listener<JSONArray>() {
										@Override
										public void onResponse(
												JSONArray response) {
											Log.d("StatusFeedAdapter",
													"response: " + response);
											try {
												String vimeoThumb = response
														.optJSONObject(0)
														.get("thumbnail_large")
														.toString();
												Log.d("StatusFeedAdapter",
														"vimeoThumb: "
																+ vimeoThumb);
												// A view recycled for another row meanwhile
												// no longer shows this video.
												if (videoId.equals(holder.videoId))
													imgLoader.DisplayImage(
															vimeoThumb,
															R.drawable.ic_launcher,
															holder.ivStatusImg);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(
												VolleyError error) {
											Log.d("StatusFeedAdapter",
													"volley error: " + error);
											// On a failed lookup the launcher icon takes the
											// thumbnail's place, but only while the holder still
											// shows this video.
											if (videoId.equals(holder.videoId))
												holder.ivStatusImg
														.setImageDrawable(res
																.getDrawable(R.drawable.ic_launcher));
										}
									});
							// Volley runs the request in the background and calls these listeners
							// on the main thread.
							queue.add(req);

						} else if (row_tmp.getStatus_photo().equals("")
								|| row_tmp.getStatus_photo().equals(" ")) {
							// The text does not match either service, so no video image is shown;
							// a status photo stays shown.
							holder.ivStatusImg.setVisibility(View.GONE);
						}
					}

					// Set whenever the entry has video text, replacing the photo listener above.
					// It reads service and id from the holder at click time, so with neither
					// pattern matched both are the empty strings from the reset and the click does
					// nothing.
					holder.ivStatusImg.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Log.d("StatusFeedAdapter", "videoService: "
									+ holder.videoService + " videoId: "
									+ holder.videoId);
							if (!holder.videoService.equals("")
									&& !holder.videoId.equals("")) {
								Intent i = new Intent();
								i.setClass(ctx,
										LandscapeVideoActivy.class);
								// CLEAR_TOP: if the video activity is already in the task, the
								// activities above it are closed rather than a second copy
								// stacked.
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								i.putExtra("VideoService", holder.videoService);
								i.putExtra("VideoId", holder.videoId);
								ctx.startActivity(i);
							}

						}
					});
				}

				// Tapping the row opens comments; the title and avatar below open the poster's
				// profile.
				holder.llListRow.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						openCommentView(position);
					}
				});

				holder.tvListTitle.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putInt("ProfileID", row_tmp.getUser_id());
						b.putString("UserName", row_tmp.getDisplay_name());
						Utils.addFragment("FtProfile", ctx, b);
					}
				});

				holder.ivListImg.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putInt("ProfileID", row_tmp.getUser_id());
						b.putString("UserName", row_tmp.getDisplay_name());
						Utils.addFragment("FtProfile", ctx, b);
					}
				});
			} else if (row_tmp.getType().equals("DISCUSSION")) {
				// Builds an HTML line with the group name in bold and the poster's name
				// underlined; Html.fromHtml turns the tags into styled text.
				holder.tvListTitle.setText(row_tmp.getSubject());
				holder.tvDiscussion.setVisibility(View.VISIBLE);

				String tvDText = "<b>" + row_tmp.getGroup_name() + "</b>"
						+ ctx.getString(R.string.discussion_posted)
						+ row_tmp.getAge() + ctx.getString(R.string.ago_by);
				tvDText += "<u>" + row_tmp.getDisplay_name() + "</u>";
				holder.tvDiscussion.setText(Html.fromHtml(tvDText));

				if (row_tmp.getGroup_thumb() != null) {
					holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
					imgLoader.DisplayImage(row_tmp.getGroup_thumb().toString(),
							R.drawable.ic_launcher, holder.ivListImg);
				} else {
					holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
				}
				// Discussions show no subtitles, status image, counts or like buttons; this hides
				// llCount even though it was made visible above. llPics stays visible but is empty
				// after the earlier removeAllViews.
				holder.tvListSubTitle.setVisibility(View.GONE);
				holder.tvListSubTitle2.setVisibility(View.GONE);
				holder.ivStatusImg.setVisibility(View.GONE);
				holder.llCount.setVisibility(View.GONE);
				holder.llLikeButtons.setVisibility(View.GONE);

				// Title, avatar and discussion line all open the same discussion by group id and
				// discussion id.
				holder.tvDiscussion.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putInt("LocationID", row_tmp.getGroup_id());
						b.putInt("DiscussionID", row_tmp.getDiscussion_id());
						Utils.addFragment("FtDiscussionDetails", ctx, b);
					}
				});

				holder.tvListTitle.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putInt("LocationID", row_tmp.getGroup_id());
						b.putInt("DiscussionID", row_tmp.getDiscussion_id());
						Utils.addFragment("FtDiscussionDetails", ctx, b);
					}
				});

				holder.ivListImg.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putInt("LocationID", row_tmp.getGroup_id());
						b.putInt("DiscussionID", row_tmp.getDiscussion_id());
						Utils.addFragment("FtDiscussionDetails", ctx, b);
					}
				});
			} else if (row_tmp.getType().equals("BLOG")) {

				// BLOG shows counts even when both are 0, overriding the earlier rule. It sets no
				// row, title or avatar listener, so those stay null after the reset.
				holder.tvListTitle.setText(row_tmp.getDisplay_name());

				holder.tvListSubTitle.setVisibility(View.VISIBLE);
				holder.tvListSubTitle.setText(row_tmp.getData());

				holder.tvListSubTitle2.setVisibility(View.VISIBLE);
				holder.tvListSubTitle2.setText(res
						.getString(R.string.updated) + " "
						+ row_tmp.getAge() + " "
						+ res.getString(R.string.ago));
				holder.tvDiscussion.setVisibility(View.GONE);

				holder.llLikeButtons.setVisibility(View.VISIBLE);
				holder.llCount.setVisibility(View.VISIBLE);

				if (row_tmp.getProfile_icon() != null) {
					holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
					imgLoader.DisplayImage(row_tmp.getProfile_icon()
							.toString(), R.drawable.ic_launcher,
							holder.ivListImg);
				} else {
					holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
				}

				if (row_tmp.getStatus_photo().equals("")
						|| row_tmp.getStatus_photo().equals(" ")) {
					holder.ivStatusImg.setVisibility(View.GONE);
				} else {
					holder.ivStatusImg.setVisibility(View.VISIBLE);
					holder.ivStatusImg
							.setImageResource(R.drawable.photo_place_holder);
					imgLoader.DisplayImage(row_tmp.getStatus_photo(),
							R.drawable.ic_launcher, holder.ivStatusImg);
				}

			} else if (row_tmp.getType().equals("RECOVERY")) {

				holder.tvListTitle.setText(row_tmp.getDisplay_name());

				holder.tvListSubTitle.setVisibility(View.VISIBLE);
				// The entry's data is placed between two strings, forming the recovery sentence.
				String data = ctx.getString(R.string.is)
						+ row_tmp.getData()
						+ ctx.getString(R.string.in_recovery_today);
				holder.tvListSubTitle.setText(data);

				if (row_tmp.getProfile_icon() != null) {
					holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
					imgLoader.DisplayImage(row_tmp.getProfile_icon()
							.toString(), R.drawable.ic_launcher,
							holder.ivListImg);
				} else {
					holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
				}

				// The same data names the coin image, with spaces turned into hyphens: "1 year"
				// becomes "1-year" before ".gif" is appended. getData() must not be null here.
				String img = row_tmp.getData().replace(" ", "-");
				String imgUrl = "http://media.appserver.example/images/coins/white/"
						+ img + ".gif";

				// Until the coin arrives the image is empty, not what a recycled view showed.
				holder.ivStatusImg.setImageDrawable(null);
				imgLoader.DisplayImage(imgUrl, 0, holder.ivStatusImg);
				holder.ivStatusImg.setVisibility(View.VISIBLE);

				// The coin image keeps its own size instead of the 180 dp height set for this
				// bind.
				ViewGroup.LayoutParams params = holder.ivStatusImg
						.getLayoutParams();
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				holder.ivStatusImg.setLayoutParams(params);

				holder.tvListSubTitle2.setVisibility(View.VISIBLE);
				holder.tvListSubTitle2.setText(res
						.getString(R.string.updated) + " "
						+ row_tmp.getAge() + " "
						+ res.getString(R.string.ago));
				holder.tvDiscussion.setVisibility(View.GONE);

				holder.llLikeButtons.setVisibility(View.VISIBLE);
				holder.llCount.setVisibility(View.VISIBLE);
			}

		} else {
			// Only the list row is hidden; the other parts keep the view's previous state.
			holder.llListRow.setVisibility(View.GONE);
		}

		// Returns the same view that was passed in when one was recycled.
		return row;
	}

	/**
	 * Posts a like for the entry's feed id; the form fields come from getParams below. A success
	 * reply changes the entry in place and refreshes the list.
	 */
	private void likeRequest(final StatusFeed feedrow) {
		queue = Volley.newRequestQueue(this.ctx);
		StringRequest postRequest = new StringRequest(
				Request.Method.POST,
				Utils.API_URL + "like",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("StatusFeedAdapter", "Response: " + response);
						try {
							JSONObject root = new JSONObject(response);

							GsonBuilder builder = new GsonBuilder();

							builder.registerTypeAdapter(int.class,
									new IntegerTypeAdapter());
							builder.registerTypeAdapter(boolean.class,
									new IntegerTypeAdapter());

							Gson gson = builder.create();
							// Cleared first so the field never keeps an earlier reply if this
							// parse throws.
							like = null;
							// The "response" field holds the nested JSON that maps to Like. A
							// reply without it, or one that does not map, is only logged.
							like = gson.fromJson(root.getJSONObject("response")
									.toString(), Like.class);

							// Only a success value of 1 changes anything; the entry takes the
							// server's count, and notifyDataSetChanged rebinds the visible rows so
							// the new count and button text are drawn.
							if (like.getSuccess() == 1) {
								feedrow.setLikes_count(like.getCount());

								// A like flag of true is stored as "1"; false or a missing flag is
								// stored as "".
								if (like.getLike() != null) {
									feedrow.setLike_status(like.getLike() ? "1"
											: "");
								} else {
									feedrow.setLike_status("");
								}

								notifyDataSetChanged();
							}

						} catch (JSONException | JsonSyntaxException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors are ignored
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("username",
						MyApplication.sp.getString("USERNAME", ""));
				params.put("user_token",
						MyApplication.sp.getString("USERTOKEN", ""));
				params.put("like_loc", "status");
				params.put("loc_id", String.valueOf(feedrow.getFeed_id()));
				return params;
			}
		};
		queue.add(postRequest);
	}

	/**
	 * One holder per inflated row, kept in the row's tag; besides the looked-up views it carries
	 * the row's video state, read by the video click listener and the Vimeo callbacks.
	 */
	static class ViewHolder {
		LinearLayout llFeedRow;
		ItrTextView tvListTitle;
		ItrTextView tvListSubTitle;
		ItrTextView tvListSubTitle2;
		ImageView ivListImg;
		LinearLayout llCount;
		ImageView ivStatusImg;
		LinearLayout llLikeButtons;
		LinearLayout llPics;
		ImageView ivArrow;
		ItrTextView tvDiscussion;
		ItrButton btnLike;
		ItrButton btnComment;
		ItrTextView tvLikeCount;
		ItrTextView tvCommentCount;
		LinearLayout llListRow;
		/**
		 * "youtube", "vimeo" or "" when the bound entry has no matched video; videoId holds the
		 * matched id or "".
		 */
		String videoService;
		String videoId;

		/**
		 * Each cast must match the view type in the feed_row layout, or it throws
		 * ClassCastException.
		 */
		ViewHolder(View v) {
			llFeedRow = (LinearLayout) v.findViewById(R.id.llFeedRow);
			tvListTitle = (ItrTextView) v.findViewById(R.id.tvListTitle);
			tvListSubTitle = (ItrTextView) v.findViewById(R.id.tvListSubTitle);
			tvListSubTitle2 = (ItrTextView) v.findViewById(R.id.tvListSubTitle2);
			ivListImg = (ImageView) v.findViewById(R.id.ivListImg);
			llCount = (LinearLayout) v.findViewById(R.id.llCount);
			ivStatusImg = (ImageView) v.findViewById(R.id.ivStatusImg);
			llLikeButtons = (LinearLayout) v.findViewById(R.id.llLikeButtons);
			llPics = (LinearLayout) v.findViewById(R.id.llPics);
			ivArrow = (ImageView) v.findViewById(R.id.ivArrow);
			tvDiscussion = (ItrTextView) v.findViewById(R.id.tvDiscussion);
			btnLike = (ItrButton) v.findViewById(R.id.btnLike);
			btnComment = (ItrButton) v.findViewById(R.id.btnComment);
			tvLikeCount = (ItrTextView) v.findViewById(R.id.tvLikeCount);
			tvCommentCount = (ItrTextView) v.findViewById(R.id.tvCommentCount);
			llListRow = (LinearLayout) v.findViewById(R.id.llListRow);

			videoService = "";
			videoId = "";
		}
	}
}
