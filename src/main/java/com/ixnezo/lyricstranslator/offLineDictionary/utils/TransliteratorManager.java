/*
 * Starts a one-time background warm-up of ICU transliteration and tells waiting callers when it is
 * done. init returns true at once after warm-up has finished. Before that, it queues the callback,
 * starts the worker thread on the first such call, and returns false. The thread sets ready, then
 * runs each queued callback on itself.
 */
package com.ixnezo.lyricstranslator.offLineDictionary.utils;

import com.ibm.icu.text.Transliterator;
import com.ixnezo.lyricstranslator.offLineDictionary.Index;

import java.util.ArrayList;
import java.util.List;

public class TransliteratorManager {
	private static boolean starting = false;
	private static boolean ready = false;
	private static List<Callback> callbacks = new ArrayList<Callback>();

	private static final Runnable init = new Runnable() {
		public void run() {
			// The first transliterator loads ICU's data, which is what makes it slow.
			Transliterator.createFromRules("", Index.NORMALIZER_RULES, Transliterator.FORWARD).transform("");
			List<Callback> queued;
			// The queue is copied and cleared under the class lock but run outside it, so a
			// callback that calls init does not block and finds ready already true.
			synchronized (TransliteratorManager.class) {
				ready = true;
				queued = new ArrayList<Callback>(callbacks);
				callbacks.clear();
			}
			for (Callback callback : queued) {
				callback.onTransliteratorReady();
			}
		} 
	};

	/**
	 * starting stops later calls made before readiness from spawning a second thread; a null
	 * callback is simply not queued.
	 */
	public static synchronized boolean init(Callback callback) {
		if (!ready) {
			if (callback != null) callbacks.add(callback);
			if (!starting) {
				starting = true;
				Thread th = new Thread(init);
				th.start();
			}
			return false;
		} else {
			return true;
		}
	}

	public interface Callback {
		void onTransliteratorReady();
	}
}
