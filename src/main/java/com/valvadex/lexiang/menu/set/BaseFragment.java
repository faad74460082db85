/*
 * Inflates the fragment_base layout as this fragment's view and logs each lifecycle step it
 * overrides under the "basefragment" tag, always calling the superclass; onActivityCreated only
 * delegates.
 */
package com.valvadex.lexiang.menu.set;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvadex.lexiang.R;

public class BaseFragment extends Fragment{


	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		// savedInstanceState is null on a first creation and non-null when the fragment is being
		// restored, so this log tells the two apart.
		Log.i("basefragment", "inflater is "+inflater+".   container is "+container+".  savedInstanceState"+savedInstanceState);
		// Passing false leaves attaching the view to the container to the fragment framework.
		View view = inflater.inflate(R.layout.fragment_base, container, false);
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The two logs bracket super.onAttach so the output shows whether the superclass call
		// returned.
		Log.i("basefragment", "onAttach..............");
		super.onAttach(activity);
		Log.i("basefragment", "onAttach..........2222....");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("basefragment", "onCreate..........111....");
		super.onCreate(savedInstanceState);
		Log.i("basefragment", "onCreate.........222.....");
	}

    
	@Override
	public void onPause() {
		super.onPause();
		Log.i("basefragment", "onPause..............");
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		Log.i("basefragment", "onStop.............");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("basefragment", "onDestroy.............");
	}
	

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
	

}
