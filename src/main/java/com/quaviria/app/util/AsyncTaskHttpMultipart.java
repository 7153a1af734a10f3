/*
 * Builds a multipart/form-data POST from text parameters plus either one in-memory bitmap or a set
 * of cached image files, and sends it on a background thread. On HTTP 200 it broadcasts the body
 * in the "find" extra under the given action. Each text parameter becomes a UTF-8 string part, and
 * each image is re-encoded as JPEG at quality 100. The constructors decide which inputs are set:
 * the file-map form always shows the progress dialog, and the three-argument form shows none and
 * leaves the image part name empty. Errors come back as the return value instead of being
 * broadcast.
 */
package com.quaviria.app.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.quaviria.app.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class AsyncTaskHttpMultipart  extends AsyncTask<String, Void, String>{

	private List<NameValuePair> postParams;
	private Context context = null;
	boolean showProgressDialog = false;
	private String intentfilter = "";
	/**
	 * This is the part name for the single bitmap. It stays empty unless the six-argument
	 * constructor sets it.
	 */
	private String postimagekey = "";

	ProgressDialog dialog;
	private FileCache fileCache;

	private Bitmap image;

	/**
	 * Each key is a number placed into the part name "image[key]", and each value is a file name
	 * looked up in FileCache. The map starts empty, so the bitmap constructors skip the file loop.
	 */
	private HashMap<Integer, String> files = new HashMap<Integer, String>();

	public AsyncTaskHttpMultipart(Context aActivity, List<NameValuePair> aPostParams, Bitmap aBitmap) {
		context = aActivity;
		postParams = aPostParams;
		image = aBitmap;
	}

	public AsyncTaskHttpMultipart(Context aActivity, List<NameValuePair> aPostParams, Bitmap aBitmap, String aPostImageKey, boolean aShowProgressDialog, String aIntentfilter) {
		context = aActivity;
		postParams = aPostParams;
		showProgressDialog = aShowProgressDialog;
		image = aBitmap;
		postimagekey = aPostImageKey;
		intentfilter = aIntentfilter;
	}

	public AsyncTaskHttpMultipart(Context aActivity, List<NameValuePair> aPostParams, Bitmap aBitmap, boolean aShowProgressDialog, String aIntentfilter) {
		context = aActivity;
		postParams = aPostParams;
		showProgressDialog = aShowProgressDialog;
		intentfilter = aIntentfilter;
		image = aBitmap;
	}

	/**
	 * This form forces the progress dialog on and leaves image null, so only file parts and text
	 * parts are sent.
	 */
	public AsyncTaskHttpMultipart(Context aActivity, List<NameValuePair> aPostParams, HashMap<Integer, String> aFiles, String aIntentfilter) {
		context = aActivity;
		postParams = aPostParams;
		files = aFiles;
		showProgressDialog = true;
		intentfilter = aIntentfilter;
	}

	@Override
	protected void onPreExecute() {
		if(showProgressDialog){
			dialog = ProgressDialog.show(context, null, null);
			dialog.setContentView(R.layout.progress_dialog);
		}
	}

	@Override
	protected String doInBackground(String... params) {

		String error = null;
		String result = "";

		HttpClient httpclient = new DefaultHttpClient();
		InputStream is = null;

		HttpPost httppost = new HttpPost(params[0]);

		// BROWSER_COMPATIBLE mode with a UTF-8 charset sets how the part headers and the text
		// bodies are encoded.
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));

		try {
			// apicall exists only for the log and is never sent. It builds a GET-style string such
			// as url?a=1&b=2& with a trailing ampersand and values left unencoded.
			String apicall = params[0] + "?";
			for(int i = 0; i < postParams.size(); i++){

				entity.addPart(postParams.get(i).getName(), new StringBody(postParams.get(i).getValue(), Charset.forName("UTF-8")));

				apicall = apicall + postParams.get(i).getName() + "=" + postParams.get(i).getValue() + "&";
			}
			Log.d("Api Call", apicall);

			if(image != null){
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Quality 100 keeps the most detail, and the upload is named "myImage.jpg"
				// whatever the source was.
				image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				byte[] data = bos.toByteArray();

				entity.addPart(postimagekey, new ByteArrayBody(data, "myImage.jpg"));
			}
			
			if(files.size() > 0){
				// FileCache is created here, on the background thread, and only when there are
				// files to send.
				fileCache = new FileCache(context);
				Set<Integer> filenamesset = files.keySet();
				Iterator<Integer> filenamesiterator = filenamesset.iterator();
				while(filenamesiterator.hasNext()){
					Integer key = filenamesiterator.next();
					String filename = files.get(key);
					// Each cached file is decoded fully into a Bitmap and then recompressed to
					// JPEG. For example, key 3 with file name "abc" becomes part "image[3]" with
					// file name "abc.jpg". HashMap iteration order is unspecified, so the order of
					// the parts can vary.
					File f = fileCache.getFile(filename);
					FileInputStream in = new FileInputStream(f);
					Bitmap imagebmp = BitmapFactory.decodeStream(in, null, null);
					in.close();
					
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					imagebmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					byte[] data = bos.toByteArray();
					entity.addPart("image[" + key + "]", new ByteArrayBody(data, filename + ".jpg"));
				}
			}

			httppost.setEntity(entity);

			// A fresh context is created for each request, so no state is shared between calls.
			HttpContext localContext = new BasicHttpContext();
			HttpResponse response = httpclient.execute(httppost, localContext);
			Log.d("Api Call Response: ", "Itt jon a valasz: " + response.toString());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				HttpEntity response_entity = response.getEntity();

				if (response_entity != null) {

					is = response_entity.getContent();
					InputStreamReader reader = new InputStreamReader(is, "UTF-8");

					StringBuilder sb = new StringBuilder();

					while (true) {
						int ch = reader.read();
						if (ch != -1) {
							sb.append((char) ch);
						} else {
							break;
						}
					}
					result = sb.toString();

					Log.d("Api Call Result: AsyncTaskHttp 82 ", result);

					Intent intent;
					if(intentfilter.equals("")){
						intent = new Intent("speedExceeded");
					}else{
						intent = new Intent(intentfilter);
					}
					intent.putExtra("find", result);
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				} else {
					error = "HttpEntity is empty";
				}
			} else {
				error = "Statuscode is not OK";
			}

		} catch (Exception e) {
			if (e.getMessage() == null) {
				error = "No error message";
			} else {
				error = e.getMessage();
			}
			// On an exception the dialog is dismissed here as well. The isShowing check in
			// onPostExecute keeps it from being dismissed a second time.
			if(showProgressDialog) {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
			}
		} finally {
			try {

				if (is != null) {
					is.close();
				}

			} catch (IOException e) {

			}
		}

		// Any error message replaces the body, so callers of get() receive either the response
		// text or the error message.
		if (error != null) {
			result = error;
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// Both checks are needed because the dialog is only created when the flag was set in the
		// constructor.
		if(showProgressDialog) {
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
		}
	}
}
