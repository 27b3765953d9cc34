/*
 * Displays the info_second layout as the pager's second page, with no state beyond a lazily
 * created shared instance.
 */
package com.dalvezo.sportmediapoc.info;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvezo.sportmediapoc.R;

public class SecondFragment extends Fragment {
	private static SecondFragment mSecondFragment;

	/**
	 * Creates the fragment on first use; later calls, including each getItem(1) from the adapter,
	 * get that same object.
	 */
	public static SecondFragment getInstance() {
		if(mSecondFragment == null) {
			mSecondFragment = new SecondFragment();
		}
		return mSecondFragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Inflated without attaching, since the pager adds the view to its container itself.
		return inflater.inflate(R.layout.info_second, container, false);
	}
}
