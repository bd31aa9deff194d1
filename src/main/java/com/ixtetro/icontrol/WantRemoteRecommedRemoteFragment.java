/*
 * Shows one recommended remote: a label with its brand, type and model, and a grid of its keys.
 * Two buttons report the user's verdict back to the WantRemoteFragment given to the constructor.
 * The right button calls addRemote and the wrong button calls hideRecommendRemote. When no remote
 * is set, the label and grid stay empty; when no listener is set, the buttons do nothing.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnotra.util.BrandUtil;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.view.RemoteGridAdapter;
import com.elnotra.widget.MyGridView;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.remote.entity.Remote;

public class WantRemoteRecommedRemoteFragment extends Fragment
{
	private Remote remote;
	private WantRemoteFragment listener;
	
	/**
	 * Leaves remote and listener null. A fragment built this way shows an empty label and grid,
	 * and its buttons have no effect.
	 */
	public WantRemoteRecommedRemoteFragment()
	{
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.fragment_want_remote_recommend_remote, null);
		MyGridView gridView = root.findViewById(R.id.gridResponseRemote);
		TextView textUserModel = root.findViewById(R.id.textUserModel);
		Button butRight = root.findViewById(R.id.butRight);
		Button butWrong = root.findViewById(R.id.butWrong);
		
		if (remote != null)
		{
			// The brand name and type name are joined with no separator, and only the model is
			// preceded by a space.
			textUserModel.setText(BrandUtil.getBrandName(remote.getBrand(), Language.getLanguage()) + RemoteNameUtil.getTypeName(remote.getType()) + " " + remote.getModel());

			gridView.setAdapter(new RemoteGridAdapter(getActivity(), remote, remote.getKeys(), remote.getType()));
		}
		
		butRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// When a listener exists, the stored remote is passed as it is, even if it is
				// null.
				if (listener != null)
					listener.addRemote(remote);
			}
		});
		
		butWrong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (listener != null)
					listener.hideRecommendRemote();
			}
		});
		
		return root;
	}
	
	/**
	 * The only place remote and listener are set. They are held in fields, not in the fragment's
	 * arguments bundle.
	 */
	public WantRemoteRecommedRemoteFragment(Remote remote, WantRemoteFragment listener)
	{
		this.remote = remote;
		this.listener = listener;
	}
}
