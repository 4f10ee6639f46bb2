/*
 * Finds lyrics for one track and lets the user pick a search result to display. onCreate takes the
 * track from the "songData" extra, else from NowPlaying or the "Track.*" intent extras, fills the
 * title and artist fields, then starts a thread with its own Looper. That thread either sends
 * lyrics already stored with the track straight to LyricsDisplayActivity, or runs
 * LyricViewer.fillLyrics, whose handler messages leave NowPlaying's static name, artist and link
 * lists for doPopulateList to show on the UI thread. Picking a row fetches that link's lyrics and
 * launchIntent opens the display. The player buttons act on the bound MusicService only when
 * MyApplication.internalPlayerMode is set.
 */
package com.ixnezo.lyricstranslator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixnezo.lyricstranslator.ads.AdsEnum;
import com.ixnezo.lyricstranslator.ads.AdsManager;
import com.ixnezo.lyricstranslator.lyricsDownloader.utils.LyricViewer;
import com.ixnezo.lyricstranslator.lyricsDownloader.utils.NowPlaying;
import com.ixnezo.lyricstranslator.lyricsDownloader.utils.Track;
import com.ixnezo.lyricstranslator.models.SongData;
import com.ixnezo.lyricstranslator.models.SongDataTypeEnum;
import com.ixnezo.lyricstranslator.picksongs.PickSongsTabsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The suppression covers the anonymous Handler subclasses built in searchLyricsAndPopulateList and
 * getLyricsAndStartIntent.
 */
@SuppressLint("HandlerLeak")
public class LyricsSongListActivity extends Activity {

	private Animation animation;
	/**
	 * Reassigned by getLyricsAndStartIntent, so the dismiss calls in the handlers, onStop and
	 * onDestroy reach only the latest dialog.
	 */
	private ProgressDialog progress;
	/**
	 * Null when no source gives a title; many branches below (error texts, refreshMusicStatus,
	 * launchIntent) depend on that.
	 */
	Track mTrack = null;
	private String currentLyrics;
	/**
	 * Written on the search thread and read by onDestroy on the UI thread, hence volatile.
	 */
	private volatile Looper myLooper;
	private ImageButton musicPlayerBtm;
	private ImageButton pausePlayBtm;
	private ImageButton nextSong;
	private ImageButton previousSong;
	private ImageButton searchButton;
	private EditText title;
	private EditText artist;
	private MusicService musicSrv;
	private Intent playIntent;
	private Boolean serviceBounded = false;
	/**
	 * Set once in onCreate from the extra's source type; it picks video URL versus mp3 path and
	 * which display activity is launched.
	 */
	private Boolean streamingMode;

	//musicConnection
	private ServiceConnection musicConnection = new ServiceConnection(){

	    @Override
	    public void onServiceConnected(ComponentName name, IBinder service) {
	    	// Set here rather than at bindService, so onPause unbinds only after a connection
	    	// exists; unbinding an unbound connection throws IllegalArgumentException.
	    	serviceBounded = true;
	        MusicService.MusicBinder binder = (MusicService.MusicBinder)service;
	        
	        musicSrv = binder.getService();
	        if(musicSrv != null){
	          // Brings the play/pause icon in line with the service's state as soon as the service
	          // is reachable.
	          checkPlayOrPause();
	        }
	    }

	    @Override
	    public void onServiceDisconnected(ComponentName name) {
	    }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	
		// permitAll lifts every StrictMode check for the main thread, on which onCreate runs.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
        .permitAll().build();
		StrictMode.setThreadPolicy(policy); 
		
		setContentView(R.layout.lyrics_song_list_activity);
		
		animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buttons_anim);
		
		
		title = findViewById(R.id.editTextTitle);
        artist = findViewById(R.id.editTextArtist);
        searchButton = findViewById(R.id.customSearch);
		
		
		musicPlayerBtm = findViewById(R.id.musicplayer);
		pausePlayBtm = findViewById(R.id.pauseplay);
        nextSong = findViewById(R.id.next_song);
        previousSong = findViewById(R.id.prev_song);
        // Either flag hides the same three controls; internalPlayerMode keeps them visible in both
        // cases.
        if(MyApplication.hidePlayerControls && !MyApplication.internalPlayerMode){
        	pausePlayBtm.setVisibility(View.GONE);
	        nextSong.setVisibility(View.GONE);
	        previousSong.setVisibility(View.GONE);
        }
        if(MyApplication.hidePlayerControlsBecauseSpotify && !MyApplication.internalPlayerMode){
        	pausePlayBtm.setVisibility(View.GONE);
	        nextSong.setVisibility(View.GONE);
	        previousSong.setVisibility(View.GONE);
        }
        
