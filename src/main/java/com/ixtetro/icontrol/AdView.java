/*
 * Displays an ad image inside a RelativeLayout inflated from layout_ad. Callers supply the image
 * either as a resource id or as a bitmap. Each setter installs a one-shot layout listener that
 * sets the image height from its measured width and the image's aspect ratio, then binds the click
 * intents. With no touch intent, a tap reports the click through AppStateUtil and then launches
 * the default intent. With a touch intent, presses on the right part of the image launch the touch
 * intent instead.
 */
package com.ixtetro.icontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnotra.util.AppStateUtil;
import com.ixtetro.icontrol.entity.Language;

/**
 * 热屏广告是一个广告（图片）显示控件。
 *
 */
public class AdView extends RelativeLayout {

	private ImageView adImage;

	private Context context;

	/**
	 * Set through setOffline or the two-argument constructor; it is read only when a click on the
	 * no-IR tip screen picks which AppStateUtil call reports it.
	 */
	boolean offline = false;

	public AdView(Context context) {
		super(context);
		this.context = context;

		//加载广告图片view的布局
		LayoutInflater.from(context).inflate(R.layout.layout_ad, this);
		//从布局中取得广告图片view
		adImage = (ImageView) findViewById(R.id.ad_img);
	}

	/**
	 * 根据当前Activity的class，在点击广告时调用对应的处理
	 *
	 */
	private void showActivityTip() {

		// The view's context must be an Activity, since each check casts it. The activity's class
		// and the current language select the report, and any other activity class reports
		// nothing.
		if (((Activity) context).getComponentName().getClassName().equals(NoIrTipActivity.class.getName())) {

			Language language = Language.current();

			switch (language) {
				case SIMPLIFIED_CHINESE:
				case TRADITIONAL_CHINESE:

					if (offline) {
						AppStateUtil.onNoIrTipOfflineChinese(context);
						return;
					} else {
						AppStateUtil.onNoIrTipChinese(context);
					}

					break;
				default:
					if (offline) {
						AppStateUtil.onNoIrTipOfflineOther(context);
						return;
					} else {
						AppStateUtil.onNoIrTipOther(context);
					}
					break;
			}

		}

		if (((Activity) context).getComponentName().getClassName().equals(BaseRemoteActivity.class.getName())) {
			AppStateUtil.onBaseRemoteAd(context);
		}

		if (((Activity) context).getComponentName().getClassName().equals(MachineTypeSelectActivity.class.getName())) {

			Language language = Language.current();

			switch (language) {
				case SIMPLIFIED_CHINESE:
				case TRADITIONAL_CHINESE:

					AppStateUtil.onMachineTypeChinese(context);
					break;

				default:
					AppStateUtil.onMachineTypeOther(context);
					break;
			}

		}
	}

	/**
	 * 只读取图片资源的尺寸
	 *
	 * @param resourceId 图片资源id
	 * @return 包含图片尺寸的Options
	 */
	private BitmapFactory.Options decodeBounds(int resourceId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeResource fills only outWidth and outHeight and
		// allocates no bitmap; setAdResource uses these for the aspect ratio.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(this.getResources(), resourceId, options);
		return options;
	}

	/**
	 * 根据点击广告是否区分区域而把事件绑定定义不同的响应
	 *
	 * @param defaultIntent 默认广告点击响应
	 * @param touchIntent   广告特定区域点击响应
	 */
	private void bindClickIntents(final Intent defaultIntent, final Intent touchIntent) {
		// Each branch clears the other listener, so after repeated calls only one click mode is
		// active.
		if (touchIntent == null) {
			adImage.setOnTouchListener(null);
			adImage.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// A null default intent makes taps do nothing, not even the report;
					// showActivityTip is called only on this tap path, never on the split-area
					// path.
					if (defaultIntent != null) {
						showActivityTip();
						context.startActivity(defaultIntent);
					}
				}
			});
		} else {
			adImage.setOnClickListener(null);
			adImage.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					// The split uses integer math: for a width of 1000 px it falls at 700, so x =
					// 701 launches touchIntent and x = 700 launches the default.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						//区分特定区域的点击
						if (event.getX() > adImage.getWidth() * 7 / 10) {
							//广告特定区域点击
							context.startActivity(touchIntent);
						} else {
							context.startActivity(defaultIntent);
						}
						// Returning true on ACTION_DOWN consumes the gesture, and the intent
						// starts on the press.
						return true;
					}
					return false;
				}
			});
		}
	}

	/**
	 * 设置广告所需的资源，并绑定相应的点击之后的事件传播事件
	 *
	 * @param resourceId    广告图片源
	 * @param defaultIntent 默认广告点击响应
	 * @param touchIntent   广告特定区域点击响应
	 */
	public void setAdResource(final int resourceId, final Intent defaultIntent, final Intent touchIntent) {
		final BitmapFactory.Options bounds = decodeBounds(resourceId);
		this.adImage.setImageResource(resourceId);

		//添加预刷新RootView之前的监听操作
		this.adImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			boolean firstLayout = true;// 限定为仅监听一次就够了

			public void onGlobalLayout() {
				// The listener is never removed, so this flag keeps later layout passes from
				// resizing again, including the pass triggered by setLayoutParams below.
				if (firstLayout) {
					firstLayout = false;

					//图片预缩放显示
					ViewGroup.LayoutParams params = adImage.getLayoutParams();
					// The height keeps the image's aspect ratio: a 540×270 image in a view
					// measured 1080 px wide gets 1080 × 270 / 540 = 540.
					params.height = (int) (1.0 * adImage.getMeasuredWidth() * bounds.outHeight / (bounds.outWidth * 1.0));
					adImage.setLayoutParams(params);

				}
			}
		});

		bindClickIntents(defaultIntent, touchIntent);
	}

	/**
	 * 设置广告所需的资源，并绑定相应的点击之后的事件传播事件
	 *
	 * @param bitmap        图片源
	 * @param defaultIntent 默认广告点击响应
	 * @param touchIntent   广告特定区域点击响应
	 */
	public void setAdBitmap(final Bitmap bitmap, final Intent defaultIntent, final Intent touchIntent) {
		this.adImage.setImageBitmap(bitmap);

		//添加预刷新RootView之前的监听操作
		this.adImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			boolean firstLayout = true;// 限定为仅监听一次就够了

			public void onGlobalLayout() {
				if (firstLayout) {
					firstLayout = false;

					//图片预缩放显示
					ViewGroup.LayoutParams params = adImage.getLayoutParams();
					// This is the same scaling as setAdResource, but it takes the size from the
					// captured bitmap, read at the first layout.
					params.height = (int) (1.0 * adImage.getMeasuredWidth() * bitmap.getHeight() / (bitmap.getWidth() * 1.0));
					adImage.setLayoutParams(params);
				}
			}
		});

		bindClickIntents(defaultIntent, touchIntent);
	}

	public void setOffline(boolean offline) {
		this.offline = offline;
	}

	public AdView(Context context, boolean offline) {
		this(context);
		this.offline = offline;
	}

}
