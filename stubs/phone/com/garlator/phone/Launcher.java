/*
 * The phone stand-in's start: run by the README's start command
 * (mvn -q test -Dtest=Launcher [-Dscript=FILE]). It launches the app under Robolectric with the
 * replacement server, runs the script's actions one by one and prints the screen after each
 * (and saves it as a PNG under target/screens/). It reads the script a line at a time as it goes,
 * so the script may be a named pipe that the user writes to while watching the output.
 * Script lines, one action each:
 * type ID TEXT | click ID [N] | click-text TEXT | item LIST_ID N | long-item LIST_ID N |
 * dialog BUTTON_TEXT | back | wait MS | page N | scan TEXT | push JSON | swipe ID up|down.
 * Lines starting with # are skipped.
 */
package com.garlator.phone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.garlator.bacteria.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void run() throws Exception {
		Phone phone = new Phone();
		phone.launch();
		phone.waitFor(6000);
		show(phone, "start");
		String script = System.getProperty("script");
		BufferedReader lines = script == null ? null
				: new BufferedReader(new InputStreamReader(new FileInputStream(script), StandardCharsets.UTF_8));
		for (String line; lines != null && (line = lines.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			act(phone, line);
			show(phone, line.split(" ")[0]);
		}
		if (lines != null) {
			lines.close();
		}
		phone.server.stop();
	}

	static void act(Phone phone, String line) throws Exception {
		String[] w = line.split(" ", 2);
		String arg = w.length > 1 ? w[1] : "";
		String[] a = arg.split(" ", 2);
		switch (w[0]) {
		case "type":
			phone.type(a[0], a.length > 1 ? a[1] : "");
			break;
		case "click":
			if (a.length > 1) {
				phone.click(a[0], Integer.parseInt(a[1]));
			} else {
				phone.click(arg);
			}
			break;
		case "click-text":
			phone.clickText(arg);
			break;
		case "item":
		case "long-item":
			phone.item(a[0], Integer.parseInt(a[1]), w[0].equals("long-item"));
			break;
		case "dialog":
			dialogButton(phone, arg);
			break;
		case "back":
			phone.back();
			break;
		case "push":
			phone.push(arg);
			break;
		case "swipe":
			phone.swipe(a[0], "up".equals(a.length > 1 ? a[1] : ""));
			break;
		case "wait":
			phone.waitFor(Long.parseLong(arg));
			break;
		case "page":
			// the pager scrolls to the page as after a swipe; that scroll ends before the screen is shown
			((MainActivity) phone.current()).mainViewPager.setCurrentItem(Integer.parseInt(arg));
			phone.waitFor(1000);
			break;
		case "scan":
			phone.scan(arg);
			break;
		default:
			throw new IllegalArgumentException("unknown action: " + line);
		}
	}

	static void dialogButton(Phone phone, String text) throws Exception {
		Dialog d = phone.dialog();
		if (d instanceof AlertDialog) {
			for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL }) {
				Button b = ((AlertDialog) d).getButton(which);
				if (b != null && b.getVisibility() == Button.VISIBLE && text.equals(b.getText().toString())) {
					b.performClick();
					phone.settle();
					return;
				}
			}
		}
		phone.clickText(text);
	}

	static void show(Phone phone, String step) throws Exception {
		System.out.print(phone.describe());
		System.out.println("screen: " + phone.screenshot(step));
	}
}
