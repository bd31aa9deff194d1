/*
 * Wraps NormalIrRemoteFragment in a swipeable pager with a three-slot title bar and passes
 * remote-related calls through to it. onCreateView builds the views, resolves currentRemote if it
 * is unset, and then sets up the pager, whose page list is made once and reused. Page changes
 * rewrite the title texts, and clicking a side title switches pages. Handler, remote, sync and
 * banner calls reach the child only after setupViewPager has created it. Before that, they stop at
 * the superclass or are dropped.
 */
package com.ixtetro.icontrol;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnotra.SingleClickListener;
import com.elnotra.dev.DeviceManager;
import com.elnotra.util.RemoteManager;
import com.elnotra.view.remotelayout.RemoteLayout;
import com.ixtetro.icontrol.baseremote.BrandAdManager;
import com.ixtetro.icontrol.baseremote.RemoteResolver;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteBase;
import com.ixtetro.remote.entity.RemoteGroup;
import com.ixtetro.tv.entity.ChannelConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts a two-page pager: the remote page always, and a service page only when BrandAdManager has
 * an ad for currentRemote. Most calls below are forwarded to remoteFragment once it exists.
 */
public class NewIrRemoteFragment extends SyncStatusBaseFragment {
    View titleView;
    NormalIrRemoteFragment remoteFragment;
    IrServiceFragment serviceFragment;
    private Remote currentRemote;
    private ChannelConfig channelConfig;

    private TextView leftText;
    private TextView middleText;
    private TextView rightText;

    private MyViewPager viewPager;
    /**
     * Pages in pager order; null until setupViewPager first runs.
     */
    List<Fragment> fragments;

    RemotePagerAdapter pagerAdapter;

    private static final int PAGE_REMOTE = 0;
    private static final int PAGE_SERVICE = 1;

    /**
     * Position of the last selected page, updated in onPageSelected.
     */
    private int currentPage = PAGE_REMOTE;


    private static final String TAG = "NewIrRemoteFragment";

    /**
     * A FragmentPagerAdapter over a fixed list, whose count follows the list size.
     */
    public static class RemotePagerAdapter extends FragmentPagerAdapter {

        List<Fragment> fragments;

        public RemotePagerAdapter(FragmentManager fm, List<Fragment>fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }


    /**
     * The list is built only when null, so recreating the view reuses the same child fragments.
     * The remote page always sits at position 0 and the service page, when present, at position 1,
     * matching PAGE_REMOTE and PAGE_SERVICE.
     */
    private void setupViewPager() {
        if (fragments == null) {
            fragments = new ArrayList<>();
            if (remoteFragment == null) {
                remoteFragment = NormalIrRemoteFragment.newInstance();
                remoteFragment.setParentFragment(this);
                remoteFragment.setHandler(handler);
            }
            fragments.add(remoteFragment);
            if (BrandAdManager.INSTANCE.getAd(currentRemote) != null) {
                serviceFragment = IrServiceFragment.newInstance();
                fragments.add(serviceFragment);
            }
        }
        // 只有一页时隐藏标题栏
        onLoginStateChanged(fragments.size() <= 1);
        // Swiping is enabled on each setup; onNetworkStateChanged can later turn it off.
        viewPager.setCanMove(true);
        // A new adapter is set on every call, bound to the child fragment manager because the
        // pages are nested fragments.
        pagerAdapter = new RemotePagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // On the service page the left slot leads back to the remote and the right slot is
                // hidden; the remote page is the reverse. Example: selecting position 1 sets the
                // middle to the service text and the left to the remote text.
                if (position == PAGE_SERVICE) {
                    middleText.setText(R.string.txt_service);
                    leftText.setText(R.string.after_remote);
                    rightText.setVisibility(View.INVISIBLE);
                    middleText.setVisibility(View.VISIBLE);
                    leftText.setVisibility(View.VISIBLE);
                }
                else {
                    middleText.setText(R.string.after_remote);
                    rightText.setText(R.string.txt_service);
                    leftText.setVisibility(View.INVISIBLE);
                    middleText.setVisibility(View.VISIBLE);
                    rightText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        leftText.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                viewPager.setCurrentItem(PAGE_REMOTE);
            }
        });

