/*
 * Shows one help request and the answers other users sent for it, one WantRemoteResponseFragment
 * per answer in a swipeable pager. onCreate parses the "IrHelpWithResponse" extra into
 * irHelpWithResponse and helpInfo before initContentView reads them. Marking the current answer
 * right reports it to IrHelpService and, on success, saves that answer's remote and sends the user
 * to scene creation or the remote screen. Marking it wrong reports it and moves to the next
 * answer. A dialog lets the user raise the reward, checked against the mall balance that loads
 * asynchronously into gold.
 */
package com.ixtetro.icontrol;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.ActivityTracker;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.CommonDialog.DialogBuilder;
import com.elnotra.irhelp.IrHelpService;
import com.elnotra.util.BrandUtil;
import com.elnotra.util.DialogUtils;
import com.elnotra.util.ImageLoader;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.client.impl.OrderClient;
import com.ixtetro.database.DatabaseManager;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.icontrol.util.LanguageUtil;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.icontrol.baseremote.RemoteIconLoader;
import com.ixtetro.mall.entity.MallAccount;
import com.ixtetro.remote.data.RemoteDataManager;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.Scene;

import app.callback.DeviceCallback;
import app.callback.RemoteListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import model.ApplianceInfo;
import model.HelpItem;

public class WantRemoteResponseActivity extends IControlBaseActivity implements View.OnClickListener
{
	private MyViewPager viewPager;
	private TextView indexText;
	private Button rightButton;
	private Button wrongButton;
	private TextView goldText;

	/**
	 * Holds one page per response, in the same order as irHelpWithResponse.getResponses(), so a
	 * pager position indexes both lists.
	 */
	private List<Fragment> fragments = new ArrayList<>();
	private ApplianceInfo helpInfo;
	private HelpItem irHelpWithResponse;

	/**
	 * The user's mall balance. It stays -1 until queryMallAccount answers, and the add-gold dialog
	 * reads any negative value as not yet known.
	 */
	private double gold = -1;

	/**
	 * Builds a counter dialog seeded from the layout's txtGold text. The plus and minus labels
	 * change the counter by one, and OK sends the amount to IrHelpService.addGold. The reward
	 * shown on the screen is raised only after the server reports success.
	 */
	private void showAddGoldDialog()
	{
		DialogBuilder builder = new DialogBuilder(this);
		builder.setTitle(R.string.want_remote_add_gold);
		final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.wantremote_add_gold_layout, null);
		TextView txtReduce = layout.findViewById(R.id.txtReduce);
		TextView txtAdd = layout.findViewById(R.id.txtAdd);
		TextView txtGold = (TextView) layout.findViewById(R.id.txtGold);

