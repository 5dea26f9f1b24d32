/*
 * Inflates the send_message layout with no parent and returns it as the fragment's view; this
 * fragment sets up nothing else.
 */
package com.norvarix.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norvarix.android.R;

public class SendMessageFragment extends MainFragment {
	
	RelativeLayout content_layout ;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		
		content_layout = (RelativeLayout)inflater.inflate(R.layout.send_message, null);
		
		return content_layout ;
		
	}

}
