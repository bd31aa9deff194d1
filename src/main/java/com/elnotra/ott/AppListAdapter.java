/*
 * Binds a list of store apps to rows that show icon, name, size, version, description and
 * category, plus one button that either opens the app on the connected TV or installs it there.
 * The row layout, and where size and version are placed, are chosen once in the constructor from
 * the screen's horizontal support and setting. Each bind recomputes the item's installed state,
 * starts a background load when the item has no icon, and wires the button. Opening, installing,
 * reporting a download and loading icons each run on a new thread of their own. After a button
 * press the adapter broadcasts a tab change so the app moves to the control tab.
 */
package com.elnotra.ott;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.elnotra.SingleClickListener;
import com.elnotra.app.IControlApplication;
import com.elnotra.net.StreamFetcher;
import com.elnotra.util.ScreenUtil;
import com.elnotra.util.StatisticsUtil;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.WifiManageFragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class AppListAdapter extends BaseAdapter {
    private Activity activity;

    private List<AppItem> apps;
    int selectedIndex = 0;

    /**
     * Set only in the constructor, so changing the horizontal setting later does not alter the
     * layout of an existing adapter.
     */
    private ScreenUtil.LayoutOrientation layoutMode;

    private static final String LOG_TAG = "AppClassifiedListAdapter";

    public AppListAdapter(Activity activity, List<AppItem> apps) {
        this.activity = activity;
        this.apps = apps;
        ScreenUtil u = ScreenUtil.getInstance(activity);
        // The horizontal layout needs both device support and the setting enabled; if either is
        // missing, the vertical layout is used.
        if (u.supportsHorizontal() && ScreenUtil.isHorizontalEnabled()) {
            layoutMode = ScreenUtil.LayoutOrientation.horizontal;
        } else {
            layoutMode = ScreenUtil.LayoutOrientation.vertical;
        }
    }

    protected void sendTabChangeBroadcast() {
        Intent intent = new Intent("TAB_CHANGE");// 第一步：创建。
        // Limiting the broadcast to this app's package keeps the TAB_CHANGE action from reaching
        // receivers in other apps.
        intent.setPackage(IControlApplication.getPackageNameCached());
        intent.putExtra("tab_index", WifiManageFragment.TAB_CONTROL);// 第二步：通过putExtra方法携带要传的信息。
        activity.sendBroadcast(intent);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; rows are told apart by position only.
        return 0;
    }

    @Override
    public View getView(final int index, View view, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
        // run only once per inflated view. Each layout must provide the views this method later
        // writes to.
        if (view == null) {
            if (layoutMode == ScreenUtil.LayoutOrientation.vertical) {
                view = LayoutInflater.from(activity).inflate(R.layout.app_store_linear_list, null);
            } else {
                view = LayoutInflater.from(activity).inflate(R.layout.app_store_linear_list_pad, null);
            }
            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.iconView = (ImageView) view.findViewById(R.id.imageView1);
            holder.sizeView = (TextView) view.findViewById(R.id.size);
            holder.introView = (TextView) view.findViewById(R.id.introduce);
            holder.installButton = (Button) view.findViewById(R.id.button1);
            holder.typeView = (TextView) view.findViewById(R.id.type);
            holder.countView = (TextView) view.findViewById(R.id.count);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final AppItem item = apps.get(index);

        // Installed state is requested from OttManager on every bind, so the button label follows
        // the TV's current apps whenever the list redraws.
        item.setInstalled(OttManager.isRunningAppAvailable(item));

        // Until the icon arrives the row shows the default image. The decoded drawable is only
        // stored on the item, so it appears the next time this row is bound.
        if (item.getIcon() == null) {
            holder.iconView.setImageResource(R.drawable.app_img_default);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    InputStream is = null;
                    try {
                        is = StreamFetcher.openStream(item.getIconUrl());
                        // Exceptions from opening or decoding are caught and leave the icon unset,
                        // so a later bind starts another load.
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        item.setIcon(new BitmapDrawable(bitmap));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The stream is closed whether the decode worked or not.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        } else {
            holder.iconView.setImageDrawable(item.getIcon());
        }

        holder.nameView.setText(item.getName());
        if (layoutMode == ScreenUtil.LayoutOrientation.vertical) {
            // Vertical rows put size and version in one field separated by two spaces, for example
            // "12 MB  2.1". Horizontal rows split them, with the version here and the size in the
            // count view.
            holder.sizeView.setText(item.getSize() + "  " + item.getVersion());
        } else {
            holder.sizeView.setText(item.getVersion());
            holder.countView.setText(item.getSize());
        }
        holder.introView.setText(item.getDescription());

        // Installed apps get a filled blue button labelled to open on the TV; the others get a
        // bordered button with blue text labelled to install.
        if (item.isInstalled()) {
            holder.installButton.setText(R.string.open_on_tv);
            holder.installButton.setTextColor(Color.WHITE);
            holder.installButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.brilliant_blue));
        } else {
            holder.installButton.setText(R.string.install_to_tv);
            holder.installButton.setTextColor(ContextCompat.getColor(activity, R.color.brilliant_blue));
            ViewCompat.setBackground(holder.installButton, activity.getResources().getDrawable(R.drawable.blue_button_border));
        }

        holder.typeView.setText(item.getCategory().getLabel());
        holder.installButton.setOnClickListener(new SingleClickListener() {

            @Override
            public void onSingleClick(View view) {

                final OttDevice ottDevice = IControlApplication.getCurrentDevice();
                // Without a current TV device the click does nothing, not even the tab-change
                // broadcast.
                if (ottDevice == null) {
                    return;
                }
                if (item.isInstalled()) {
                    // 统计打开应用数量
                    StatisticsUtil.recordAppOpen(item.getName());

                    Toast.makeText(activity, activity.getString(R.string.click) + item.getName(), Toast.LENGTH_SHORT)
                            .show();
                    // Opening the app talks to the device, so it runs off the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ottDevice.openApp(item.getPackageName());
                        }
                    }).start();
                } else {
                    // 统计安装应用数量
                    StatisticsUtil.recordAppInstall(item.getName());
                    Toast.makeText(activity, activity.getString(R.string.begin_download), Toast.LENGTH_SHORT).show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Install failures are only logged; by then the user has already
                                // seen the download-started toast.
                                ottDevice.installApp(item.getDownloadUrl(), item.getName());
                            } catch (Exception e) {
                                Log.e("AppClassfiedAdapter", "install apk failed!");
                            }
                        }
                    }).start();
                    // Separately from the install, the store is told about the download, with the
                    // item's rank as the id. This runs in parallel with the install, and its
                    // result does not affect it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String uri = "http://" + AppStoreActivity.getStoreHost() + "/queryapp.php?updateDownloadCount.php?id="
                                    + item.getRank();
                            URL url = null;
                            try {
                                url = new URL(uri);
                            } catch (MalformedURLException e1) {
                                e1.printStackTrace();
                            }
                            HttpURLConnection connection = null;
                            try {
                                connection = (HttpURLConnection) url.openConnection();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            connection.setRequestProperty("connection", "close");
                            try {
                                int errorCode = connection.getResponseCode();
                                // Only status codes above 400 are logged; the response body is not
                                // read.
                                if (errorCode > 400) {
                                    Log.e("AppClassifiedAdapter", "update app download failed:" + item.getRank() + ",errcode:" + errorCode);
                                }
                            } catch (Exception e1) {
                                Log.e("AppClassifiedAdapter", "update app download failed:" + item.getRank() + "," + e1);
                            } finally {
                                // The connection is released whatever happened with the response.
                                connection.disconnect();
                            }
                        }
                    }).start();
                }
                // Runs once either branch has started its threads, not after they finish, so the
                // tab switches at once.
                sendTabChangeBroadcast();
            }
        });

        // After binding, the view that currently holds focus in the activity loses it.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            focus.clearFocus();
        }
        return view;
    }

    private class ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView sizeView;
        public TextView typeView;
        public TextView countView;
        public TextView introView;
        public Button installButton;

    }
}
