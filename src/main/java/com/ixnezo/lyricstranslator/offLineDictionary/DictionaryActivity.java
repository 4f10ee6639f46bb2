/*
 * Opens the dictionary file named in the intent, keeps the chosen index and lists every entry that
 * find returns for the word, or a single no-entries row. The isStreaming extra chooses which ad is
 * set up. showEntries runs at once when TransliteratorManager.init returns true; otherwise the
 * callback runs it on the UI thread later.
 */
package com.ixnezo.lyricstranslator.offLineDictionary;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.ixnezo.lyricstranslator.R;
import com.ixnezo.lyricstranslator.ads.AdsEnum;
import com.ixnezo.lyricstranslator.ads.AdsManager;
import com.ixnezo.lyricstranslator.offLineDictionary.utils.TransliteratorManager;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the entries of the installed dictionary (extra dictFile, index indexIndex) that match the
 * tapped word (searchToken). The lookup waits until TransliteratorManager is ready.
 */
public class DictionaryActivity extends ListActivity {
	private Index index;
	private String searchToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dictionary_activity);
		searchToken = getIntent().getStringExtra("searchToken");
		setTitle(searchToken);
		try {
			RandomAccessFile raf = new RandomAccessFile(getIntent().getStringExtra("dictFile"), "r");
			// The extra defaults to 0, which is the only index a dictionary built from a word list
			// has.
			index = new Dictionary(raf).indices.get(getIntent().getIntExtra("indexIndex", 0));
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
			// If the file is missing or unreadable, the screen closes before any ad is set up or
			// any lookup is made.
			finish();
			return;
		}
		new AdsManager(this).definisciCustomAd(getIntent().getBooleanExtra("isStreaming", false)
				? AdsEnum.DISPLAY_STREAMING : AdsEnum.DISPLAY_LOCAL);

		if (TransliteratorManager.init(new TransliteratorManager.Callback() {
			@Override
			public void onTransliteratorReady() {
				// The callback may arrive on another thread, so the adapter is set through
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showEntries();
					}
				});
			}
		})) {
			showEntries();
		}
	}

	private void showEntries() {
		List<String> rows = new ArrayList<String>();
		for (Entry entry : index.find(searchToken)) {
			rows.add(entry.word + " — " + entry.translation);
		}
		if (rows.isEmpty()) {
			rows.add(getString(R.string.dictionary_no_entries, searchToken));
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
