/*
 * The phone stand-in's start: run by the README's start command
 * (mvn -q test -Dtest=Launcher [-Dscript=FILE]). It launches the app under Robolectric with the
 * replacement server, runs the script's actions one by one and prints the screen after each
 * (and saves it as a PNG under target/screens/). Script lines, one action each:
 * type ID TEXT | click ID | click-text TEXT | item LIST_ID N | long-item LIST_ID N |
 * dialog BUTTON_TEXT | back | wait MS | page N | scan TEXT | push JSON. Lines starting with # are skipped.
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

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
		List<String> lines = script == null ? Collections.<String>emptyList()
				: Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8);
		for (String line : lines) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			act(phone, line);
			show(phone, line.split(" ")[0]);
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
			phone.click(arg);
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
		case "wait":
			phone.waitFor(Long.parseLong(arg));
			break;
		case "page":
			((MainActivity) phone.current()).mainViewPager.setCurrentItem(Integer.parseInt(arg));
			phone.settle();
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
