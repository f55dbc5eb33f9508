/*
 * Plays one streamed MP3 per music genre and sends a user suggestion to the server through
 * MainActivity.sendMessageToServer. The spinner position sets Genre to "1" to "10", which picks
 * the stream when Play is pressed; changing genre while playing or paused resets the player so the
 * next press starts the new genre. The Play button moves between three states: playing to paused,
 * paused to resumed, and otherwise setting up, preparing asynchronously and starting in onPrepared
 * while reporting a "play" event. While playing, a background thread moves the SeekBar once a
 * second, and MusicSeekListener seeks when the user drags it. A banner ad is loaded into the
 * layout's ad view.
 */
package com.evdanix.unicallb;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicActivity extends Activity {


	private static final String TAG = "MusicActivity";
	
	Button ButtonBack;	
	Button ButtonSend;	
	Button ButtonPlay;
	private static String Suggestion;
	
	EditText d_Suggestion;
	Spinner  d_Genre;
	/**
	 * Genre number as a string, "1" to "10", set from the spinner position plus one and read when
	 * Play starts a new stream.
	 */
	private static String Genre;
	public static TextView textNum;
	
	public static Context cContext;
	
	/**
	 * Created with the field, before onCreate, and left package-visible so MusicSeekListener can
	 * seek it.
	 */
	MediaPlayer mPlayer = new MediaPlayer();
    Uri Music;
    SeekBar music_progress;
	/**
	 * True after Play paused the stream; cleared on resume and on a genre change. Being static, it
	 * is shared by every instance of the activity.
	 */
	private static boolean ispause;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
        
        AdView banners = new AdView(this);
        banners.setAdSize(AdSize.SMART_BANNER);
        banners.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		        
        cContext=this;
        StopSound();
        
		ButtonBack=(Button)findViewById(R.id.ButtonBack);
		ButtonSend=(Button)findViewById(R.id.ButtonSend);
		ButtonPlay=(Button)findViewById(R.id.ButtonPlay);		
		
		d_Suggestion=(EditText)findViewById(R.id.editSuggestion);		
		d_Genre=(Spinner)findViewById(R.id.genreSpinner); 
		textNum=(TextView)findViewById(R.id.textNum);
		
		music_progress = (SeekBar)findViewById(R.id.music_progress);
		
		String classic= getString(R.string.text_classic);
        String pop= getString(R.string.text_pop);
        String dance= getString(R.string.text_dance);
        String rock= getString(R.string.text_rock);
        String moviemusic= getString(R.string.text_movie);
        String folk= getString(R.string.text_folk);
        String koreanfolk= getString(R.string.text_korean_folk);
        String koreanclassic= getString(R.string.text_korean_classic);      
        String nursery= getString(R.string.text_children);
        String national= getString(R.string.text_national);
        
        List<String> list = new ArrayList<String>();	        
        list.add(classic);
        list.add(pop);
        list.add(dance);       
        list.add(rock);
        list.add(moviemusic);
        list.add(folk);
        list.add(koreanfolk);
        list.add(koreanclassic);
        list.add(nursery);
        list.add(national);
         
        // List order matters: the listener below maps position 0 to 9 onto genres 1 to 10, so
        // reordering the list changes which stream each label plays.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        d_Genre.setAdapter(dataAdapter);
        d_Genre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
            @Override 
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) { 
                // Each case stores position plus one, so position 0 gives "1" and 9 gives "10".
                // Resetting the player when it was playing or paused returns it to idle, so the
                // next Play press loads the new genre instead of resuming the old one.
                switch (arg2) { 
                case 0: 
                	Genre = String.format ("%d" , 1); 
                	if(mPlayer.isPlaying() || ispause){
	                	ButtonPlay.setText(R.string.button_play);
	                	ispause=false;
	                	ResetSound();	    
 
	                } 
                  	break; 
                case 1: 
                	Genre = String.format ("%d" , 2); 
                	if(mPlayer.isPlaying() || ispause){
	                	ButtonPlay.setText(R.string.button_play);
	                	ispause=false;
	                	ResetSound();
	                } 
                	break; 
                case 2: 
                	Genre = String.format ("%d" , 3); 
                	if(mPlayer.isPlaying() || ispause){
	                	ButtonPlay.setText(R.string.button_play);
	                	ispause=false;
	                	ResetSound();	                	 
	                } 
                	break; 
                case 3: 
                	Genre = String.format ("%d" , 4); 
                	if(mPlayer.isPlaying() || ispause){
	                	ButtonPlay.setText(R.string.button_play);
	                	ispause=false;
	                	ResetSound();	                	 
	                } 
                	break;
                case 4: 
                	Genre = String.format ("%d" , 5); 
                	if(mPlayer.isPlaying() || ispause){
	                	ButtonPlay.setText(R.string.button_play);
	                	ispause=false;
	                	ResetSound();	                	 
	                } 
                	break;
                case 5: 
                	Genre = String.format ("%d" , 6); 
                	if(mPlayer.isPlaying() || ispause){
	                	ButtonPlay.setText(R.string.button_play);
	                	ispause=false;
	                	ResetSound();	                	 
	                } 
                	break;
                case 6: 
                	Genre = String.format ("%d" , 7); 
                	if(mPlayer.isPlaying() || ispause){
	                	ButtonPlay.setText(R.string.button_play);
	                	ispause=false;
	                	ResetSound();	                	 
	                } 
                	break;
                case 7: 
                	Genre = String.format ("%d" , 8); 
                	if(mPlayer.isPlaying() || ispause){
	                	ButtonPlay.setText(R.string.button_play);
	                	ispause=false;
	                	ResetSound();	                	 
	                } 
                	break;
                case 8: 
                	Genre = String.format ("%d" , 9); 
                	if(mPlayer.isPlaying() || ispause){
	                	ButtonPlay.setText(R.string.button_play);
	                	ispause=false;
	                	ResetSound();	                	 
	                } 
                	break;
                case 9: 
                	Genre = String.format ("%d" , 10); 
                	if(mPlayer.isPlaying() || ispause){
	                	ButtonPlay.setText(R.string.button_play);
	                	ispause=false;
	                	ResetSound();	                	 
	                } 
                	break;
                } 
            } 
            
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });           		
		
		ButtonBack.setOnClickListener(new OnClickListener(){
    		@Override
			public void onClick (View view){ 
    			// finish does not end this method, so StopSound still runs right after it.
    			finish();
				StopSound();
    		}
    	});
	   
		ButtonSend.setOnClickListener(new OnClickListener(){
    		@Override
			public void onClick (View view){
				String sendSTR="";	
				
    			Suggestion = d_Suggestion.getText().toString();
    			// The length must be 6 to 100 characters inclusive: 5 characters are rejected, 100
    			// are accepted.
    			if(Suggestion.length() > 5 && Suggestion.length() < 101){    				
    				// The message is connectionID, "|", the text, "|", sent under "suggestion".
    				sendSTR=MainActivity.connectionID +"|"+Suggestion + "|";
    				((MainActivity) MainActivity.mContext).sendMessageToServer("suggestion", sendSTR);
        			Toast.makeText(getApplicationContext(), R.string.toast_done, Toast.LENGTH_LONG).show();
    			}
    			else{
    				Toast.makeText(getApplicationContext(), R.string.toast_length, Toast.LENGTH_LONG).show();
    			}
    		}
    	});	
		
		ButtonPlay.setOnClickListener(new OnClickListener(){
    		@Override
			public void onClick (View view){
				String sendSTR="";
        		// Three-way toggle: a playing stream is paused, a paused one is resumed, and
        		// otherwise a new stream is loaded for the current Genre.
        		if(mPlayer.isPlaying()){
                    ButtonPlay.setText(R.string.button_play);
                    PauseSound();    
                    ispause=true;
                }
        		else{	                
                    if( ispause ){
                    	PlaySound();
                    	 // The loop runs only while the player is playing, so this thread ends
                    	 // after the next pause or when the track finishes; each resume starts a
                    	 // fresh one.
                    	 Thread thread = new Thread(new Runnable() {
                             public void run() {
                                 while(mPlayer.isPlaying()){
                                     try {
                                         Thread.sleep(1000); // 1 초 지연후
                                     } catch (Exception e) {
                                         e.printStackTrace();
                                     }
                                     music_progress.setProgress(mPlayer.getCurrentPosition());
                                 }
                             }
                         });
                         thread.start();
                         
                        ispause=false;
                        ButtonPlay.setText(R.string.text_pause); 
                    }
                    else{
                    	/* StartMediaPlay */                    
                        if(Genre.equals("1"))
	        	    	{
                            Music = Uri.parse("http://files.example/server/music/classic/classic.mp3");
	        	    	}
	        	    	else if(Genre.equals("2")){
                            Music = Uri.parse("http://files.example/server/music/pop/pop.mp3");
                        }
	        	    	else if(Genre.equals("3")){
                            Music = Uri.parse("http://files.example/server/music/dance/dance.mp3");
                        }
	        	    	else if(Genre.equals("4")){
                            Music = Uri.parse("http://files.example/server/music/rock/rock.mp3");
                        }
	        	    	else if(Genre.equals("5")){
                            Music = Uri.parse("http://files.example/server/music/moviemusic/moviemusic.mp3");
                        }
	        	    	else if(Genre.equals("6")){
                            Music = Uri.parse("http://files.example/server/music/folk/folk.mp3");
                        }
	        	    	else if(Genre.equals("7")){
                            Music = Uri.parse("http://files.example/server/music/koreanfolk/koreanfolk.mp3");
                        }
	        	    	else if(Genre.equals("8")){
                            Music = Uri.parse("http://files.example/server/music/koreanclassic/koreanclassic.mp3");
                        }
	        	    	else if(Genre.equals("9")){
                            Music = Uri.parse("http://files.example/server/music/nursery/nursery.mp3");
                        }
	        	    	else if(Genre.equals("10")){
                            Music = Uri.parse("http://files.example/server/music/national/national.mp3");
                        }

                        // SetSound only starts preparation; playback begins in onPrepared below.
                        SetSound();
                        // the stream is prepared off the UI thread; it plays once prepared
                        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
                            @Override
                            public void onPrepared(MediaPlayer mp){
                                // Setting the maximum to the duration in milliseconds makes
                                // SeekBar progress equal the playback position, so a 180000 ms
                                // track dragged to 90000 seeks to its middle.
                                music_progress.setMax(
                                        mPlayer.getDuration());          
                                music_progress.setOnSeekBarChangeListener(
                                		new MusicSeekListener(MusicActivity.this)
                                );                        
                                PlaySound();                    
                                Thread thread = new Thread(new Runnable() {
                                    public void run() {
                                        while(mPlayer.isPlaying()){
                                            try {
                                                Thread.sleep(1000); // 1 초 지연후
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            music_progress.setProgress(mPlayer.getCurrentPosition());

                                        }
                                    }
                                });
                                thread.start();
                            }
                        });
                        // The label switches to pause at once, although sound starts only when
                        // preparation finishes.
                        ButtonPlay.setText(R.string.text_pause); 
                        
                        
                        // The "play" event carries connectionID and genre, for example "u1|3|".
                        sendSTR = MainActivity.connectionID +"|" + Genre + "|";
        				((MainActivity) MainActivity.mContext).sendMessageToServer("play", sendSTR);	
                    }
                }
			}
    	});
		setTitle(R.string.title_activity_music);
    }
  
    @Override
	public void onPause() {
    	
        super.onPause();
    }
	    	    
    @Override
    public void onResume() {
    	super.onResume();
    }
    @Override
	protected void onDestroy() {
    	
        // reset, not release: a progress thread may still ask the player its position
        ResetSound();
        super.onDestroy();
    }
			
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
    
    /**
     * reset returns the player to idle from any state so setDataSource is allowed; the stream type
     * is set before prepareAsync, as the player needs, so playback uses the ringtone volume, and
     * the SeekBar is zeroed for the new track.
     */
    public void SetSound(){        	
        	
        try{
        	mPlayer.reset();
        	mPlayer.setDataSource(this, Music);	
        	mPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        	mPlayer.setLooping(false);     
        	music_progress.setProgress(0);
        	mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Used on a prepared or paused player: after onPrepared and on resume.
     */
    public void PlaySound(){
    	mPlayer.start();
    }
	public void StopSound(){
    	mPlayer.stop();
    }    
    /**
     * Called only after isPlaying returned true.
     */
    public void PauseSound(){
    	mPlayer.pause();
    }    
    /**
     * Called on genre change and in onDestroy; the player can be set up again afterwards, which
     * SetSound relies on.
     */
    public void ResetSound(){
    	mPlayer.reset();
    }    
}
