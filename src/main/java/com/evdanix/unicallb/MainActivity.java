/*
 * Runs the main menu screen and keeps one websocket signaling connection open for the whole menu
 * session. onCreate builds a WebSocketRTCClient with this activity as its event sink, wires the
 * buttons, and calls connectToServer last. onConnectedToServer then fetches a Firebase token and
 * sends a "login" message. Later server events land in the callbacks, which write into the static
 * lists, adapters and views of other screens, so those screens must have set up their statics
 * before their data arrives. disconnect nulls appRtcClient, so any message sent after exit, back,
 * channel close or channel error is dropped.
 */
package com.evdanix.unicallb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.File;
import java.util.ArrayList;

/**
 * Implementing AppRTCClient.SignalingEvents lets this activity receive every server event from
 * appRtcClient, because it is passed as the listener in onCreate.
 */
public class MainActivity extends Activity implements AppRTCClient.SignalingEvents {
	
	private static final String TAG = "MainActivity";
	/**
	 * Static handle to the most recently created MainActivity, set in onCreate, so other classes
	 * can reach the live activity without a reference being passed to them.
	 */
	public static Context mContext;
	
	Button ButtonTrade, ButtonBoard, ButtonChat, ButtonMusic, ButtonPhoto, ButtonDelivery, ButtonDeri,
		   ButtonTaxi, ButtonExit, ButtonGallery, ButtonFlower, ButtonQuick, ButtonMan, ButtonCargo, ButtonHeavy;
	
	/**
	 * Copied from FirstActivity once, when this class is first initialized, so a later change to
	 * FirstActivity.loginID is not seen here.
	 */
	public static String connectionID = FirstActivity.loginID;
	public static String nickName = FirstActivity.nickName;
	
	/**
	 * Signaling server address; it is paired with connectionID in ConnectionParameters.
	 */
	private static final String connectionUrl = "https://www.signal.example:6509";
	private AppRTCClient.ConnectionParameters connectionParameters;
	private AppRTCClient appRtcClient;  


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	if (appRtcClient != null) {
      appRtcClient.disconnectFromServer();		 
	  appRtcClient = null; // Disconnect from room.		 
    	}
        
        setContentView(R.layout.activity_main);        
        mContext = this;
        
        // Asks for coarse and fine location; both listener methods are empty, so neither granting
        // nor denying changes anything in this screen.
        getPermission();
        
        // Must run before any playSound_dding call, since sound_pool is created here and onDestroy
        // releases it.
        initSound();
        
        // admob 공개코드/ Banner
        AdView mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
        
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        
		// The client reports back to this activity; the callbacks that touch views wrap their work
		// in runOnUiThread.
		this.appRtcClient = new WebSocketRTCClient(this);
	                
	    // The parameters capture the current static connectionID, so the server sees the login ID
	    // that was set when this class was initialized.
	    this.connectionParameters = new AppRTCClient.ConnectionParameters(connectionUrl,connectionID);
	    
        // 버튼
		ButtonTrade = (Button)findViewById(R.id.ButtonTrade);
        ButtonChat = (Button)findViewById(R.id.ButtonChat); 
        ButtonMusic = (Button)findViewById(R.id.ButtonMusic); 
        ButtonPhoto = (Button)findViewById(R.id.ButtonPhoto);
        ButtonGallery = (Button)findViewById(R.id.ButtonGallery);
        ButtonChat = (Button)findViewById(R.id.ButtonChat);
        ButtonExit = (Button)findViewById(R.id.ButtonExit);
        ButtonBoard = (Button) findViewById(R.id.ButtonBoard);
        ButtonDelivery = (Button) findViewById(R.id.ButtonDelivery);
        ButtonFlower = (Button) findViewById(R.id.ButtonFlower);
        ButtonDeri = (Button) findViewById(R.id.ButtonDeri);
        ButtonTaxi = (Button) findViewById(R.id.ButtonTaxi);
        ButtonQuick = (Button) findViewById(R.id.ButtonQuick);
        ButtonMan = (Button) findViewById(R.id.ButtonMan);
        ButtonCargo = (Button) findViewById(R.id.ButtonCargo);
        ButtonHeavy = (Button) findViewById(R.id.ButtonHeavy);
        
		
        // Each data button opens its screen and then sends a request whose body is the login ID
        // followed by a "|" separator. For example, ID "u1" sends "u1|".
        ButtonTrade.setOnClickListener (new OnClickListener () {
			@Override
			public void onClick (View v) {
				Intent intent = new Intent (MainActivity.this, FairActivity.class);
				startActivity(intent);
				sendMessageToServer("fair-search", connectionID + "|");	
			}
    	});
        
