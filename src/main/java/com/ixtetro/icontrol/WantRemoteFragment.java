/*
 * Drives a screen where the user asks for a remote by offering an amount of gold. The form takes
 * an appliance type, a brand, a model, an optional photo, an optional contact and the gold amount;
 * beside it is a list of the user's earlier requests. Type, brand and photo arrive through
 * EventBus events, and typing a model starts a delayed search whose results fill a recommendation
 * list; tapping a result opens a child fragment. Publishing checks the form, uploads the photo
 * first if there is one, then sends the request and switches back to the list. loadUserGold
 * refreshes both that list and the coin balance that publishing checks against.
 */
package com.ixtetro.icontrol;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.elnotra.SingleClickListener;
import com.elnotra.app.ActivityTracker;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.entity.CommonDialog;
import com.elnotra.irhelp.IrHelpService;
import com.elnotra.tv.TvRemoteManager;
import com.elnotra.util.BitmapUtil;
import com.elnotra.util.BrandUtil;
import com.elnotra.util.ConfigSyncManager;
import com.elnotra.util.DialogUtils;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.util.ScreenUtil;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.UrlNavigator;
import com.elnotra.util.VariableManager;
import com.elnotra.view.HelpInfoAdapter;
import com.elnotra.view.RemoteListAdapter3;
import com.ixtetro.client.bean.Advertisement;
import com.ixtetro.client.impl.OrderClient;
import com.ixtetro.client.impl.RemoteClient;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.icontrol.util.SystemUtils;
import com.ixtetro.mall.entity.MallAccount;
import com.ixtetro.util.FileTransferUtils;
import com.ixtetro.remote.data.RemoteDataManager;
import com.ixtetro.remote.entity.Brand;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.Scene;

import java.util.ArrayList;
import java.util.List;

import callback.MallCallback;
import app.callback.RemoteCallback;
import app.callback.RemoteListener;