        searchButton.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				//animation
		        searchButton.startAnimation(animation);
		        //torno alla prima schermata e ci passo titolo e artista
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(title.getWindowToken(),0);
				
				// searchAgainLyrics finishes this activity and starts a new instance with the
				// typed values.
				searchAgainLyrics();
			}
		});
        
        musicPlayerBtm.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				//animation
				musicPlayerBtm.startAnimation(animation);
				// Playback of the internal player is paused before the user is sent to the song
				// picker.
				if(MyApplication.internalPlayerMode && musicSrv != null)
				{
					if(musicSrv.isPng()){
						musicSrv.pausePlayer();
					}
					
				}
				Intent intent = new Intent(LyricsSongListActivity.this, PickSongsTabsActivity.class);
				startActivity(intent);
			}
		});
        
        pausePlayBtm.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				//animation
				pausePlayBtm.startAnimation(animation);
				
				// Outside internal player mode this button does nothing but animate. The pause
				// drawable is shown while playing and pauseplay while paused, matching
				// checkPlayOrPause.
				if(MyApplication.internalPlayerMode && musicSrv != null){
					if(musicSrv.isPng()){
						musicSrv.pausePlayer();
						pausePlayBtm.setImageResource(R.drawable.pauseplay);
					}
					else{
						// With no song list there is nothing to resume, so the picker opens
						// instead of calling go().
						if(MyApplication.songList == null || MyApplication.songList.isEmpty())
						{
							Intent intent = new Intent(LyricsSongListActivity.this, PickSongsTabsActivity.class);
							startActivity(intent);
						}
						else
						{
							musicSrv.go();
							pausePlayBtm.setImageResource(R.drawable.pause);
						}
					}
				}
			}
		});
        
        nextSong.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				//animation
				nextSong.startAnimation(animation);
				// Same guard as pause/play: a null or empty song list opens the picker instead of
				// skipping.
				if(MyApplication.internalPlayerMode && musicSrv != null){
					if(MyApplication.songList == null || MyApplication.songList.isEmpty())
					{
						Intent intent = new Intent(LyricsSongListActivity.this, PickSongsTabsActivity.class);
						startActivity(intent);
					}
					else
					{
						musicSrv.playNext();
					}
				}
			}
		});
        
        previousSong.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				//animation
				previousSong.startAnimation(animation);
				
				if(MyApplication.internalPlayerMode && musicSrv != null){
					if(MyApplication.songList == null || MyApplication.songList.isEmpty())
					{
						Intent intent = new Intent(LyricsSongListActivity.this, PickSongsTabsActivity.class);
						startActivity(intent);
					}
					else
					{
						musicSrv.playPrev();
					}
				}
			}
		});
        
		// When the extra is absent, streamingMode ends up false.
		SongData songData = (SongData)getIntent().getSerializableExtra("songData");
		if(songData != null && songData.getSourceType() == SongDataTypeEnum.STREAMING) {
			streamingMode = true;
		} else {
			streamingMode = false;
		}

		// The stored NowPlaying track is cleared in non-streaming mode before the getTrack
		// fallback below consults it.
		if(!streamingMode) {
			NowPlaying np = new NowPlaying();
			np.clearTrack();
		}

		// A track from the SongData extra wins; getTrack is asked only when that gives null.
		mTrack = getTrackFromSongData(songData);
		if (mTrack == null) mTrack = getTrack();

		// In streaming mode, or when no track was found, the fields come from the last values
		// saved by searchAgainLyrics, and they also overwrite the track's own title and artist.
		if(!streamingMode && mTrack != null)
		{
			title.setText(mTrack.getTitle());
			artist.setText(mTrack.getArtist());

		}
		else {

			title.setText(MyApplication.lastStreamingTitle);
			artist.setText(MyApplication.lastStreamingArtist);

			if(mTrack != null) {
				mTrack.setTitle(MyApplication.lastStreamingTitle);
				mTrack.setArtist(MyApplication.lastStreamingArtist);
			}

			//quando è in streaming nascondo tutti questi bottoni
			pausePlayBtm.setVisibility(View.GONE);
			nextSong.setVisibility(View.GONE);
			previousSong.setVisibility(View.GONE);
			musicPlayerBtm.setVisibility(View.GONE);

		}


		// Shown before the search thread starts; dismissed by a search handler, by the
		// stored-lyrics branch, or by onStop/onDestroy.
		progress = ProgressDialog.show(LyricsSongListActivity.this, "", "Loading");
	    progress.setCancelable(true);
	    progress.setCanceledOnTouchOutside(false);


		// The thread prepares its own Looper so the no-argument Handler created in
		// searchLyricsAndPopulateList binds to it; its messages are handled here, which is why
		// populateList posts its view work to the UI thread.
		Runnable runnable = new Runnable() {
	        
	        @Override
	        public void run() {
	            Looper.prepare(); //Initialize Looper
	            // Kept at once, so onDestroy can quit it even while the first search still runs.
	            myLooper = Looper.myLooper();
	            
	        	// Stored lyrics skip the search, unless the intent says the user came back from
	        	// the display activity, in which case a search runs instead of sending the user
	        	// forward again.
	        	if(mTrack != null && mTrack.getLyrics() != null && !mTrack.getLyrics().isEmpty() && nonVengoDaDisplayActivity())
	            {
	        		Intent intent = new Intent(LyricsSongListActivity.this, LyricsDisplayActivity.class);
					
					SongData songData = new SongData();
					songData.setTitle(mTrack.getTitle());
					songData.setArtist(mTrack.getArtist());
					songData.setMp3Path(mTrack.getPath());
					songData.setLyrics(mTrack.getLyrics());
					// Marks the lyrics as already saved, as they came from the track rather than
					// from a search.
					songData.setLyricsAlreadySaved(true);
					intent.putExtra("songData", songData);
					startActivity(intent);
	                
	                progress.dismiss();
	            }
	            else{
	            	
	            	searchLyricsAndPopulateList();
	            }
	            
	            // Blocks here, serving the search handlers' messages, until onDestroy quits it.
	            Looper.loop();                  // Running the looper  
	            myLooper.quit();                //Quit the looper 
	        }
	        
	    };
	    
	    new Thread(runnable).start();
		
		//adattamenti x il player
		clearNotification();
		playIntent = new Intent(this, MusicService.class);
		// BIND_AUTO_CREATE creates the service if needed; musicSrv is filled only when
		// onServiceConnected fires.
		bindService(MyApplication.createExplicitFromImplicitIntent(this, playIntent), musicConnection, Context.BIND_AUTO_CREATE);
		
		AdsManager adsManager = new AdsManager(this);
		adsManager.definisciCustomAd(AdsEnum.SONG_LIST);
		
		

	}
	
	/**
	 * Dereferences musicSrv without a check; its caller in onServiceConnected has already tested
	 * it for null.
	 */
	private void checkPlayOrPause(){
		if(musicSrv.isPng()){
			pausePlayBtm.setImageResource(R.drawable.pause);
		}
		else{
			pausePlayBtm.setImageResource(R.drawable.pauseplay);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}

	
	@Override
	  public void onResume() {
	   super.onResume();
	   
	   // True only while this activity is in the foreground; onPause sets it back to false.
	   NowPlaying.isLyTransInUse = true;
	  }

	@Override
	  public void onPause() {
	    // The flag guards against unbinding twice across repeated pauses.
	    if(serviceBounded){
	    	unbindService(musicConnection);
	    	serviceBounded=false;
	    }
		super.onPause();
	    
	    NowPlaying.isLyTransInUse = false;
	  }

	/**
	 * Pauses internal playback, finishes, and reopens the picker with FLAG_ACTIVITY_CLEAR_TOP so
	 * an existing picker instance in the task is brought forward and the activities above it are
	 * removed.
	 */
	@Override
	public void onBackPressed() {
		//evento di musica sul player
		if(MyApplication.internalPlayerMode && musicSrv != null)
		{
			if(musicSrv.isPng()){
				musicSrv.pausePlayer();
			}
			
		}
		
	    finish();
	    Intent i = new Intent(LyricsSongListActivity.this, PickSongsTabsActivity.class);
	    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //TOP
	    startActivity(i);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(progress != null)
			progress.dismiss();
		// Ends the search thread, which would otherwise loop on, holding its handlers and this
		// activity.
		if(myLooper != null)
			myLooper.quit();

	}

	@Override
	protected void onStop() {
		super.onStop();
		if(progress != null)
			progress.dismiss();

	}
	
	/**
	 * True unless the intent carries backToListSong set to true; a missing extra counts as false.
	 */
	private boolean nonVengoDaDisplayActivity() {
		return !getIntent().getBooleanExtra("backToListSong", false);
	}

	/**
	 * When mTrack is null the NowPlaying track is preferred, and the intent's "Track.*" extras are
	 * read only if that is null.
	 */
	private Track getTrack() {
		// Se self-launch allora va ripreso dall'intent, altrimenti dal static
		Track track;
		if(mTrack == null)
		{
			NowPlaying np = new NowPlaying();
			track = np.getTrack() != null ? np.getTrack() : getTrackFromIntent();
		}
		else
		{
			track = mTrack;
		}
		return track;
	}

	/**
	 * Returns null only when both title and artist extras are missing; with only "Track.title"
	 * set, the Track gets a null artist and null for the other absent extras.
	 */
	private Track getTrackFromIntent() {
		final Intent i = getIntent();
		String title = i.getStringExtra("Track.title");
		String artist = i.getStringExtra("Track.artist");
		String album = i.getStringExtra("Track.album");
		String year = i.getStringExtra("Track.year");
		String path = i.getStringExtra("Track.path");
		String lyrics = i.getStringExtra("Track.lyrics");
		return title == null && artist == null ? null
				: new Track(artist, title, album, year, path, lyrics);
	}

	/**
	 * Relies on streamingMode already being set, since it chooses the video URL or the mp3 path. A
	 * null or empty title yields null even when an artist is present; album and year become empty
	 * strings.
	 */
	private Track getTrackFromSongData(SongData songData) {
		Track track = null;
		if(songData != null) {
			String title = songData.getTitle();
			String artist = songData.getArtist();
			String mediaPath = streamingMode ? songData.getVideoUrl() : songData.getMp3Path();
			if(title != null && !title.isEmpty()){
				track = new Track(artist, title, "", "", mediaPath, songData.getLyrics(), songData.getVideoId());
			}
		}
		return track;
	}

	private void searchLyricsAndPopulateList()
	{
		
		// Direct-link state left from an earlier pick is reset so fillLyrics searches by title and
		// artist. With no track, both are searched as empty strings.
		NowPlaying.searchWithAZLyricsDirectLink = false;
		NowPlaying.searchWithLyricsWikiaDirectLink = false;
		NowPlaying.lyricsDirectLink = null;
		
		
		String title = "";
		if(mTrack != null)
			title = mTrack.getTitle();
		String artist = "";
		if(mTrack != null)
			artist = mTrack.getArtist();
		
		// Code 0 keeps the lists as LyricViewer filled them; codes 2 and 3 clear all three first,
		// so doPopulateList takes its empty branch. Other codes are ignored.
		final Handler handler = new Handler()
		{
			
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					case 0:
						populateList();
						progress.dismiss();
						break;
					case 2:
						NowPlaying.listOfLyricsNameToSelect.clear();
						NowPlaying.listOfLyricsArtistToSelect.clear();
						NowPlaying.listOfLyricsLinksToSelect.clear();
						populateList();
						progress.dismiss();
						break;
					case 3:
						NowPlaying.listOfLyricsNameToSelect.clear();
						NowPlaying.listOfLyricsArtistToSelect.clear();
						NowPlaying.listOfLyricsLinksToSelect.clear();
						populateList();
						progress.dismiss();
						break;
				}
			}
			
		};
		
		LyricViewer ly = new LyricViewer(title, artist, "", "", getBaseContext());
		ly.fillLyrics(handler);
		
	}
	
	/**
	 * Handler messages arrive on the search thread, so the view work is posted to the UI thread.
	 * With no track and music already active, refreshMusicStatus also runs after the list is
	 * built.
	 */
	private void populateList(){
		
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				doPopulateList();
				if(mTrack == null){
					AudioManager mAudioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
	
					if(mAudioManager.isMusicActive()){
						refreshMusicStatus();
					}
				}
			}
		});

	}
	
	private void doPopulateList(){
		
		final ListView lv = findViewById(R.id.listSongs);
		
		// An empty result first triggers refreshMusicStatus once per MyApplication.firstRefresh;
		// later empty results show the error views.
		if(NowPlaying.listOfLyricsNameToSelect.isEmpty())
		{
			lv.setVisibility(View.INVISIBLE);
			if(MyApplication.firstRefresh)
			{
				MyApplication.firstRefresh = false;
				refreshMusicStatus();
			}
			else
			{
				showErrorsNoLyrics();
			}
		}
		else
		{
			// The lists are copied into arrays so the click listener indexes the same data even if
			// NowPlaying's lists change later.
			final String[] titles = NowPlaying.listOfLyricsNameToSelect.toArray(new String[NowPlaying.listOfLyricsNameToSelect.size()]);
			final String[] artists = NowPlaying.listOfLyricsArtistToSelect.toArray(new String[NowPlaying.listOfLyricsArtistToSelect.size()]);
			final String[] links = NowPlaying.listOfLyricsLinksToSelect.toArray(new String[NowPlaying.listOfLyricsLinksToSelect.size()]);
			List<HashMap<String, String>> mArray = new ArrayList<HashMap<String, String>>();
			
			
			for(int i = 0; i < titles.length; i++)
			{
				String pos1 = titles[i];
				String pos2;
				// The artist list may be shorter than the titles; a missing artist becomes "".
				// Links are indexed by position directly when a row is clicked.
				if(artists.length <= i){
					pos2 = "";
				}
				else{
					pos2 = artists[i];
				}
				HashMap<String, String> map = new HashMap<String, String>();
			    map.put("item", pos1);
			    map.put("details", pos2);
			    mArray.add(map);
			}
			
			String[] from = {"item", "details"};
			int[] to = {android.R.id.text1, android.R.id.text2};
			
			final String[] colors = new String[] { "#4D000000", "#33000000" };
			SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), mArray, android.R.layout.simple_list_item_2, from, to){
				
				@Override
			    public View getView(int position, View convertView, ViewGroup parent) {
			        // Get the current item from ListView
			        View view = super.getView(position,convertView,parent);
			        // Backgrounds alternate by row: position 0 gets colors[0], 1 gets colors[1], 2
			        // wraps back to colors[0].
			        int colorPos = position % colors.length;
			        view.setBackgroundColor(Color.parseColor(colors[colorPos]));
			        return view;
			    }
			};
			// Assign adapter to ListView
			lv.setAdapter(adapter);
			
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				
				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						final int position, final long id) {
					getLyricsAndStartIntent(titles, links, position);
				}
			});
		}
	}
	
	private void showErrorsNoLyrics(){
		// Offline shows the connection error with a settings button; online with a track shows
		// not-found and sends an analytics event labelled with the title; a null track also shows
		// the no-song texts, whether online or not.
		Boolean noConnection = !MyApplication.isOnline(getBaseContext());
		LinearLayout layout = findViewById(R.id.errorsLayout);
		
		layout.setVisibility(View.VISIBLE);
		if(noConnection)
		{
			TextView connectionError = findViewById(R.id.connectionError);
			TextView connectionErrorInfo = findViewById(R.id.connectionErrorInfo);
			ImageButton connectionErrorBtm = findViewById(R.id.connectionErrorBtm);
			
			connectionError.setVisibility(View.VISIBLE);
			connectionErrorInfo.setVisibility(View.VISIBLE);
			connectionErrorBtm.setVisibility(View.VISIBLE);
			
			connectionErrorBtm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
					
				}
			});
			
		}
		else if(mTrack != null){
			TextView notFoundError = findViewById(R.id.notFoundError);
			notFoundError.setVisibility(View.VISIBLE);
			
			Tracker t = ((MyApplication) getApplication()).getTracker();
			t.send(new HitBuilders.EventBuilder()
	        .setCategory("NoLyrics")
	        .setAction("Nessun testo trovato")
	        .setLabel(mTrack.getTitle())
	        .build());
		}
		if(mTrack == null)
		{
			TextView noSongPlayingError = findViewById(R.id.noSongPlayingError);
			TextView noSongPlayingCheckError = findViewById(R.id.noSongPlayingCheckError);
			
			noSongPlayingError.setVisibility(View.VISIBLE);
			noSongPlayingCheckError.setVisibility(View.VISIBLE);
			
			noSongPlayingError.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LyricsSongListActivity.this, PickSongsTabsActivity.class);
					startActivity(intent);
					
				}
			});
			
			noSongPlayingCheckError.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LyricsSongListActivity.this, PickSongsTabsActivity.class);
					startActivity(intent);
					
				}
			});
		}
	}
	
	private void getLyricsAndStartIntent(final String[] titles, final String[] links, final int position)
	{
		// Built on the UI thread from the row click, so handleMessage runs there and launchIntent
		// is called directly. Code 0 carries the lyrics text in msg.obj; codes 2 and 3 only close
		// the dialog.
		final Handler handler = new Handler()
		{
			
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					
					case 0:
						currentLyrics = (String)msg.obj;
						launchIntent(currentLyrics);
						progress.dismiss();
						break;
					case 2:
						progress.dismiss();
						break;
					case 3:
						progress.dismiss();
						break;
				}
			}
			
		};

		// Replaces the field, so onStop and onDestroy dismiss this dialog rather than the first
		// one.
		progress = ProgressDialog.show(LyricsSongListActivity.this, "", "Loading");
	    progress.setCancelable(true);
	    progress.setCanceledOnTouchOutside(false);
		
		String rightText = titles[position];
		String rightLink = links[position];
		
		//dico nel metodo che cercherà un lyrics con direct link
		NowPlaying.lyricsDirectLink = rightLink;
		// An earlier pick's flag is cleared, so only this link's flag is set.
		NowPlaying.searchWithAZLyricsDirectLink = false;
		NowPlaying.searchWithLyricsWikiaDirectLink = false;
			
		if(rightLink.startsWith("http://www.azlyrics.com/lyrics"))
			NowPlaying.searchWithAZLyricsDirectLink = true;
		else if(!rightLink.startsWith("http")) //strumentale
		{
			//non devo caricare niente e neanche dismettere il progress
			this.launchIntent(rightLink);
			return;
		}
		else
			NowPlaying.searchWithLyricsWikiaDirectLink = true;
		
		//per l'intento del display ho bisogno solo dei titoli. Il resto lo prendo dal Track se c'e
		//e gli passo comunque quel poco che posso
		
		LyricViewer ly = new LyricViewer(rightText, "", "", "", getBaseContext());
		// LyricViewer gets only the chosen result's title; the artist is passed empty and the
		// direct-link fields steer the lookup.
		ly.fillLyrics(handler);

	}
	
	
	   /**
	    * The streaming branch dereferences mTrack, so it needs a track. Streaming appends five
	    * newlines to the lyrics.
	    */
	   private void launchIntent(String currentLyrics) {

		   	// The non-streaming branch tolerates a null track and sends null title and path. Both
		   	// branches use mTrack.toString() as the title, not getTitle.
		   	if(streamingMode) {
				Intent intent = new Intent(LyricsSongListActivity.this, LyricsDisplayStreamingActivity.class);
				
				SongData songData = new SongData();
				
				songData.setTitle(mTrack.toString());
				songData.setVideoUrl(mTrack.getPath());
				songData.setVideoId(mTrack.getVideoId());
				songData.setLyrics(currentLyrics + "\n\n\n\n\n");
				songData.setSourceType(SongDataTypeEnum.STREAMING);
				intent.putExtra("songData", songData);
				startActivity(intent);
			} else {
				Intent intent = new Intent(LyricsSongListActivity.this, LyricsDisplayActivity.class);
				
				SongData songData = new SongData();
				
				songData.setTitle(mTrack != null ? mTrack.toString() : null);
				songData.setMp3Path(mTrack != null ? mTrack.getPath() : null);
				songData.setLyrics(currentLyrics);
				songData.setSourceType(SongDataTypeEnum.MP3);
				intent.putExtra("songData", songData);
				startActivity(intent);
			}
		}
	   
	   /**
	    * The typed values are saved in MyApplication so the next instance can show them in
	    * streaming mode or when it finds no track. finish() is called first; startActivity still
	    * works afterward.
	    */
	   private void searchAgainLyrics() {
	    	String newTitle = title.getText().toString();
	        String newArtist = artist.getText().toString();

	        MyApplication.lastStreamingTitle = newTitle;
	        MyApplication.lastStreamingArtist = newArtist;

			//torno alla prima schermata e ci passo titolo e artista
			finish(); //mi chiudo
			if(mTrack == null)
			{
				// A placeholder track with empty lyrics is made so the setters below have a
				// target.
				mTrack = new Track(null, null, null, null, null, "");
			}
			
			mTrack.setArtist(newArtist);
			mTrack.setTitle(newTitle);

			if(!streamingMode) {
				// The typed values replace the extras that getTrackFromIntent reads, and the title
				// and artist of the songData that onCreate reads before them; the path and the
				// other extras stay.
				SongData songData = (SongData)getIntent().getSerializableExtra("songData");
				if(songData != null) {
					songData.setTitle(newTitle);
					songData.setArtist(newArtist);
					getIntent().putExtra("songData", songData);
				}
				startActivity(getIntent().putExtra("Track.title", newTitle)
						.putExtra("Track.artist", newArtist));
			} else {
				// The new instance reads title, artist, video URL and video id from this SongData
				// in getTrackFromSongData.
				SongData songData = new SongData();
				songData.setTitle(newTitle);
				songData.setArtist(newArtist);
				songData.setVideoUrl(mTrack != null ? mTrack.getPath() : null);
				songData.setVideoId(mTrack.getVideoId());
				songData.setSourceType(SongDataTypeEnum.STREAMING);

				Intent intent = new Intent(LyricsSongListActivity.this, LyricsSongListActivity.class);
				intent.putExtra("songData", songData);
				startActivity(intent);
			}
		}

	    /**
	     * Acts only in internal player mode. It plays through the service when both it and a
	     * non-empty song list exist, otherwise it opens the picker.
	     */
	    private void refreshMusicStatus() {
		    if(MyApplication.internalPlayerMode){
		    if(musicSrv != null && MyApplication.songList != null && !MyApplication.songList.isEmpty())
		    {
				musicSrv.playSong();
		    }
		    else
		    {
	      		Intent intent = new Intent(LyricsSongListActivity.this, PickSongsTabsActivity.class);
	    		startActivity(intent);
		    }
		    }
		  }
	    
		private void clearNotification() {
			// La devo eliminare per tutte le interfacce.
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancels the notification posted under this fixed id; cancelling an id with no
			// notification has no effect.
			mNotificationManager.cancel(17777);
		}

	   
}
