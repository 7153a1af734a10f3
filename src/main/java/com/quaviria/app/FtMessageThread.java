/*
 * Shows the messages of one thread as an endless, pull-to-refresh list and lets the user reply.
 * The thread and message ids come from the arguments or from setParameters. getMessages sends them
 * with a page number, and apiSuccess adds each page to feeds, which the MessageThreadAdapter
 * reads. The adapter is locked while a request runs and unlocked when more pages remain. Its
 * onScrollNext asks for the page after prevPage, so scrolling to the end drives paging. The reply
 * button opens FtAddMessage with the stored user name.
 */
package com.quaviria.app;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quaviria.app.adapter.MessageThreadAdapter;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListAdapter;
import com.quaviria.app.pojo.MessageThread;
import com.quaviria.app.pojo.MessageThreads;
import com.quaviria.app.util.IntegerTypeAdapter;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrButton;
import com.quaviria.app.view.ItrFragmentListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FtMessageThread extends ItrFragmentListView{

	public static final String TAG = "FtMsgThrd";
	public static final String TrackerName = "Message Thread";
	/**
	 * Zero means not set; ids of 0 are left out of the request.
	 */
	private int aThreadID = 0;
	private int aMessageID = 0;
	private String aUserName = "";
	private ArrayList<MessageThread> feeds;
	private MessageThreads messageThreads;
	private MessageThreadAdapter aAdapter;
	private LinearLayout llFooterButtons;
	private ItrButton btnMyList;
		
	public FtMessageThread(){
		
	}
	
	@Override
    protected String getLogTag(){
    	return TAG;
    }

	@Override
    protected String getTrackerName(){
    	return TrackerName;
    }
	
	@Override
	protected void refresh(){
		// Reloads from page 1 without the refresh flag.
		getMessages(1, false);
	}
	
	public static FtMessageThread newInstance(Bundle args){
		FtMessageThread result = new FtMessageThread();
		result.setArguments(args);
		return result;
	}

	@Override
    public void onCreate(Bundle savedInstanceState){
        
		super.onCreate(savedInstanceState);
		Log.d(TAG, "FtMsgThrd onCreate, time: "+System.currentTimeMillis());
    		if (this.getArguments()!=null){
    			this.aThreadID = getArguments().getInt("ThreadID");
    			this.aMessageID = getArguments().getInt("MessageID");
    			this.aUserName = getArguments().getString("UserName");
    	        Log.d(TAG, "onCreate aThreadID: "+aThreadID+" aMessageID:"+aMessageID);
    		}
	}
	


	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {

        View v =  onCreateListViewHelper(inflater, container);
        llFooterButtons = (LinearLayout) v.findViewById(R.id.llFooterButtons);
        btnMyList = (ItrButton) v.findViewById(R.id.btnFooterFirst);
                
        setMainTitle(getResources().getString(R.string.inbox));

        llFooterButtons.setVisibility(View.VISIBLE);
        
        btnMyList.setVisibility(View.VISIBLE);
        btnMyList.setText(getResources().getString(R.string.reply_message));
        btnMyList.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_reply), null, null, null);

        actualListView.setSelector(android.R.color.transparent);
        
		// When the view is rebuilt and an adapter already exists, it is reattached without
		// reloading. If it is empty, the no-result footer is removed and added again so it shows
		// only once.
		if (aAdapter != null && aAdapter instanceof InfiniteScrollListAdapter && !showedFirst){
			 lvList.setAdapter(aAdapter);
			 if (aAdapter.getCount() == 0){
				 if (actualListView.getFooterViewsCount()>0){
					 actualListView.removeFooterView(noResultView);
				 }
				 actualListView.addFooterView(noResultView);
			 }
		}else{

			 // Otherwise a fresh adapter is built without user data; apiSuccess replaces it once
			 // the first reply supplies that data.
			 showedFirst = false;
			 aAdapter = null;
			 lvList.endOfList();           
	         feeds = new ArrayList<MessageThread>();
	         aAdapter = new MessageThreadAdapter(getActivity(), feeds, null, null){
	        	   /**
	                  * Called when the last item is reached and will load the next page trough the Endless Adapter
	                  * */
	                  public void onScrollNext(){
					  	// Loads the page after the last one requested.
					  	getMessages(prevPage + 1, false);
				  		}
			 };                   
	         lvList.setAdapter(aAdapter);
	         // The first load passes the refresh flag, unlike later page loads.
	         getMessages(1, true);
		}
		
		
        lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getMessages(1, false);
            }

            // Pull-up does nothing; further pages come through onScrollNext instead.
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });    
        
        btnMyList.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Bundle b = new Bundle();
	            b.putString("UserName", aUserName);
	    		Utils.addFragment("FtAddMessage", getActivity(), b);
            }
        });
        
        return v;		
	}
	
	@Override
	public String getTitle() {
		return getResources().getString(R.string.inbox);
	}
	
    /**
     * Unlocks the adapter, which allows onScrollNext, when it reports no more items than feeds
     * holds; otherwise it locks it.
     */
    public void lockIfNeeded(){
  	  if (aAdapter != null){
  		  if (aAdapter.getCount() <= feeds.size()){
  			aAdapter.unlock();
  		  }else{
  			aAdapter.lock();
  		  }
  	  }       	
    }

	@Override
	public void apiSuccess(JSONObject aRoot, boolean aRefresh) {
		
		
		JSONObject json = aRoot.optJSONObject("response");
        if (json.optInt("success") == 1) {                            
	        if (!json.optString("total").equals("") && json.optInt("total") != 0){            	
	            GsonBuilder builder = new GsonBuilder();
	            builder.registerTypeAdapter(int.class, new IntegerTypeAdapter());
	            builder.registerTypeAdapter(boolean.class, new IntegerTypeAdapter());
	            Gson gson = builder.create();
	            messageThreads = null;
	            messageThreads = gson.fromJson(aRoot.optString("response"), MessageThreads.class); 
	            
	            if (messageThreads.getSuccess() == 1){
	            	
	            	  // Rebuilds the adapter when it lacks the other user's data, as the
	            	  // placeholder from initView does. The new adapter still wraps the same feeds
	            	  // list.
	            	  if (aAdapter == null || aAdapter.otherUserData == null){
	            		  aAdapter = null;
	                 	  aAdapter = new MessageThreadAdapter(getActivity(), feeds, messageThreads.getOtherUserData(), messageThreads.getUserData()){
	                   	   	   /**
		                                * Called when the last item is reached and will load the next page trough the Endless Adapter
		                                * */
		
	                   	 	  public void onScrollNext(){
	                    	   		getMessages(prevPage + 1, false);
	                    	   		}
	                        };
	                   	lvList.setAdapter(aAdapter);
	              	  	updateList();
	                   }	            	  
	            	  
	               	  if (messageThreads.getTotal() == 0){
	              			noResult();             			
	        	  	  }else{
	             		  totalRecords = messageThreads.getTotal();
	              		  List<MessageThread> data = messageThreads.getThread();
		              	  // Page 1 replaces the list and later pages append to it, so a refresh
		              	  // does not duplicate messages.
		              	  if (prevPage == 1){
		              			feeds.clear();
		              	  }
					
		              	  feeds.addAll(data);
		              	 aAdapter.notifyDataSetChanged();
	        		
						// Once feeds holds the server total, paging stops. For example, a total of
						// 25 with 20 loaded unlocks for another page; at 25 it locks and marks the
						// end of the list.
						if (messageThreads.getTotal() <=  feeds.size()){
							updateListOnlyRefresh();
	              	 		aAdapter.lock();
	              	 		lvList.endOfList();
	              	 	}else{
	              		 	updateList();
	              		 	aAdapter.unlock();
	              		 	lvList.hasMore();
	              		}           		  
	        	  	  }
               	  
               	  
	            }else{

					// A parsed response whose success is not 1 leaves the list contents unchanged.
					lockIfNeeded();
					updateListOnlyRefresh();
					
				}
		        
            }else{
                noResult();             			
			}
        }else{
	          // When the raw success is not 1, the adapter is unlocked and redrawn, and then
	          // lockIfNeeded decides its final lock state.
	          if (aAdapter != null){
	        	aAdapter.unlock();
	        	aAdapter.notifyDataSetChanged();
	          }
	          
	      	lockIfNeeded();
        }
        
	}

	@Override
	public void apiFailed() {
	      if (aAdapter != null){
	        	aAdapter.unlock();
	      }
	      // On failure the no-result footer is shown at the end of the list.
	      lvList.getRefreshableView().addFooterView(noResultView);
	}
	
	public void getMessages(Integer page, boolean refresh){
        // The third parameter is 0 before an adapter exists and the adapter's current count after
        // that.
        Map<String, String> params = null;
        if ( aAdapter == null ){
        	params = UserParams( refresh, page, 0 );
		}else{
			params = UserParams( refresh, page, aAdapter.getCount() );
			// Locks the adapter so scrolling cannot start another request until the reply unlocks
			// it.
			aAdapter.lock();
		}
		// Stored before the request so apiSuccess knows whether the reply is for page 1.
		prevPage = page;
    	Log.d(TAG, Utils.API_URL + "get_messages" + params);
    	
    	if ( aThreadID != 0){
    		params.put("thread_id", String.valueOf(aThreadID));
    	}
		if ( aMessageID != 0){
			params.put("group_msg", String.valueOf(aMessageID));
		}
                
	    // Removes the no-result footer before loading; the check counts any footer, not only this
	    // one.
	    if ( actualListView.getFooterViewsCount() > 0)
		{
			actualListView.removeFooterView(noResultView);
		}
        this.apiLoad(Utils.API_URL + "get_messages", params, refresh, TAG);
	}

	@Override
	public void setParameters(Bundle bundle) {
		// Takes the ids from the given bundle, while the user name is read from the fragment
		// arguments.
		if (bundle != null){
			this.aThreadID = bundle.getInt("ThreadID");
			this.aMessageID = bundle.getInt("MessageID");
			this.aUserName = getArguments().getString("UserName");
	        Log.d(TAG, "setParameters aThreadID: "+aThreadID+" aMessageID:"+aMessageID);
		}
	}

}
