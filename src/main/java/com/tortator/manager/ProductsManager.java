/*
 * Fetches the product catalog from the web service and delivers it to a ResultListener as a map
 * from category to product lists, with categories in ascending String order. getProducts builds a
 * RestClient, records the listener and starts a BackgroundTask. The task copies both when it is
 * constructed, runs the request off the main thread and parses the JSON in onPostExecute. A
 * failure status hands control to the session-expiry handler, while a null reply or malformed JSON
 * reaches the listener as null.
 */
package com.tortator.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.tortator.listener.ResultListener;
import com.tortator.model.ProductsEntity;
import com.tortator.utils.Constants;
import com.tortator.utils.MyLinkedMap;
import com.tortator.utils.Utility;
import com.tortator.webservice.RestClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the product catalog and groups it by category.
 */
public class ProductsManager {
	private Context mContext;
	private RestClient mRestClient;
	private ResultListener mResultListener;

	/**
	 * Process-wide instance; the Context from the first getInstance call is the one used for
	 * session expiry.
	 */
	public static ProductsManager mProductsManager;

	public static ProductsManager getInstance(Context context) {
		if (mProductsManager == null) {
			mProductsManager = new ProductsManager(context);
		}
		return mProductsManager;
		
	}
	public ProductsManager(Context context){
		this.mContext = context;
	}
	
	/**
	 * The client and listener are assigned before the task is built because the task's field
	 * initializers copy them at construction time.
	 */
	public void getProducts(ResultListener resultListener){
		mRestClient = new RestClient("https://www.docs-portal.example/api/v1.1/products");
		mRestClient.AddParam("application", "Example Resource Center");
		mResultListener = resultListener;
		new BackgroundTask(Constants.PRODUCTS_RESPONSE,"https://www.docs-portal.example/api/v1.1/products").execute();
	}
	
	public class BackgroundTask extends AsyncTask<Void, Void, String> {
		int result_code;
		String url;
		// Each task keeps the client and listener of the call that made it.
		RestClient mRestClient = ProductsManager.this.mRestClient;
		ResultListener mResultListener = ProductsManager.this.mResultListener;
		public BackgroundTask(int result_code, String url){
			this.result_code = result_code;
			this.url = url;
		}

		/**
		 * Exceptions are printed and become a null result, which onPostExecute turns into a null
		 * callback.
		 */
		protected String doInBackground(Void... urls) {
			String response = null;
			try {
				response = mRestClient.executeRequest(url);

			} catch (Exception e) {
				e.printStackTrace();			
			}
			return response;

		}
		
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			if(response != null){
			Log.v("response", ""+response);
			if(result_code == Constants.PRODUCTS_RESPONSE){
				try {
					JSONObject jsonObject = new JSONObject(response);
					String status = jsonObject.getString("status");
					MyLinkedMap<String, ArrayList<ProductsEntity>> productsMap =new MyLinkedMap<String, ArrayList<ProductsEntity>>();
					if(status.equals(Constants.STATUS_SUCCESS)){
					JSONObject jsonObj =jsonObject.getJSONObject("products");
					Gson gson = new Gson();
					// Each entry under products becomes a ProductsEntity and is appended to the
					// list for its category, with a new list made the first time a category
					// appears.
					for (Iterator<String> x = jsonObj.keys(); x.hasNext();){
					  String key =  x.next();
						ProductsEntity productEntity = gson.fromJson(jsonObj.get(key).toString(), ProductsEntity.class); 
						if(productsMap.containsKey(productEntity.getCategory())){
							ArrayList<ProductsEntity> arrayList = productsMap.get(productEntity.getCategory());
							arrayList.add(productEntity);
							 Collections.sort(arrayList,new Comparator<ProductsEntity>(){
							       	public int compare(ProductsEntity s1, ProductsEntity s2) {
							       		return s1.getCategory().compareToIgnoreCase(s2.getCategory());
							       }
							 });
							productsMap.put(productEntity.getCategory(), arrayList);
						}else {
							ArrayList<ProductsEntity>  arrayList = new ArrayList<>();
							arrayList.add(productEntity);
							productsMap.put(productEntity.getCategory(), arrayList);
						}
					}
					MyLinkedMap<String, ArrayList<ProductsEntity>> sortedproductsMap =new MyLinkedMap<String, ArrayList<ProductsEntity>>();
					// TreeMap reorders categories by case-sensitive natural order, for instance
					// Tools, Cables, accessories become Cables, Tools, accessories, and categories
					// must be non-null for it. The MyLinkedMap is then filled in that order.
					Map<String,ArrayList<ProductsEntity>> sortedMap =new TreeMap<String, ArrayList<ProductsEntity>>(productsMap);
				    for (String str : sortedMap.keySet()) {
				    	System.out.println(str);
				    	sortedproductsMap.put(str, sortedMap.get(str));
				    }
					mResultListener.onResponse(sortedproductsMap, result_code);
					}else if(status.equals(Constants.STATUS_FAILURE)){
						Utility.onSessionExpire(mContext);
					}
				} catch (JSONException e) {
					mResultListener.onResponse(null, result_code);
					e.printStackTrace();
				}
			}
			// Reads the documents key instead, sorts each category's list by name after every
			// addition and returns the map without the TreeMap key reordering.
			if(result_code == Constants.DOCUMENT_PRODUCT_ID_RESPONSE){
				try {
					JSONObject jsonObject = new JSONObject(response);
					String status = jsonObject.getString("status");
					MyLinkedMap<String, ArrayList<ProductsEntity>> documentsMap =new MyLinkedMap<String, ArrayList<ProductsEntity>>();
					if(status.equals(Constants.STATUS_SUCCESS)){
					JSONObject jsonObj =jsonObject.getJSONObject("documents");
					Gson gson = new Gson();
					for (Iterator<String> x = jsonObj.keys(); x.hasNext();){
					  String key =  x.next();
						ProductsEntity productEntity = gson.fromJson(jsonObj.get(key).toString(), ProductsEntity.class); 
						if(documentsMap.containsKey(productEntity.getCategory())){
							ArrayList<ProductsEntity> arrayList = documentsMap.get(productEntity.getCategory());
							arrayList.add(productEntity);
							Collections.sort(arrayList,new Comparator<ProductsEntity>(){
								public int compare(ProductsEntity s1, ProductsEntity s2) {
									return s1.getName().compareToIgnoreCase(s2.getName());
								}
							});
							documentsMap.put(productEntity.getCategory(), arrayList);
						}else {
							ArrayList<ProductsEntity> arrayList = new ArrayList<>();
							arrayList.add(productEntity);
							documentsMap.put(productEntity.getCategory(), arrayList);
						}
					}
					mResultListener.onResponse(documentsMap, result_code);
					}else if(status.equals(Constants.STATUS_FAILURE)){
						Utility.onSessionExpire(mContext);
					}
				} catch (JSONException e) {
					mResultListener.onResponse(null, result_code);
					e.printStackTrace();
				}
			}
		 }else {
				mResultListener.onResponse(null, result_code);
			}
		}
		
	}

}
