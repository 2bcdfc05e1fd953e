/*
 * Hosts a GL surface that draws content from a TriDBrowser and feeds it touch, pinch and
 * accelerometer input. The constructor builds the browser. configureGl then installs the EGL
 * context factory, config chooser and renderer, all sharing that browser, and the constructor
 * registers an accelerometer listener. Touch events arrive on the UI thread and become typed
 * messages with coordinates packed into ints; they are queued on the renderer, and the GL thread
 * drains that queue around each browser.draw call. Accelerometer readings and other text messages
 * reach the browser through notify. If browser construction throws, renderer stays null and the
 * lifecycle and touch methods return early.
 */
package app.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

import com.rentanix.syrivik.adrra.trid.TriDBrowser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class TriDContentsView extends GLSurfaceView {
	private TriDBrowser browser = null;
	private SensorManager sensorManager;
	private AccelListener sensorListener ;
	private Sensor accelSensor ;
	/**
	 * Starts false and is set only by showLog, so the log calls inside the constructor never run.
	 */
	private boolean logEnabled = false;
	/**
	 * Starts at -1 so the first sensor sample always passes the 100 ms throttle in AccelListener.
	 */
	private long lastSensorTime = -1;
	private float lastAccelX = 0, lastAccelY = 0, lastAccelZ = 0;
	private TriDRenderer renderer;

	public TriDContentsView(Context ctx, String licenseFile,
		String licenseKey, String deviceId, 
		BrowserSettings bs, String packageName, boolean usePackage, boolean autoUnzip) {
		super(ctx);

		try {
			// The browser is given packageName as its content location unless autoUnzip is set, in
			// which case it gets the absolute path of the app's private files directory.
			String context = packageName;
			if ( autoUnzip ) context = ctx.getFilesDir().getAbsolutePath();
			browser = new TriDBrowser(getContext(), licenseFile, licenseKey, deviceId, bs, context, usePackage, autoUnzip);
		}
		catch(java.lang.Exception ex) { 
			// Any throwable ends construction here, leaving renderer, sensors and touch state
			// unset; onPause, onResume and onTouchEvent then return early because renderer is
			// null.
			ex.printStackTrace();
			if (logEnabled)
				Log.e("DRAVIBEX", "TriDContentsView - error on TriDContentsView [1].");
			return; 
		}
		catch(java.lang.StackOverflowError ex) {
			if (logEnabled)
				Log.e("DRAVIBEX", "TriDContentsView - error on TriDContentsView [2]." + ex);
			return;
		}
		catch(java.lang.Error err) {
			if (logEnabled)
				Log.e("DRAVIBEX", "TriDContentsView - error on TriDContentsView [3]." + err);
			return;
		}
		catch(Throwable tb) {
			if (logEnabled)
				Log.e("DRAVIBEX", "TriDContentsView - error on TriDContentsView [4].");
			return;
		}

		sensorManager = null; 
		sensorListener = null;
		accelSensor = null ;

		activePointerId = -1 ;
		pinchBaseDistance = -1 ;
		lastPinchDistance = -1 ;
		pinchInProgress = false ;

		pointerPositions = new HashMap<Integer, Integer>();

		// Must run after the browser exists, because the context factory and renderer keep the
		// browser reference passed here; the arguments ask for a translucent surface with at least
		// 16 depth bits and no stencil minimum.
		configureGl(true, 16, 0);

		sensorManager = (SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE);

		accelSensor =sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorListener = new AccelListener();
		sensorManager.registerListener(sensorListener, accelSensor,
			SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override  
	public void onPause() {
		// Pausing marks the renderer paused so onDrawFrame skips drawing, pauses the browser,
		// stops continuous rendering and stops sensor delivery; onResume undoes each step.
		if ( renderer == null ) return;
		renderer.paused = true;
		browser.pause(true);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		if ( sensorManager != null && sensorListener != null )
			sensorManager.unregisterListener(sensorListener);
		if (logEnabled)
			Log.d("log", "onPause");
	}

	@Override  
	public void onResume() {
		if ( renderer == null ) return;
		renderer.paused = false;
		setRenderMode(RENDERMODE_CONTINUOUSLY);
		browser.pause(false);
		if ( sensorManager != null && sensorListener != null && accelSensor != null)
			sensorManager.registerListener(sensorListener, accelSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		if (logEnabled)
			Log.d("log", "onResume");
	}

	public boolean canProcessTouchEvent( MotionEvent event ) {

		// View-local coordinates when useRelativeCoord is set, otherwise screen coordinates, the
		// same choice every touch message below makes.
		int x = (int)(useRelativeCoord? event.getX() : event.getRawX());
		int y = (int)(useRelativeCoord? event.getY() : event.getRawY());
		if ( !browser.checkHitTest(x,y) ) return false;
		return true ;
	}

	/**
	 * activePointerId is the pointer from ACTION_DOWN and becomes -1 once it lifts.
	 * pointerPositions maps each pointer id to its last packed position so that unchanged moves
	 * can be dropped. The pinch distances are in pixels between the first two pointers, with -1
	 * meaning unset.
	 */
	public boolean useRelativeCoord = true ;
	private int activePointerId ;
	private HashMap<Integer, Integer> pointerPositions ; 
	private float pinchBaseDistance ;
	private float lastPinchDistance ;
	private boolean pinchInProgress ;

	public boolean onTouchEvent(final MotionEvent event) {

		if ( renderer == null ) return false;
		// Returning false on the first down lets the touch reach views beneath this one.
		if ( (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN && !canProcessTouchEvent( event ) ) {
			return false;
		}
		// The view's offset on screen, taken from the primary pointer; adding it turns any
		// pointer's local position into a screen position. Example: view at screen x 100, touch at
		// local 30, raw 130, so diffX is 100.
		float diffX = event.getRawX() - event.getX();
		float diffY = event.getRawY() - event.getY();

		final int action = event.getAction();
		final int actionCode = action & MotionEvent.ACTION_MASK;

		switch (actionCode) {
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				{

					// For ACTION_UP and ACTION_CANCEL the index bits are zero, so pointer 0 is
					// used.
					final int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					final int pointerId = event.getPointerId(index);
					float x = useRelativeCoord? event.getX(index) : event.getX(index)+diffX ;
					float y = useRelativeCoord? event.getY(index) : event.getY(index)+diffY ;
					int touchCount = event.getPointerCount();

					// Only the pointer that started the gesture ends the single touch; lifting a
					// second finger sends just POINTER_UP.
					if ( activePointerId == pointerId ) {
						renderer.enqueue(MSG_TOUCH_OFF,0, packCoords( (short)x, (short)y ) );
						activePointerId = -1 ;
					}

					// Ending a pinch resets the base distance and sends one TOUCH_MOVE so
					// single-touch tracking resumes from a sensible position.
					if ( pinchInProgress ) {
						pinchBaseDistance = -1 ;
						float sx = useRelativeCoord? event.getX(0) : event.getX(0)+diffX ;
						float sy = useRelativeCoord? event.getY(0) : event.getY(0)+diffY ;

						// The event still lists the lifting pointer, so a count of 2 means one
						// finger stays down; the message then carries the midpoint of both
						// fingers.
						if ( touchCount == 2 ) {
							// convert from pinch to single-touch 
							float ex = useRelativeCoord? event.getX(0+1) : event.getX(0+1)+diffX ;
							float ey = useRelativeCoord? event.getY(0+1) : event.getY(0+1)+diffY ;
							sx = (sx + ex) * 0.5f ;
							sy = (sy + ey) * 0.5f ;
						}
						renderer.enqueue(MSG_TOUCH_MOVE,0, packCoords((short)sx,(short)sy ));
						pinchInProgress = false ;
					}

					renderer.enqueue(MSG_POINTER_UP, pointerId, packCoords( (short)x, (short)y ) );

					break;
				}

			case MotionEvent.ACTION_POINTER_DOWN:
				{
					// Example: pointers at (0,0) and (30,40) give a base and last distance of 50.
					if ( event.getPointerCount() == 2 ) {
						// remember the starting pinch distance
						float sx = useRelativeCoord? event.getX(0) : event.getX(0)+diffX ;
						float sy = useRelativeCoord? event.getY(0) : event.getY(0)+diffY ;
						float ex = useRelativeCoord? event.getX(0+1) : event.getX(0+1)+diffX ;
						float ey = useRelativeCoord? event.getY(0+1) : event.getY(0+1)+diffY ;

						float dx = sx - ex ;
						float dy = sy - ey ;
						lastPinchDistance = pinchBaseDistance = (float)Math.sqrt(dx*dx+dy*dy);
					}

					final int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					final int pointerId = event.getPointerId(index);
					float x = useRelativeCoord? event.getX(index) : event.getX(index)+diffX ;
					float y = useRelativeCoord? event.getY(index) : event.getY(index)+diffY ;

					renderer.enqueue(MSG_POINTER_DOWN, pointerId, packCoords( (short)x, (short)y ) );

					break;
				}

			case MotionEvent.ACTION_MOVE:
				{

					// Only the first pointer in the event is checked for single-touch movement.
					int index = 0; 
					final int pointerId = event.getPointerId(index);
					float x = useRelativeCoord? event.getX(index) : event.getX(index) +diffX ;
					float y = useRelativeCoord? event.getY(index) : event.getY(index) +diffY ;
					int touchCount = event.getPointerCount();

					int posEncoded = packCoords((short)x,(short)y); 

					int count = 0 ;
					HashMap<Integer,Integer> newPositions = new HashMap<Integer, Integer>();

					Integer oldPos ;

					if ( touchCount == 1 && activePointerId == pointerId ) {
						// Repeated positions are dropped here. The entry always exists for the
						// active pointer because ACTION_DOWN stores it together with
						// activePointerId.
						if ( (oldPos=pointerPositions.get(pointerId)) == posEncoded ) return true ;

						pointerPositions.put(pointerId, posEncoded);

						renderer.enqueue(MSG_TOUCH_MOVE,1L, posEncoded );

						newPositions.put(pointerId,posEncoded);

					}

					// With two or more fingers, each pointer's packed position is compared with
					// its stored one; changed ones are recorded for POINTER_MOVE below.
					if ( touchCount >= 2 ) {
						for ( int i = 0 ; i < touchCount; i++ ) {
							int pid = event.getPointerId(i);
							int x2 = (int)(useRelativeCoord? event.getX(i) : event.getX(i)+diffX);
							int y2 = (int)(useRelativeCoord? event.getY(i) : event.getY(i)+diffY);
							int posEncoded2 = packCoords((short)x2, (short)y2 ); 

							if ( (oldPos=pointerPositions.get(pid)) != null && oldPos == posEncoded2) {
								// no changes
								count ++ ;
							}
							else {
								pointerPositions.put(pid, posEncoded2);
								newPositions.put(pid, posEncoded2);
							}
						}
						// If every pointer is unchanged, nothing is sent, including the pinch
						// messages.
						if ( count == touchCount ) return true ;
					}

					if ( touchCount == 2 ) {
						float sx = useRelativeCoord? event.getX(0) : event.getX(0)+diffX ;
						float sy = useRelativeCoord? event.getY(0) : event.getY(0)+diffY ;
						float ex = useRelativeCoord? event.getX(0+1) : event.getX(0+1)+diffX ;
						float ey = useRelativeCoord? event.getY(0+1) : event.getY(0+1)+diffY ;

						float dx = sx - ex ;
						float dy = sy - ey ;
						float thisDistance = (float)Math.sqrt(dx*dx+dy*dy);
						float dist = (sx+ex) * 0.5f;
						float dist2 = (sy+ey) * 0.5f;

						// A distance within 20 px of the pinch's starting distance is treated as a
						// two-finger drag at the midpoint, with param1 16. When the base is -1
						// after a pinch was ended by a lift, any distance of 19 px or more counts
						// as a zoom.
						if ( Math.abs(thisDistance - pinchBaseDistance) < 20 ) {
							renderer.enqueue(MSG_TOUCH_MOVE,16L, packCoords((short)dist, (short)dist2));
						}
						else {
							// The change since the last move is scaled by 12 and placed in the
							// high half of param1. Example: last 100, now 105, zoomDelta 60,
							// param1 = 60 << 16 = 3932160.
							float zoomDelta = (thisDistance - lastPinchDistance)*120/10f ;
							renderer.enqueue(MSG_ZOOM_MOVE, packCoords((short)0,(short)zoomDelta),packCoords((short)dist,(short)dist2));
						}
						lastPinchDistance = thisDistance;
						pinchInProgress = true ;
					}

					// POINTER_MOVE is sent only for pointers whose packed position changed in this
					// event.
					Iterator<Integer> it = newPositions.keySet().iterator();
					while ( it.hasNext() ) {
						int pid = it.next();
						int pos = newPositions.get(pid);
						renderer.enqueue(MSG_POINTER_MOVE, pid,pos);
					}
					break;
				}
			case MotionEvent.ACTION_DOWN:
				{
					float x = useRelativeCoord? event.getX() : event.getRawX();
					float y = useRelativeCoord? event.getY() : event.getRawY();
					
					// A new gesture resets the active pointer, the pinch flag and the position
					// map; TOUCH_DOWN is queued before POINTER_DOWN.
					activePointerId = event.getPointerId(0);
					pinchInProgress = false ;

					int newEncoded = packCoords((short)x,(short)y);
					pointerPositions.clear();
					pointerPositions.put(activePointerId, newEncoded);
					renderer.enqueue(MSG_TOUCH_DOWN,0, newEncoded);
					renderer.enqueue(MSG_POINTER_DOWN, activePointerId, newEncoded );
					break;
				}
			default:
				break;
		}

		return true;
	}

	/**
	 * A null name is ignored, and any throwable from the browser is swallowed.
	 */
	public void goToApp(String name,String param) {
		if ( name != null ) {
			try {
				if ( logEnabled )
					Log.d("log", "goToApp - " + name + ", " + param);
				browser.goToApp(name, param);
			}
			catch(java.lang.Exception ex) { 
				ex.printStackTrace();
				if (logEnabled)
					Log.e("error", "TriDContentsView - error on goToApp [1].");
				return; 
			}
			catch(java.lang.StackOverflowError ex) {
				if (logEnabled)
					Log.e("error", "TriDContentsView - error on goToApp [2]." + ex);
				return;
			}
			catch(java.lang.Error err) {
				if (logEnabled)
					Log.e("error", "TriDContentsView - error on goToApp [3]." + err);
				return;
			}
			catch(Throwable tb) {
				if (logEnabled)
					Log.e("error", "TriDContentsView - error on goToApp [4].");
				return;
			}
		}
	}

	private static String TAG = "TriDContentsView";

	private static void checkEglError(String prompt, EGL10 egl) {
		int error;
		// Drains every pending EGL error, logging each one, until eglGetError reports success.
		while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
			Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
		}
	}

	private static class ContextFactory implements EGLContextFactory {
		/**
		 * Attribute key placed in the attribute list below with value 2 to request an OpenGL ES 2
		 * context.
		 */
		private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
		private TriDBrowser browser ;
		public ContextFactory(TriDBrowser brw) { this.browser = brw ; }
		public EGLContext createContext(EGL10 egl, EGLDisplay display,
			EGLConfig eglConfig) {
			Log.w(TAG, "creating OpenGL ES 2.0 context");
			checkEglError("Before eglCreateContext", egl);
			int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
			EGLContext context = egl.eglCreateContext(display, eglConfig,
				EGL10.EGL_NO_CONTEXT, attrib_list);
			checkEglError("After eglCreateContext", egl);
			// Runs only after the context exists, so the browser is told each time a new context
			// replaces an old one.
			this.browser.initFordeviceLost() ;
			return context;
		}

		public void destroyContext(EGL10 egl, EGLDisplay display,
			EGLContext context) {
			Log.w(TAG, "destroyContext");
			// Called before eglDestroyContext, so the browser is notified while the context still
			// exists.
			this.browser.deviceLost();
			egl.eglDestroyContext(display, context);
		}
	}

	private static final class ConfigChooser implements EGLConfigChooser {
		private static final int EGL_RENDERABLE_TYPE = 0x3040;
		/**
		 * The query uses only these fixed minimums, at least 4 bits per color channel; the sizes
		 * given to the constructor are applied afterwards when filtering.
		 */
		private static int[] configSpec = new int[] { EGL10.EGL_RED_SIZE, 4,
			EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
			EGL_RENDERABLE_TYPE, 4, EGL10.EGL_NONE };

		public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
			redSize = r;
			greenSize = g;
			blueSize = b;
			alphaSize = a;
			depthSize = depth;
			stencilSize = stencil;
		}

		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

			int[] num_config = new int[1];
			// First call with a null array only counts the matches; the second fills an array of
			// that size.
			egl.eglChooseConfig(display, configSpec, null, 0, num_config);

			int numConfigs = num_config[0];

			if (numConfigs <= 0) {
				Log.d("error", "chooseConfig - No configs match configSpec");
				return null;
			}

			EGLConfig[] configs = new EGLConfig[numConfigs];
			egl.eglChooseConfig(display, configSpec, configs, numConfigs,
				num_config);
			// Select the most depth
			EGLConfig config = null;
			// Candidates need at least the requested depth and stencil and an exact RGBA match.
			// The first candidate with 24 or more depth bits and multisampling wins at once;
			// otherwise the deepest one wins. Example with 8888 and depth 16: configs of depth 16,
			// depth 24 without samples, and depth 24 with 4 samples end on the third.
			int maxDepth = 0;
			for (int i = 0; i < numConfigs; i++) {
				EGLConfig c = configs[i];
				int d = findConfigAttrib(egl, display, c, EGL10.EGL_DEPTH_SIZE);
				int s = findConfigAttrib(egl, display, c, EGL10.EGL_STENCIL_SIZE);
				if ((d >= depthSize) && (s >= stencilSize)) {
					int r = findConfigAttrib(egl, display, c, EGL10.EGL_RED_SIZE);
					int g = findConfigAttrib(egl, display, c, EGL10.EGL_GREEN_SIZE);
					int b = findConfigAttrib(egl, display, c, EGL10.EGL_BLUE_SIZE);
					int a = findConfigAttrib(egl, display, c, EGL10.EGL_ALPHA_SIZE);
					int sampCount = findConfigAttrib(egl, display, c, EGL10.EGL_SAMPLES);

					if ((r == redSize) && (g == greenSize) && (b == blueSize)
						&& (a == alphaSize)) {
						if ( d >= 24 && sampCount > 0 ) {
							config = c ;
							maxDepth = d ;
							Log.d("log", "chooseConfig - selected sampling size = "+sampCount+", d="+d);
							break ;
						}
						else {
							// Strict comparison keeps the earliest config among equal depths.
							if ( maxDepth < d ) { config = c ; Log.d("log", "chooseConfig - selected depth size = "+d); maxDepth = d ; }
						}
					}
				}
			}
			if ( config == null ) Log.d("error", "chooseConfig - nothing.");
			return config;
		}

		private int findConfigAttrib(EGL10 egl, EGLDisplay display,
			EGLConfig config, int attribute) {
			// Returns 0 when the attribute can't be read, which fails the depth and color checks
			// for any nonzero request.
			if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
				return mValue[0];
			}
			return 0;
		}

		private int[] mValue = new int[1];
		private int redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize ;
	}

	private static final class TriDRenderer implements Renderer {
		private TriDBrowser browser = null;
		/**
		 * Set by enqueue on the UI thread and cleared by flushMessages on the GL thread, both
		 * under the queuedMessages lock.
		 */
		private boolean hasPendingMessages = false ;
		private Vector<TouchMessage> queuedMessages;
		private Vector<TouchMessage> sendingMessages = new Vector<TouchMessage>();

		public boolean paused = false ;
		public TriDRenderer(TriDBrowser brw) {

			this.browser = brw ; 
			queuedMessages = new Vector<TouchMessage>();
		}

		private final class TouchMessage {
			public int type ;
			public long param1, param2 ;
			public TouchMessage(int t,long p1,long p2) {
				type = t ;
				param1 = p1 ;
				param2 = p2 ;
			}
			public TouchMessage(TouchMessage clonee) {
				this.type = clonee.type ;
				this.param1 = clonee.param1 ;
				this.param2 = clonee.param2 ;
			}
			/**
			 * Any two TOUCH_MOVE messages match; POINTER_MOVE messages match only for the same
			 * pointer id in param1.
			 */
			public boolean isDuplicateOf(TouchMessage another) {
				if ( another.type == this.type ) {
					if ( this.type == MSG_TOUCH_MOVE ) return true ;
					else if ( this.type == MSG_POINTER_MOVE ) {
						if ( another.param1 == this.param1 ) return true ;
					}
				}
				return false ;
			}
		}

		static private boolean isCoalescible( int type) {
			return type == MSG_TOUCH_MOVE || type == MSG_POINTER_MOVE ;
		}

		/**
		 * A move message replaces the latest matching move in the trailing run of moves and is
		 * appended at the end. Example: [DOWN, MOVE p1, MOVE p2] plus MOVE p1 gives [DOWN, MOVE
		 * p2, MOVE p1].
		 */
		public void enqueue( int type, long param1, long param2 ) {
			synchronized (queuedMessages) {
				TouchMessage newOne = new TouchMessage( type, param1, param2 );
				if ( isCoalescible(type) ) {
					for ( int i = queuedMessages.size()-1; i >=0; i-- ) {
						TouchMessage msg = queuedMessages.get(i);
						// A non-move message stops the search, so moves are never merged across a
						// down or up.
						if ( !isCoalescible(msg.type) ) break ;
						if ( msg.isDuplicateOf(newOne) ) {
							queuedMessages.remove(i);
							break ;
						}
					}
				}

				queuedMessages.add(newOne);
				hasPendingMessages = true ;
			}
		}

		private void flushMessages() {

			// The flag is read before taking the lock, so frames with nothing queued skip locking.
			if ( !hasPendingMessages ) return ;

		    synchronized (queuedMessages) {
			    Iterator<TouchMessage> it = queuedMessages.iterator();
				while ( it.hasNext() ) {
					TouchMessage msg = it.next();
					sendingMessages.add(new TouchMessage(msg));
				}
				queuedMessages.clear();
				hasPendingMessages = false ;
			}

			// Copies were taken under the lock and are sent after it is released, so enqueue on
			// the UI thread doesn't wait on browser calls.
			Iterator<TouchMessage> it = sendingMessages.iterator();
			while ( it.hasNext() ) {
				TouchMessage msg = it.next();
				browser.sendTouchMessage(msg.type, msg.param1, msg.param2);
			}
			sendingMessages.clear();
		}

		public void onDrawFrame(GL10 gl) {
	
			if ( paused ) return ;
			try {
				// Flushing again after draw delivers messages queued during the draw without
				// waiting for the next frame.
				flushMessages();
				if(browser != null) browser.draw() ;
				flushMessages();
			}
			catch(java.lang.Exception ex) { 
				ex.printStackTrace();
				Log.e("error", "Renderer - error on onDrawFrame [1].");
			}
			catch(java.lang.StackOverflowError ex) {
				Log.e("error", "Renderer - error on onDrawFrame [2]." + ex);
			}
			catch(java.lang.Error err) {
				Log.e("error", "Renderer - error on onDrawFrame [3]." + err);
			}
			catch(Throwable tb) {
				Log.e("error", "Renderer - error on onDrawFrame [4].");
			}
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			try {
				// Passes the new surface size in pixels to the browser each time the surface
				// changes.
				browser.setViewSize(width, height);
			}
			catch(java.lang.Exception ex) { 
				ex.printStackTrace();
				Log.e("error", "Renderer - error on onSurfaceChanged [1].");
			}
			catch(java.lang.StackOverflowError ex) {
				Log.e("error", "Renderer - error on onSurfaceChanged [2]." + ex);
			}
			catch(java.lang.Error err) {
				Log.e("error", "Renderer - error on onSurfaceChanged [3]." + err);
			}
			catch(Throwable tb) {
				Log.e("error", "Renderer - error on onSurfaceChanged [4].");
			}

		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {}

	}

	private void configureGl(boolean translucency, int depth, int stencil) {

		// A translucent format must be paired with the 8888 chooser; otherwise 565 with no alpha
		// is required.
		if (translucency) {
			this.getHolder().setFormat(PixelFormat.TRANSLUCENT); 
		}

		setEGLContextFactory(new ContextFactory(browser));

		if (translucency) {
			setEGLConfigChooser(new ConfigChooser(8, 8, 8, 8, depth, stencil));
		} else {
			setEGLConfigChooser(new ConfigChooser(5, 6, 5, 0, depth, stencil));
		}

		renderer = new TriDRenderer(browser);
		setRenderer(renderer);

	}

	public void showLog() {
		// Sent while logEnabled is still false, so a failure of this notify isn't logged.
		this.notify("setContentsOption", "showLog");
		browser.enableLog( true);
		logEnabled = true ;
	}

	public void notify( String jsFunction, String key_value ) {
		// Any throwable from the browser is swallowed; only Exceptions print a stack trace.
		try {
			browser.notifyMessage( jsFunction, key_value);
		}
		catch(java.lang.Exception ex) { 
			ex.printStackTrace();
			if (logEnabled)
				Log.e("error", "TriDContentsView - error on notify [1].");
		}
		catch(java.lang.StackOverflowError ex) {
			if (logEnabled)
				Log.e("error", "TriDContentsView - error on notify [2]." + ex);
		}
		catch(java.lang.Error err) {
			if (logEnabled)
				Log.e("error", "TriDContentsView - error on notify [3]." + err);
		}
		catch(Throwable tb) {
			if (logEnabled)
				Log.e("error", "TriDContentsView - error on notify [4].");
		}
	}

	// low 16 bits hold a, high 16 bits hold b
	private static int packCoords(short a, short b) { 
		// Coordinates are truncated to shorts before packing. Example: packCoords(10, 20) = 10 |
		// (20 << 16) = 1310730. A negative b makes the int negative, and that sign carries into
		// the long message parameters.
		return (a & 0xffff) | ( (b&0xffff) <<16); 
	}

	/**
	 * Type codes sent as the first argument of sendTouchMessage; only TOUCH_MOVE and POINTER_MOVE
	 * are coalesced by the renderer.
	 */
	public static final int MSG_ZOOM_MOVE = 522 ;
	public static final int MSG_POINTER_DOWN = 1025 ;
	public static final int MSG_POINTER_MOVE = 1026 ;
	public static final int MSG_POINTER_UP = 1027 ;
	public static final int MSG_TOUCH_DOWN = 513 ;
	public static final int MSG_TOUCH_MOVE = 512 ;
	public static final int MSG_TOUCH_OFF = 514 ;

	public String getPath(){

		return browser.getPath() ; 
	}

	public void release(){
		// Asks the browser to release all sounds; the GL surface and sensor listener are left as
		// they are.
		browser.releaseAllSounds() ;

	}
	private final class AccelListener implements SensorEventListener {

		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
		public void onSensorChanged(SensorEvent event) {
			long now = System.currentTimeMillis();
			// Samples less than 100 ms after the last accepted one are skipped.
			if ((now - lastSensorTime) > 100){
				lastSensorTime = now;
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				// A change of under 0.1 on every axis is ignored, but lastSensorTime has already
				// moved, so the next check waits a further 100 ms.
				if ( Math.abs(lastAccelX-x) < 0.1f && Math.abs(lastAccelY-y) < 0.1f && Math.abs(lastAccelZ-z) < 0.1f  )
					return;

				lastAccelX = x;
				lastAccelY = y;
				lastAccelZ = z;
				// Each axis is divided by -9.81 to give gravity units with the sign flipped; a
				// device lying flat with z near 9.81 reports about -1.0.
				String arg = Float.toString(x/ -9.81f) + " " + Float.toString(y/-9.81f) + " "
					+  Float.toString(z/-9.81f) ;
				TriDContentsView.this.notify("_SENSOR_ACCELERATION",arg);
			}
		}	
	}
}
