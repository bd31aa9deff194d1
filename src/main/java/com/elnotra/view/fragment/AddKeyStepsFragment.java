/*
 * Shows a step indicator image and slides it vertically to match the active add-key step. The host
 * passes moveIndicator the fragment it receives through
 * OnAddKeyStateChangedListener.onFragmentResumed, which the remote-selection and key-selection
 * fragments call from onResume. Target positions come from view heights, so the layout must
 * already be measured for the image to land where intended.
 */
package com.elnotra.view.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.util.Logger;

public class AddKeyStepsFragment extends Fragment {

    private static final String TAG = AddKeyStepsFragment.class.getName();

    @BindView(R.id.imgview_add_key_steps_state)
    ImageView mImgviewAddKeyStepsState;
    @BindView(R.id.layout_step)
    RelativeLayout mLayoutStep;
    Unbinder unbinder;

    public AddKeyStepsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.debug(TAG, "onAttach.................activity = " + activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_addkey_steps, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        Logger.warn(TAG, "onDestroy................................");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * A null fragment returns without animating. The remote step and any unrecognized fragment
     * type animate to a target of 0, the top.
     */
    public void moveIndicator(Fragment activeFragment) {
        //根据Fragment，定义指示布局移动距离
        if (activeFragment == null) {
            return;
        }
        float targetY = 0;
        float initY = 0;
        // Heights are in pixels and read 0 before the layout pass, which collapses every target to
        // 0 or less.
        int max_height = mLayoutStep.getHeight();
        if (activeFragment instanceof AddKeySelectRemoteFragment) {//选择遥控器阶段，指示图片回到顶部
            initY = mImgviewAddKeyStepsState.getY();
        } else if (activeFragment instanceof AddKeySelectKeyFragment) {//选择按键阶段，指示图片移动到居中位置
            initY = mImgviewAddKeyStepsState.getY();
            // Integer division. For example, a 400 px layout and a 40 px image give 400 / 2 - 40 =
            // 160.
            targetY = max_height / 2 - mImgviewAddKeyStepsState.getHeight();
        } else if (activeFragment instanceof AddKeyConfigurateNewKeyFragment) {//配置按键阶段，指示图片移动到最下方位置
            initY = mImgviewAddKeyStepsState.getY();
            // With the same sizes the target is 400 - 40 = 360, so the image's bottom meets the
            // layout's bottom.
            targetY = max_height - mImgviewAddKeyStepsState.getHeight();
        } else {

            initY = mImgviewAddKeyStepsState.getY();
        }
        //根据不同的fragment，开始平移动画
        ObjectAnimator translate = new ObjectAnimator();
        // Animates translationY from initY to targetY over 300 ms, starting at once.
        ObjectAnimator.ofFloat(mImgviewAddKeyStepsState, "translationY", initY, targetY).setDuration(300).start();
    }

    /**
     * 添加按键过程状态变化的回调接口
     */
    public interface OnAddKeyStateChangedListener {
        /**
         * Fragment被激活之后的回调方法
         *
         * @param activeFragment 被激活的Fragment
         */
        void onFragmentResumed(Fragment activeFragment);
    }
}
