/*
 * Shows a borderless popup with a title word, a scrollable message and a button that speaks the
 * title through Android text-to-speech. The constructor inflates the layout and creates the speech
 * engine. The engine's asynchronous onInit sets the language from the language_from preference and
 * hides the speak button when speech cannot work. setTitle also hides the button for empty or
 * multiword titles. The OK button dismisses the dialog, and onStop shuts the engine down.
 */
package com.ixnezo.lyricstranslator.onLineTranslation;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnezo.lyricstranslator.R;

import java.util.HashMap;
import java.util.Locale;

public class CustomDialog extends Dialog implements View.OnClickListener, TextToSpeech.OnInitListener {
	TextView mTitle = null;
	TextView mMessage = null;
	Button okButton;
	Button talkButton;
	View view = null;
	Context mContext;
	TextToSpeech talker;
	Animation animation;

	public CustomDialog(final Context context) {
		super(context);
		
		mContext=context;
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
		// Engine setup is asynchronous; onInit is called back on this dialog once the engine is
		// ready or has failed.
		talker = new TextToSpeech(context, this);
		view = getWindow().getDecorView();
		// Clears the default window background so only the layout's own drawing shows.
		view.setBackgroundResource(android.R.color.transparent);

		mTitle = findViewById(R.id.dialogTitle);
		mMessage = findViewById(R.id.dialogMessage);

		okButton = findViewById(R.id.OkButton);
		okButton.setOnClickListener(this);
		
		animation = AnimationUtils.loadAnimation(context, R.anim.buttons_anim);
		talkButton = findViewById(R.id.talkButton);
		talkButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Speaks the popup's own word, its title.
				talkButton.startAnimation(animation);
				say(mTitle.getText().toString(), context);
			}
		});
	}

	/**
	 * Only the OK button uses this listener; the speak button has its own.
	 */
	public void onClick(final View v) {
		if (v == okButton) {
			dismiss();
		} 
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Each popup is shown once, so its engine is released when it closes.
		talker.shutdown();
	}

	@Override
	public void setTitle(final CharSequence title) {
		super.setTitle(title);
		mTitle.setText(title);
		
		// Speech is offered only for a single word: "hello" keeps the button, while "hello world"
		// or an empty title hides it, and nothing here shows it again.
		if (title.toString().isEmpty() || title.toString().contains(" ")) {
			talkButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void setTitle(final int titleId) {
		super.setTitle(titleId);
		mTitle.setText(mContext.getResources().getString(titleId));
	}

	public void setMessage(final CharSequence message, final boolean alignLeft) {
		mMessage.setText(message);
		
		// Left alignment is applied but never undone; otherwise the layout's own gravity stands.
		if (alignLeft) {
			mMessage.setGravity(Gravity.LEFT);
		}
		
		// Lets a long message scroll inside its TextView.
		mMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	public void setMessage(final int messageId) {
		mMessage.setText(mContext.getResources().getString(messageId));
		mMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
	}
	
	@SuppressLint("NewApi")
	private void say(String text2say, Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "utteranceID");
		talker.speak(text2say,TextToSpeech.QUEUE_FLUSH,params);
	}
	
	@Override
    public void onInit(final int status) {
        try {
            if (status == TextToSpeech.SUCCESS) {
            	
            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            	// The speech language follows the source-language preference and defaults to "en".
            	String userLang = prefs.getString("language_from", "en");
            	
            	int result = talker.setLanguage(new Locale(userLang));

            	// Either result means this locale cannot be spoken, so the user is told and the
            	// button is hidden.
            	if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            		Toast.makeText(mContext, "Language not supported", Toast.LENGTH_LONG).show();
            		if (talkButton != null) {
            			talkButton.setVisibility(View.INVISIBLE);
            		}
            	}
            	
            } else {
            	if (talkButton != null) {
            		talkButton.setVisibility(View.INVISIBLE);
            	}
            }

            // warm up the engine with an empty utterance
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "utteranceID");
            // If talker is null, a fresh engine is made with this same listener, which leads to
            // another onInit call.
            if (talker == null) {
                talker = new TextToSpeech(mContext, this);
            }
            if (talker != null) {
                talker.speak("", TextToSpeech.QUEUE_FLUSH, params);
            }

        } catch (IllegalStateException e) {
        	// Any failure during setup leaves the dialog usable, with only the speak button
        	// hidden.
        	if (talkButton != null) {
        		talkButton.setVisibility(View.INVISIBLE);
        	}
        } catch (Exception e) {
        	if (talkButton != null) {
        		talkButton.setVisibility(View.INVISIBLE);
        	}
        }
    }
}
