/*
 * The phone stand-in: drives the app under Robolectric as a phone would. It starts the
 * replacement server, points Constants.endPoint at it, launches the manifest's LAUNCHER activity,
 * runs the main looper (waiting for the app's own network threads), follows each started activity
 * and hands each finished activity's result back to the one that started it, runs the services the
 * app starts and delivers push messages as the push service would.
 */
package com.garlator.phone;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlator.bacteria.Constants;
import com.garlator.bacteria.bean.LoginAllBean;
import com.garlator.stubserver.StubServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public class Phone {
	public final StubServer server;
	/** The started activities, the one on screen last. */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();
	/** The services the app started and has not stopped, running. */
	public final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
	private int shots = 0;
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	/** The notifications newNotifications() has told of already. */
	private final Set<Notification> toldNotifications = Collections.newSetFromMap(new IdentityHashMap<Notification, Boolean>());

	public Phone() throws Exception {
		server = StubServer.start(0);
		Constants.endPoint = server.endPoint();
		MediaStandIn.install(RuntimeEnvironment.getApplication());
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(android.media.MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
	}

	/** Launches the manifest's MAIN/LAUNCHER activity. */
	public Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		String name = found.get(0).activityInfo.name;
		return open(main.setClassName(RuntimeEnvironment.getApplication(), name), -1);
	}

	/** A new start of the app, as after its process ended: every screen closed, the login in memory gone. */
	public Activity relaunch() throws Exception {
		while (!stack.isEmpty()) {
			stack.remove(stack.size() - 1).pause().stop().destroy();
			requestCodes.remove(requestCodes.size() - 1);
		}
		while (!services.isEmpty()) {
			services.remove(0).destroy();
		}
		LoginAllBean.getInstance().setIfLogin(false);
		LoginAllBean.getInstance().setLoginJsonBean(null);
		launch();
		waitFor(6000);
		return current();
	}

	/** A new start, then the login screen as a person fills it in. */
	public void logIn(String user, String password) throws Exception {
		relaunch();
		type("edt_userName", user);
		type("edt_password", password);
		click("btn_login");
	}

	/** Starts an activity as the app would with startActivityForResult (requestCode -1: startActivity). */
	@SuppressWarnings("unchecked")
	public Activity open(Intent intent, int requestCode) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		if (!stack.isEmpty()) {
			top().pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		if (!stack.isEmpty()) {
			top().stop();
		}
		stack.add(controller);
		requestCodes.add(requestCode);
		settle();
		return current();
	}

	private ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	public Activity current() {
		return stack.isEmpty() ? null : top().get();
	}

	/** The screen on top turns: Android recreates it from its saved state. */
	public void turn() throws Exception {
		top().recreate();
		settle();
	}

	/** Runs the main looper until nothing is left to do now, following activities as they start and finish. */
	public void settle() throws Exception {
		for (int round = 0; round < 200; round++) {
			waitForAppThreads();
			shadowOf(Looper.getMainLooper()).idle();
			if (follow() || appThreadsRunning()) {
				continue;
			}
			// an app thread may wait on a lock only for a moment (e.g. printing) before it posts its reply
			Thread.sleep(appThreadsAlive() ? 20 : 2);
			if (!appThreadsRunning() && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
		}
	}

	/** Lets MS milliseconds of the app's clock pass, in small steps. */
	public void waitFor(long ms) throws Exception {
		for (long t = 0; t < ms; t += 100) {
			settle();
			shadowOf(Looper.getMainLooper()).idleFor(Math.min(100, ms - t), TimeUnit.MILLISECONDS);
		}
		settle();
	}

	/** Runs the services the app started since the last look, and ends those it stopped. */
	@SuppressWarnings("unchecked")
	private boolean followServices() throws Exception {
		boolean changed = false;
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent started; (started = app.getNextStartedService()) != null; changed = true) {
			ServiceController<? extends Service> running = service(started);
			if (running == null) {
				running = Robolectric.buildService((Class<? extends Service>) Class.forName(started.getComponent().getClassName()), started).create();
				services.add(running);
			}
			running.withIntent(started).startCommand(0, services.size());
		}
		for (Intent stopped; (stopped = app.getNextStoppedService()) != null; changed = true) {
			ServiceController<? extends Service> running = service(stopped);
			if (running != null) {
				services.remove(running);
				running.destroy();
			}
		}
		return changed;
	}

	private ServiceController<? extends Service> service(Intent intent) {
		for (ServiceController<? extends Service> s : services) {
			if (s.get().getClass().getName().equals(intent.getComponent().getClassName())) {
				return s;
			}
		}
		return null;
	}

	private boolean follow() throws Exception {
		boolean changed = followServices();
		Activity activity = current();
		if (activity != null) {
			ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
			shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				open(next.intent, next.requestCode);
				changed = true;
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (a.isFinishing() && !a.isDestroyed()) {
				boolean wasTop = i == stack.size() - 1;
				ActivityController<? extends Activity> c = stack.remove(i);
				int requestCode = requestCodes.remove(i);
				c.pause().stop().destroy();
				// the result goes to the activity that started it (the one below), also when another screen is on top
				if (requestCode >= 0 && i > 0) {
					shadowOf(stack.get(i - 1).get()).callOnActivityResult(requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				}
				if (wasTop && !stack.isEmpty()) {
					top().restart().resume();
				}
				changed = true;
			}
		}
		return changed;
	}

	/** The app's web-call threads count until their reply is posted; its other threads only while not waiting. */
	private static boolean isAppThread(Thread t) {
		String name = t.getClass().getName();
		return t.isAlive() && name.startsWith("com.garlator.bacteria") && (name.startsWith("com.garlator.bacteria.utils.webservice.")
				|| t.getState() != Thread.State.WAITING && t.getState() != Thread.State.TIMED_WAITING);
	}

	private static boolean appThreadsAlive() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t.getClass().getName().startsWith("com.garlator.bacteria")) {
				return true;
			}
		}
		return false;
	}

	private static boolean appThreadsRunning() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (isAppThread(t)) {
				return true;
			}
		}
		return false;
	}

	private static void waitForAppThreads() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (appThreadsRunning() && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
	}

	// ---- what is on screen ----

	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	public PopupWindow popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p != null && p.isShowing() ? p : null;
	}

	/** The roots searched for ids and texts: the open dialog first, then a popup, then the activity. */
	public List<View> roots() {
		List<View> roots = new ArrayList<View>();
		if (dialog() != null) {
			roots.add(dialog().getWindow().getDecorView());
		}
		if (popup() != null) {
			roots.add(popup().getContentView());
		}
		if (current() != null) {
			roots.add(current().getWindow().getDecorView());
		}
		return roots;
	}

	/** The app's layout id of that name, 0 if there is none. */
	private static int id(String idName) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id",
				RuntimeEnvironment.getApplication().getPackageName());
	}

	public View find(String idName) {
		int id = id(idName);
		for (View root : roots()) {
			View v = id == 0 ? null : root.findViewById(id);
			if (v != null) {
				return v;
			}
		}
		throw new IllegalArgumentException("no view " + idName + " on screen");
	}

	/** The shown views with that id, in view order: the open dialog's first, then a popup's, then the activity's. */
	public List<View> findAll(String idName) {
		int id = id(idName);
		List<View> out = new ArrayList<View>();
		for (View root : roots()) {
			for (View v : shown(root, new ArrayList<View>())) {
				if (id != 0 && v.getId() == id) {
					out.add(v);
				}
			}
		}
		return out;
	}

	public View findText(String text) {
		for (View root : roots()) {
			View v = findText(root, text);
			if (v != null) {
				return v;
			}
		}
		throw new IllegalArgumentException("no text " + text + " on screen");
	}

	private static View findText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = findText(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The visible texts of the screen, in view order. */
	public List<String> texts() {
		List<String> out = new ArrayList<String>();
		for (View root : roots()) {
			collect(root, out);
		}
		return out;
	}

	private static void collect(View root, List<String> out) {
		for (View v : shown(root, new ArrayList<View>())) {
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				out.add(((TextView) v).getText().toString());
			}
		}
	}

	/** V and the views in it that are shown (visible, in a visible parent), in view order, added to OUT. */
	private static List<View> shown(View v, List<View> out) {
		if (v.getVisibility() == View.VISIBLE) {
			out.add(v);
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				shown(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	/** The page each shown WebView holds, as a person reads it: what the app loaded into it as text, or its URL. */
	public List<String> pages() {
		List<String> out = new ArrayList<String>();
		for (View root : roots()) {
			for (View v : shown(root, new ArrayList<View>())) {
				if (v instanceof WebView) {
					ShadowWebView web = shadowOf((WebView) v);
					String html = web.getLastLoadData() != null ? web.getLastLoadData().data
							: web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : null;
					if (html != null) {
						out.add(Html.fromHtml(html).toString().replaceAll("\\s+", " ").trim());
					} else if (web.getLastLoadedUrl() != null) {
						out.add(web.getLastLoadedUrl());
					}
				}
			}
		}
		return out;
	}

	/** The notifications posted since the last call, each as its ticker text (or title and text) and whether it sounds or vibrates. */
	public List<String> newNotifications() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> out = new ArrayList<String>();
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			if (!toldNotifications.add(n)) {
				continue;
			}
			String text = n.tickerText != null ? n.tickerText.toString()
					: (n.extras.getCharSequence(Notification.EXTRA_TITLE, "") + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT, "")).trim();
			boolean vibrates = (n.defaults & Notification.DEFAULT_VIBRATE) != 0;
			for (int i = 1; n.vibrate != null && i < n.vibrate.length; i += 2) {
				vibrates |= n.vibrate[i] > 0;
			}
			boolean sounds = (n.defaults & Notification.DEFAULT_SOUND) != 0 || n.sound != null;
			out.add((text.isEmpty() ? "(no text)" : text) + " (" + (sounds ? "sound" : "silent") + (vibrates ? ", vibrate" : "") + ")");
		}
		return out;
	}

	/** Whether the sound (a content URI) is playing now. */
	public boolean plays(Uri sound) {
		DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), sound);
		for (ShadowMediaPlayer player : players) {
			if (player.getState() == ShadowMediaPlayer.State.STARTED && source.equals(player.getDataSource())) {
				return true;
			}
		}
		return false;
	}

	/** The texts of every row of a list, in order, scrolled into view or not. */
	public List<String> rows(String listId) {
		AdapterView<?> list = (AdapterView<?>) find(listId);
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			collect(adapter.getView(i, null, list), out);
		}
		return out;
	}

	/** The message of the open dialog. */
	public String dialogMessage() {
		return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
	}

	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	// ---- actions ----

	public void type(String id, String text) throws Exception {
		((TextView) find(id)).setText(text);
		settle();
	}

	public void click(String id) throws Exception {
		find(id).performClick();
		settle();
	}

	/** Clicks the Nth shown view with that id (from 0), e.g. a button of the Nth list row on screen. */
	public void click(String id, int n) throws Exception {
		List<View> found = findAll(id);
		if (n >= found.size()) {
			throw new IllegalArgumentException("only " + found.size() + " views " + id + " on screen");
		}
		found.get(n).performClick();
		settle();
	}

	public void clickText(String text) throws Exception {
		View v = findText(text);
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		settle();
	}

	public void item(String listId, int position, boolean longPress) throws Exception {
		AdapterView<?> list = (AdapterView<?>) find(listId);
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		View row = adapter.getView(position, null, list);
		if (longPress) {
			list.getOnItemLongClickListener().onItemLongClick(list, row, position, adapter.getItemId(position));
		} else {
			list.performItemClick(row, position, adapter.getItemId(position));
		}
		settle();
	}

	/** A finger drags over the view: up (towards a list's end) or down (a pull to refresh). */
	public void swipe(String id, boolean up) throws Exception {
		View v = find(id);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float from = at[1] + v.getHeight() * (up ? 0.85f : 0.15f);
		float to = at[1] + v.getHeight() * (up ? 0.15f : 0.85f);
		long t = SystemClock.uptimeMillis();
		View root = v.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, to, 0));
		// what the gesture starts plays out (2 s). When a view's animation ends the platform tells
		// the view (View.onAnimationEnd); Robolectric runs the animation but leaves that out.
		Map<View, Animation> running = new HashMap<View, Animation>();
		for (int step = 0; step < 20; step++) {
			animations(root, running);
			settle();
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			for (Iterator<Map.Entry<View, Animation>> it = running.entrySet().iterator(); it.hasNext();) {
				Map.Entry<View, Animation> e = it.next();
				if (e.getValue().hasEnded()) {
					it.remove();
					ReflectionHelpers.callInstanceMethod(e.getKey(), "onAnimationEnd");
				}
			}
		}
		settle();
	}

	private static void animations(View v, Map<View, Animation> running) {
		if (v.getAnimation() != null && !v.getAnimation().hasEnded()) {
			running.put(v, v.getAnimation());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			animations(((ViewGroup) v).getChildAt(i), running);
		}
	}

	/** A push message arrives: the push service's broadcast with the message's JSON. */
	public void push(String json) throws Exception {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("message_string", json));
		settle();
	}

	/** Shows the open camera (a Camera field of the screen on top) a QR code of TEXT as one NV21 preview frame. */
	public void scan(String text) throws Exception {
		Camera camera = null;
		for (Class<?> c = current().getClass(); camera == null && c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == Camera.class) {
					f.setAccessible(true);
					camera = (Camera) f.get(current());
				}
			}
		}
		if (camera == null) {
			throw new IllegalStateException("no open camera on screen");
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		int side = Math.min(size.width, size.height);
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 255);
		java.util.Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
		int left = (size.width - side) / 2, top = (size.height - side) / 2;
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (code.get(x, y)) {
					frame[(top + y) * size.width + left + x] = 0;
				}
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		settle();
	}

	public void back() throws Exception {
		if (dialog() != null) {
			dialog().onBackPressed();
		} else {
			current().onBackPressed();
		}
		settle();
	}

	/** Saves the screen as a PNG under target/screens/ and returns the file. */
	public File screenshot(String name) throws Exception {
		View root = roots().get(0);
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, String.format("%03d-%s.png", ++shots, name));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** What the phone shows now, as text, with the notifications posted since the last call. */
	public String describe() {
		StringBuilder sb = new StringBuilder();
		sb.append("activity: ").append(current() == null ? "-" : current().getClass().getName()).append('\n');
		if (dialog() != null) {
			sb.append("dialog open\n");
		}
		if (popup() != null) {
			sb.append("popup open\n");
		}
		sb.append("texts: ").append(texts()).append('\n');
		for (String page : pages()) {
			sb.append("page: ").append(page).append('\n');
		}
		for (String notification : newNotifications()) {
			sb.append("notification: ").append(notification).append('\n');
		}
		sb.append("toast: ").append(toast()).append('\n');
		return sb.toString();
	}
}
