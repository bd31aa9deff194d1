/*
 * First step of building a DIY remote: the user picks a machine type and optionally a brand model,
 * then continues to DiyStepTwoActivity. Unless the inherited isLoading flag is set, onCreate
 * inflates the layout and calls initContentView. initContentView fills the type spinner from a
 * fixed list of machine type codes and preselects the type passed in the intent. Choosing a type
 * loads its models from databaseHelper and rebuilds the model spinner. The selected type and model
 * are kept in fields and forwarded, with values from the incoming intent, when Next is pressed; a
 * tutorial image opens a video in an installed video app or else through its web address.
 */
package com.ixtetro.icontrol;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotra.SingleClickListener;
import com.elnotra.util.AppStateUtil;
import com.elnotra.util.LayoutUtils;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.icontrol.util.PackageUtil;

import java.util.ArrayList;
import java.util.List;

public class DiyStepOneActivity extends IControlBaseActivity {

	public static final int REQUEST_CODE = 25689;

	/**
	 * Never changed in this class, so Next always forwards 0 as ctrRate.
	 */
	private int ctrRate = 0;

	public static final String YOUKU_VIDEO_URL = "http://v.youku.com/v_show/id_XMTg1NTA3ODc0NA==.html";

	private Button nextButton;
	private Spinner ctrTypeSpinner;// 电器类型选择
	private Spinner ctrModeSpinner;// 品牌型号选择
	private Integer selectedMachineType;// 选择的电器类型
	private Integer selectedModelId;// 选择的电器品牌型号

	private String[] ctrFrequencies = { "38.0KHz", "37.9KHz", "37.917KHz", "36.0KHz", "40.0KHz", "39.7KHz", "35.75KHz",
			"36.4KHz", "36.7KHz", "37.0KHz", "37.7KHz", "38.38KHz", "38.4KHz", "38.462KHz", "38.74KHz", "39.2KHz",
			"42.0KHz", "43.6KHz", "44.0KHz" };