        ButtonChat.setOnClickListener (new OnClickListener () {
			@Override
			public void onClick (View v) {
				Intent intent = new Intent (MainActivity.this, MessageBoxActivity.class);
				startActivity(intent);
				sendMessageToServer("message", connectionID + "|");
			}
    	});
        
        ButtonMusic.setOnClickListener (new OnClickListener () {
			@Override
			public void onClick (View v) {
				Intent intent = new Intent (MainActivity.this, MusicActivity.class);
				startActivity(intent);
				sendMessageToServer("music", connectionID + "|");
			}
    	});

        // Photo, gallery and the service buttons below only open their screens and send nothing to
        // the server from here.
        ButtonPhoto.setOnClickListener (new OnClickListener () {
			@Override
			public void onClick (View v) {
				Intent intent = new Intent (MainActivity.this, PhotoActivity.class);
				startActivity(intent);
			}
    	});
        
        ButtonGallery.setOnClickListener (new OnClickListener () {
			@Override
			public void onClick (View v) {
				Intent intent = new Intent (MainActivity.this, GalleryActivity.class);
				startActivity(intent);
			}
    	});
        
		// Exit shares disconnect with the back key, so both close the socket, show the exit toast
		// and finish.
		ButtonExit.setOnClickListener (new OnClickListener () {
		@Override
		public void onClick (View v) {
			disconnect();
	       	}
    	});
		
		ButtonBoard.setOnClickListener (new OnClickListener () {
			@Override
			public void onClick (View v) {
				Intent intent = new Intent (MainActivity.this, BoardListActivity.class);
				startActivity(intent);
				}
	    	});
		
		ButtonDelivery.setOnClickListener (new OnClickListener () {
			@Override
			public void onClick (View v) {
				Intent intent = new Intent (MainActivity.this, DeliveryActivity.class);
				startActivity(intent);
    	}
    	});

		ButtonFlower.setOnClickListener (new OnClickListener () {
			@Override
			public void onClick (View v) {
				Intent intent = new Intent (MainActivity.this, FlowerActivity.class);
				startActivity(intent);
    	}
    	});
		
		ButtonDeri.setOnClickListener (new OnClickListener () {
			@Override
				public void onClick (View v) {
				Intent intent = new Intent (MainActivity.this, SubstituteActivity.class);
				startActivity(intent);
		    	}
	    	});

		ButtonTaxi.setOnClickListener (new OnClickListener () {
			@Override
				public void onClick (View v) {
				Intent intent = new Intent (MainActivity.this, TaxiActivity.class);
				startActivity(intent);
				}
		});
				
		ButtonQuick.setOnClickListener (new OnClickListener () {
			@Override
				public void onClick (View v) {
				Intent intent = new Intent (MainActivity.this, QuickActivity.class);
				startActivity(intent);
		    	}
	    	});
		
		ButtonMan.setOnClickListener (new OnClickListener () {
			@Override
				public void onClick (View v) {
				Intent intent = new Intent (MainActivity.this, ManActivity.class);
				startActivity(intent);
		    	}
	    	});
		
		ButtonCargo.setOnClickListener (new OnClickListener () {
			@Override
				public void onClick (View v) {
				Intent intent = new Intent (MainActivity.this, CargoActivity.class);
				startActivity(intent);
		    	}
	    	});

		ButtonHeavy.setOnClickListener (new OnClickListener () {
			@Override
				public void onClick (View v) {
				Intent intent = new Intent (MainActivity.this, HeavyActivity.class);
				startActivity(intent);
		    	}
	    	});		
    
        // 소켓 연결
	    this.appRtcClient.connectToServer(connectionParameters);
	    
