/*
 * Shows a paged feed of status posts from the get_newsfeed endpoint in an infinite-scroll list. It
 * shows either the general feed or, when a nonzero LocationID is supplied, one location's feed.
 * getStatusFeeds locks the adapter, records the requested page in prevPage and posts the request.
 * Responses arrive in apiSuccess or apiFailed, which merge rows into the feeds list the adapter is
 * built on and then lock or unlock further paging. Scrolling to the bottom asks for prevPage + 1
 * and pull-down reloads page 1, while footer buttons open the status editor or a camera/gallery
 * chooser whose picture is scaled, saved as a PNG and handed to the picture-sharing screen.
 */
package com.quaviria.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quaviria.app.adapter.StatusFeedAdapter;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListAdapter;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListPageListener;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListView;
import com.quaviria.app.pojo.Like;
import com.quaviria.app.pojo.StatusFeed;
import com.quaviria.app.pojo.StatusFeeds;
import com.quaviria.app.util.FileCache;
import com.quaviria.app.util.IntegerTypeAdapter;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrButton;
import com.quaviria.app.view.ItrFragmentListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FtStatusFeed extends ItrFragmentListView{
    public static final String TAG = "FtStFeed";
    public static final String TrackerName = "Status Feed";
    /**
     * Backing list handed to the adapter; apiSuccess clears it for page 1 and appends every other
     * page, and its size is compared with the server total to decide whether more pages remain.
     * newInstanceCopyData shares this same list object between instances.
     */
    private ArrayList<StatusFeed> feeds;
    private StatusFeedAdapter aAdapter;
    private StatusFeeds statusFeeds = null;
    private Bitmap bitmap;
    private       ItrButton btnUpdateStatus, btnSharePic;
    private LinearLayout llFooterButtons;
    /**
     * Kept in a field because onActivityResult reads it back when a camera result arrives without
     * data.
     */
    private Uri outputFileUri;
    private String seatchTerm = "";
    /**
     * Request code that onActivityResult matches to recognise the chooser's result.
     */
    private static final int PHOTO_PICKER_ID = 1;
    /**
     * 0 selects the general feed; any other value adds loc_id to requests, skips the main title,
     * disables swipe on the host and keeps an empty feed on this screen instead of redirecting to
     * the welcome screen.
     */
    private int aLocationID=0;
    /**
     * EXIF orientation of the camera file, read in onActivityResult and passed to the scaler.
     */
    private int orientation = 0;
    FileCache fileCache;
    /**
     * Name of the scaled picture written into the file cache before the share screen opens; it is
     * public, so other classes can reference the same name.
     */
    public static final String STATUS_PHOTO="statusphoto.png";
    /**
     * Found and hidden each time the view is created; being static, it holds the box of the most
     * recently created view.
     */
    public static View videoBox;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected String getTrackerName() {
        return TrackerName;
    }

    @Override
    protected void refresh() {
        // Reloads from page 1 without the refresh flag, keeping the current search term.
        getStatusFeeds(1,seatchTerm,false);
    }

    public static FtStatusFeed newInstance(Bundle args){
        FtStatusFeed result = new FtStatusFeed();
        result.setArguments(args);
        Log.d(TAG,"FtStFeed newInstance Arguments: " + args.toString());
        return result;
    }

    /**
     * Reuses another instance's list and adapter, so that when showedFirst is false initView
     * attaches the existing rows instead of fetching page 1 again.
     */
    public static FtStatusFeed newInstanceCopyData(Bundle args,FtStatusFeed aStatusFeed){
        FtStatusFeed result = new FtStatusFeed();
        result.setArguments(args);
        Log.d(TAG,"FtStFeed newInstance Arguments: " + args.toString());
        result.feeds = aStatusFeed.feeds;
        result.aAdapter = aStatusFeed.aAdapter;
        result.showedFirst = aStatusFeed.showedFirst;
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "FtStFeed onAttach, time: " + System.currentTimeMillis() + " fragment: " + this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "FtStFeed onCreate, time: " + System.currentTimeMillis() + " fragment: " + this);
        if (getArguments()!=null)
        {
            // A missing key reads as 0, which selects the general feed.
            aLocationID=getArguments().getInt("LocationID");
            Log.d(TAG, "FtStFeed getArguments: "+aLocationID);
        }
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        Log.d(TAG, "FtStFeed onCreateView, time: " + System.currentTimeMillis() + " fragment: " + this);

        View v = inflater.inflate(R.layout.feed_listinfinite, container, false);
        mQueue = Volley.newRequestQueue(getActivity());

        llFooterButtons = (LinearLayout) v.findViewById(R.id.llFooterButtons);
        btnUpdateStatus = (ItrButton) v.findViewById(R.id.btnFooterFirst);
        btnSharePic = (ItrButton) v.findViewById(R.id.btnFooterThird);
        llFooterButtons.setVisibility(View.VISIBLE);

        btnUpdateStatus.setVisibility(View.VISIBLE);
        btnUpdateStatus.setText(getResources().getString(R.string.btnUpdateStatus));
        btnUpdateStatus.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_footer_update_status),null,null,null);

        btnSharePic.setVisibility(View.VISIBLE);
        btnSharePic.setText(getResources().getString(R.string.btnSharePic));
        btnSharePic.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_footer_share_picture),null,null,null);

        fileCache = new FileCache(getActivity());
        videoBox = v.findViewById(R.id.video_box);
        videoBox.setVisibility(View.GONE);
        // Only the general feed sets the main title.
        if(aLocationID==0){
            setMainTitle(getResources().getString(R.string.status_feed));
        }

        lvList = (InfiniteScrollListView) v.findViewById(R.id.lvList);
        noResultView = View.inflate(getActivity(), R.layout.noresult, null);
        lvList.setLoadingMode(InfiniteScrollListPageListener.LoadingMode.SCROLL_TO_BOTTOM);

        // Reuse path: an existing adapter with showedFirst false is attached as is, and no request
        // is made. Otherwise showedFirst is cleared, a fresh list and adapter are built, and page
        // 1 is requested with refresh set.
        if ((aAdapter != null) && (aAdapter instanceof InfiniteScrollListAdapter) && (!showedFirst)) {
            lvList.setAdapter(aAdapter);
        } else {
            showedFirst = false;
            feeds = new ArrayList<StatusFeed>();
            aAdapter = new StatusFeedAdapter(getActivity(), feeds) {
                @Override
                public void onScrollNext() {
                    // The next page follows the last requested one; prevPage is set in
                    // getStatusFeeds and rolled back in apiFailed.
                    getStatusFeeds(prevPage + 1, seatchTerm,false);
                }
            };
            lvList.setAdapter(aAdapter);
            getStatusFeeds(1, seatchTerm, true);
        }
        lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always restarts at page 1, so apiSuccess clears the list before adding
                // the new rows.
                getStatusFeeds(1, seatchTerm, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // DO NOTHING
            }

        });
        btnUpdateStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b=new Bundle();
                Utils.addFragment("FtUpdateStatus", getActivity(), b);
            }
        });
        btnSharePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera apps write to fromcamera.jpg in the file cache; onActivityResult reads
                // the same name back for the EXIF orientation.
                outputFileUri = Uri.fromFile(fileCache.getFile("fromcamera.jpg"));
                final List<Intent> cameraIntents = new ArrayList<Intent>();
                final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                final PackageManager packageManager = getActivity().getPackageManager();
                final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
                // Builds one explicit intent per installed camera activity, each carrying the
                // output Uri. They are added to the gallery chooser through EXTRA_INITIAL_INTENTS,
                // so both kinds appear together.
                for(final ResolveInfo res : listCam) {
                    final String packageName = res.activityInfo.packageName;
                    final Intent intent = new Intent(captureIntent);
                    intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    intent.setPackage(packageName);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    cameraIntents.add(intent);
                }
                final Intent galleryIntent = new Intent();
                galleryIntent.setType("image/*");
                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                final Intent chooserIntent = Intent.createChooser(galleryIntent, getResources().getString(R.string.selectPhoto));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] {}));
                startActivityForResult(chooserIntent, PHOTO_PICKER_ID);
            }
        });
        return v;
    }

    @Override
     public void onResume() {
        super.onResume();
        // Location feeds turn off swiping on the host, which is cast to Home; onStart repeats the
        // same step.
        if ((aLocationID!=0) && (getActivity() != null)) {
            ((Home) getActivity()).setSwipeEnabled(false);
        }
    }

    @Override
    public void onStart() {super.onStart();
        if ((aLocationID!=0) && (getActivity() != null)) {
            ((Home) getActivity()).setSwipeEnabled(false);
        }
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.status_feed);
    }

    public void lockIfNeeded(){
        // Unlocks when the adapter shows no more rows than the list holds, and locks otherwise.
        if (aAdapter.getCount() <= feeds.size())
            aAdapter.unlock();
        else
            aAdapter.lock();
    }

    @Override
    public void apiSuccess(JSONObject aRoot, boolean aRefresh) {
        JSONObject json = aRoot.optJSONObject("response");
        if (json.optInt("success") == 1) {
            // An empty general feed pops this screen and opens the welcome screen; an empty
            // location feed falls through to noResult below.
            if ((json.optInt("total") <= 0) && (aLocationID==0)) {
                if(getActivity() != null){
                    getActivity().getSupportFragmentManager().popBackStack();
                    Bundle b = new Bundle();
                    Utils.addFragment("FtWelcome", getActivity(), b);
                }
                aAdapter.unlock();
            } else {
                if (json.optInt("total") == 0) {
                    noResult();
                } else {
                    final GsonBuilder builder = new GsonBuilder();
                    // IntegerTypeAdapter is registered for both the int and the boolean fields of
                    // the response classes.
                    builder.registerTypeAdapter(int.class, new IntegerTypeAdapter());
                    builder.registerTypeAdapter(boolean.class, new IntegerTypeAdapter());
                    Gson gson = builder.create();
                    statusFeeds = null;
                    statusFeeds = gson.fromJson(aRoot.optString("response"), StatusFeeds.class);
                    if (statusFeeds.getSuccess() == 1) {
                        if (statusFeeds.getTotal() == 0) {
                            noResult();
                        } else {
                            totalRecords = statusFeeds.getTotal();
                            final List<StatusFeed> data = statusFeeds.getData();
                            // prevPage still holds the page requested in getStatusFeeds, so page 1
                            // results replace the list and later pages are appended.
                            if (prevPage == 1) {
                                feeds.clear();
                            }
                            feeds.addAll(data);
                            aAdapter.notifyDataSetChanged();
                            // Example: with a total of 45 and pages of 20, the first two pages
                            // give 20 and then 40 rows, both below 45, so paging stays unlocked.
                            // The third page brings the list to 45, so the adapter locks and the
                            // list shows its end.
                            if (statusFeeds.getTotal() <= feeds.size()) {
                                updateListOnlyRefresh();
                                aAdapter.lock();
                                lvList.endOfList();
                            } else {
                                updateList();
                                aAdapter.unlock();
                                lvList.hasMore();
                            }
                        }
                    } else {
                        // A parsed success other than 1 keeps the current rows, and lockIfNeeded
                        // settles the lock by comparing the adapter count with the list size.
                        lockIfNeeded();
                        updateListOnlyRefresh();
                    }
                }
            }
        } else {
            // A raw success other than 1 unlocks and redraws, then lockIfNeeded decides the final
            // lock state.
            aAdapter.unlock();
            aAdapter.notifyDataSetChanged();
            lockIfNeeded();
        }
    }

    @Override
    public void apiFailed() {
        if (aAdapter != null) {
            aAdapter.unlock();
        }
        // Back to the pages shown, so the next scroll asks for the failed page again.
        prevPage = (int) Math.ceil((double) feeds.size() / perpage);
        // The no-result view stays as a footer until the next getStatusFeeds call removes it.
        lvList.getRefreshableView().addFooterView(noResultView);
    }

    public void getStatusFeeds(Integer page, String search, boolean refresh){
        // The adapter is locked and prevPage is recorded before the request goes out, because
        // apiSuccess and apiFailed read prevPage to choose between replacing, appending and
        // rolling back.
        aAdapter.lock();
        prevPage = page;
        // The adapter's current row count is passed to the inherited UserParams along with the
        // page and the refresh flag.
        Map<String, String> params = UserParams(refresh, page, aAdapter.getCount());
        if (aLocationID != 0) {
            params.put("loc_id", String.valueOf(aLocationID));
        }
        Log.d(TAG, "FtStFeed Postparams: " + params.toString() + " time: " + System.currentTimeMillis() + " fragment: " + this);
        // If any footer is present, the noResultView added by apiFailed is removed.
        if (lvList.getRefreshableView().getFooterViewsCount() > 0) {
            lvList.getRefreshableView().removeFooterView(noResultView);
        }
        apiLoad(Utils.API_URL + "get_newsfeed", params,refresh, TAG);
    }

    public void refreshStatusFeed(int feedId, Like like, int commentCount) {
        // Every item with a matching feed id is updated, not just the first. A null like leaves
        // the like count and status unchanged, and a negative commentCount such as -1 leaves the
        // comment count unchanged. The list is redrawn only when it has rows.
        int count = aAdapter.getCount();
        if (count > 0) {
            for (int i=0; i < count; i++) {
                if (((StatusFeed) aAdapter.getItem(i)).getFeed_id() == feedId) {
                    // Liked is stored as the string 1, and not liked as an empty string.
                    if (like != null) {
                        ((StatusFeed) aAdapter.getItem(i)).setLikes_count(like.getCount());
                        ((StatusFeed) aAdapter.getItem(i)).setLike_status(like.getLike() ? "1" : "");
                    }
                    if (commentCount >= 0) {
                        ((StatusFeed) aAdapter.getItem(i)).setComments_count(commentCount);
                    }
                }
            }
            aAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void setParameters(Bundle bundle) {
        if (bundle != null) {
            // Missing keys give 0 and false, which are Bundle's defaults.
            aLocationID = bundle.getInt("LocationID");
            showedFirst = bundle.getBoolean("showedFirst");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PHOTO_PICKER_ID:
                if (resultCode == Activity.RESULT_OK) {
                    boolean isCamera = true;
                    // A null result or the ACTION_IMAGE_CAPTURE action counts as a camera capture,
                    // so the file at outputFileUri is used. A gallery result (its action is null)
                    // selects its Uri.
                    if (data == null) {
                        isCamera =true;
                    } else {
                        String action = data.getAction();
                        if (action == null) {
                            isCamera = false;
                        } else {
                            isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                        }
                    }
                    Uri selectedImageUri;
                    if (isCamera) {
                        selectedImageUri = outputFileUri;
                        // Orientation is read from fromcamera.jpg in the cache, the same file that
                        // outputFileUri points to.
                        orientation = Utils.getExifOrientation(fileCache.getFile("fromcamera.jpg").getAbsolutePath());
                    } else {
                        selectedImageUri = data == null ? null : data.getData();
                    }
                    if (selectedImageUri!=null) {
                        try {
                            if (isCamera) {
                                // Both paths pass 600 as the size argument; only the camera path
                                // also passes the EXIF orientation read above.
                                bitmap = Utils.getCorrectlyOrientedImageDimOrient(getActivity(), selectedImageUri, 600,orientation);
                            }
                            else {
                                bitmap = Utils.getCorrectlyOrientedImageDim(getActivity(), selectedImageUri, 600);
                            }
                            // A failure while writing the file is only printed and the share
                            // screen still opens, while a failure while scaling goes to the outer
                            // catch and the share screen does not open.
                            File filename = fileCache.getFile(STATUS_PHOTO);
                            FileOutputStream out = null;
                            try {
                                out = new FileOutputStream(filename);
                                // PNG is lossless, so the quality value 90 has no effect on the
                                // output.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    out.close();
                                } catch (Throwable ignore) {}
                            }
                            Bundle b=new Bundle();
                            Utils.addFragment("FtSharePicture", getActivity(), b);
                        } catch (Exception e) {
                            Log.e(e.getClass().getName(), e.getMessage(), e);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
