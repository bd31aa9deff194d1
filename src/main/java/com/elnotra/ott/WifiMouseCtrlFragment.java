/*
 * Turns finger drags on a touch pad into relative mouse moves, sent over a TCP socket to the
 * current device on port OttDevice.portOf(7778), and adds key buttons, press-and-hold volume and a
 * text-input dialog. onCreateView starts a MouseEventThread, whose looper-bound moveHandler
 * receives copies of move events from handleMouseTouch. That handler turns each copy into a delta
 * from lastX/lastY and writes it with sendMouseMove. A failed write starts reconnect, which swaps
 * in a new socket and stream while holding the fragment's lock; onDestroy replaces the socket
 * under the same lock. Volume presses run worker loops bounded by per-direction counts and
 * generation numbers, which the synchronized helpers keep consistent between the UI thread and the
 * workers. The static accessors at the end read and write the instance fields directly.
 */
package com.elnotra.ott;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.elnotra.SingleClickListener;
import com.elnotra.app.IControlApplication;
import com.elnotra.util.ScreenUtil;
import com.elnotra.util.UserDataManager;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.util.SystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class WifiMouseCtrlFragment extends Fragment {

	private static final String TAG = "WifiMouseCtrlFragment";
	private Activity activity;
	/**
	 * Replaced by reconnect and onDestroy while holding this fragment's lock; onCreateView's
	 * connect thread uses whichever instance is current.
	 */
	private Socket socket = new Socket();
	/**
	 * Null until the first connect succeeds. It is written by the connect and reconnect threads
	 * and read on the MouseEventThread, hence volatile.
	 */
	private volatile DataOutputStream outputStream;
	private static final int FLAG_ON = 1;
	/**
	 * A touch released sooner than this, and within 10 px of where it started, is handed on as a
	 * click.
	 */
	private static final int CLICK_DELAY_MS = 200;
	float downX = 0, downY = 0;
	long downTime = 0;
	private KeyCommandSender keySender;
	/**
	 * Static, so isCheckBoxChecked and setCheckBoxChecked reach the box from the most recent
	 * initView; before that they return false or do nothing.
	 */
	private static CheckBox checkBox;
	private OttDevice ottDevice;
	/**
	 * Set only once MouseEventThread is running, so moves that arrive earlier are dropped.
	 */
	private Handler moveHandler;

	/**
	 * Menu, back and home send one key per click; the volume buttons use touch listeners so that
	 * holding a button repeats the key.
	 */
	private void bindMenuButtons(View view) {
		ImageView menuImg = (ImageView) view.findViewById(R.id.menu);
		ImageView backImg = (ImageView) view.findViewById(R.id.back);
		ImageView homeImg = (ImageView) view.findViewById(R.id.home);
		ImageView volumeUpImg = (ImageView) view.findViewById(R.id.volume_up);
		ImageView volumeDownImg = (ImageView) view
				.findViewById(R.id.volume_down);
		Button textBtn = (Button) view.findViewById(R.id.text);

		menuImg.setOnClickListener(createKeyClickListener("menu"));
		backImg.setOnClickListener(createKeyClickListener("back"));
		homeImg.setOnClickListener(createKeyClickListener("home"));

		volumeDownImg.setOnTouchListener(createVolumeTouchListener());
		volumeUpImg.setOnTouchListener(createVolumeTouchListener());
		textBtn.setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				openTextInput(WifiMouseCtrlFragment.this);
			}
		});
	}

	/**
	 * Both volume buttons get their own listener, but they share the fragment's counters and
	 * generations.
	 */
	private View.OnTouchListener createVolumeTouchListener() {
		return new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {

				ImageView imgLayout = (ImageView) view;
				int me = event.getAction();
				
				// The key sender is created lazily on first use and kept for later presses.
				if (getKeySender(WifiMouseCtrlFragment.this) == null) {
					setKeySender(WifiMouseCtrlFragment.this,
							createKeySenderFor(WifiMouseCtrlFragment.this));
				}

				if (me == MotionEvent.ACTION_DOWN) {
					imgLayout.setBackgroundResource(R.color.gray_3);

					if (view.getId() == R.id.volume_up) {
						// startVolumeUp resets the budget to 30 and bumps the generation, which
						// ends any thread left from an earlier press. One press therefore sends at
						// most 30 keys, about 15 s at 500 ms each.
						final int generation = startVolumeUp();
						new Thread(new Runnable() {

							public void run() {

								while (isVolumeUpActive(generation)) {
									Log.e("Istb","count:"+volumeUpCount);
									try {
										getKeySender(WifiMouseCtrlFragment.this).sendKey(
												"vol_up");
										decrementVolumeUp(generation);
										if (UserDataManager.getInstance()
												.isVibratable()) {
											SystemUtils
													.vibrate(getActivity(WifiMouseCtrlFragment.this));
										}
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}

							}
						}).start();
						// Consuming ACTION_DOWN is what makes the later UP or CANCEL reach this
						// listener.
						return true;
					} else if (view.getId() == R.id.volume_down) {
						final int generation = startVolumeDown();
						new Thread(new Runnable() {

							public void run() {

								while (isVolumeDownActive(generation)) {
									Log.e("Istb","count:"+volumeDownCount);
									try {
										getKeySender(WifiMouseCtrlFragment.this).sendKey(
												"vol_down");
										decrementVolumeDown(generation);
										if (UserDataManager.getInstance()
												.isVibratable()) {
											SystemUtils
													.vibrate(getActivity(WifiMouseCtrlFragment.this));
										}
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}

							}
						}).start();
						return true;
					}
					
				} else if (me == MotionEvent.ACTION_UP
						|| me == MotionEvent.ACTION_CANCEL) {
					
					// Zeroing both counts ends either loop at its next isVolume…Active check.
					stopVolume();
					
					imgLayout
							.setBackgroundResource(R.color.transparent);
				}

				return false;
			}
		};
	}

	private View.OnClickListener createKeyClickListener(final String keyCode) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				if (UserDataManager.getInstance().isVibratable()) {
					SystemUtils.vibrate(getActivity(WifiMouseCtrlFragment.this));
				}

				if (getKeySender(WifiMouseCtrlFragment.this) == null) {
					setKeySender(WifiMouseCtrlFragment.this,
							createKeySenderFor(WifiMouseCtrlFragment.this));
				}

				getKeySender(WifiMouseCtrlFragment.this).sendKey(keyCode);
			}
		};
	}

	/**
	 * The dialog and its edit field use activity.getParent() as their context, so the hosting
	 * activity is expected to have a parent.
	 */
	private void showTextInputDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				activity.getParent());
		builder.setTitle(R.string.input_text);
		builder.setMessage(R.string.input_tip);

		final EditText editText = new EditText(activity.getParent());
		builder.setView(editText);

		builder.setPositiveButton(R.string.public_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (IControlApplication.getCurrentDevice() == null) {
							return;
						}

						// Empty input is ignored. The device is checked again inside the thread
						// because the selection may change before it runs.
						if (editText.getText().toString().equals("")) {
							return;
						}

						new Thread(new Runnable() {

							public void run() {
								try {
									OttDevice currentDevice = IControlApplication
											.getCurrentDevice();
									if (currentDevice == null) {
										return;
									}

									currentDevice.sendText(editText
											.getText().toString());
								} catch (Exception e) {
									Log.e(TAG, "input text failed!");
								}
							}
						}).start();

					}
				});

		builder.setNegativeButton(R.string.public_cancel, null);
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Owns a Looper, so every move is handled one after another on this thread, keeping the
	 * lastX/lastY updates and socket writes in order and off the UI thread. The loop ends when
	 * onDestroyView quits the looper.
	 */
	private class MouseEventThread extends Thread {

		public void run() {
			Looper.prepare();
			moveHandler = new Handler() {
				public void handleMessage(Message msg) {
					try {
						MotionEvent event = (MotionEvent) msg.obj;
						// Sends the change since the last forwarded position; for example, last
						// (100,200) and event (112,195) send (12,-5).
						sendMouseMove(event.getRawX() - lastX, event.getRawY()
								- lastY);
						lastX = event.getRawX();
						lastY = event.getRawY();
						// Recycles the copy that handleMouseTouch made with MotionEvent.obtain.
						event.recycle();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			Looper.loop();
		}
	}

	public static boolean isCheckBoxChecked() {
		if (checkBox == null) {
			return false;
		}

		return checkBox.isChecked();
	}

	List<PointF> pts = new ArrayList<PointF>();

	public static void setCheckBoxChecked(boolean isChecked) {
		if (checkBox == null) {
			return;
		}

		checkBox.setChecked(isChecked);
	}

	/**
	 * Returning false lets the view's own touch handling run, which is how a short tap reaches the
	 * layout's click listener and clickMouse.
	 */
	private boolean handleMouseTouch(MotionEvent event) {

		Log.e("ClientToStb", "action:" + event.getAction() + ",x:"
				+ event.getRawX() + ",y:" + event.getRawY());

		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			lastX = event.getRawX();
			lastY = event.getRawY();
			downX = event.getRawX();
			downY = event.getRawY();
			downTime = System.currentTimeMillis();
		} else {

			if (event.getAction() == MotionEvent.ACTION_MOVE) {

				// Moves of 1 px or less on both axes are not forwarded. lastX/lastY only change in
				// the handler, so small moves add up until one exceeds 1 px.
				if (Math.abs(event.getRawX() - lastX) > 1
						|| Math.abs(event.getRawY() - lastY) > 1) {
					if (moveHandler != null) {
						Message msg = new Message();
						// The copy is needed because the framework may reuse the original event
						// after this callback returns.
						msg.obj = MotionEvent.obtain(event);
						moveHandler.sendMessage(msg);
					}
				}
			}

			else if ((event.getAction() == MotionEvent.ACTION_UP || event
					.getAction() == MotionEvent.ACTION_CANCEL)) {
				float eventX = event.getRawX();
				float eventY = event.getRawY();

				// a short tap without movement is left to the click listener
				if ((System.currentTimeMillis() - downTime < CLICK_DELAY_MS)
						&& Math.abs(eventX - downX) < 10
						&& Math.abs(eventY - downY) < 10) {
					// For example, a release after 150 ms and 4 px returns false and clicks, while
					// one after 250 ms is consumed.
					return false;
				} else {
					return true;
				}
			}

			return true;
		}

		return false;
	}

	/**
	 * With no current device the pad is still enabled. ottDevice is captured once here, so later
	 * taps click on that device even if the selection changes.
	 */
	private void initView(View view) {
		checkBox = (CheckBox) view.findViewById(R.id.checkBox1);

		if (ScreenUtil.isEnabled() && ScreenUtil.getInstance(IControlApplication.getAppContext()).isTitleHidden()) {
			view.findViewById(R.id.title_layout).setVisibility(View.INVISIBLE);
		} else {
			view.findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
		}

		if (IControlApplication.getCurrentDevice() == null
				|| IControlApplication.getCurrentDevice().isMouseSupported()) {
			view.findViewById(R.id.text_support).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.imageMouse).setVisibility(View.VISIBLE);

			View layout = view.findViewById(R.id.layout);
			ottDevice = IControlApplication
					.getCurrentDevice();
			layout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					return handleMouseTouch(event);
				}
			});

			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getOttDevice(WifiMouseCtrlFragment.this) == null) {
						return;
					}

					new Thread(new Runnable() {

						public void run() {
							Log.e("ClientToStb", "tab mouse.");
							getOttDevice(WifiMouseCtrlFragment.this)
									.clickMouse();
						}
					}).start();
				}
			});

			bindMenuButtons(view);
		} else {
			view.findViewById(R.id.text_support).setVisibility(View.VISIBLE);
			view.findViewById(R.id.imageMouse).setVisibility(View.INVISIBLE);

			view.findViewById(R.id.layout).setOnTouchListener(
					new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Consumes every touch so that an unsupported device's pad does
							// nothing.
							return true;
						}
					});
		}
	}

	/**
	 * Written by the UI thread on ACTION_DOWN and by the MouseEventThread after each move it
	 * sends.
	 */
	float lastX = 0, lastY = 0;
	long lastEventTime = 0;
	int volumeDownCount = 0;
	int volumeUpCount = 0;
	/**
	 * Incremented on each press; a worker thread keeps the value it started with and stops once
	 * the two differ.
	 */
	private int volumeUpGeneration = 0;

	private synchronized int startVolumeUp() {
		volumeUpCount = 30;
		return ++volumeUpGeneration;
	}

	private synchronized boolean isVolumeUpActive(int generation) {
		return volumeUpGeneration == generation && volumeUpCount > 0;
	}

	/**
	 * Decrements only for the current generation, so an older thread cannot use up a newer press's
	 * budget.
	 */
	private synchronized void decrementVolumeUp(int generation) {
		if (volumeUpGeneration == generation && volumeUpCount > 0) {
			volumeUpCount--;
		}
	}

	private int volumeDownGeneration = 0;

	private synchronized int startVolumeDown() {
		volumeDownCount = 30;
		return ++volumeDownGeneration;
	}

	private synchronized boolean isVolumeDownActive(int generation) {
		return volumeDownGeneration == generation && volumeDownCount > 0;
	}

	private synchronized void decrementVolumeDown(int generation) {
		if (volumeDownGeneration == generation && volumeDownCount > 0) {
			volumeDownCount--;
		}
	}

	/**
	 * Leaves the generations unchanged; zero counts are enough to end both loops.
	 */
	private synchronized void stopVolume() {
		volumeDownCount = 0;
		volumeUpCount = 0;
	}

	/**
	 * Ignores a null socket and any error from close.
	 */
	private static void closeSocket(Socket s) {
		if (s == null) {
			return;
		}
		try {
			s.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Writes three ints encoded by PacketEncoder.intToBytes: 10, then x, then y. The float casts
	 * drop fractions toward zero, so 3.7 becomes 3 and -2.9 becomes -2. Any failure, including a
	 * stream that is not yet connected, starts a reconnect.
	 */
	protected void sendMouseMove(float x, float y) {
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		try {
			bs.write(PacketEncoder.intToBytes(10));
			bs.write(PacketEncoder.intToBytes((int) x));
			bs.write(PacketEncoder.intToBytes((int) y));

			outputStream.write(bs.toByteArray());
			outputStream.flush();
			Log.e(TAG,"senddd");
		} catch (Exception e) {
			Log.e(TAG, "move mouse failed!" + e);

			reconnect();
		}
	}

	/**
	 * Each failed write starts its own reconnect thread, with a 10 s connect timeout. The old
	 * socket is swapped out under the lock but closed after releasing it; if connecting fails,
	 * only the new socket is closed.
	 */
	private void reconnect() {
		Log.e(TAG, "reconnect to server");
		new Thread(new Runnable() {

			@Override
			public void run() {

				Socket newSocket = null;
				try {
					newSocket = new Socket();
				} catch (Exception e) {
				}

				try {
					OttDevice currentDevice = IControlApplication
							.getCurrentDevice();

					newSocket.connect(new InetSocketAddress(currentDevice.getIp(),
							OttDevice.portOf(7778)), 10 * 1000);

					DataOutputStream newStream = new DataOutputStream(
							newSocket.getOutputStream());
					Socket oldSocket;
					synchronized (WifiMouseCtrlFragment.this) {
						oldSocket = socket;
						socket = newSocket;
						outputStream = newStream;
					}
					closeSocket(oldSocket);
				} catch (Exception e) {
					Log.e(TAG, "reconnect failed!" + e);
					closeSocket(newSocket);
				}
			}
		}).start();
	}

	private KeyCommandSender createKeySender() {
		return new KeyCommandSenderImpl();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mouse_control, null);

		initView(view);

		// A new looper thread is started for each created view; onDestroyView quits the previous
		// one.
		new MouseEventThread().start();

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					OttDevice currentDevice = IControlApplication
							.getCurrentDevice();
					// Connect errors are swallowed, leaving outputStream null until a failed move
					// starts reconnect.
					socket.connect(new InetSocketAddress(currentDevice.getIp(),
							OttDevice.portOf(7778)), 10 * 1000);

					outputStream = new DataOutputStream(
							socket.getOutputStream());
				} catch (Exception e) {
				}
			}
		}).start();

		return view;
	}

	@Override
	public void onDestroyView() {
		// The field is cleared before the looper quits, so handleMouseTouch stops posting to a
		// handler that is shutting down.
		Handler handler = moveHandler;
		moveHandler = null;
		if (handler != null) {
			handler.getLooper().quit();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		synchronized (this) {
			closeSocket(socket);
			// A tab switch shows this instance again; its onCreateView connects this field.
			socket = new Socket();
		}
		super.onDestroy();
	}

	/**
	 * These static helpers take the fragment explicitly and read or write its private fields and
	 * methods without checks.
	 */
	static KeyCommandSender getKeySender(
			WifiMouseCtrlFragment wifiMouseCtrlFragment) {
		return wifiMouseCtrlFragment.keySender;
	}

	static void setSocket(WifiMouseCtrlFragment wifiMouseCtrlFragment, Socket socket) {
		wifiMouseCtrlFragment.socket = socket;
	}

	static void setOutputStream(WifiMouseCtrlFragment wifiMouseCtrlFragment,
			DataOutputStream outputStream) {
		wifiMouseCtrlFragment.outputStream = outputStream;
	}

	static void setMoveHandler(WifiMouseCtrlFragment wifiMouseCtrlFragment, Handler moveHandler) {
		wifiMouseCtrlFragment.moveHandler = moveHandler;
	}

	static void setKeySender(
			WifiMouseCtrlFragment wifiMouseCtrlFragment,
			KeyCommandSender keySender) {
		wifiMouseCtrlFragment.keySender = keySender;
	}

	static void openTextInput(
			WifiMouseCtrlFragment wifiMouseCtrlFragment) {
		wifiMouseCtrlFragment.showTextInputDialog();
	}

	static KeyCommandSender createKeySenderFor(
			WifiMouseCtrlFragment wifiMouseCtrlFragment) {
		return wifiMouseCtrlFragment.createKeySender();
	}

	static boolean dispatchMouseTouch(
			WifiMouseCtrlFragment wifiMouseCtrlFragment, MotionEvent event) {
		return wifiMouseCtrlFragment.handleMouseTouch(event);
	}

	static OttDevice getOttDevice(
			WifiMouseCtrlFragment wifiMouseCtrlFragment) {
		return wifiMouseCtrlFragment.ottDevice;
	}

	static Socket getSocket(WifiMouseCtrlFragment wifiMouseCtrlFragment) {
		return wifiMouseCtrlFragment.socket;
	}

	static Activity getActivity(WifiMouseCtrlFragment wifiMouseCtrlFragment) {
		return wifiMouseCtrlFragment.activity;
	}
}
