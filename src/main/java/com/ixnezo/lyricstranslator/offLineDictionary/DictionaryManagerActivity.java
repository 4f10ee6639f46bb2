/*
 * Shows each dictionary from MyApplication.getAllDictionaries with its status, and installs one
 * when tapped. The install runs on a new thread: it parses the bundled tab-separated list into a
 * Dictionary and writes it to a temporary file. That file is then renamed to the path getPath
 * gives, and the list is rebuilt on the UI thread so the row shows as installed. Tapping a
 * dictionary that is already installed does nothing.
 */
package com.ixnezo.lyricstranslator.offLineDictionary;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixnezo.lyricstranslator.MyApplication;
import com.ixnezo.lyricstranslator.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the dictionaries the app offers and which of them are on the device; a tap on one that is
 * not installs it, building its file from the word list shipped with the app.
 */
public class DictionaryManagerActivity extends ListActivity {
	private List<DictionaryInfo> dictionaries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showDictionaries();
	}

	private void showDictionaries() {
		MyApplication application = (MyApplication) getApplication();
		// Replaced on every refresh. It must keep the same order as the rows, because a tap's
		// position indexes it.
		dictionaries = application.getAllDictionaries();
		List<String> rows = new ArrayList<String>();
		for (DictionaryInfo info : dictionaries) {
			rows.add(info.name + "\n" + getString(application.isDictionaryOnDevice(info.uncompressedFilename)
					? R.string.dictionary_on_device : R.string.dictionary_tap_to_install));
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final DictionaryInfo info = dictionaries.get(position);
		MyApplication application = (MyApplication) getApplication();
		if (application.isDictionaryOnDevice(info.uncompressedFilename)) return;
		final File path = application.getPath(info.uncompressedFilename);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							getResources().openRawResource(info.rawResId), "UTF-8"));
					Dictionary dictionary = new Dictionary(reader);
					reader.close();
					// Written beside it first, so a half-written file never counts as installed.
					File tmp = new File(path.getPath() + ".tmp");
					RandomAccessFile raf = new RandomAccessFile(tmp, "rw");
					// Setting the length to 0 cuts off any leftover .tmp file from an earlier
					// attempt that is longer than the new data.
					raf.setLength(0);
					dictionary.write(raf);
					raf.close();
					tmp.renameTo(path);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The list refreshes after a failure too, and then shows the unchanged status.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showDictionaries();
					}
				});
			}
		}).start();
	}
}