	/**
	 * 填充品牌、型号数据的Spinner
	 */
	private void buildCtrModelSpinner(final List<LayoutUtils.LayoutCounter> models) {

		// Labels are built in the same order as models, so a spinner position indexes directly
		// into models.
		String[] ctrBrandStrings = new String[models.size()];

		Language language = Language.getCurrentLanguage();
		for (int i = 0; i < models.size(); i++) {

			// Simplified and traditional Chinese use their own names, and every other language
			// falls back to the English name.
			if (language == Language.SIMPLIFIED_CHINESE) {

				ctrBrandStrings[i] = models.get(i).getNameZh();

			} else if (language == Language.TRADITIONAL_CHINESE) {

				ctrBrandStrings[i] = models.get(i).getNameTw();

			} else {

				ctrBrandStrings[i] = models.get(i).getNameEn();
			}

		}

		DiyStepTwoActivity.SpinnerAdapter<String> ctrBrandAdapter = new DiyStepTwoActivity.SpinnerAdapter<String>(getApplicationContext(), ctrBrandStrings);

		ctrModeSpinner.setAdapter(ctrBrandAdapter);

		ctrModeSpinner.setClickable(true);

		ctrModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Replaced each time a model is picked; after a type change it stays null until
				// this fires.
				selectedModelId = models.get(position).getModelId();
				Logger.verbose("BaseActivity", "DiyStepOne.........select_model_id=" + selectedModelId);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	protected void initContentView() {

		((RelativeLayout) (findViewById(R.id.rlayout_left_btn))).setOnClickListener(new SingleClickListener() {

			@Override
			public void onSingleClick(View v) {
				// The back button reports RESULT_OK to the caller before finishing.
				setResult(RESULT_OK);
				finish();
			}
		});

		((TextView) (findViewById(R.id.txtview_title))).setText("DIY");

		nextButton = (Button) findViewById(R.id.bttn_diy_step_one_next);

		nextButton.setOnClickListener(new SingleClickListener() {

			@Override
			public void onSingleClick(View v) {
				// 检查遥控器的类型是否选择了
				if (selectedMachineType == null) {
					Toast.makeText(DiyStepOneActivity.this, R.string.DiyStepOneActivity_notice_havnt_select_machine_type, Toast.LENGTH_SHORT).show();
					return;
				}

				Intent iDiyStepTwo = new Intent(DiyStepOneActivity.this, DiyStepTwoActivity.class);

				Intent iDiyStepOne = getIntent();
				// The scene id and the original machine type pass through from the incoming intent
				// with defaults -1 and 0; the chosen type is sent separately as machineType.
				iDiyStepTwo.putExtra("intent_params_scene_id", iDiyStepOne.getIntExtra("intent_params_scene_id", -1));
				iDiyStepTwo.putExtra("intent_params_machine_type", iDiyStepOne.getIntExtra("intent_params_machine_type", 0));

				Logger.error("BaseActivity",
						"...........INTENT_PARAMS_BRAND_JSON = " + getIntent().getStringExtra("intent_params_brand_json"));
				// 将品牌数据正常传递下去
				iDiyStepTwo.putExtra("intent_params_brand_json", iDiyStepOne.getStringExtra("intent_params_brand_json"));
				iDiyStepTwo.putExtra("machineType", selectedMachineType);

				iDiyStepTwo.putExtra("ctrRate", ctrRate);

				iDiyStepTwo.putExtra("operate", "create");

				iDiyStepTwo.putExtra("ISNEWDIY", true);
				// 传递选择的型号id
				iDiyStepTwo.putExtra("select_model_id", selectedModelId);

				startActivity(iDiyStepTwo);
			}
		});

		ctrTypeSpinner = (Spinner) findViewById(R.id.spinner_diy_step_one_select_ctrType);

		// 品牌型号选择
		ctrModeSpinner = (Spinner) findViewById(R.id.spinner_diy_step_one_select_ctr_mode);

		// List order is the spinner order: position i in the type spinner maps to
		// machineTypeList.get(i), both for display names and for selection.
		final List<Integer> machineTypeList = new ArrayList<Integer>();
		machineTypeList.add(1);
		machineTypeList.add(2);
		machineTypeList.add(5);
		machineTypeList.add(10);
		machineTypeList.add(11);
		machineTypeList.add(6);
		machineTypeList.add(9);
		machineTypeList.add(4);
		machineTypeList.add(3);
		machineTypeList.add(7);
		machineTypeList.add(81);
		machineTypeList.add(82);
		machineTypeList.add(12);
		machineTypeList.add(13);
		machineTypeList.add(14);
		machineTypeList.add(15);
		machineTypeList.add(16);
		machineTypeList.add(17);
		machineTypeList.add(18);
		machineTypeList.add(19);
		machineTypeList.add(20);
		machineTypeList.add(-1);

		List<String> machineTypeStringList = new ArrayList<String>();

		for (Integer machineType : machineTypeList) {

			// Display names come from RemoteNameUtil, in the same order as the codes.
			machineTypeStringList.add(RemoteNameUtil.getMachineTypeName(machineType));
		}

		String[] machineTypeStringsArray = new String[machineTypeStringList.size()];

		machineTypeStringsArray = machineTypeStringList.toArray(machineTypeStringsArray);

		DiyStepTwoActivity.SpinnerAdapter<String> machineTypeAdapter = new DiyStepTwoActivity.SpinnerAdapter<String>(getApplicationContext(),
				machineTypeStringsArray);

		machineTypeAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

		/**
		 * 定义选中事件
		 */
		ctrTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				selectedMachineType = machineTypeList.get(position);
				// Clearing the model id stops a model from the previous type being forwarded if
				// the new model list triggers no selection, for example when it is empty.
				selectedModelId = null;

				// The returned list must not be null, because its size is logged and it is used to
				// build the adapter.
				List<LayoutUtils.LayoutCounter> ctrModels = databaseHelper.getModelsByMachineType(selectedMachineType);

				Logger.debug("BaseActivity", "选择的遥控器类型为：" + selectedMachineType + ",ctrModels.size = " + ctrModels.size());

				buildCtrModelSpinner(ctrModels);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		ctrTypeSpinner.setAdapter(machineTypeAdapter);// 控制器类型

		ctrTypeSpinner.setSelected(true);

		// Position 0 is the default; a non-zero machine type from the intent overrides it below,
		// so for example type 5 selects position 2.
		ctrTypeSpinner.setSelection(0);

		int machineType = getIntent().getIntExtra("intent_params_machine_type", 0);

		// 0 is the intent default and means no preset; a type that is not in the list leaves
		// position 0 selected.
		if (machineType != 0) {

			for (int i = 0; i < machineTypeList.size(); i++) {

				if (machineType == machineTypeList.get(i)) {

					ctrTypeSpinner.setSelection(i);

					break;
				}
			}
		}

		ArrayAdapter<String> frequencyAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, ctrFrequencies);// 频率类型
		frequencyAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

		ImageView diyAnimationImageVeiw = (ImageView) findViewById(R.id.imgview_diy_step_one_animation);

		diyAnimationImageVeiw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// When the app is installed, a deep link opens its detail screen directly;
				// otherwise the web URL goes to any app that handles ACTION_VIEW.
				if (PackageUtil.isAppInstalled(DiyStepOneActivity.this, "com.youku.phone")) {

					Intent youkuIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("youku://play?vid=XMTg1NTA3ODc0NA==&source=ascheme-limitedplaybutton&action=play"));

					youkuIntent.addCategory(Intent.CATEGORY_BROWSABLE);

					youkuIntent.setComponent(
							new ComponentName("com.youku.phone", "com.youku.ui.activity.DetailActivity"));

					youkuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(youkuIntent);

				} else {

					Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(YOUKU_VIDEO_URL));

					viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(viewIntent);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Set before the isLoading check, so it is recorded even when the rest of onCreate is
		// skipped.
		previousActivityName = "DiyStepOneActivity";

		// While isLoading is set, no layout is inflated and initContentView is not called.
		if (isLoading) {
			return;
		}

		Logger.info("BaseActivity", "DiyStepOneActivity.......................OnCreate...");

		setContentView(R.layout.diy_step_one);
		StatusBarUtil.setStatusBar(this);
		
		AppStateUtil.init(getApplicationContext());

		registerDiyReceiver();

		initContentView();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// These references are released only after the base class has finished its own teardown.
		nextButton = null;
		ctrModeSpinner = null;
		ctrTypeSpinner = null;
		databaseHelper = null;

		Logger.error("BaseActivity", "DiyStepOneActivity...onDestroy...");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.info("BaseActivity", "DiyStepOneActivity.......................onRestart...");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.info("BaseActivity", "DiyStepOneActivity.......................onResume...");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.info("BaseActivity", "DiyStepOneActivity.......................onStart...");
	}
}