        rightText.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                viewPager.setCurrentItem(PAGE_SERVICE);
            }
        });
    }

    /**
     * Puts the title bar in the remote-page state, which matches currentPage's initial PAGE_REMOTE
     * before any page change is reported.
     */
    private void initViews(View view) {
        RelativeLayout layoutLeft = view.findViewById(R.id.title_left);
        RelativeLayout layoutMiddle = view.findViewById(R.id.title_middle);
        RelativeLayout layoutRight = view.findViewById(R.id.title_right);
        viewPager = view.findViewById(R.id.vp_container);

        leftText = view.findViewById(R.id.txt_left);
        middleText = view.findViewById(R.id.txt_middle);
        rightText = view.findViewById(R.id.txt_right);
        TextView line = view.findViewById(R.id.txt_middle_line);
        titleView = view.findViewById(R.id.title);
        leftText.setVisibility(View.INVISIBLE);
        middleText.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);

        middleText.setText(R.string.after_remote);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(R.string.txt_service);
    }


    /**
     * There is no null check, so this is valid only after setupViewPager has created
     * remoteFragment.
     */
    public RemoteLayout getRemoteLayout() {
        return remoteFragment.getRemoteLayoutView();
    }

    /**
     * Returns false while no child exists; otherwise the child's handleVolumeKey decides.
     */
    public boolean dispatchRemoteKey(int keyCode, Remote remote) {
        return remoteFragment != null && remoteFragment.handleVolumeKey(keyCode, remote);
    }

    @Override
    public void hideBanner() {
        if (remoteFragment != null) {
            remoteFragment.hideBanner();
        }
    }

    @Override
    public void onLoginStateChanged(boolean state) {
        // True hides the whole title bar and false shows it; setupViewPager passes true when there
        // is a single page.
        if (state) {
            titleView.setVisibility(View.GONE);;
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initContentView(View view) {
        if (remoteFragment != null) {
            remoteFragment.initContentView(view);
        }
    }

    @Override
    public void setSyncInfo(RemoteBase info) {
        super.setSyncInfo(info);
        if (remoteFragment != null) {
            remoteFragment.setSyncInfo(info);
        }
    }


    @Override
    public void onNetworkStateChanged(boolean state) {
        // A call made before onCreateView finds no pager yet, so it is ignored.
        if (viewPager == null) {
            return;
        }
        viewPager.setCanMove(state);

    }

    @Override
    public void setHandler(Handler h) {
        super.setHandler(h);
        if (remoteFragment != null) {
            remoteFragment.setHandler(h);
        }
    }

    @Override
    public void setRemote(RemoteGroup remote) {
        super.setRemote(remote);
        if (remoteFragment != null) {
            remoteFragment.setRemote(remote);
        }
    }

    @Override
    public void refreshSyncState() {
        if (remoteFragment != null) {
            remoteFragment.refreshSyncState();
        }
    }

    @Override
    public void showBanner() {
        if (remoteFragment != null) {
            remoteFragment.showBanner();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_new_ir_remote, null);
        initViews(view);

        // currentRemote must be set before setupViewPager, because the ad check there reads it.
        if (currentRemote == null) {
            Log.e(TAG, "remote is null!!!");
            // Falls back to the remote group that RemoteManager reports as current, stores it in
            // scene and resolves it to the Remote cast here.
            currentRemote = (Remote) RemoteResolver.resolve(scene = RemoteManager.getInstance().getCurrentRemoteGroup());;
        }
        setupViewPager();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-checked on each resume: a connected device hides the banner, and otherwise the banner
        // is shown.
        if (DeviceManager.getInstance().isConnected()) {
            hideBanner();
        } else {
            showBanner();
        }
    }
}
