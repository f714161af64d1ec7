/*
 * Shows one image, loaded by Ion into the fragment's ImageView. newInstance stores the path in the
 * arguments, and onCreateView reads it back and puts the server address from the user_info
 * preferences in front of it.
 */
package com.velmelix.webview.tools.photoview.image;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.koushikdutta.ion.Ion;
import com.velmelix.webview.R;

/**
 * One page of ImagePagerActivity: the attachment image at "url", a server path loaded from
 * ipPrefix + ipconfig + path like the attachment thumbnails.
 */
public class ImageDetailFragment extends Fragment {

	public static Fragment newInstance(String imageUrl) {
		ImageDetailFragment fragment = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString("url", imageUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_image_detail, container, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		// Reading the path from the arguments lets a fragment that the system re-creates load the
		// same image; with no path, nothing is loaded.
		String path = getArguments() != null ? getArguments().getString("url") : null;
		if (path != null) {
			SharedPreferences sp = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
			Ion.with(imageView)
					.placeholder(R.drawable.bg_noimg).error(R.drawable.error_load)
					.load(sp.getString("ipPrefix", "http://") + sp.getString("ipconfig", "") + path);
		}
		return view;
	}
}
