/*
 * Stand-in for the phone's media provider (authority "media"), which Robolectric does not have: it
 * holds the phone's notification sounds as MediaStore.Audio.Media rows of the internal volume and
 * answers queries on them with real SQL. install() also makes the first sound the default
 * notification sound and turns the ring and notification volumes up (as a phone's settings do), and lets the
 * media player play each sound.
 */
package com.garlator.phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class MediaStandIn extends ContentProvider {
	/** The phone's notification sounds, in the order of their ids. */
	public static final String[] NOTIFICATION_SOUNDS = { "Ceres", "Hello", "Tethys" };
	private SQLiteDatabase db;

	static void install(Context context) {
		Robolectric.setupContentProvider(MediaStandIn.class, "media");
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		for (int stream : new int[] { AudioManager.STREAM_RING, AudioManager.STREAM_NOTIFICATION }) {
			audio.setStreamVolume(stream, audio.getStreamMaxVolume(stream) / 2, 0);
		}
		Settings.System.putString(context.getContentResolver(), Settings.System.NOTIFICATION_SOUND, uri(1).toString());
		for (int id = 1; id <= NOTIFICATION_SOUNDS.length; id++) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri(id)), new ShadowMediaPlayer.MediaInfo(800, 0));
		}
	}

	/** The content URI of the sound with that id. */
	public static Uri uri(int id) {
		return Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, String.valueOf(id));
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table audio(_id integer primary key, volume text, title text, title_key text, _data text,"
				+ " mime_type text, is_notification integer, is_ringtone integer, is_alarm integer, is_music integer, is_drm integer)");
		for (String title : NOTIFICATION_SOUNDS) {
			db.execSQL("insert into audio(volume, title, title_key, _data, mime_type, is_notification, is_ringtone, is_alarm, is_music, is_drm)"
					+ " values('internal', ?, ?, ?, 'audio/ogg', 1, 0, 0, 0, 0)",
					new Object[] { title, title.toLowerCase(), "/system/media/audio/notifications/" + title + ".ogg" });
		}
		return true;
	}

	/** content://media/VOLUME/audio/media[/ID] */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("audio");
		qb.appendWhere("volume=");
		qb.appendWhereEscapeString(uri.getPathSegments().get(0));
		if (uri.getPathSegments().size() > 3) {
			qb.appendWhere(" and _id=");
			qb.appendWhereEscapeString(uri.getLastPathSegment());
		}
		return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return uri.getPathSegments().size() > 3 ? "audio/ogg" : null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only");
	}
}