	    setTitle(R.string.title_activity_main); 
	}

	// Send message
	public void sendMessageToServer(String method, String context){		
		// appRtcClient is null after disconnect(); a message sent after that is dropped.
		if (appRtcClient != null) appRtcClient.sendMessage(method,context);
	}
	
	// 종료버튼
	private void disconnect() {


		  // The null guard lets disconnect be reached from exit, back, channel close and channel
		  // error without closing the client twice. A repeat call still shows the toast and calls
		  // finish.
		  if (appRtcClient != null) {
			  appRtcClient.disconnectFromServer();		 
			  appRtcClient = null; // Disconnect from room.		 
		  }

		Toast.makeText(getApplicationContext(), R.string.toast_exit, Toast.LENGTH_LONG).show();
		
		finish();
		
	}
	
	@Override
	public void onStart() {
		super.onStart();		
	}
	
	@Override
	public void onDestroy() {
		// Destroyed without back or exit: close the socket here, as disconnect does.
		if (appRtcClient != null) {
			appRtcClient.disconnectFromServer();
			appRtcClient = null;
		}
		// Frees the pool created in initSound; playSound_dding must not run after this.
		sound_pool.release();
	    super.onDestroy();
	}	

	@Override
	public void onBackPressed() {		
		// Back does not just finish the activity; it closes the signaling connection first,
		// through disconnect.
		disconnect();			
	}
	
	// Websocket 접속 종료
	@Override
	public void onChannelClose() {
		// disconnect shows a toast and finishes the activity, so it is posted to the UI thread.
		runOnUiThread(new Runnable() {
	        public void run() {
	    		disconnect();
	        }
		});        
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.connect_menu, menu);
        return true;
    }
    
    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
          super.onCreateContextMenu(menu, v, menuInfo);
    }
    
	@Override
	public void onPause() {
	    super.onPause(); 
	}
	
	@Override
	public void onResume() {
	    super.onResume();	
	}
      
    // [MESSAGE 관련 전송] 
	// [접속자 Login Information]
	@Override
    public void onConnectedToServer(final AppRTCClient.SignalingParameters params) {

		// Fetches the Firebase instance token asynchronously. On failure it only logs, so no login
		// message is sent for this connection.
		runOnUiThread(new Runnable() {
	        public void run() {				     		    	
				    	FirebaseMessaging.getInstance().setAutoInitEnabled(true);
				        FirebaseInstanceId.getInstance().getInstanceId()
				                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
				                    @Override
				                    public void onComplete(Task<InstanceIdResult> task) {
				                        if (!task.isSuccessful()) {
				                            Log.w(TAG, "getInstanceId failed", task.getException());
				                            return;
				                        }

				                        // Get new Instance ID token
				                        String token = task.getResult().getToken();		                        
				                        // Login body is ID, token and nickname, each followed by
				                        // "|". For example, "u1", token "t" and nickname "nk" give
				                        // "u1|t|nk|".
				                        sendMessageToServer("login", connectionID + "|" + token + "|" + nickName + "|");
				                    }
				                });
				    
	        }
		});
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Opens the usage help page in whatever app handles ACTION_VIEW for an https link.
            case R.id.action_usage:
            	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.help.example/usage/favorite.html")));        
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    

	@Override
	// Websocket error
	public void onChannelError(final String description) {
	    // Logs the server's error text, then leaves through disconnect like the other exit paths.
	    Log.e(TAG, "Error Report: "+description);
	    disconnect();
	}  
	
	@Override
	public void onFavorite(final FavoriteActivity.ReceiveItem[] contactitem) {
	    // UI 변경시 runOnUiThread 사용
		runOnUiThread(new Runnable() {
	        public void run() {
	        	// Favorites are appended to the existing list without clearing it first, so
	        	// repeated replies accumulate.
	        	for (int i = 0; i < contactitem.length; i++) {
	        		FavoriteActivity.mMessageList.add(contactitem[i]);
		 			FavoriteActivity.mAdapter.notifyDataSetChanged();	
	        		}
	        	}
			});
	}
	
	// GalleryActivity 사진찾기
	@Override
	public void onFindPhoto(final GalleryActivity.ReceiveItem[] receiveitem) {
		runOnUiThread(new Runnable() {
	        public void run() {
	        	// Clearing first makes each reply replace the gallery list. A single notify after
	        	// the loop redraws it once.
	        	GalleryActivity.mMessageList.clear();
                GalleryActivity.mAdapter.notifyDataSetChanged();
                
	        	for (int i = 0; i < receiveitem.length; i++) {
	        		GalleryActivity.mMessageList.add(receiveitem[i]);
	        		}
	        				        				        	
	        	GalleryActivity.mAdapter.notifyDataSetChanged();
	        	}
			});
	}
	
	
	// [FAIR SEARCH ACTIVITY 리스트]  
	@Override
	public void onFairSearch(final FairActivity.ReceiveItem[] receiveitem) {

		runOnUiThread(new Runnable() {
	        public void run() {
	        	// Clears before appending, so the list shows only the latest search result; an
	        	// empty array leaves it empty.
	        	FairActivity.mMessageList.clear();
	        	FairActivity.mAdapter.notifyDataSetChanged();
	        	for (int i = 0; i < receiveitem.length; i++) {
	        		FairActivity.mMessageList.add(receiveitem[i]);
					FairActivity.mAdapter.notifyDataSetChanged();	
	        		}	        	
	        	}
			});
	}
	
	// [MESSAGE BOX ACTIVITY]
	@Override
	public void onMessageBox(final MessageBoxActivity.ReceiveItem[] receiveitem) {	

		runOnUiThread(new Runnable() {
	        public void run() {
	        	// Message box entries are appended, never cleared here, so each reply adds to what
	        	// is shown.
	        	for (int i = 0; i < receiveitem.length; i++) {
	        		MessageBoxActivity.mMessageList.add(receiveitem[i]);
					MessageBoxActivity.mAdapter.notifyDataSetChanged();	
	        		}	        	
	        	}
			});
	}
	

	@Override
	public void onFairDetail(final String itemdetail) {

		runOnUiThread(new Runnable() {
	        public void run() {	
	        	
	        	// Expects "item|address|price|phone|content|image". Trailing empty fields are kept,
	        	// so an empty image field is "" and no image is loaded.
	        	String TempPaser[] = itemdetail.split("[|]", -1);
		        
                // Fields 1 to 4 go both into FairDetailActivity's static strings and into its text
                // views; field 0 is shown only as the item title.
                FairDetailActivity.Address = TempPaser[1];
                FairDetailActivity.Price = TempPaser[2];
                FairDetailActivity.Phone = TempPaser[3];
                FairDetailActivity.Content = TempPaser[4];
                
				FairDetailActivity.textItem.setText(TempPaser[0]);					
				FairDetailActivity.textAddress.setText(TempPaser[1]);
				FairDetailActivity.textPrice.setText(TempPaser[2]);
				FairDetailActivity.textPhone.setText(TempPaser[3]);
				FairDetailActivity.textExplanation.setText(TempPaser[4]);
				
				FairDetailActivity.tempSelect = new File(TempPaser[5]); 
				FairDetailActivity.tempImage = TempPaser[5];
				
				// The image loads in the background only when field 5 is non-empty. For example,
				// "Desk|A|100|P|C|" yields an empty field 5, so nothing loads.
				if (!TextUtils.isEmpty(TempPaser[5]) && TempPaser[5] != null ) {					
			        (new FairDetailActivity.ImageLoadTask(TempPaser[5], FairDetailActivity.imageSelected)).execute();
		        }

				FairDetailActivity.textItem.setText(TempPaser[0]);	
				
	        }
	    });
		}	
	
	@Override
	public void onMessageTalk(final MessageTalkActivity.talkitem[] receiveitem) {	

		runOnUiThread(new Runnable() {
	        public void run() {
	        	// Messages are added only while the talk screen has set messengerID; the sound
	        	// plays either way.
	        	if(MessageTalkActivity.messengerID != null) {             
                    for (int i = 0; i < receiveitem.length; i++) {
                    	MessageTalkActivity.mMessageList.add(receiveitem[i]);
                    	MessageTalkActivity.mAdapter.notifyDataSetChanged();	
                    	MessageTalkActivity.mListView.smoothScrollToPosition(i);
                    }
                    MessageTalkActivity.mAdapter.notifyDataSetChanged();        	                    	
                }
                playSound_dding();       
	        }
		});
	}

	@Override
	public void onMessageSend(final String method, final String imagename, final String shopID, final String displayname, final String message, final String inputtime) {
		
		runOnUiThread(new Runnable() {
	        public void run() {
	        	if(MessageTalkActivity.messengerID != null) {       
					// Wraps the single pushed message into a talkitem in the order shopID,
					// imagename, displayname, message, inputtime; method is not used here.
					MessageTalkActivity.mMessageList.add(new MessageTalkActivity.talkitem(shopID, imagename, displayname, message, inputtime));
			    	MessageTalkActivity.mAdapter.notifyDataSetChanged();
                }
	        	playSound_dding();
	        }
		});
	}

	// [FAIR STATUS MESSAGE COUNT]
	@Override
	public void onMessageCount(final String messagecount) {	

		runOnUiThread(new Runnable() {
	        public void run() {			        					
				// Fills the talk screen header with the partner ID held by MessageBoxActivity and
				// the count text from the server.
				MessageTalkActivity.messengerID.setText(MessageBoxActivity.receiveID);					
				MessageTalkActivity.messengerCount.setText(messagecount);
	        }
		});
	}
	
	// [BOARD LIST ACTIVITY]
	@Override
	public void onBoardList(final String BoardList) {

		runOnUiThread(new Runnable() {
	        public void run() {	
	        	// Without a limit, split drops trailing empty fields, so "a|b|" makes two items.
	        	// An empty string still yields one empty item.
	        	BoardListActivity.mMessageList.clear();	
	        	String[] strs = BoardList.split("[|]");
	        	for (int i = 0; i < strs.length; i++) {	        		
	        		BoardListActivity.mMessageList.add(new BoardListActivity.ReceiveItem(strs[i]));
					BoardListActivity.mAdapter.notifyDataSetChanged();	
	        		}	        	
	        	}
			});
	}
	
	// [BOARD ACTIVITY]

	@Override
	public void onBoard(final String boardtemp) {

		runOnUiThread(new Runnable() {
	        public void run() {	
	        				  
	        	// Expects "date|title|content", content possibly empty. Fewer than three fields throws
	        	// on index access.
	        	String TempPaser[] = boardtemp.split("[|]", -1);
	        	
				BoardActivity.textDate.setText(TempPaser[0]);							
				BoardActivity.textTitle.setText(TempPaser[1]);					
				BoardActivity.textContent.setText(TempPaser[2]);									
							   
		      }
		  });		
	}
	
	// [뮤직 정보 전송]
	@Override
	public void onMusic(final String num) {	
    	 
		runOnUiThread(new Runnable() {
	        public void run() {	
	        	// The number is shown only when it is zero or greater. A non-numeric string makes
	        	// parseInt throw NumberFormatException.
	        	if (Integer.parseInt(num) >= 0) {
	        		MusicActivity.textNum.setText(num);
	        	}
	        }
		});
	}

	@SuppressWarnings("deprecation")
    private SoundPool sound_pool;
	/**
	 * Sound ID returned by load, used by playSound_dding.
	 */
	private int sound_dding;

	public void initSound(){
		// Up to 50 simultaneous streams on the music stream. load works asynchronously, so a play
		// call before loading finishes produces no sound.
		sound_pool = new SoundPool(50, AudioManager.STREAM_MUSIC,0);
		sound_dding = sound_pool.load(getApplicationContext(),R.raw.dding,1);
	}
	
	public void playSound_dding(){
		// Full volume on both channels, lowest priority, no loop and normal rate.
		sound_pool.play(sound_dding, 1, 1, 0, 0, 1);
	}
	
	public void getPermission(){
	    
	    PermissionListener permissionListener = new PermissionListener() {
	        @Override
	        public void onPermissionGranted() {	           
	        }

	        @Override
	        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
	        	            
	        }
	    };

	    TedPermission.with(this)
	            .setPermissionListener(permissionListener)
	            .setPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION)
	            .check();   
	  }		
}
