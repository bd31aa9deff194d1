/*
 * A fragment that lists free products in a vertical RecyclerView and handles the login around
 * them. initData builds the adapter, the divider and the loading and login dialogs. It then asks
 * the block manager to refresh from the server, fills the list from what the manager already
 * holds, and checks whether the launching intent asks for the free-cut page. When an item action
 * calls the adapter's listener, the login dialog opens, and its login button starts a third-party
 * authorization followed by a server login. The fragment listens on EventBus from onAttach to
 * onDetach, and event 60003 reloads the list and checks the redirect again.
 */
package com.ixtetro.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.Shareipl.ShareHelper;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.util.AppExecutors;
import com.elnotra.util.DensityUtil;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.UrlNavigator;
import com.elnotra.util.UserDataManager;
import com.elnotra.view.LoadingDialog;
import com.elnotra.view.LoginDialog;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.client.impl.OrderClient;
import com.ixtetro.freeblocks.FreeBlockAction;
import com.ixtetro.freeblocks.FreeBlockItem;
import com.ixtetro.freeblocks.FreeBlockManager;
import com.ixtetro.freegoods.data.FreeGoodsDataManager;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.smart.SmartSceneTask;
import com.ixtetro.remote.data.RemoteDataManager;
import com.ixtetro.remote.entity.ThirdPartyUser;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.smartscene.data.SmartSceneData;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.callback.DeviceCallback;
import app.callback.ResultCallbacks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FreeMainFragment extends StatusBarFragment {


    boolean hidden;

    @BindView(R.id.recycler_products)
    RecyclerView recyclerProducts;

    FreeMainProductAdapter productAdapter;
    /**
     * Holds the last list built by loadFreeProducts. The adapter copies its items into its own
     * list.
     */
    List<FreeBlockItem> freeProducts;

    RecyclerView.LayoutManager layoutManager;

    /**
     * Created once in initData and reused after that. It can be null before initData, so each use
     * checks it.
     */
    private LoadingDialog loadingDialog;

    /**
     * Created once in initData. It can be null before that, which is why showLoginDialog and
     * dismissLoginDialog check it first.
     */
    LoginDialog loginDialog;

    private void requestRedPocket() {
        if (UserDataManager.getInstance().isAppReady() && UserDataManager.getInstance().getCurrentUser() != null) {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.setMessage(R.string.get_first_rp_ing);
                loadingDialog.show();
            }
            OrderClient client = new OrderClient(getActivity());
            client.getDailyRedPocket(UserDataManager.getInstance().getCurrentUser().getId(), new DeviceCallback.RedPocketCallback() {
                @Override
                public void onRedPocketResult(int errCode, double rpValue) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (errCode == 10000) {
                        String finalUrl = "https://h5.shop.example/h5/mall/my_red_pocket_daily_redirect.html?rp=" + rpValue + "&errcode=" + errCode;
                        UrlNavigator.openMallUrl(finalUrl);
                    } else if (errCode == 16003) {
                        String finalUrl = "https://h5.shop.example/h5/mall/my_red_pocket_daily_redirect.html?rp=" + rpValue + "&errcode=" + errCode;
                        UrlNavigator.openMallUrl(finalUrl);
                    }
                }
            });
        }
    }


    /**
     * Dismisses only a dialog that exists and is showing, so the login success path can call it
     * whether or not the dialog is still open.
     */
    private void dismissLoginDialog() {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
    }


    /**
     * Rebuilds the list from the block manager's list and puts a local blood-oxygen measurement
     * entry first, with built-in drawables.
     */
    private void loadFreeProducts() {
        freeProducts = FreeBlockManager.INSTANCE.getFreeBlockList(true);
        // The entry is added into the list that getFreeBlockList returns, so that list has to be
        // mutable. add throws UnsupportedOperationException on a list that can't change.
        freeProducts.add(0, new FreeBlockItem(FreeBlockManager.MEASURE_SPO2, "血氧测量", R.drawable.soft_bp_banner2, R.drawable.soft_bp_banner2
                , R.drawable.soft_bp_banner2, new FreeBlockAction(FreeBlockManager.MEASURE_SPO2, false, null)));

        // replaceItems copies these items into the adapter's own list and refreshes every row.
        productAdapter.replaceItems(freeProducts);
    }

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static FreeMainFragment newInstance() {
        FreeMainFragment fragment = new FreeMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public FreeMainFragment() {
    }

    /**
     * Shows the dialog only if initData has created it and it is not already on screen.
     */
    private void showLoginDialog() {
        if (loginDialog != null && !loginDialog.isShowing()) {
            loginDialog.show();
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_free_main;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        // initData uses recyclerProducts, so this binding has to happen before it.
        ButterKnife.bind(this, view);
    }

    @Override
    public void initData(View view, Bundle savedInstanceState) {
        // Vertical linear layout. The adapter starts on an empty list, and loadFreeProducts fills
        // it at the end of this method.
        layoutManager = new LinearLayoutManager(getActivity());
        // Item actions call this listener, and it opens the login dialog.
        productAdapter = new FreeMainProductAdapter(new ArrayList<FreeBlockItem>(), getActivity(), new FreeBlockAction.ActionListener() {
            @Override
            public void onAction() {
                showLoginDialog();
            }
        });

        recyclerProducts.setLayoutManager(layoutManager);
        recyclerProducts.setAdapter(productAdapter);
        // A transparent horizontal divider adds divider_height_15 of empty space between rows.
        com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration divider = new com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(R.color.transparent)
                .sizeResId(R.dimen.divider_height_15)
                .build();
        recyclerProducts.addItemDecoration(divider);

        // The null checks keep a single dialog of each kind if initData runs again.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), R.style.CustomProgressDialog);
            loadingDialog.setMessage(R.string.get_first_rp_ing);
        }

        if (loginDialog == null) {
            loginDialog = new LoginDialog(getActivity());
            loginDialog.setCanceledOnTouchOutside(true);
            loginDialog.setOnLoginListener(new LoginDialog.OnLoginListener() {
                @Override
                public void onLogin() {
                    loginWithShare(getActivity());
                }
            });
        }

        // The list is filled at once from what the block manager holds now. onEventMainThread
        // rebuilds it when event 60003 arrives.
        FreeBlockManager.INSTANCE.refreshFromServer(false);
        loadFreeProducts();
        redirectFreeOrder();

        // Records a display event for the free-products screen.
        StatisticsUtil.onEvent("免费产品", "展现");
    }

    /**
     * Runs a third-party authorization through ShareHelper. When it completes, the profile is sent
     * to the server as a third-party login along with the stored login token. On success the user
     * is saved, data tied to the account is reloaded, the login dialog closes and a success toast
     * appears. Any server failure, authorization error or cancel shows a toast instead.
     */
    public void loginWithShare(Activity activity) {
        new ShareHelper(activity).authorize(activity, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

                // Copies the profile fields from the authorization result map. A key that is
                // absent becomes null.
                ThirdPartyUser tpu = new ThirdPartyUser();
                tpu.setName(map.get("name"));
                tpu.setOpenid(map.get("openid"));
                tpu.setPortrait(map.get("profile_image_url"));
                tpu.setUnionid(map.get("unionid"));
                tpu.setOpenid(map.get("openid"));
                // Gender becomes 0 only for the exact value 男 (male). Any other value, or none,
                // becomes 1.
                tpu.setSex(!"男".equals(map.get("gender")) ? 1 : 0);
                // With no current user, user id 0 is sent.
                tpu.setUser_id(UserDataManager.getInstance().getCurrentUser() == null ? 0L : UserDataManager.getInstance().getCurrentUser().getId());

                LoginClient client = new LoginClient(IControlApplication.getAppContext());
                // The callback tests for both errCode 0 and a non-null user before it treats the
                // login as a success.
                client.thirdPartyLogin(tpu, UserDataManager.getInstance().getLoginToken(), new ResultCallbacks.LoginCallback() {
                    @Override
                    public void onLoginResult(int errCode, String errMsg, UserInfo user) {
                        if (errCode == 0 && user != null) {
                            UserDataManager.getInstance().applySystemSetting(true);
                            // 登录成功后调用
                            UserDataManager.getInstance().saveUserInfo(user);
                            // The phone number is passed to setUserEmail by preference. The email
                            // is used only when the phone is null or empty, and if both are empty
                            // nothing is set.
                            if (user.getPhone() != null && user.getPhone().length() > 0) {
                                IControlApplication.peekInstance().setUserEmail(user.getPhone());
                            } else if (user.getEmail() != null && user.getEmail().length() > 0)
                                IControlApplication.peekInstance().setUserEmail(user.getEmail());
                            // After the user is saved, data tied to the account is reloaded:
                            // remotes, remote data, free goods (whose result is ignored) and smart
                            // scenes, both through a task and through a direct refresh.
                            RemoteManager.getInstance().reload();
                            RemoteDataManager.INSTANCE.reload();
                            // SmartSceneTask runs on the shared executor, not inline in this
                            // callback.
                            AppExecutors.getInstance().getExecutor().execute(new SmartSceneTask(true));
                            FreeGoodsDataManager.getInstance().refresh(new DeviceCallback.VoidResult() {
                                @Override
                                public void onResult(int ret) {
                                }
                            });
                            SmartSceneData.getInstance().refresh();
                            dismissLoginDialog();
                            // The toast uses the activity passed to loginWithShare, which the
                            // nested callbacks capture.
                            Toast.makeText(activity, R.string.TiQiaLoginActivity_notice_login_success, Toast.LENGTH_SHORT).show();
                        } else {
                            // 登录失败
                            if (errCode == 21040) {
                                // 弹出登录失败的消息
                                Toast.makeText(activity, R.string.TiQiaLoginActivity_notice_login_failure, Toast.LENGTH_SHORT).show();
                            } else if (errCode == 21072) {
                                // 21072 shows the account-deleted message. 21040 and every other
                                // code show the generic login failure message.
                                Toast.makeText(activity, R.string.account_deleted, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, R.string.TiQiaLoginActivity_notice_login_failure, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                // An authorization error and a cancel both show the same failure toast as a
                // rejected server login.
                Toast.makeText(activity, R.string.TiQiaLoginActivity_notice_login_failure, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                Toast.makeText(activity, R.string.TiQiaLoginActivity_notice_login_failure, Toast.LENGTH_SHORT).show();
            }
        });

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the unregister in onDetach. EventBus throws if the same subscriber registers
        // twice, so the two calls must stay balanced.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because the handler changes the adapter and may open a page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        switch (event.getId()) {
            // Event 60003 rebuilds the list and checks the free-order redirect again. Every other
            // event id is ignored.
            case 60003:
                loadFreeProducts();
                redirectFreeOrder();
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Opens the free-cut page when the activity was started with from set to FREE_ORDER and the
     * user has no freeCut money task. The extra is removed before the page opens, so a later event
     * 60003 does not open it again. If the task exists, the extra stays and the check runs again
     * on the next event.
     */
    private void redirectFreeOrder() {
        // Skips the check when the fragment is detached, being removed or has no context, because
        // getActivity and its intent are needed below.
        if (!isDetached() && !isRemoving() && getContext() != null) {
            Intent intent = getActivity().getIntent();
            String source = intent.getStringExtra("from");
            if ("FREE_ORDER".equals(source)) {
                if (UserDataManager.getInstance().getMoneyTask("freeCut") == null) {
                    intent.removeExtra("from");
                    DensityUtil.openFreeCutPage(getActivity());
                }
            }
        }
    }
}
