/*
 * Shows a list of jobs, each with an address and a price, pushed by a separate websocket server.
 * onCreate creates a WebSocketRTCClientM with this activity as listener, builds the static list
 * and adapter, and then connects. onMan replaces the list contents on the UI thread. The close
 * button, back, channel close, channel error and onDestroy all go through disconnect. disconnect
 * nulls the client and finishes, so a repeated call only finishes again.
 */
package com.evdanix.unicallb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ManActivity extends Activity implements AppRTCClientM.SignalingEvents {

	private static final String TAG = "ManActivity";
	public static Context mContext;
	
	private ListView mListView;    
    /**
     * Static so the list survives as shared state; it is recreated on every onCreate, dropping the
     * previous contents.
     */
    public static ArrayList<ReceiveItem> mMessageList;
    public static ReceiveAdapter mAdapter;
	
	Button ButtonAdmin, ButtonClose, ButtonRegister;
	/**
	 * Copied once from MainActivity.connectionID at class initialization.
	 */
	public static String connectionID = MainActivity.connectionID;
	
	private static final String manUrl = "https://www.signal.example:9021";
	/**
	 * Static but overwritten on every onCreate with the current URL and ID.
	 */
	private static AppRTCClientM.ManParameters manParameters;
	private AppRTCClientM appRtcClientM;  


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_man);
        mContext = this;        

	    appRtcClientM = new WebSocketRTCClientM(this);		                
	    manParameters = new AppRTCClientM.ManParameters(manUrl,connectionID);			
	    
        // 버튼
        ButtonAdmin = (Button)findViewById(R.id.ButtonAdmin);		
		ButtonClose = (Button)findViewById(R.id.ButtonClose);
        ButtonRegister = (Button)findViewById(R.id.ButtonRegister);
        
        ButtonAdmin.setOnClickListener (new OnClickListener () {
			@Override
			public void onClick (View v) {
				// The admin button only shows a notice and performs no action.
				Toast.makeText(getApplicationContext(), "Coming soon.", Toast.LENGTH_LONG).show();	
				}
    	});
        
        ButtonClose.setOnClickListener (new OnClickListener () {
			@Override
				public void onClick (View v) {
				disconnect();
		    	}
	    	});
		
		ButtonRegister.setOnClickListener (new OnClickListener () {
			@Override
				public void onClick (View v) {
				Intent intent = new Intent (ManActivity.this, ManRegisterActivity.class);
				startActivity(intent);
		    	}
	    	});
		
		mListView = (ListView) findViewById(R.id.lv_message);
		mMessageList = new ArrayList<ReceiveItem>();
		
        mAdapter = new ReceiveAdapter(this, mMessageList);
        mListView.setAdapter(mAdapter);
        
	    // Called after mMessageList and mAdapter exist, so onMan, which dereferences both, finds
	    // them initialized.
	    appRtcClientM.connectToRoom(manParameters);
	    
	    setTitle(R.string.title_activity_man);
	}


	@Override
	protected void onStart() {
		super.onStart();		
	}
	    
    // Send message
	public void sendMessageToServer(String method, String context){		
		if (appRtcClientM != null) appRtcClientM.sendContentMessage(method,context);
	}
	
	@Override
    public void onConnectedToRoom(final AppRTCClientM.SignalingParameters params) {

		runOnUiThread(new Runnable() {
	        public void run() {	

	        }
		});
    }
	    
	@Override
	public void onMan(final ReceiveItem[] item) {

		runOnUiThread(new Runnable() {
	        public void run() {
	        	// Clears first so each push replaces the whole list. For example, two received
	        	// items leave exactly two rows.
	        	mMessageList.clear();
	        	mAdapter.notifyDataSetChanged();	
	        	

           	    for (int i = 0; i < item.length; i++) {
           		    mMessageList.add(item[i]);
           		    mAdapter.notifyDataSetChanged();	
	        		}
	        	}
			});
	}
		
	
	@Override
	public void onBackPressed() {		

	    disconnect();
	}
	
	@Override
	protected void onDestroy() {
		// onDestroy also calls disconnect, which calls finish. After back or close, the client is
		// already null, so only finish runs.
		disconnect();
		super.onDestroy();
	}
	
	// Websocket 접속 종료
	@Override
	public void onChannelClose() {
		runOnUiThread(new Runnable() {
	        public void run() {
	    		disconnect();
	        }
		});        
	}

	@Override
	// Websocket error
	public void onChannelError(final String description) {
	    Log.e(TAG, "Error Report: "+description);
	    disconnect();
	}  	
	
	  // 종료버튼
	private void disconnect() {
		
		
		  // Guards the repeat calls from back, close, channel events and onDestroy.
		  if (appRtcClientM != null) {
			  appRtcClientM.disconnectFromMan();		 
			  appRtcClientM = null; // Disconnect from room.		 
		  }

	  	finish();
	  	
	}
	
	@Override
	public void onResume() {
	    super.onResume();	    
	}
	
	/**
	 * One job row. no is stored but not shown by ReceiveAdapter.
	 */
	public static class ReceiveItem {

		public int no;
		public String job;
		public String address;
		public String price;
			
		public ReceiveItem(int no,  String job,  String address, String price) {
			super();
			this.no = no;
			this.job = job;
			this.address = address;				
			this.price = price;
			}
		}

	/**
	 * Renders ReceiveItem rows by reusing views through an ItemBox holder stored as each view's
	 * tag.
	 */
	public class ReceiveAdapter extends ArrayAdapter<ReceiveItem> {

		Context context;
		List<ReceiveItem> list;

		/**
		 * Compile-time constant, so a static field is allowed in this inner class.
		 */
		static final int Layout = R.layout.receive_itemm;
			
		public ReceiveAdapter(Context context, List<ReceiveItem> list) {
			super(context, Layout, list);
			this.context = context;
			this.list = list;
			}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated and given an ItemBox once; a recycled row reuses its tag, so
			// findViewById runs only on first creation.
			ItemBox box;
			View v = convertView;
				
			// 박스가 없을 경우
			if (v == null) {
				// The cast requires the context to be an Activity; ManActivity passes itself.
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				v = inflater.inflate(Layout, null);
					
				box = new ItemBox(v);
				v.setTag(box);
					
			}
	
			// 있을경우 전의 박스를 재활용
			else {
				box = (ItemBox) v.getTag();
			}
					
			
			// 각각의 데이터 정리
			box.job.setText(list.get(position).job);
			box.address.setText(list.get(position).address);
			box.price.setText(list.get(position).price);	

			return v;
			}

		class ItemBox { 

			TextView job; 
			TextView address;
			TextView price;
			LinearLayout background;
			LinearLayout backfilm;

			// 아이템의 객체를 여기서 참조
			public ItemBox(View v) {

				background = (LinearLayout) v.findViewById(R.id.item_background);			
				backfilm = (LinearLayout) v.findViewById(R.id.backfilm);			
				job = (TextView) v.findViewById(R.id.job);
				address = (TextView) v.findViewById(R.id.address);
				price = (TextView) v.findViewById(R.id.price);

				}
			}
	}
	
}
