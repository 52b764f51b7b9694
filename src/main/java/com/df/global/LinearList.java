/*
 * Keeps a list of item views in step with the children of a LinearLayout, with an optional footer
 * kept as the last child, and reports item clicks by index. Item indexes match child indexes
 * because the footer always sits after the items.
 */
package com.df.global;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class LinearList {
	ArrayList<View> mListView = new ArrayList<View>();
	View mFootView = null;
	public Sys.OnItemClickListener onItemClick;
	public void showFoot(View v){
		if(mFootView==null){
			mFootView = v; 
			mFootView.setVisibility(View.VISIBLE);
			mLinear.addView(v); 
		}
	}
	public void hideFoot(){
		if(mFootView!=null){
			mLinear.removeViewAt(mLinear.getChildCount()-1); 
			mFootView = null;
		}
	}
	public void clear(){
		mListView.clear();
		mLinear.removeAllViews(); 
		if(mFootView!=null) mLinear.addView(mFootView);
	}
	public void del(int i){
		mListView.remove(i);
		mLinear.removeViewAt(i); 
	}
	public void add(int i,View v){
		mListView.add(i,v);
		mLinear.addView(v,i); 
		v.setOnClickListener(viewClick);
	}
	public void add(View v){
		mListView.add(v);
		// Inserting at the new item's list index keeps it ahead of the footer.
		mLinear.addView(v,mListView.size()-1); 
		v.setOnClickListener(viewClick);
	}
	Sys.OnClickListener viewClick = new Sys.OnClickListener(){
        // Finds the clicked view by identity and passes its index as both position and id.
        public void run(View vi) throws Exception{ 
        	if(onItemClick!=null){
	        	for(int i=0;i<mListView.size();++i){
	        		if(mListView.get(i)==vi){
	        			try {
							onItemClick.run(null, vi, i, i);
						} catch (Throwable e) {
							Sys.logErr(e);
						}
	        			break;
	        		}
	        	}
        	}
        }  
	}; 
	LinearLayout mLinear;
	public LinearList(LinearLayout ll){
		mLinear = ll;
	} 
}
