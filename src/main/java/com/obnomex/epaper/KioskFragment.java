/*
 * Supplies the kiosk screen as a fragment whose view is a plain, empty frame.
 */
package com.obnomex.epaper;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The kiosk: the main screen's fragment.
 */
public class KioskFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fresh, empty FrameLayout each time the view is made; nothing is inflated and no saved
		// state is used.
		return new FrameLayout(inflater.getContext());
	}
}