import model.HelpItem;
import model.HelpPublishRequest;
import model.RewardUser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WantRemoteFragment extends Fragment implements View.OnClickListener,
		RemoteListener.RemoteItemsListener {

	/**
	 * -1 means no appliance type is chosen yet. The search, the submit button and resetForm all
	 * treat a negative value as unset.
	 */
	private int applianceType = -1;
	/**
	 * Null until an event with code 402 supplies it. A null brand blocks both the model search and
	 * publishing.
	 */
	private Brand brand;

	/**
	 * Container for the recommended-remote child fragment. showRecommendRemote shows it, and
	 * hideRecommendRemote and each search result hide it again.
	 */
	private View fragLayout;

	private RelativeLayout myListLayout;
	private RelativeLayout publishLayout;
	private RelativeLayout emptyLayout;
	private RelativeLayout myWantLayout;
	private RelativeLayout noRecommendLayout;
	private RelativeLayout loadingLayout;

	private ListView myWantList;
	private HelpInfoAdapter myWantAdapter;
	private ListView likeRemoteList;

	private Button publishButton,publishQiumaButton,goZeroButton;
	TextView noQiumaText;
	ImageView noQiumaImage;

    private RelativeLayout contactLayout;
    private EditText contactEdit;

	private TextView typeText, goldText;
	private TextView reduceText;
	private EditText modelEdit;
	private ImageView pictureImage;
    private View contactDivider;


	/**
	 * Local path of the chosen photo, built from the event with code 31143. Null or empty means no
	 * photo, so publishing skips the upload step.
	 */
	String pictureUrl;

	/**
	 * Main-looper handler used only to delay the model search, so the search runnable and its view
	 * updates start on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The user's coin balance, summed from the mall account. -1 means not loaded yet, and while it
	 * is negative the submit button skips the balance check.
	 */
	private double goldPrice = -1;

	/**
	 * Does nothing when no user is logged in or the app is not ready. Otherwise it starts two
	 * async loads: the user's help items, which come back through onHelpItemsLoaded on this
	 * fragment, and the mall account, which sets goldPrice. It is called on view creation, on
	 * resume, when the page becomes visible and after a successful publish.
	 */
	private void loadUserGold() {
		if (null == VariableManager.getInstance().getCurrentUser()
				|| !VariableManager.getInstance().isAppReady())
			return;

		IrHelpService
				.loadHelpItems(VariableManager.getInstance().getCurrentUser()
						.getId(),WantRemoteFragment.this);

		// Stays 0 only if the current user vanished after the check above.
		long userId = 0;
		if (VariableManager.getInstance().getCurrentUser() != null)
			userId = VariableManager.getInstance().getCurrentUser().getId();

		OrderClient orderClient = new OrderClient(
				IControlApplication.getAppContext());
		orderClient.loadMallAccount(userId,
				new MallCallback.MallAccountListener() {

					@Override
					public void onScoreLoaded(int resultCode,
                                              MallAccount mallAccount) {
						// A null account leaves goldPrice unchanged, so a failed load keeps the
						// last known balance, or -1 if none was ever loaded. Example: umoney 3
						// plus umoney_rp 2 gives a balance of 5.
						if (mallAccount != null) {
							goldPrice = mallAccount.getUmoney()
									+ mallAccount.getUmoney_rp();
						}
					}
				});
	}

	/**
	 * Returns the form to its starting state after a successful publish: no type or brand, the
	 * default offer of 5 gold with the reduce button enabled, no photo, an empty model, and an
	 * empty recommendation list.
	 */
	private void resetForm() {
		applianceType = -1;
		brand = null;
		typeText.setText(getString(R.string.want_remote_no_chose));
		goldText.setText("5");
		reduceText.setEnabled(true);
		pictureUrl = null;

		modelEdit.setText("");
		pictureImage.setImageResource(R.drawable.img_remote_add);

		// An adapter over an empty list clears any earlier recommendations while keeping the same
		// click handling as the search results.
		RemoteListAdapter3 adapter = new RemoteListAdapter3(getActivity(), new ArrayList<Remote>(),
				new RemoteListAdapter3.RemoteClickListener() {
					@Override
					public void onRemoteClick(Remote remote) {
						showRecommendRemote(remote);
					}
				}, true);

		likeRemoteList.setAdapter(adapter);

	}

	/**
	 * Callback for the help-items load started in loadUserGold. A non-zero resultCode leaves the
	 * views as they were, and a detached fragment ignores the result.
	 */
	@Override
	public void onHelpItemsLoaded(int resultCode, List<HelpItem> helpItems) {
		if (resultCode == 0) {
			if (getActivity() == null)
				return;

			// A null or empty list shows the empty-state layout. Any items replace the adapter and
			// show the request list instead.
			if (null != helpItems && helpItems.size() > 0) {
				myWantAdapter = new HelpInfoAdapter(getActivity(), helpItems);
				myWantList.setAdapter(myWantAdapter);
				myWantLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				return;
			}
            myWantLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the child-fragment container and replaces its content with a fragment for the chosen
	 * remote; that fragment also gets this fragment. It uses getFragmentManager, so the host
	 * activity's manager owns the transaction.
	 */
	public void showRecommendRemote(Remote remote) {
		fragLayout.setVisibility(View.VISIBLE);
		FragmentManager fm = this.getFragmentManager();
		Fragment fragment = new WantRemoteRecommedRemoteFragment(remote, this);
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragmentRecommendRemote, fragment);
		ft.commit();
	}

	/**
	 * Handles the plus and minus buttons for the gold offer and opens the type picker or the photo
	 * picker. The offer is read back from goldText each time, so that text must always hold an
	 * integer.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.txtAdd) {
			Integer gold = Integer.parseInt(goldText.getText().toString());
			gold = gold + 1;
			reduceText.setEnabled(true);

			goldText.setText(gold.toString());
		} else if (v.getId() == R.id.txtReduce) {
			Integer gold = Integer.parseInt(goldText.getText().toString());
			// The offer never drops below 1: pressing minus at 1 only shows a toast.
			if (gold <= 1) {
				Toast.makeText(getActivity(), R.string.want_remote_min_gold, Toast.LENGTH_SHORT).show();
				return;
			}
			gold = gold - 1;
			// Example: going from 2 to 1 disables the minus button until plus is pressed again.
			if (gold <= 1) {
				reduceText.setEnabled(false);
			}
			goldText.setText(gold.toString());
		} else if (v.getId() == R.id.layoutType) {
			// The picker's result comes back as an event with code 402, handled in
			// onEventMainThread.
			Intent intent = new Intent().setClass(getActivity(), PureMachineTypeSelectActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.rlayout_picture) {
			Intent intent = new Intent(getActivity(),
					PhotoSelectActivity.class);
			// Asks for a single photo. The chosen path comes back as an event with code 31143.
			intent.putExtra("Multitude", false);
			startActivity(intent);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The check stops a second registration when the view is created again while the fragment
		// instance lives on; unregistering happens only in onDestroy.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		View fragView = inflater.inflate(R.layout.fragment_my_want, null);
		fragLayout = fragView.findViewById(R.id.fragLayout);
		likeRemoteList = (ListView) fragView.findViewById(R.id.listLikeRemote);

		noRecommendLayout = (RelativeLayout) fragView.findViewById(R.id.rlayout_no_recommend);
		loadingLayout = (RelativeLayout) fragView.findViewById(R.id.layout_loading);

		likeRemoteList.setDivider(new ColorDrawable(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.divider_color)));
		likeRemoteList.setDividerHeight(1);
		// The list selector drawable is applied only on SDK 11 and later.
		if (SystemUtils.getSdkVersion() >= 11)
			likeRemoteList.setSelector(R.drawable.selector_list_item);

		TextView txtAdd = (TextView) fragView.findViewById(R.id.txtAdd);
		goldText = (TextView) fragView.findViewById(R.id.txtGold);
		reduceText = (TextView) fragView.findViewById(R.id.txtReduce);
		modelEdit = (EditText) fragView.findViewById(R.id.editModel);
		contactEdit = (EditText) fragView.findViewById(R.id.edit_contact);
		contactLayout = (RelativeLayout) fragView.findViewById(R.id.rlayout_contact);
		contactDivider = fragView.findViewById(R.id.diviver_contact);
		noQiumaText = (TextView) fragView.findViewById(R.id.text_no_qiuma);
		noQiumaImage = (ImageView)fragView.findViewById(R.id.img_no_qiuma);

		// Runs the model search after a delay. It first removes any other queued posts of itself,
		// so a burst of edits leads to one search. It does nothing unless type, brand and a
		// non-blank model are all set.
		Runnable searchRunnable = new Runnable() {
			@Override
			public void run() {
				handler.removeCallbacks(this);

				if (applianceType < 0 || brand == null
						|| modelEdit.getText().toString().trim().length() == 0)
					return;

				IrHelpService.searchRemotes(applianceType, brand.getId(),
						modelEdit.getText().toString(),
						new RemoteListener.RemoteBatchListener() {
							@Override
							public void onRemotesLoaded(int resultCode,
									List<Remote> remotes) {
								// Only a zero resultCode updates the views. An empty result shows
								// the no-recommendation layout only in Simplified Chinese and
								// otherwise leaves the old list in place.
								if (resultCode == 0) {
									if (getActivity() == null)
										return;

									fragLayout.setVisibility(View.GONE);
									if (null == remotes
											|| remotes.size() == 0) {
										if (Language.getCurrent() == Language.SIMPLIFIED_CHINESE) {
											noRecommendLayout.setVisibility(View.VISIBLE);
										}

									} else {
										noRecommendLayout.setVisibility(View.GONE);
										RemoteListAdapter3 adapter = new RemoteListAdapter3(getActivity(), remotes,
												new RemoteListAdapter3.RemoteClickListener() {
													@Override
													public void onRemoteClick(Remote remote) {
														showRecommendRemote(remote);
													}
												}, true);

										likeRemoteList.setAdapter(adapter);
									}

								}
							}
						});
			}
		};

		// Each edit queues the search 2000 ms later, but only once type and brand are known. Edits
		// made before that start no search.
		modelEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (applianceType >= 0 && brand != null) {
					handler.postDelayed(searchRunnable, 2000);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		typeText = (TextView) fragView.findViewById(R.id.txtType);
		RelativeLayout layoutPicture = (RelativeLayout) fragView
				.findViewById(R.id.rlayout_picture);
		pictureImage = (ImageView) fragView
				.findViewById(R.id.img_remote_picture);
		RelativeLayout layoutType = (RelativeLayout) fragView
				.findViewById(R.id.layoutType);
		Button butCommit = (Button) fragView.findViewById(R.id.butCommit);

		txtAdd.setOnClickListener(this);
		reduceText.setOnClickListener(this);
		layoutType.setOnClickListener(this);
		layoutPicture.setOnClickListener(this);

		publishLayout = (RelativeLayout) fragView
				.findViewById(R.id.layoutPublish);
		myListLayout = (RelativeLayout) fragView.findViewById(R.id.layoutMylist);
		emptyLayout = (RelativeLayout) fragView.findViewById(R.id.rlayout_none);
		myWantLayout = (RelativeLayout) fragView
				.findViewById(R.id.rlayout_mywant);
		publishButton = (Button) fragView.findViewById(R.id.butPublish);
		publishQiumaButton = (Button)fragView.findViewById(R.id.btn_publish_qiuma);
		goZeroButton = (Button)fragView.findViewById(R.id.btn_go_zero);

		// The free-order button and the no-request hint image and text appear only when the app
		// language is Simplified Chinese.
		if (Language.getCurrent() == Language.SIMPLIFIED_CHINESE ) {
			goZeroButton.setVisibility(View.VISIBLE);
			noQiumaText.setVisibility(View.VISIBLE);
			noQiumaImage.setVisibility(View.VISIBLE);
		} else {
			goZeroButton.setVisibility(View.GONE);
			noQiumaText.setVisibility(View.GONE);
			noQiumaImage.setVisibility(View.GONE);

		}

		myWantList = (ListView) fragView.findViewById(R.id.listMyWant);
		myWantList.setDivider(new ColorDrawable(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.divider_color)));
		myWantList.setDividerHeight(1);
		if (SystemUtils.getSdkVersion() >= 11)
			myWantList.setSelector(R.drawable.selector_list_item);

		// Tapping a request opens its responses, unless the current user already appears among its
		// reward users with a non-zero confirm_response_id. In that case only a toast shows.
		myWantList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HelpItem helpItem = myWantAdapter
						.getItem(position);

				if (helpItem.getHelpInfo().getReward_users() != null
						&& helpItem.getHelpInfo().getReward_users().size() > 0) {

					for (RewardUser rewards : helpItem
							.getHelpInfo().getReward_users()) {
						if (rewards.getConfirm_response_id() != 0
								&& rewards.getUser_id() == VariableManager
										.getInstance().getCurrentUser()
										.getId()) {

							Toast.makeText(getActivity(),
									R.string.want_remote_have_confirmed,
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}

				Intent intent = new Intent();
				// The whole help item is passed to the next activity as a fastjson JSON string.
				intent.putExtra("IrHelpWithResponse", JSON.toJSONString(helpItem));
				intent.setClass(getActivity(), WantRemoteResponseActivity.class);
				startActivity(intent);
			}
		});

		// Publishes a request after checks in a fixed order: login, type, brand, model, a contact
		// for type 2, then the balance. The first failing check shows its message and stops. A
		// user who is not logged in is sent to the login activity with the value 10011 under
		// "where_going_after_login".
		butCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (VariableManager.getInstance().getCurrentUser() == null
						|| !VariableManager.getInstance().isAppReady()) {
					Intent loginIntent = new Intent(getActivity(),
							TiQiaLoginActivity.class);
					loginIntent.putExtra(
							"where_going_after_login",
							10011);
					startActivity(loginIntent);
					return;
				}
				if (applianceType < 0) {
					Toast.makeText(getActivity(), R.string.want_remote_need_select_machine_type, Toast.LENGTH_SHORT).show();
					return;
				}
				if (brand == null) {
					Toast.makeText(getActivity(), R.string.want_remote_need_select_machine_brand, Toast.LENGTH_SHORT).show();
					return;
				}
				if (modelEdit.getText().toString().trim().length() == 0) {
					Toast.makeText(getActivity(), R.string.want_remote_need_select_machine_model, Toast.LENGTH_SHORT).show();
					return;
				}

				// 类型为 2 时必须填写联系方式
				if(applianceType == 2){
					if(contactEdit.getText().toString().trim().length()==0){
						Toast.makeText(getActivity(), R.string.contact_not_null, Toast.LENGTH_SHORT).show();
						return;
					}
				}

				// Example: with a balance of 5 and an offer of 6, the coin dialog shows and
				// nothing is sent. With goldPrice still -1, this check is skipped.
				if (goldPrice >= 0
						&& goldPrice < Integer.parseInt(goldText.getText()
								.toString())) {
					DialogUtils.showUCoinDialog(getActivity(), goldPrice);
					return;
				}

				// The loading overlay stays until a publish callback or an upload failure hides
				// it.
				loadingLayout.setVisibility(View.VISIBLE);
				// With a photo, the file is uploaded first and the request carries the returned
				// url. Without one, the request is sent at once with no picture.
				if (pictureUrl != null && !TextUtils.isEmpty(pictureUrl)) {
					FileTransferUtils.uploadFile(pictureUrl, "icontrol/"
							,IControlApplication.getAppContext(),  new RemoteListener.NameListener() {
								@Override
								public void onNameResult(int resultCode,
										final String url) {
									// The upload failure path hides the overlay through
									// runOnUiThread. The success path hides it inside the publish
									// callback after checking that the fragment is still attached.
									if (resultCode == 0) {
										Log.e("IrHelpClient", "----------------------" + url
												+ "----------------------");
										HelpPublishRequest helpRequest = new HelpPublishRequest();
										helpRequest.setBrand_id(brand.getId());
										helpRequest.setAppliance_type(applianceType);
										helpRequest.setPush_token(ActivityTracker.getPushToken());
										helpRequest.setSand(Integer.parseInt(goldText.getText().toString()));
										helpRequest.setModel(modelEdit.getText().toString());
										helpRequest.setUser_id(VariableManager.getInstance().getCurrentUser().getId());
										helpRequest.setPicture(url);
										helpRequest.setContact(contactEdit.getText().toString().trim());

										IrHelpService.publishHelpRequest(helpRequest, new RemoteListener.TimedListener() {
											@Override
											public void onPublished(int resultCode, int countDown, long responseId) {
												if (getActivity() == null) {
													return;
												}

												loadingLayout.setVisibility(View.GONE);
												// 0 means published: show the list, reload balance
												// and requests, clear the form, and make the back
												// button finish the activity. TIMED_CODE shows the
												// coin dialog; any other code shows a failure toast.
												if (resultCode == 0) {
													Toast.makeText(getActivity(),
															R.string.want_remote_publish_ok,
															Toast.LENGTH_SHORT)
															.show();
													publishLayout
															.setVisibility(View.GONE);
													myListLayout
															.setVisibility(View.VISIBLE);
													loadUserGold();

													resetForm();

													((IControlBaseActivity) getActivity())
															.setLeftButtonListener(new View.OnClickListener() {
																@Override
																public void onClick(
																		View v) {
																	getActivity()
																			.finish();
																}
															});

												} else if (resultCode == RemoteListener.TimedListener.TIMED_CODE) {
													DialogUtils.showUCoinDialog(getActivity(), goldPrice);
												} else {
													Toast.makeText(getActivity(),
															R.string.want_remote_publish_fail,
															Toast.LENGTH_SHORT).show();
												}
											}
										});
									} else {
										if(getActivity() != null) {
											getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													loadingLayout.setVisibility(View.GONE);
													Toast.makeText(getActivity(), R.string.want_remote_machine_pictrue_error, Toast.LENGTH_SHORT).show();
												}
											});
										}
									}
								}
							});
				} else { // 没有选择照片
					// Builds the same request as the upload path but without a picture. Brand,
					// type, gold, model, user and contact are taken from the form at this moment.
					HelpPublishRequest helpRequest = new HelpPublishRequest();
					helpRequest.setBrand_id(brand.getId());
					helpRequest.setAppliance_type(applianceType);
					helpRequest.setPush_token(ActivityTracker.getPushToken());
					helpRequest
							.setSand(Integer.parseInt(goldText.getText().toString()));
					helpRequest.setModel(modelEdit.getText().toString());
					helpRequest.setUser_id(VariableManager.getInstance()
							.getCurrentUser().getId());
					helpRequest.setContact(contactEdit.getText().toString().trim());

					IrHelpService.publishHelpRequest(helpRequest, new RemoteListener.TimedListener() {
						@Override
						public void onPublished(int resultCode, int countDown,
								long responseId) {
							if (getActivity() == null) {
								return;
							}
							loadingLayout.setVisibility(View.GONE);
							// Same result handling as the photo path: 0 returns to the list and
							// resets the form, TIMED_CODE shows the coin dialog, and anything else
							// shows a failure toast.
							if (resultCode == 0) {
								Toast.makeText(getActivity(),
										R.string.want_remote_publish_ok,
										Toast.LENGTH_SHORT).show();
								publishLayout.setVisibility(View.GONE);
								myListLayout.setVisibility(View.VISIBLE);
								loadUserGold();

								resetForm();

								((IControlBaseActivity) getActivity())
										.setLeftButtonListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												getActivity().finish();
											}
										});
							} else if (resultCode == RemoteListener.TimedListener.TIMED_CODE) {
								DialogUtils.showUCoinDialog(getActivity(), goldPrice);
							} else {
								Toast.makeText(getActivity(),
										R.string.want_remote_publish_fail,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});
		// Switches to the form and makes the host's back button return to the list. After
		// returning, back is bound again to finish the activity. The host must be an
		// IControlBaseActivity for these casts.
		publishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publishLayout.setVisibility(View.VISIBLE);
				myListLayout.setVisibility(View.GONE);
				((IControlBaseActivity) getActivity())
						.setLeftButtonListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								publishLayout.setVisibility(View.GONE);
								myListLayout.setVisibility(View.VISIBLE);
								((IControlBaseActivity) getActivity())
										.setLeftButtonListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												getActivity().finish();
											}
										});
							}
						});
			}
		});
		
		// Does the same as publishButton: it opens the form and sets up the same two-step back
		// behaviour.
		publishQiumaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publishLayout.setVisibility(View.VISIBLE);
				myListLayout.setVisibility(View.GONE);
				((IControlBaseActivity) getActivity())
						.setLeftButtonListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								publishLayout.setVisibility(View.GONE);
								myListLayout.setVisibility(View.VISIBLE);
								((IControlBaseActivity) getActivity())
										.setLeftButtonListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												getActivity().finish();
											}
										});
							}
						});
			}
		});

		// Records a statistics event and opens the free-order web page.
		goZeroButton.setOnClickListener(v -> {
			StatisticsUtil.onEventZeroFreeOrderMyOrderFrom("我的求码");
			UrlNavigator.openUrl("https://h5.shop.example/h5/FreeOrder/orderfree.html");
		});

		// In Simplified Chinese, tapping the no-recommendation layout opens the help page. In
		// other languages the layout starts hidden, and its handler opens an ad only when a
		// USB-type advertisement is available.
		if(com.ixtetro.icontrol.entity.Language.getCurrent() == Language.SIMPLIFIED_CHINESE){
			noRecommendLayout.setOnClickListener(new SingleClickListener() {
				@Override
				public void onSingleClick(View v) {
					UrlNavigator.openHelpPage();
				}
			});
		}else{
			noRecommendLayout.setVisibility(View.GONE);
			noRecommendLayout.setOnClickListener(new SingleClickListener() {
				@Override
				public void onSingleClick(View v) {
					StatisticsUtil.onEvent("示例品牌页面_USB配件");
					Advertisement ad = VariableManager.getInstance().getAdvertisement(VariableManager.MSG_TYPE_USB);
					if (ad != null) {
						Intent intent = new Intent(getActivity(), AdActivity.class);
						intent.putExtra("intent_param_url", ad.getAd_link());
						intent.putExtra("intent_param_ad_data", JSON.toJSONString(ad));
						intent.putExtra("intent_param_from", "示例品牌页面");
						intent.putExtra("intent_url_type", VariableManager.MSG_TYPE_USB);
						startActivity(intent);
					}

				}
			});
		}


		// Loads balance and requests as soon as the view exists, before onResume calls it again.
		loadUserGold();

		return fragView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Handles events on the main thread. Code 402 carries a Brand as data and the appliance type
	 * as an Integer extra; code 31143 carries a photo path as a String. Other codes are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Event event) {
		if (event.getCode() == 402) {
			brand = (Brand) event.getData();
			applianceType = (Integer) event.getExtra();

			String str = RemoteNameUtil.getApplianceName(applianceType) + " "
					+ BrandUtil.getBrandName(brand, Language.getCurrent());
			typeText.setText(str);
			typeText.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.black));

			// The contact row and its divider appear only for appliance type 2, the only type
			// whose submit requires a contact.
			contactLayout.setVisibility(applianceType == 2 ? View.VISIBLE : View.GONE);
			contactDivider.setVisibility(applianceType == 2 ? View.VISIBLE :View.GONE);
		} else if(event.getCode() == 31143){
			// The preview bitmap is loaded straight from the built path on the main thread.
			pictureUrl = com.elnotra.util.AppLauncher.buildPictureUrl((String)event.getData());
			pictureImage.setImageBitmap(BitmapUtil.loadBitmap(pictureUrl));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Refreshes the balance and the request list each time the fragment comes back to the
		// front, for example after the publish screens or a top-up.
		loadUserGold();
	}

	/**
	 * Fetches a remote's full detail, using the user id, or 0 with no ready logged-in user,
	 * together with the screen size. It then stores the remote, syncs it and hands it to the TV
	 * remote manager. With no current scene it opens scene creation for the remote; otherwise it
	 * adds the remote to the current scene unless the scene already holds it.
	 */
	public void addRemote(Remote remote) {
		if (getActivity() == null)
			return;
		
		RemoteClient client = new RemoteClient(IControlApplication.getAppContext());
		client.requestRemoteDetail(true, 
						VariableManager.getInstance().isAppReady() &&
						VariableManager.getInstance().getCurrentUser() != null ? 
						VariableManager.getInstance().getCurrentUser().getId() : 0, 
						remote.getId(), 
						0, ScreenUtil.screenWidth, ScreenUtil.screenHeight, 0,
				new RemoteCallback.RemoteAddResult() {

			@Override
			public void onRemoteAdded(int result, Remote addedRemote) {
				// A null remote means the fetch gave nothing to store, so the callback stops
				// there.
				if (addedRemote == null) {
					return;
				}
				DbManager.getInstance().updateRemote(addedRemote, false);
				DbManager.getInstance().saveRemoteDetail(addedRemote);
				Scene mysel = RemoteManager.getInstance().getCurrentScene();

				ConfigSyncManager.getInstance(
						IControlApplication.getInstance()).syncRemote(
						addedRemote);
				
				TvRemoteManager.getInstance(
						IControlApplication.getAppContext()).updateRemote(addedRemote);
				
				if (mysel == null) {
					Intent intent_cid = new Intent(getActivity(),
							AddSceneActivity.class);
					intent_cid.putExtra("intent_params_selected_remote_id",
							addedRemote.getId());
					
					RemoteManager.getInstance().setCurrentRemote(addedRemote);
					startActivity(intent_cid);
					
				} else {
					// Remotes are matched by id. On a match only a notice dialog shows, and the
					// scene stays unchanged.
					boolean fOwnCtrl = false;
					for (Remote remote : mysel.getRemotes()) {
						if (remote.getId().equals(addedRemote.getId())) {
							CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
									getActivity());
							builder.setTitle(R.string.public_dialog_tittle_notice);

							StringBuilder sBuilder = new StringBuilder();
							sBuilder.append(getString(R.string.SearcheControllers_notice_already_include_ctr_one))
									.append(mysel.getName()).append(" ")
									.append(getString(R.string.SearcheControllers_notice_already_include_ctr_two));

							builder.setMessage(sBuilder.toString());
							builder.setPositiveButton(R.string.public_ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									});
							builder.create().show();
							fOwnCtrl = true;
							break;
						}
					} // end for
					if (!fOwnCtrl) {
						DbManager.getInstance().insertRemote(addedRemote);
						DbManager.getInstance().insertRemoteDetail(addedRemote);
						DbManager.getInstance().addRemoteToScene(mysel,
								addedRemote);
						// After the remote joins the scene, it is recorded as the displayed remote
						// of the displayed scene before the remote screen opens.
						// FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance of that screen.
						RemoteDataManager.INSTANCE.setSource(2);

						IControlApplication.peekInstance().saveRoomRemoteId(IControlApplication.peekInstance().getDisplayedSceneId(), addedRemote.getId());
						IControlApplication.peekInstance().saveDisplayedRemoteType(0);

						// Type-2 remotes that RemoteManager marks as special are also bound to the
						// scene.
						if (addedRemote.getType() == 2 && RemoteManager.getInstance().isSpecialRemote(addedRemote)) {
							RemoteManager.getInstance().bindRemoteToScene(mysel, addedRemote);
						}

						Intent intent_cid = new Intent(getActivity(),
								BaseRemoteActivity.class);
						intent_cid.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent_cid);
					}
				}
				
			}
		});
	}

	/**
	 * Opens brand selection for the current applianceType, so a type should be chosen before this
	 * is called.
	 */
	void openBrandSelect() {
		Intent intent = new Intent(getActivity(), PureBrandSelectActivity.class);
		intent.putExtra("intent_params_machine_type", applianceType);
		startActivity(intent);
	}

	/**
	 * Hides the child-fragment container; the child fragment itself stays in place.
	 */
	public void hideRecommendRemote() {
		fragLayout.setVisibility(View.GONE);
	}


	/**
	 * Reloads balance and requests each time the page becomes visible to the user, for instance
	 * when swiped to inside a pager.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {//changed to visible
			loadUserGold();
		}
	}
}
