/*
 * Shows one chat conversation, with the partner whose ID is in MessageBoxActivity.receiveID, and
 * sends new messages through MainActivity.sendMessageToServer as pipe-separated strings. A picked
 * image is re-encoded to PNG in the app's files directory and uploaded in the background by
 * FileUpload, and its file name rides along with the next sent message. An emoticon number and
 * image name sit in public static fields, which the send handler reads and then clears.
 * TalkAdapter renders the talkitem list, aligning the user's own rows right and the partner's
 * left, turning bracketed codes into inline images and downloading photos off the UI thread.
 * onStop writes the list to a per-partner text file named "F" plus the partner ID plus ".txt".
 */
package com.evdanix.unicallb;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MessageTalkActivity extends Activity {
	
	/**
	 * Backing list for the adapter, recreated in every onCreate and saved to the partner's file in
	 * onStop.
	 */
	static ArrayList<talkitem> mMessageList;
    static TalkAdapter mAdapter;
    
	EditText messageEditText;
	public static Button ButtonBack;
	public static Button ButtonEmoticon;	
	public static Button ButtonSend;
	public static Button ButtonImage;
	
	public static ListView mListView;
	
	public static TextView messengerCount;
	public static TextView messengerID;
	public static TextView textPartner;		
	
	/**
	 * Static reference to the most recently created instance; getView passes it to textToImage to
	 * reach SharedPreferences and resources.
	 */
	public static Context mContext;
	
	/**
	 * Emoticon number "1" to "7" for the next message, or empty for none; being public static,
	 * code outside this class can set it, and the request-2 result handler reads it rather than
	 * the returned Intent.
	 */
	public static String EmoticonNo="";
	/**
	 * File name of the last picked image, sent as the third field of the next message and then
	 * cleared.
	 */
	public static String imageName="";
	File tempSelectFile;
	/**
	 * Starts true per instance and is cleared after the first send, so "message-fcm" goes out at
	 * most once per opening of this screen.
	 */
	private boolean send_fcm = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_message_talk);
		mContext=this;
		
		ButtonBack=(Button)findViewById(R.id.ButtonBack);
		ButtonImage=(Button)findViewById(R.id.ButtonImage);
		ButtonSend=(Button)findViewById(R.id.ButtonSend);
		ButtonEmoticon=(Button)findViewById(R.id.ButtonEmoticon);		
		messengerCount=(TextView)findViewById(R.id.messengerCount);		
		messengerID=(TextView)findViewById(R.id.messengerID);		
		textPartner=(TextView)findViewById(R.id.textPartner);		
				
		messageEditText=(EditText)findViewById(R.id.message_input);
				
		ButtonBack.setOnClickListener(view -> finish());
					
		// The icon is reset to the plain emoticon before the picker opens, so it shows a numbered
		// emoticon only if a valid number is set when the result comes back.
		ButtonEmoticon.setOnClickListener(view -> {
					ButtonEmoticon.setBackgroundResource(R.drawable.emo);
					Intent emoKind_Intent = new Intent(this, EmoticonActivity.class);
					emoKind_Intent.putExtra("type","talk");
					startActivityForResult(emoKind_Intent, 2);
		});		

		// With EXTRA_ALLOW_MULTIPLE the picker may answer with ClipData instead of a single Uri;
		// onActivityResult handles both and uses only the first image.
		ButtonImage.setOnClickListener(view -> {
					Intent intent = new Intent();
					intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent, 1);
		});	
		
					
		ButtonSend.setOnClickListener(view -> {
					String string = messageEditText.getText().toString();
					// Empty text blocks the send, so a picked image or emoticon alone is never
					// sent. Example: receiveID "abc", text "hi", no image, emoticon "3" gives
					// "abc|hi||3|".
					if (!string.equals("")) {
						String	sendSTR;
						sendSTR=MessageBoxActivity.receiveID+"|"+string+"|"+imageName+"|"+EmoticonNo+"|";
						((MainActivity) MainActivity.mContext).sendMessageToServer("message-send", sendSTR);
						messageEditText.setText("");
						// Clearing the attachment fields ties each image or emoticon to a single
						// message.
						imageName="";
						EmoticonNo="";
						ButtonEmoticon.setBackgroundResource(R.drawable.emo);
						if(send_fcm){
							sendSTR=MessageBoxActivity.receiveID+"|";
							((MainActivity) MainActivity.mContext).sendMessageToServer("message-fcm", sendSTR);
							send_fcm=false;
						}
					}					  
		});	
		
		mListView = (ListView) findViewById(R.id.chat_message);		
		mMessageList = new ArrayList<talkitem>();
        // The adapter holds the same list object, so notifyDataSetChanged shows whatever
        // mMessageList contains at that moment.
        mAdapter = new TalkAdapter(this,mMessageList);	
        mListView.setAdapter(mAdapter);
        mMessageList.clear();
        fileRead(MessageBoxActivity.receiveID);
        mAdapter.notifyDataSetChanged();            
        setTitle(R.string.title_activity_message_talk);				 
	}

	@Override
    protected void onStop() {
		super.onStop();
		// onStop runs every time the screen is hidden, so the file is overwritten with the whole
		// current list each time.
		fileWrite(MessageBoxActivity.receiveID,mMessageList);
	}
	
	/**
	 * Only the first "[" and the first "]" after it are looked at; the bracketed text, brackets
	 * included, is the key into the "emotion" preferences, whose int value is a drawable resource
	 * ID. Example: "hi [smile] ok" gives nstart 3 and nformatend 9, so key "[smile]" and a span
	 * over characters 3 to 9.
	 */
	public SpannableString textToImage(String temp, Context mContext){
    	
    	String   tempstr; 
    	
    	int      nstart;
    	int 	 nformatend;    	
    	int      imageResource_temp;	
    	
    	SpannableString postStr_content;	
    	
        postStr_content = new SpannableString(temp);
        
    	tempstr = temp;
    	
    	// No "[" at all, or no "]" after the first "[", returns the text with no span.
    	if(tempstr.indexOf("[",0) == -1 || tempstr.indexOf("]",tempstr.indexOf("[",0)) == -1){
    		return postStr_content;
    	}
        
        nstart = tempstr.indexOf("[",0);
        nformatend = tempstr.indexOf("]",nstart);
        
    	SharedPreferences pref;
		pref = mContext.getSharedPreferences("emotion",Context.MODE_PRIVATE);
    	// A key not in the preferences yields 0, which is not a valid resource ID, so getDrawable
    	// throws and the catch below leaves the text plain.
    	imageResource_temp = pref.getInt(tempstr.substring(nstart, nformatend+1), 0);
    	
    	try{
        	Drawable d= mContext.getResources().getDrawable(imageResource_temp);
    		if(d != null){
    			
    	        // An ImageSpan draws its drawable at the drawable's bounds, so without setBounds
    	        // the image would have zero size.
    	        d.setBounds(0, 0, d.getIntrinsicWidth(),d.getIntrinsicHeight());
    	        
    	        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
    	        
    	        // The span covers the whole bracketed code, so the picture replaces the code text
    	        // on screen.
    	        postStr_content.setSpan(span, nstart,nformatend+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		}
    		
    	}catch(Exception e){
    		// an unknown emoticon leaves the text as it is
    	}
    	return postStr_content;        	
    }    

	@Override
	public void onBackPressed() {
		finish(); 
    };	
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Uri tempFileUri;
				// A single pick arrives as getData; a multiple pick leaves it null and puts the
				// Uris in ClipData, of which only item 0 is used.
				tempFileUri = data.getData() != null ? data.getData() : data.getClipData().getItemAt(0).getUri();
				ContentResolver resolver = getContentResolver(); // Context 클래스의 함수.
				InputStream instream;
				try {
					instream = resolver.openInputStream(tempFileUri);
					BitmapFactory.Options options  = new BitmapFactory.Options();
					// A sample size of 1 decodes the image at full resolution.
					options.inSampleSize = 1;
					Bitmap imgBitmap = BitmapFactory.decodeStream(instream,null,options);
					instream.close();
					// A stream that does not decode as an image returns before imageName is set,
					// so the next message goes without an image.
					if (imgBitmap == null) return;

					String tempSTR = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
					// The name is connectionID, then fourteen timestamp digits, then ".png"; the
					// same name goes into imageName so the receiver can match the uploaded file.
					tempSelectFile= new File(getFilesDir() + "//" + MainActivity.connectionID + tempSTR + ".png");
					imageName=MainActivity.connectionID + tempSTR + ".png";
					FileOutputStream fos = new FileOutputStream(tempSelectFile);
					// Re-encoding as PNG means the stored and uploaded file is PNG whatever format
					// was picked; PNG is lossless, so the quality value 100 has no effect.
					imgBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
					// The upload is only enqueued here, so imageName is set and the user may send
					// before the server has the file.
					FileUpload.send2Server(tempSelectFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// The icon is chosen from the static EmoticonNo; values other than "1" to "7" keep the
		// plain icon set when the picker opened.
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				data.getData();
				try {
					switch (EmoticonNo) {
						case "1":
							ButtonEmoticon.setBackgroundResource(R.drawable.emo_1);
							break;
						case "2":
							ButtonEmoticon.setBackgroundResource(R.drawable.emo_2);
							break;
						case "3":
							ButtonEmoticon.setBackgroundResource(R.drawable.emo_3);
							break;
						case "4":
							ButtonEmoticon.setBackgroundResource(R.drawable.emo_4);
							break;
						case "5":
							ButtonEmoticon.setBackgroundResource(R.drawable.emo_5);
							break;
						case "6":
							ButtonEmoticon.setBackgroundResource(R.drawable.emo_6);
							break;
						case "7":
							ButtonEmoticon.setBackgroundResource(R.drawable.emo_7);
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Posts one file as a multipart form part named "files" using the file's own name; the call is
	 * enqueued on OkHttp's worker thread, and the response body text lands in the static result
	 * field from that thread.
	 */
	public static class FileUpload {
		public static String result;
		public static void send2Server(File file){
			RequestBody req_body = new MultipartBody.Builder()
					.setType(MultipartBody.FORM)
					.addFormDataPart("files",file.getName(),RequestBody.create(MultipartBody.FORM,file))
					.build();

			Request request = new Request.Builder()
					.url("https://files.example/server/user_upload/upload_message.php")
					.post(req_body)
					.build();

			// A new client is built for each upload.
			OkHttpClient client = new OkHttpClient();
			Call call = client.newCall(request);
			call.enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					e.printStackTrace();
				}
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// Reading string() consumes the response body, so it can be read only once.
					result=response.body().string();
				}
			});

		}
	}

    /**
     * Writes one line per item as id, "|", content; date, photo and emoticon are not stored.
     * FileWriter truncates any earlier file. Returns false if writing or closing throws. Example:
     * items ("u1","hi") and ("u2","yo") give "u1|hi\nu2|yo\n".
     */
    public boolean fileWrite(String receiveID,ArrayList<talkitem> message){

		File file = new File(this.getFilesDir()+"//F"+receiveID+".txt");
		FileWriter fw = null;
		BufferedWriter bfw = null;

		try {
            String str = "";

			fw = new FileWriter(file);
			bfw = new BufferedWriter(fw);
			// The whole text is built in memory and written in one call.
			for(int i=0;i<message.size();i++){
				str = str + message.get(i).id+"|"+message.get(i).content+ "\n";
			}
			bfw.write(str);

		} catch (Exception e) {
			return false;
		}
		try {
			if(bfw!=null){
				bfw.close();
			}
			if(fw!=null){
				fw.close();
			}
		} catch (Exception e2) {
			return false;
		}
		return true;
	}
	
    /**
     * Reads the partner's file line by line and returns the lines joined with "\n"; a missing or
     * unreadable file is caught and gives an empty string.
     */
    public String fileRead(String receiveID){
		File file = new File(this.getFilesDir() + "//F"+receiveID+".txt");
		String str = "";
		try {
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);			
			String receiveTemp="";
			// Loop until all lines are read
			while ((receiveTemp = br.readLine()) != null) {				
				receiveTemp.substring(0,receiveTemp.lastIndexOf("|"));				
				receiveTemp.substring(receiveTemp.lastIndexOf("|")+1);				
				str = str + receiveTemp + "\n";
			}
			//Close file
            br.close();
            fr.close();
		} catch (Exception e) {
			e.printStackTrace();
			str="";
		}
		return str;
	}

    /**
     * File.delete reports failure by returning false rather than throwing, so this returns true
     * unless delete throws, whether or not a file existed.
     */
    public boolean fileDelete(String receiveID){
		File file = new File(this.getFilesDir() + "//F"+receiveID+".txt");
		try {
			file.delete();
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * A non-static inner class, so it can call the activity's textToImage; it shares the list
	 * passed in with the activity.
	 */
	public class TalkAdapter extends ArrayAdapter<talkitem>{
    	private ArrayList<talkitem> list;
        Context context;
         
        static final int Layout = R.layout.talk_list;
         
		public TalkAdapter(Context context, ArrayList<talkitem> list){
            super(context, Layout, list);
            this.context = context;
            this.list = list;
        }
        
        @Override
        public View getView(int position, View v, ViewGroup parent){
        	
            String  str_temp;
        	View row = v;
        	ItemBox itembox;
        	
        	// Rows are recycled with an ItemBox stored in the view tag, so children are looked up
        	// only once per inflated row, and each branch below resets the visibility and
        	// backgrounds a reused row may still carry.
        	if(row==null) {
                LayoutInflater layoutinflater = ((Activity)context).getLayoutInflater();
                row = layoutinflater.inflate(Layout, null);
                itembox = new ItemBox(row);
                row.setTag(itembox);               
            } else {
                itembox = (ItemBox)row.getTag();
            }

        	// The emoticon field holds "1" to "7"; an empty value clears the row's emoticon
        	// background in the else branch.
        	if(!TextUtils.isEmpty(list.get(position).getEmoticon())){    		        	             
        		itembox.emoticon.setVisibility(View.VISIBLE);	 
                
                str_temp = list.get(position).getEmoticon();
                
                switch (str_temp) {
                    case "1":
                        itembox.emoticon.setBackgroundResource(R.drawable.emo_1);
                        break;
                    case "2":
                        itembox.emoticon.setBackgroundResource(R.drawable.emo_2);
                        break;
                    case "3":
                        itembox.emoticon.setBackgroundResource(R.drawable.emo_3);
                        break;
                    case "4":
                        itembox.emoticon.setBackgroundResource(R.drawable.emo_4);
                        break;
                    case "5":
                        itembox.emoticon.setBackgroundResource(R.drawable.emo_5);
                        break;
                    case "6":
                        itembox.emoticon.setBackgroundResource(R.drawable.emo_6);
                        break;
                    case "7":
                        itembox.emoticon.setBackgroundResource(R.drawable.emo_7);
                        break;
                }
            }
        	else {
                itembox.emoticon.setBackgroundResource(0);
            }
            
        	// A row whose id equals MainActivity.connectionID is the user's own and goes right in
        	// sContent; any other goes left in rContent.
        	if(list.get(position).getId().equals(MainActivity.connectionID)){
                
        			itembox.background.setGravity(Gravity.RIGHT);
        			// A photo value of "NOT", compared without case, marks a text-only row whose
        			// content passes through textToImage; any other value shows the content as
        			// plain text.
        			if(list.get(position).getPhoto().equalsIgnoreCase("NOT")){
                        itembox.sContent.setVisibility(View.VISIBLE);
        				itembox.rContent.setVisibility(View.GONE);
                        itembox.sContent.setText(textToImage(list.get(position).getContent(),mContext));
        			}
	            	else{
	                    itembox.sContent.setVisibility(View.GONE);
	                    itembox.rContent.setVisibility(View.GONE);
                        itembox.sContent.setVisibility(View.VISIBLE);
                        itembox.sContent.setText(list.get(position).getContent());
	            	}
            }else{                    
                	itembox.background.setGravity(Gravity.LEFT);
                	if(list.get(position).getPhoto().equalsIgnoreCase("NOT")){
                        itembox.sContent.setVisibility(View.GONE);
                        itembox.rContent.setVisibility(View.VISIBLE);
                        itembox.rContent.setText(textToImage(list.get(position).getContent(),mContext));
            		}else{
                        itembox.sContent.setVisibility(View.GONE);
                        itembox.rContent.setVisibility(View.GONE);

                        itembox.rContent.setVisibility(View.VISIBLE);
                        itembox.rContent.setText(list.get(position).getContent());
            		}
            }            	
            itembox.date.setText(list.get(position).getDate());
        	// Every non-empty photo value starts a new download each time getView runs for that
        	// position, including when the row scrolls back into view.
        	if(!TextUtils.isEmpty(list.get(position).getPhoto())){
			new ImageLoadTask(list.get(position).getPhoto(), itembox.imageSelected).execute();
			}
            return row;
        }
        
         
        /**
         * Fetches the bitmap in doInBackground and sets it in onPostExecute on the UI thread; a
         * failed download returns null, which setImageBitmap treats as no image.
         */
        public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
			private String url;
			private ImageView imageView;

			public ImageLoadTask(String url, ImageView imageView) {
				this.url = url;
				this.imageView = imageView;
			}

			@Override
			protected Bitmap doInBackground(Void... params) {
				try {                    
    				    URL urls = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection)urls.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    BitmapFactory.Options options  = new BitmapFactory.Options();
                    // A sample size of 2 halves width and height, so an 800x600 picture decodes as
                    // 400x300.
                    options.inSampleSize = 2;
                    return BitmapFactory.decodeStream(is,null,options); 	    			    
    		        } catch (Exception e) {		    		     
    		            e.printStackTrace();
    		            return null;
		        }
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
			     super.onPostExecute(bitmap);
			     imageView.setImageBitmap(bitmap);
			}
		}
        
    
		/**
		 * Holds one row's child views, found once when the row is inflated.
		 */
		class ItemBox {       
		    LinearLayout background;
		    TextView rContent;
		    TextView sContent;
		    TextView date;
			ImageView emoticon;
			ImageView imageSelected;
		     
		    public ItemBox(View v) {
		    	background = (LinearLayout)v.findViewById(R.id.talk_list_back);
		        rContent = (TextView)v.findViewById(R.id.talk_receive);
		        sContent = (TextView)v.findViewById(R.id.talk_send);		        
		        date = (TextView)v.findViewById(R.id.talk_date);		              
		        emoticon = (ImageView)v.findViewById(R.id.emoticon);	
		        imageSelected = (ImageView)v.findViewById(R.id.imageSelected);
		        
		    }
		}
    }

    /**
     * One chat row: sender id, text, date text, photo value ("NOT" or a URL) and emoticon number;
     * fields are public and fileWrite reads them directly.
     */
    static class talkitem{
    	
    	public String id;
    	public String content;
    	public String date;    	
    	public String photo;
    	public String emoticon;

        public talkitem(String id, String content, String date, String photo, String emoticon){
            this.id=id;
            this.content=content;
            this.date=date;
            this.photo=photo;
            this.emoticon=emoticon;
        }
        
        public String getId(){
            return id;
        }
        
        public String getContent(){
            return content;
        }
        
        public String getDate(){
            return date;
        }
        
        public String getPhoto(){
            return photo;
        }
        public String getEmoticon(){
            return emoticon;
        }
    }
}