		View.OnClickListener clickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (v.getId() == R.id.txtAdd)
				{
					// Increments have no upper bound; only the balance check on OK limits the
					// amount.
					Integer gold = Integer.parseInt(txtGold.getText().toString()) + 1;
					txtGold.setText(gold.toString());
				}
				else if (v.getId() == R.id.txtReduce)
				{
					int gold = Integer.parseInt(txtGold.getText().toString());
					// The counter never drops below 1. For example, at 1 a tap on minus shows a
					// toast and leaves 1; at 3 it becomes 2.
					if (gold <= 1)
					{
						Toast.makeText(WantRemoteResponseActivity.this, R.string.want_remote_min_gold, Toast.LENGTH_SHORT).show();
						return;
					}
					Integer lowerGold = gold-1;
					txtGold.setText(lowerGold.toString());
				}
			}
		};
		txtAdd.setOnClickListener(clickListener);

		txtReduce.setOnClickListener(clickListener);

		builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, int which)
			{
				int add_gold = Integer.parseInt(txtGold.getText().toString());
				//如果gold>=0，表示已经初始化成功，需要验证金币够不够，不够提示去商城购买
				if (gold >= 0 && gold < add_gold)
				{
					DialogUtils.showUCoinDialog(WantRemoteResponseActivity.this, gold);
					return;
				}
				// The name of the top activity is sent along with the user id, request id and
				// amount.
				String last_activity_name = ActivityTracker.getTopActivityName();
				IrHelpService.addGold(VariableManager.getInstance().getCurrentUser().getId(), helpInfo.getId(), add_gold, last_activity_name, new RemoteListener.PairListener()
				{
					@Override
					public void onPairResult(int remote_status_failure, int type)
					{
						// The reply can arrive after the screen has closed; returning here keeps
						// the callback from touching destroyed views.
						if (isDestroyed())
						{
							return;
						}
						if (remote_status_failure == 0)
						{
							// Updates the displayed reward locally instead of reloading it. For
							// example, "10" plus 2 becomes the double 12.0, shown as "12.0".
							double gold = Double.parseDouble(goldText.getText().toString()) + add_gold;
							goldText.setText(String.valueOf(gold));
							Toast.makeText(WantRemoteResponseActivity.this, R.string.want_remote_add_reward_success, Toast.LENGTH_SHORT).show();
							dialog.dismiss();

							// The activity that opened this screen receives
							// WantListFragment.RESULT_CODE_DONE when this one finishes.
							setResult(WantListFragment.RESULT_CODE_DONE);
						}
						else if (remote_status_failure == RemoteListener.PairListener.PAIR_CODE)
						{
							// PAIR_CODE is handled like a failed local balance check, by offering
							// the coin dialog with the last known balance.
							DialogUtils.showUCoinDialog(WantRemoteResponseActivity.this, gold);
						}
						else
						{
							Toast.makeText(WantRemoteResponseActivity.this, R.string.want_remote_add_reward_fail, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
		builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.setView(layout);
		builder.create().show();
	}

	/**
	 * Stores the chosen remote through databaseHelper before deciding where it goes. With no
	 * current scene, the user is sent to AddSceneActivity to create one, and the remote id is
	 * passed in the intent and held as the temp remote. With a scene, a remote already in it by id
	 * triggers a notice and stops. Otherwise the remote and its data are inserted, linked to the
	 * scene and recorded for the displayed scene, and BaseRemoteActivity opens.
	 */
	private void finishSelectRemote(final Remote remote)
	{
		databaseHelper.saveRemote(remote, false);
		databaseHelper.updateRemote(remote);

		Scene s = RemoteManager.getInstance().getCurrentScene();
		if (remote == null)
		{
			return;
		}

		if (s == null)
		{
			// No scene exists yet, so the remote cannot be attached here; AddSceneActivity
			// receives it by id and through RemoteManager's temp remote.
			Intent intent = new Intent(this, AddSceneActivity.class);
			intent.putExtra("intent_params_selected_remote_id", remote.getId());
			RemoteManager.getInstance().setTempRemote(remote);
			startActivity(intent);
			finish();
		}
		else
		{
			boolean exists = false;
			// Duplicates are matched by id with equals, so a remote whose id is already in the
			// scene is not added twice.
			for (Remote re : s.getRemotes())
			{
				if (re.getId().equals(remote.getId()))
				{
					exists = true;
					break;
				}
			}
			if (exists)
			{
				DialogBuilder builder = new DialogBuilder(this);
				builder.setTitle(R.string.public_dialog_tittle_notice);
				// The message places the scene name between two string resources.
				builder.setMessage(getString(R.string.SearcheControllers_notice_already_include_ctr_one) + s.getName() + " " + getString(R.string.SearcheControllers_notice_already_include_ctr_two));
				builder.setPositiveButton(okButtonText, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

					}
				});

				builder.create().show();
				return;
			}
			//已有房间
			databaseHelper.insertRemote(remote);
			databaseHelper.insertRemoteData(remote);
			databaseHelper.addRemoteToScene(s, remote);

			RemoteDataManager.INSTANCE.setRemoteDataType(2);

			Logger.debug("BaseActivity", "finishSelect..################.........scene = " + s + "....scene.name = " + s.getName() + ",scene.remote.size = " + (s.getRemotes().size()));

			application.saveRoomRemoteId(IControlApplication.peekInstance().getDisplayedSceneId(), remote.getId());
			IControlApplication.peekInstance().saveDisplayedRemoteType(0);

			// For remotes of type 2, RemoteManager's own scene list is also updated, but only when
			// needsAddToScene says so.
			if (remote.getType() == 2)
			{
				if (RemoteManager.getInstance().needsAddToScene(remote))
				{
					RemoteManager.getInstance().addRemoteToScene(s, remote);
				}
			}

			Intent intent = new Intent(this, BaseRemoteActivity.class);
			// With CLEAR_TOP, an existing BaseRemoteActivity in the task is brought forward and
			// the activities above it are closed, rather than stacking a second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Turns an elapsed time into the largest whole unit below the next threshold, truncating at
	 * each step. For example, 90,000 ms is 90 s, which becomes 1 minute: "1Min", or the Chinese
	 * minute suffix for language types 0 and 1. Likewise, 86,400,000 ms gives "1Day". A negative
	 * input stays under 60 seconds and prints a negative second count.
	 */
	public String formatTimeAgo(long millisecond)
	{
		int languageType = LanguageUtil.getLanguageType();
		// language types 0 and 1 use Chinese units
		if (languageType == 0 || languageType == 1)
		{
			long second = millisecond / 1000;
			if (second < 60)
			{
				return second + "秒前";
			}
			long minute = second / 60;
			if (minute < 60)
			{
				return minute + "分前";
			}
			long hour = minute / 60;
			if (hour < 24)
			{
				return hour + "小时前";
			}
			long day = hour / 24;
			return day + "天前";
		}
		else
		{
			long second = millisecond / 1000;
			if (second < 60)
			{
				// Outside the Chinese branch, the number is followed directly by the unit with no
				// space, for example "3Hour".
				return second + "Sec";
			}
			long minute = second / 60;
			if (minute < 60)
			{
				return minute + "Min";
			}
			long hour = minute / 60;
			if (hour < 24)
			{
				return hour + "Hour";
			}
			long day = hour / 24;
			return day + "Day";
		}
	}

	/**
	 * Binds the header, the answer pager, the publish time and reward, the button listeners, and
	 * starts the balance query. It reads irHelpWithResponse and helpInfo, so onCreate must set
	 * both first.
	 */
	@Override
	protected void initContentView()
	{
		fragments.clear();

		Button butAdd = findViewById(R.id.butAdd);
		butAdd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showAddGoldDialog();
			}
		});
		indexText = (TextView) findViewById(R.id.textIndex);
		viewPager = (MyViewPager) findViewById(R.id.vp_container);
		rightButton = (Button) findViewById(R.id.butRight);
		wrongButton = (Button) findViewById(R.id.butWrong);
		RelativeLayout layoutConfirm = (RelativeLayout) findViewById(R.id.rlayout_exact_match_confirm_btns);
		RelativeLayout layoutResponseTitle = (RelativeLayout) findViewById(R.id.layoutResponseTitle);
		ImageView imgRemotePicture = (ImageView) findViewById(R.id.img_remote_picture);
		RelativeLayout layoutPicture = (RelativeLayout) findViewById(R.id.rlayout_picture);
		// With no responses the pager and confirm buttons are only made invisible and fragments
		// stays empty, so the right and wrong buttons cannot be reached.
		if (irHelpWithResponse.getResponses() != null && irHelpWithResponse.getResponses().size() != 0)
		{
			// The counter always starts on the first page; later pages update it through
			// onPageSelected.
			indexText.setText("1/" + irHelpWithResponse.getResponses().size());
			viewPager.setVisibility(View.VISIBLE);
			layoutResponseTitle.setVisibility(View.VISIBLE);
			layoutConfirm.setVisibility(View.VISIBLE);
			fragments = new ArrayList<>();
			for (int i = 0; i < irHelpWithResponse.getResponses().size(); i++)
			{
				// One page per response, built with the shared helpInfo and that response, in list
				// order.
				fragments.add(new WantRemoteResponseFragment(helpInfo, irHelpWithResponse.getResponses().get(i)));
			}

			viewPager.setCanMove(true);
			NewIrRemoteFragment.RemotePagerAdapter pagerAdapter = new NewIrRemoteFragment.RemotePagerAdapter(getSupportFragmentManager(), fragments);

			viewPager.setAdapter(pagerAdapter);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
				{

				}

				@Override
				public void onPageSelected(int i)
				{
					// Page indices start at zero, and i + 1 is summed before the string is joined.
					// For example, i = 2 with 5 responses shows "3/5".
					indexText.setText(i + 1 + "/" + irHelpWithResponse.getResponses().size());
				}

				@Override
				public void onPageScrollStateChanged(int state)
				{

				}
			});
		}
		else
		{
			viewPager.setVisibility(View.INVISIBLE);
			layoutConfirm.setVisibility(View.INVISIBLE);
			layoutResponseTitle.setVisibility(View.GONE);
		}
		ImageView imgIcon = findViewById(R.id.imgIcon);
		TextView txtName = findViewById(R.id.textName);
		TextView txtTime = findViewById(R.id.textTime);
		goldText = findViewById(R.id.txtGold);

		setTitleResId(R.string.want_remote_info);
		setLeftButtonListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		imgIcon.setImageResource(RemoteIconLoader.getResId(helpInfo.getAppliance_type()));
		// The picture area is shown only for a non-empty picture address, which ImageLoader then
		// fetches into the image view.
		if (helpInfo.getPicture() != null && !TextUtils.isEmpty(helpInfo.getPicture()))
		{
			imgRemotePicture.setVisibility(View.VISIBLE);
			layoutPicture.setVisibility(View.VISIBLE);
			Log.e("irhelpinfo", helpInfo.getPicture());
			ImageLoader.with(this).display(imgRemotePicture, helpInfo.getPicture());
		}
		else
		{
			layoutPicture.setVisibility(View.GONE);
			imgRemotePicture.setVisibility(View.GONE);
		}
		Date time = helpInfo.getTime();
		// Elapsed milliseconds since the request was published. helpInfo.getTime() must not be
		// null here.
		long time_distance = new Date().getTime() - time.getTime();
		txtTime.setText(getResources().getString(R.string.want_remote_publish_time) + " " + formatTimeAgo(time_distance));
		// Built the same way as the recommend fragment's label, except that the brand name is
		// first looked up by brand id in DatabaseManager.
		txtName.setText(BrandUtil.getBrandName(DatabaseManager.getInstance().getBrandName(helpInfo.getBrand_id()), Language.getLanguage()) + RemoteNameUtil.getTypeName(helpInfo.getAppliance_type()) + " " + helpInfo.getModel());
		goldText.setText(String.valueOf(helpInfo.getSand()));
		rightButton.setOnClickListener(this);
		wrongButton.setOnClickListener(this);
		layoutPicture.setOnClickListener(this);
		// userId stays 0 when nobody is signed in, and the mall query is still sent with that id.
		long userId = 0;
		if (VariableManager.getInstance().getCurrentUser() != null)
		{
			userId = VariableManager.getInstance().getCurrentUser().getId();
		}
		new OrderClient(IControlApplication.getAppContext()).queryMallAccount(userId, new DeviceCallback.OnScoreLoadedListener()
		{
			@Override
			public void onScoreLoaded(int i, MallAccount mallAccount)
			{
				// The balance is the sum of the two mall amounts. Once set, it replaces -1 and
				// switches on the balance check in showAddGoldDialog.
				gold = mallAccount.getUmoney() + mallAccount.getUmoney_rp();
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.butRight)
		{
			// The button stays disabled until the server answers, so repeated taps cannot send
			// several answers. The callback re-enables it unless the activity is already
			// destroyed.
			rightButton.setEnabled(false);
			// The page is captured before the request, so the result applies to the answer that
			// was judged even if the user swipes meanwhile.
			final int position = viewPager.getCurrentItem();
			IrHelpService.answerResponse(VariableManager.getInstance().getCurrentUser().getId(), helpInfo.getId(), irHelpWithResponse.getResponses().get(position).getId(), true, new RemoteListener.FailureListener()
			{
				@Override
				public void onResult(int state)
				{
					if (isDestroyed())
					{
						return;
					}
					rightButton.setEnabled(true);
					if (state == 0)
					{
						// The remote comes from the fragment at the same position as the answered
						// response. A null remote ends with a toast and nothing is saved.
						Remote remote = ((WantRemoteResponseFragment) fragments.get(position)).getRemote();
						if (remote == null)
						{
							Toast.makeText(WantRemoteResponseActivity.this, R.string.want_remote_download_remote_faile, Toast.LENGTH_SHORT).show();
							return;
						}
						finishSelectRemote(remote);
					}
					else
					{
						Toast.makeText(WantRemoteResponseActivity.this, R.string.want_remote_contect_server_fail, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		else if (v.getId() == R.id.butWrong)
		{
			wrongButton.setEnabled(false);
			final int position = viewPager.getCurrentItem();
			IrHelpService.answerResponse(VariableManager.getInstance().getCurrentUser().getId(), helpInfo.getId(), irHelpWithResponse.getResponses().get(position).getId(), false, new RemoteListener.FailureListener()
			{
				@Override
				public void onResult(int state)
				{
					if (isDestroyed())
					{
						return;
					}
					wrongButton.setEnabled(true);
					if (state == 0)
					{
						// Moves to the next answer and wraps to the first. For example, with 3
						// pages, position 2 goes back to 0.
						if (position < fragments.size() - 1)
						{
							viewPager.setCurrentItem(position + 1);
						}
						else
						{
							viewPager.setCurrentItem(0);
						}
					}
					else
					{
						Toast.makeText(WantRemoteResponseActivity.this, R.string.want_remote_contect_server_fail, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		else if (v.getId() == R.id.rlayout_picture)
		{
			// The preview screen receives the single picture address as a JSON array, starting at
			// index 0, with the Select and Net flags set.
			List<String> paths = new ArrayList<>();
			paths.add(helpInfo.getPicture());
			Intent intent = new Intent(this, PhotoPreviewActivity.class);
			intent.putExtra("PhotoUris", JSON.toJSONString(paths));
			intent.putExtra("Position", 0);
			intent.putExtra("Select", false);
			intent.putExtra("Net", true);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myremote_info);
		StatusBarUtil.applyTo(this);
		// The extra is the JSON of a HelpItem, and its help info is read from it. Both must be set
		// before initContentView, which uses them on nearly every line.
		String helpItem = getIntent().getStringExtra("IrHelpWithResponse");
		irHelpWithResponse = JSON.parseObject(helpItem, HelpItem.class);
		helpInfo = irHelpWithResponse.getHelpInfo();
		initContentView();
	}
}
