/*
 * Hosts an interactive ad surface inside this layout and relays commands and notifications between
 * it, an overlay of menu buttons and a host listener. Commands reach the surface as key/value
 * string pairs through sendToEngine, and the surface's reports come back through
 * PlayerNotifyHandler.onNotify as action/report pairs. Those reports update shared flags such as
 * soundOff, ringerSilent, replayReady, buttonShown and touchRatio, start or stop sensor and
 * microphone monitors, and become PlayerEvents for the listener. Two main-looper handlers sequence
 * playback: message 100 starts play and message 200 marks replay as ready. Sensor and microphone
 * readings flow back into the surface through one shared listener.
 */
package ads.dravibex;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.TimerTask;

import app.dravibex.AdType;
import app.dravibex.CloseButtonMode;
import app.dravibex.ControlClickListener;
import app.dravibex.MenuOverlayView;
import app.dravibex.PlayerEvent;
import app.dravibex.TouchAdView;
import app.dravibex.TriggerListener;
import app.log.Logger;
import app.player.BrowserSettings;
import app.player.TriDLoader;
import app.sensor.MicMonitor;
import app.sensor.SensorDataListener;
import app.sensor.SensorMonitor;

public class DravibexView extends LinearLayout implements ControlClickListener
{
	private final Context		context;
	private TriggerListener		listener;
	private TriDLoader			player;
	private TouchAdView			contentsView;
	private RelativeLayout 		contentsLayout;
	private MenuOverlayView		controls;

	private String title = "";
	private String subtitle = "";
	private boolean buttonShown = false;
	private Handler playHandler;
	private String	screenType = "FULL";
	private String	screenData = "";
	private String	dataPath = "";
	private boolean contentsViewTop = true;
    private boolean replayReady = false;
    private boolean ringerSilent = false;
    private boolean soundOff = false;
	private boolean mediaMute = false;
	private Handler engineStateHandler;
	private CloseButtonMode	menuState = CloseButtonMode.ALL;// 메뉴 버튼 처리 상태값
	private AdType dravibexType = AdType.INTERSTITIAL;

	private float touchRatio = 0f;		// 클릭 가능/ 불가능 영역 구분을 위한 비율 정보 처리

	private BrowserSettings notifyListener;

	private SensorMonitor sensorMonitor;
	private MicMonitor micMonitor;

	/**
	 * Set by scheduleLayout so that its resize post happens at most once for this view.
	 */
	private boolean layoutScheduled;
	
