/*
 * Shows the entries of the photo_icons string array in a grid and returns the tapped entry to the
 * activity that started this screen. onCreateView inflates the layout, builds an IconAdapter over
 * the array and registers this fragment as the grid's item-click listener. onItemClick then hands
 * the chosen string back under the "Icon" extra and closes the host activity.
 */
package com.utilities.mortgagecalculator.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.utilities.mortgagecalculator.R;
import com.utilities.mortgagecalculator.adapters.IconAdapter;

@SuppressWarnings("ALL")
public class LoadIconFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {	 
	private GridView iconListView;
	private IconAdapter listAdapter;
	private String iconArray;
	private String icons[];
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_load_icon, container, false);

		iconListView = (GridView) rootView.findViewById(R.id.grid_view);
		iconListView.setOnItemClickListener(this);

		icons = getResources().getStringArray(R.array.photo_icons);
		listAdapter = new IconAdapter(getActivity(), icons);
		iconListView.setAdapter(listAdapter);

		// Joins all entries with commas, then strips the trailing comma, so {"a","b"} becomes
		// "a,b," and then "a,b"; an empty array leaves the string as the same "" literal, and the
		// check below short-circuits.
		iconArray = "";
		for ( int i =0; i<icons.length; i++ ) {
			iconArray += icons[i] + ",";
		}

		if(iconArray != "" && iconArray.charAt(iconArray.length()-1)==','){
			iconArray = iconArray.substring(0, iconArray.length()-1 );
		}

		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent data = new Intent();
		// position indexes icons directly because the adapter was built over this same array, so
		// grid order matches array order.
		data.putExtra("Icon", icons[position]);
		getActivity().setResult(Activity.RESULT_OK, data);
		getActivity().finish();
	}

	@Override
	public void onClick(View v) {
	}
}