	public DravibexView(Context context)
	{
		super(context);

		this.context = context;

		// Message 100 is sent on the "ready" report; message 200 is sent 3200 ms after "ready" or
		// a replay tap, and it shows the buttons.
		this.playHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m)
			{
				switch(m.what)
				{
					case 100:
					{
						// The surface is nulled by onDestroy, so a play request that arrives after
						// release reports an error instead of sending commands.
						if(getSurface() == null)
						{
							notifyEvent(PlayerEvent.FORCE_CLOSE_CONTENTS_ERROR);
						}
						else
						{
							sendToEngine("action", "play");
							// Sound is off if either the user toggle or the host mute is set; e.g.
							// soundOff false and mediaMute true sends "off".
							sendToEngine("sound", (soundOff || mediaMute) ? "off" : "on" );
							setScreenLayout(DravibexView.this.screenType, DravibexView.this.screenData);
							notifyEvent(PlayerEvent.PLAY_REQUEST);
						}
					}
					break;
					case 200:
					{
						DravibexView.this.replayReady = true;
						applyButtons();
					}
					break;
				}
			}
		};

		// Maps the loader's state code to an event: 0 and 1 raise nothing, 2 to 6 each raise a
		// distinct error, and any other value raises ERROR_DLL_9.
		this.engineStateHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg)
			{
				switch(getEngine().getState())
				{
					case 0:
					case 1:
					{
					} break;

					case 2:
					{
						fireEvent(PlayerEvent.FORCE_CLOSE_ENGINE_ERROR);
					} break;

					case 3:
					{
						fireEvent(PlayerEvent.ERROR_DLL_1);
					} break;

					case 4:
					{
						fireEvent(PlayerEvent.ERROR_DLL_2);
					} break;

					case 5:
					{
						fireEvent(PlayerEvent.ERROR_DLL_3);
					} break;

					case 6:
					{
						fireEvent(PlayerEvent.ERROR_DLL_4);
					} break;

					default:
					{
						fireEvent(PlayerEvent.ERROR_DLL_9);
					} break;
				}
			}
		};
	}

	/**
	 * 리스너에 이벤트 전달
	 */
	private void notifyEvent(PlayerEvent type)
	{
		// Events are dropped when no listener is set, which is the case after onDestroy.
		if(this.listener != null)
		{
			this.listener.onTrigger( type );
		}
	}

	/**
	 * 내부 엔진 콜
	 */
	private void sendToEngine(String key, String value)
	{
		// Becomes a no-op once the surface is released.
		if(this.contentsView != null)
		{
			this.contentsView.notify(key, value);
		}
	}
	//=============================================================================================
	// 센서 연동/처리
	//=============================================================================================

	private SensorDataListener sensorListener = new SensorDataListener()
	{
		@Override
		public void onSensorData(String sensorType, String value)
		{
			// Sensor callbacks can still arrive after the surface is released; they are ignored
			// then.
			if(getSurface() == null)
			{
				return;
			}

			// Each sensor type has its own engine key; unknown types are dropped.
			if (sensorType.equals("ORIENTATION"))
			{
				sendToEngine("gyro", value);
			}
			else if (sensorType.equals("ROTATION_VECTOR"))
			{
				sendToEngine("setSensorRotation", value);
			}
			else if (sensorType.equals("MIC"))
			{
				sendToEngine("decibel", value);
			}
		}
	};

	/**
	 * Stops any running monitor first, so at most one microphone monitor is active.
	 */
	private void startMic()
	{
		stopMic();
		this.micMonitor = new MicMonitor(context, sensorListener);
		this.micMonitor.start();
	}

	private void stopMic()
	{
		if (this.micMonitor != null)
		{
			this.micMonitor.stop();
			this.micMonitor = null;
		}
	}

	/**
	 * ORIENTATION and ROTATION_VECTOR share this single slot, so turning VR on replaces a running
	 * gyro monitor and the reverse.
	 */
	private void startSensor(String type)
	{
		stopSensor();

		this.sensorMonitor = new SensorMonitor(context, type, sensorListener);
		this.sensorMonitor.start();
	}

	private void stopSensor()
	{
		if (this.sensorMonitor != null)
		{
			this.sensorMonitor.stop();
			this.sensorMonitor = null;
		}
	}


	//=============================================================================================
	// 내부 컨트롤 클릭시 처리
	//=============================================================================================

	@Override
	public void onControlAction(int action)
	{
		// Action codes: 0 is close, 1 is replay, 2 is the sound toggle.
		switch (action)
		{
			case 1:		// 리플레이 버튼
			{
				if(this.controls != null && this.playHandler != null)
				{
					this.replayReady = false;
					this.controls.clearCanvas();

					// Removes any pending show-buttons message so only the latest replay's 3200 ms
					// delay counts.
					if(this.playHandler.hasMessages(200))
					{
						this.playHandler.removeMessages(200);
					}

					this.playHandler.sendEmptyMessageDelayed(200, 3200);
				}

				sendToEngine("Replay", "");
				sendToEngine("sound", (soundOff || mediaMute) ? "off" : "on" );
				setScreenLayout(this.screenType, this.screenData);

				notifyEvent(PlayerEvent.REPLAY);
				break;
			}
			case 0:			// 닫기 버튼
			{
				notifyEvent(PlayerEvent.CLOSE_BUTTON);
				break;
			}
			case 2:			// 사운드 버튼
			{
				// A manual toggle clears the vibrate flag, so the icon shows plain on or off.
				this.ringerSilent = false;
				this.soundOff = !this.soundOff;
				updateSoundPath();

				if(this.controls != null)
				{
					this.controls.redraw();
				}

				break;
			}
		}
	}

	//=============================================================================================
	// 외부 인터페이스 연결
	//=============================================================================================

	public void setDravibexMenuState(CloseButtonMode state)
	{
		this.menuState = state;
	}

	public void setContentsType(AdType value, String instl)
	{
		this.dravibexType = value;
		// screenType takes the enum's value string; setScreenLayout matches it against "ICON",
		// "BANNER" and "VIRTUAL" and treats anything else as full screen.
		this.screenType  = value.getValue();
		this.screenData  = instl;
	}

	public void setContentsViewTop(boolean value)
    {
        this.contentsViewTop = value;
    }

	public void setDravibexLister(TriggerListener listener)
	{
		this.listener = listener;
	}

	public void setNotifyListener(BrowserSettings notifyListener)
	{
		this.notifyListener = notifyListener;
	}

	/**
	 * Resumes the surface, regains focus if it was lost, and forces a frame so the content
	 * redraws.
	 */
	public void onResume()
	{
        if(this.contentsView != null)
        {
            this.contentsView.onResume();

            if(!this.contentsView.isFocused())
            {
                this.contentsView.requestFocus();
            }

            this.contentsView.requestRender();
        }

        if(this.controls != null)
        {
            this.controls.redraw();
        }
	}

	public void onPause()
	{
        if(this.contentsView != null)
        {
            this.contentsView.onPause();
        }
	}

	/**
	 * After this, sendToEngine and sensor callbacks do nothing, and a pending play message reports
	 * an error because the surface is null.
	 */
	public void onDestroy()
	{
        if(this.contentsView != null)
        {
            this.contentsView.release();
            this.contentsView = null;
        }

		stopMic();
		stopSensor();
		this.listener = null;
	}

	public void setMediaMute(boolean mediaMute)
	{
		this.mediaMute = mediaMute;
	}

	//=============================================================================================
	// 엔진 내부 처리
	//=============================================================================================

	private TriDLoader getEngine()
	{
		return this.player;
	}

	private TouchAdView getSurface()
	{
		return this.contentsView;
	}

	/**
	 * Builds a comma-separated layout from the current size; e.g. "BANNER", data "x", 1080 by 300
	 * gives "BANNER,x,1080,300". ICON appends fixed values, and any other type sends "FULL,w,h"
	 * without the data. Size is 0 before the view is laid out.
	 */
	protected void setScreenLayout(String type, String instl)
	{
		this.screenType = type;
		this.screenData = instl;

		int containWidth = getWidth();
		int containHeight = getHeight();
		String layout;

		if (type.equals("ICON"))
		{
			layout = String.format("%s,%s,%s,%s,1,1,0.3,0.3", type, instl, containWidth, containHeight);
		}
		else if (type.equals("BANNER"))
		{
			layout = String.format("%s,%s,%s,%s", type, instl, containWidth, containHeight);
		}
		else if (type.equals("VIRTUAL"))
		{
			layout = String.format("%s,%s,%s,%s", type, instl, containWidth, containHeight);
		}
		else
		{
			layout = String.format("%s,%s,%s", "FULL", containWidth, containHeight);
		}

 		sendToEngine("screenLayout", layout);
	}

	//=============================================================================================
	// 앱 라이프사이클, 엔진 콜백 연결
	//=============================================================================================

	public static final class PlayerNotifyHandler implements BrowserSettings
	{
		final DravibexView view;

		public PlayerNotifyHandler(DravibexView view)
		{
			this.view = view;
		}

		@Override
		public int onNotify(String action, String report)
		{
			// Nulls become empty strings, so both action and report must be non-empty or the call
			// is ignored; it returns 0 in every case.
			if (action == null) action = "";
			if (report == null) report = "";

			if (!action.equals("") && !report.equals(""))
			{
                // Each non-empty pair goes to the external listener unchanged before it is handled
                // here.
                if(view.notifyListener != null)
                {
                    view.notifyListener.onNotify(action, report);
                }

				if (action.equals("play"))	// 인터랙션 시작 등
				{
					if (report.equals("tap"))
					{
                        view.buttonShown = true;

						// Normal ringer gives sound on; vibrate gives sound off and the vibrate
						// icon; silent gives sound off. Music already playing forces sound off in
						// every case.
						AudioManager am = (AudioManager)view.context.getSystemService(Context.AUDIO_SERVICE);

						int ringerMode = am.getRingerMode();

						if(ringerMode == AudioManager.RINGER_MODE_NORMAL)
						{
							view.ringerSilent = false;
							view.soundOff = false;
						}
						else if (ringerMode==AudioManager.RINGER_MODE_VIBRATE)
						{
							view.ringerSilent = true;
							view.soundOff = true;
						}
						else if (ringerMode==AudioManager.RINGER_MODE_SILENT)
						{
							view.ringerSilent = false;
							view.soundOff = true;
						}

						if(am.isMusicActive())
						{
							view.soundOff = true;
						}

						view.sendToEngine("sound", (view.soundOff || view.mediaMute) ? "off" : "on" );
					}
					else if(report.equals("ready"))
					{
						// Runs the same sound detection as "tap". Setting buttonShown here keeps
						// ErrorTimeoutTask from force-closing, and the content then plays at once,
						// with its buttons 3200 ms later.
						view.scheduleLayout();

                        view.buttonShown = true;
						AudioManager am = (AudioManager)view.context.getSystemService(Context.AUDIO_SERVICE);

						int ringerMode = am.getRingerMode();

						if(ringerMode == AudioManager.RINGER_MODE_NORMAL)
						{
							view.ringerSilent = false;
							view.soundOff = false;
						}
						else if (ringerMode==AudioManager.RINGER_MODE_VIBRATE)
						{
							view.ringerSilent = true;
							view.soundOff = true;
						}
						else if (ringerMode==AudioManager.RINGER_MODE_SILENT)
						{
							view.ringerSilent = false;
							view.soundOff = true;
						}

						if(am.isMusicActive())
						{
							view.soundOff = true;
						}

						view.notifyEvent(PlayerEvent.LOADING_COMPLETE);
						view.playHandler.sendEmptyMessage(100);
						view.playHandler.sendEmptyMessageDelayed(200, 3200);
					}
					else if(report.equals("end"))
					{
					    view.notifyEvent(PlayerEvent.PLAY_COMPLETE);
					}
					else if(report.equals("getDataPath"))
					{
						// Returns the stored data path with the engine data file name appended as
						// a query parameter.
						view.sendToEngine("getData", view.dataPath + "&engineData=data.json");
					}
					else if(report.equals("showButton"))	// 인터랙션 종료 등
					{
						view.replayReady = true;
                        view.applyButtons();
					}
					else if(report.equals("getDeviceInfo"))
					{
						view.sendToEngine("deviceInfo", Build.MODEL);
					}
				}
				else if (action.equals("actn"))
				{
					if (report.equals("close"))
					{
						view.notifyEvent(PlayerEvent.CONTENTS_CLOSE);
					}
					else
					{
						// The report text is attached to the event value before it is dispatched.
						PlayerEvent event = PlayerEvent.CONTENTS_ACTION;
						event.setValue(report);
						view.notifyEvent(event);
					}
				}
				else if(action.equals("expend"))
				{
					if (report.equals("start"))
					{
						view.notifyEvent(PlayerEvent.CONTENTS_EXPAND_START);
					}
					else if (report.equals("complete"))
					{
						view.notifyEvent(PlayerEvent.CONTENTS_EXPAND_COMPLETE);
					}
				}
				else if (action.equals("layout"))
				{
					// Requires exactly four comma-separated numbers; e.g. "0,0.8,1,1" sets the
					// touch mode to those values and touchRatio to 0.8. A non-numeric part throws
					// NumberFormatException from Float.valueOf.
					String[] values = report.split(",");

					if (values.length == 4)
					{
						view.getSurface().setTouchAdMode(
								Float.valueOf(values[0]).floatValue(),
								Float.valueOf(values[1]).floatValue(),
								Float.valueOf(values[2]).floatValue(),
								Float.valueOf(values[3]).floatValue());

						view.touchRatio = Float.valueOf(values[1]).floatValue();

						// Buttons are laid out again with the new ratio only once they are allowed
						// to show.
						if(view.replayReady)
                        {
                            view.applyButtons();
                        }
					}
				}
				else if (action.equals("point"))
				{
					// 포인트 정보는 별도 처리하지 않는다.
				}
				else if (action.equals("gyro"))
				{
					if (report.equals("on"))
					{
						view.startSensor("ORIENTATION");
						view.notifyEvent(PlayerEvent.GYRO_START);
					}
					else if (report.equals("off"))
					{
						// Stops whichever sensor is running, since gyro and VR share one monitor
						// slot.
						view.stopSensor();
						view.notifyEvent(PlayerEvent.GYRO_STOP);
					}
				}
				else if (action.equals("mic"))
				{
					if(report.equals("on"))
					{
						view.startMic();
						view.notifyEvent(PlayerEvent.MIC_START);
					}
					else if (report.equals("off"))
					{
						view.stopMic();
						view.notifyEvent(PlayerEvent.MIC_STOP);
					}
				}
				else if (action.equals("vr"))
				{
					if (report.equals("on"))
					{
						view.startSensor("ROTATION_VECTOR");
						view.notifyEvent(PlayerEvent.VR_START);
					}
					else if (report.equals("off"))
					{
						view.stopSensor();
						view.notifyEvent(PlayerEvent.VR_STOP);
					}
				}
				else if(action.equals("directLanding"))
				{
					PlayerEvent event = PlayerEvent.CONTENTS_ACTION;
					event.setValue(report);
					view.notifyEvent(event);
				}
			}

			return 0;
		}
	}

	/**
	 * Adds the contents layout to this view, then the surface into that layout; any exception
	 * becomes a force-close event and is logged.
	 */
	public static final class AddViewsTask implements Runnable
	{
		final DravibexView view;

		public AddViewsTask(DravibexView view)
		{
			this.view = view;
		}

		@Override
		public void run()
		{
			try
			{
				view.addView(view.contentsLayout);
				view.contentsLayout.addView(view.getSurface());
			}
			catch (Exception e)
			{
				view.notifyEvent(PlayerEvent.FORCE_CLOSE_CONTENTS_ERROR);
				Logger.getInstance().log(AddViewsTask.class, e);
			}
		}
	}

	// 준비 완료 신호가 없으면 강제 종료해야함.
	public static final class ErrorTimeoutTask extends TimerTask
	{
		final DravibexView view;

		public ErrorTimeoutTask(DravibexView view)
		{
			super();
			this.view = view;
		}

		@Override
		public void run()
		{
			// buttonShown is set only by the "tap" and "ready" reports, so without either the
			// content is force-closed when the timer fires.
			if (!view.isButtonShown())
			{
				view.notifyEvent(PlayerEvent.FORCE_CLOSE_CONTENTS_ERROR);
			}
		}
	}

	private boolean isButtonShown()
	{
		return this.buttonShown;
	}

	/**
	 * Icon priority is vibrate, then off, then on; the sound state is also sent to the engine
	 * again.
	 */
	private void updateSoundPath()
	{
		String path = "syrivik/dravibex_sound_on.png";

		if(this.ringerSilent)
		{
			path = "syrivik/dravibex_vib_mode.png";
		}
		else if(this.soundOff)
		{
			path = "syrivik/dravibex_sound_off.png";
		}

		if(this.controls != null)
		{
			this.controls.setSoundPath(path);
		}

		sendToEngine("sound", (soundOff || mediaMute) ? "off" : "on" );
	}

	private void scheduleLayout()
	{
		if (this.layoutScheduled)
			return;

		(new Handler(Looper.getMainLooper())).post(new Runnable() {
			public void run() {
				try
				{
					ViewGroup.LayoutParams params = getSurface().getLayoutParams();
					// -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the surface fills its parent.
					params.width = -1;
					params.height = -1;
					getSurface().setLayoutParams(params);
					getSurface().invalidate();
				}
				catch (Exception e)
				{
					fireEvent(PlayerEvent.FORCE_CLOSE_CONTENTS_ERROR);
					Logger.getInstance().log(getClass(), e);
				}
			}
		});
		this.layoutScheduled = true;
	}

	private void fireEvent(PlayerEvent event)
	{
		this.notifyEvent(event);
	}

	// 버튼 처리.
    private void applyButtons()
    {
        // DISABLE shows nothing and resets replayReady. CLOSE_EXCEPT skips the close icon and
        // CLOSE_ONLY skips replay and sound. Close is set for INTERSTITIAL, INTERSTITIAL_OLD and
        // HOME_SECTION; replay and sound are set only for the first two.
        if(this.controls != null)
        {
			if(this.menuState != CloseButtonMode.DISABLE)
			{
				if(this.menuState != CloseButtonMode.CLOSE_EXCEPT)
				{
					if (this.dravibexType == AdType.INTERSTITIAL || this.dravibexType == AdType.INTERSTITIAL_OLD || this.dravibexType == AdType.HOME_SECTION )
					{
						this.controls.setClosePath("syrivik/dravibex_btn_close.png");
					}
				}

				if(this.menuState != CloseButtonMode.CLOSE_ONLY)
				{
					if (this.dravibexType == AdType.INTERSTITIAL || this.dravibexType == AdType.INTERSTITIAL_OLD )
					{
						this.controls.setReplayPath("syrivik/dravibex_btn_replay.png");
						updateSoundPath();
					}
				}

				this.controls.layoutButtons(this.touchRatio);
			}
			else
			{
				this.replayReady = false;
			}
        }
    }
}
