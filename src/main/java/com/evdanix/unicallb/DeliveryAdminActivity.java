package com.evdanix.unicallb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 @short 배달 관리자의 메인 클래스.
 */

public class DeliveryAdminActivity extends Activity
{
	// 디버깅 태그
	private static final String TAG = "DeliveryAdmin";
	
	static final int RECT = 0;
	static final int DRIT = 1;
	static final int WAIT = 2;
	
	/********************************************
	 * 리스트뷰 요청 관련
	 */
	
	// 요청 딜레이(중복 방지)
	long recReq, driReq;
	
	// 요청 쿼리
	final static String recl = "ReceiptList";
	final static String dril = "DriverList";
	
	/********************************************
	 * 요청 관련
	 ********************************************/
	
	// 액티비티 컨테이너
	public static Context adminApp;
	
	/********************************************
	 * 탭 관련 멤버 변수
	 */
	
	// 탭 위젯
	TabHost adminTab;
	
	// 탭 리소스
	final static String back = "Back";
	final static String wait = "WaitTime";
	
	/********************************************
	 * 메뉴 관련
	 */
	
	// 재정의된 ContextMenu 기능의 Item값들
		
	// 주문에 대한 변경 요청을 위한 onContextItemSelected 를 위한 메뉴 아이템값
	static class ReceiptMenu
	{
		public static final int
		
		CancelReceipt	= 0, // 주문 취소
		ChangeDriver	= 1, // 기사 변경
		ChangeArrival	= 2; // 도착지 변경
	
	}
	
	// 기사에 대한 변경 및 전화 요청을 위한 onContextItemSelected 를 위한 메뉴 아이템값
	static class DriverMenu
	{
		public static final int
		
		Call			= 0, // 전화 걸기,
		PlusBalance		= 1, // 충전,
		ChangePenalty	= 2; // 벌칙수 변경
	
	}
	
	
	// 기사/도착지 변경 대기상태의 주문 번호
	int DriverChangeTarget, ArrivalChangeTarget;
	
	// 충전/벌칙수 변경 대기상태의 기사 번호(DBno)
	int BalanceChangeTarget, PenaltyChangeTarget;
	
	/********************************************
	 * 화면 - 주문 기록 탭(ReceiptList)
	 */
	
	// 주문 기록 리스트를 표시할 리스트뷰
	static ListView ReceiptList;
	
	// 도착지 변경 및 검색어 입력창
	public static EditText ReceiptChange;
	
	// 도착지 변경 버튼
	Button ButtonReceipt;
	
	// 주문 기록 리소스
	public final static int recRes = R.id.ReceiptList;
	
	/********************************************
	 * 화면 - 기사 기록 탭(DriverList)
	 */
	
	// 기사 기록을 표시할 리스트뷰
	static ListView DriverList;
	
	// 충전액/벌칙수 및 검색어 입력창
	public static EditText DriverChange;
	
	// 충전/벌칙수 변경 버튼
	Button ButtonDriver;
	
	// 기사 기록 리소스
	public final static int driRes = R.id.DriverList;
	
	/********************************************
	 * 화면 - 대기 시간 변경 탭(WaitTime)
	 */
	
	// 대기시간을 설정하는 편집창
	public static EditText EditTime;
	
	// 대기시간 1 증가 버튼
	Button ButtonPlus;
	
	// 대기시간 1 감소 버튼
	Button ButtonMinus;
	
	// 대기시간 적용 버튼
	Button ButtonTime;
	
	FrameLayout waitTime;
	
	/********************************************
	 * 입력 대화상자 멤버 변수
	 */
	
	// 예, 아니오 선택을 위한 대화상자
	AlertDialog.Builder confirm;
	
	/********************************************
	 * 상태 변수
	 */
	
	static int time; // 대기시간
	static int current; // 마지막으로 서버에 전송한 대기시간
	static int no; // 선택된 주문의 번호
	String driver; // 선택된 기사아이디
	
	public static float density;
	public static WindowManager window;
	
	/********************************************
	 * 리스트 아이템
	 ********************************************/
	
	// DBno(DB의 ID 값)는 서버와 교신할 때 이용된다.
		
	public class ReceiptItem
	{
		public int DBno;
		public String name, price, driver, arrival, time, state;
		
		public ReceiptItem(int id, String n, String p, String d, String ar, String t, String s)
		{
			DBno = id;
			name = n;
			price = p;
			driver = d;
			arrival = ar;
			time = t;
			state = s;
		}
	}
	
	public class DriverItem
	{
		public int DBno;
		public String  balance, state, ID, penalty;
		
		public DriverItem(int id, String b, String s, String i, String p)
		{
			DBno = id;
			ID = i;
			state = s;
			balance = b;
			penalty = p;
		}
	}
	
	/********************************************
	 * 어댑터 클래스
	 ********************************************/
	
	public class ReceiptAdapter extends ArrayAdapter<ReceiptItem>
	{
		Context context;
		public static final int Layout = R.layout.admin_receipt_item;
		List<ReceiptItem> list;

		public ReceiptAdapter(Context context, List<ReceiptItem> list)
		{
			super(context, Layout, list);
			this.context = context;
			this.list = list;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			ItemBox item;
			
			if (view == null)
			{
				LayoutInflater inflater = ((Activity)context).getLayoutInflater();
				view = inflater.inflate(Layout, null);
				item = new ItemBox(view);
				view.setTag(item);
				
				// Each row registers for the context menu once, when inflated. Recycled rows keep
				// both the registration and the click listener.
				registerForContextMenu(view);

				view.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The tag's item is rebound on every getView, so a recycled row reports
						// the order it currently shows. A short tap stores that order number in no
						// and opens the same context menu as a long press.
						ItemBox item = (ItemBox)v.getTag();
						no = item.item.DBno;
						v.performLongClick();
					}
				});
				
			}
			else
				item = (ItemBox)view.getTag();

			item.item = list.get(position);
			item.name.setText(list.get(position).name);
			item.price.setText(tMark(list.get(position).price));
			item.driver.setText(list.get(position).driver);
			item.arrival.setText(list.get(position).arrival);
			item.time.setText(list.get(position).time);
			item.state.setText(list.get(position).state);
			
			// Odd rows get "#77000000" and even rows "#55000000", the same black separator at two
			// alpha levels. The row background is fully transparent.
			String color = position%2 == 1 ? "#77" : "#55";
			
			// 배경색
			item.background.setBackgroundColor(Color.parseColor("#00FFFFFF"));
			// 위쪽 구분선
			item.linefilm.setBackgroundColor(Color.parseColor(color+"000000"));

			return view;
		}

		public class ItemBox
		{
			public ReceiptItem item;
			
			public LinearLayout background;
			public LinearLayout linefilm;
			public TextView name;
			public TextView price;
			public TextView driver;
			public TextView arrival;
			public TextView time;
			public TextView state;
			
			public ItemBox(View view)
			{
				background = (LinearLayout)view.findViewById(R.id.item_background);
				linefilm = (LinearLayout)view.findViewById(R.id.linefilm);
				name = (TextView)view.findViewById(R.id.name);
				price = (TextView)view.findViewById(R.id.price);
				driver = (TextView)view.findViewById(R.id.driver);
				arrival = (TextView)view.findViewById(R.id.arrival);
				time = (TextView)view.findViewById(R.id.time);
				state = (TextView)view.findViewById(R.id.state);
			}
		}
	}
	
	/********************************************
	 * 어댑터 클래스
	 ********************************************/
	
	public class DriverAdapter extends ArrayAdapter<DriverItem>
	{
		Context context;
		public static final int Layout = R.layout.admin_driver_item;
		List<DriverItem> list;

		public DriverAdapter(Context context, List<DriverItem> list)
		{
			super(context, Layout, list);
			this.context = context;
			this.list = list;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			ItemBox item;
			
			if (view == null)
			{
				LayoutInflater inflater = ((Activity)context).getLayoutInflater();
				view = inflater.inflate(Layout, null);
				item = new ItemBox(view);
				view.setTag(item);
				
				registerForContextMenu(view);

				view.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						ItemBox item = (ItemBox)v.getTag();
						driver = item.item.ID;
						
						// While a driver change is pending, tapping a driver asks to assign it to
						// DriverChangeTarget, the order whose change driver item was picked.
						// Otherwise the tap opens the driver menu.
						if (DriverChangeTarget > 0)
							sendChangeDriverMessage(DriverChangeTarget, driver);
						else
							v.performLongClick();
					}
				});
				
			}
			else
				item = (ItemBox)view.getTag();
			
			item.item = list.get(position);
			item.ID.setText(parsePhone(list.get(position).ID));
			item.state.setText(list.get(position).state);
			item.balance.setText(tMark(list.get(position).balance));
			item.penalty.setText(list.get(position).penalty);
			
			String color = position%2 == 1 ? "#77" : "#55";
			
			// 배경색
			item.background.setBackgroundColor(Color.parseColor("#00FFFFFF"));
			// 위쪽 구분선
			item.linefilm.setBackgroundColor(Color.parseColor(color+"000000"));

			return view;
		}

		public class ItemBox
		{
			public DriverItem item;
			
			public LinearLayout background;
			public LinearLayout linefilm;
			public TextView ID;
			public TextView balance;
			public TextView state;
			public TextView penalty;
			
			public ItemBox(View view)
			{
				background = (LinearLayout)view.findViewById(R.id.item_background);
				linefilm = (LinearLayout)view.findViewById(R.id.linefilm);
				ID = (TextView)view.findViewById(R.id.ID);
				state = (TextView)view.findViewById(R.id.state);
				balance = (TextView)view.findViewById(R.id.balance);
				penalty = (TextView)view.findViewById(R.id.penalty);
			}
		}
	}
	
	/********************************************
	 * ArrayList 확장
	 ********************************************/
	
	public class ReceiptItemLoader extends ArrayList<ReceiptItem>
	{
		private static final long serialVersionUID = 1L;
		
		/**
		 * Forces a refilter even when the search keyword is unchanged.
		 */
		public void release()
		{
			ApplyReceiptFilter(true);
		}
	}
	
	static ReceiptItemLoader rListAll; // 기록 리스트
	static ArrayList<ReceiptItem> rList; // 필터된 기록 리스트
	static ReceiptAdapter rAdapter; // 필터된 기록 리스트에 대한 어댑터
	String rKeywordRecent;
	
	public class DriverItemLoader extends ArrayList<DriverItem>
	{
		private static final long serialVersionUID = 1L;
		
		public void release()
		{
			ApplyDriverFilter(true);
		}
	}
	
	static DriverItemLoader dListAll; // 전체 기사 리스트
	static ArrayList<DriverItem> dList; // 검색된 기사 리스트
	static DriverAdapter dAdapter;
	String dKeywordRecent;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery_admin);
		// A static reference to the running activity, replaced on every onCreate.
		adminApp = this;
		
		// 기록 요청 변수
		recReq = 0;
		driReq = 0;
		
		// 변경 대기 상태
		DriverChangeTarget = ArrivalChangeTarget = 0;
		BalanceChangeTarget = PenaltyChangeTarget = 0;
		
		rKeywordRecent = "";
		dKeywordRecent = "";
		
		// 입력 대화상자
		confirm = new AlertDialog.Builder(this);
		
		EditTime = (EditText)findViewById(R.id.EditTime);
		ButtonPlus = (Button)findViewById(R.id.ButtonPlus);
		ButtonMinus = (Button)findViewById(R.id.ButtonMinus);
		ButtonTime = (Button)findViewById(R.id.ButtonTime);
		waitTime = (FrameLayout)findViewById(R.id.waitTime);
		
		adminTab= (TabHost)findViewById(R.id.adminTab); 
		
		ReceiptList = (ListView)findViewById(R.id.ReceiptList);
		DriverList = (ListView)findViewById(R.id.DriverList);
		
		ReceiptChange = (EditText)findViewById(R.id.ReceiptChange);
		DriverChange = (EditText)findViewById(R.id.DriverChange);
		
		ButtonReceipt = (Button)findViewById(R.id.ButtonReceipt);
		ButtonDriver = (Button)findViewById(R.id.ButtonDriver);
		
		OnFocusChangeListener f = new OnFocusChangeListener()
		{
			
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					InputMethodManager imm;
					imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		};
		ReceiptChange.setOnFocusChangeListener(f);
		DriverChange.setOnFocusChangeListener(f);
		
		// Each keyword field filters its list as it is typed.
		ReceiptChange.addTextChangedListener(filterOnChange(this::ApplyReceiptFilter));
		DriverChange.addTextChangedListener(filterOnChange(this::ApplyDriverFilter));
		
		ButtonReceipt.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				String arrival = ReceiptChange.getText().toString();
				// Only a pending arrival change with a typed arrival is sent, to the order whose
				// change arrival item was picked.
				if (ArrivalChangeTarget > 0 && arrival.length() > 0)
					sendChangeArrivalMessage(ArrivalChangeTarget, arrival);
				ReceiptChange.setText("");
			}
		});
		
		ButtonDriver.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				String balance = DriverChange.getText().toString();
				// A pending balance target sends a balance top-up and a pending penalty target a
				// penalty change, both with a typed value and for driver, the last driver whose
				// menu was opened. Nothing is sent otherwise.
				if (BalanceChangeTarget > 0 && balance.length() > 0)
					sendPlusBalanceMessage(driver, balance);
				else if (PenaltyChangeTarget > 0 && balance.length() > 0)
					sendChangePenaltyMessage(driver, balance);
				
				DriverChange.setText("");
			}
		});
		
		ButtonPlus.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The field is parsed first, so a typed value is held to the cap of 35 too. An
				// empty field has nothing to step.
				if (!readTime() || time >= 35)
					return;
				
				EditTime.setText("" + (++time));
			}
		});

		ButtonMinus.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				// The lower bound of 10 follows the same rule.
				if (!readTime() || time <= 10)
					return;
				
				EditTime.setText("" + (--time));
			}
		});

		ButtonTime.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				// time is read from the field, typed or stepped, and only a value within 10..35
				// that differs from current, the last value sent, goes out.
				if (!readTime() || current == time || time < 10 || time > 35)
					return;
				
				String message = EditTime.getText().toString()+"|"; // 헤더 삽입
				DeliveryActivity dContext = (DeliveryActivity)DeliveryActivity.dContext;
				dContext.sendMessageToServer(wait, message);
				current = time;
			}
		});

		// 탭 설정
		adminTab.setup();
		// The tab tags double as the query names checked in onTabChanged. The "뒤로" tab has dummy
		// content and finishes the activity when picked.
		adminTab.addTab(adminTab.newTabSpec(recl).setContent(R.id.ReceiptTab).setIndicator("주문"));
		adminTab.addTab(adminTab.newTabSpec(dril).setContent(R.id.DriverTab).setIndicator("기사"));
		adminTab.addTab(adminTab.newTabSpec(wait).setContent(R.id.TimeTab).setIndicator("시간"));
		adminTab.addTab(adminTab.newTabSpec(back).setContent(R.id.dummyTab).setIndicator("뒤로"));
		// The tab listener is attached later, so this first selection sends no request. onStart
		// issues it instead.
		adminTab.setCurrentTabByTag(recl);
		
		// 탭 글자 설정
		for (int i = 0; i < adminTab.getTabWidget().getChildCount(); i++)
		{
		    TextView tv = (TextView) adminTab.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
		    tv.setTextSize(20);
		    tv.setGravity(Gravity.CENTER);
		    ViewGroup ll = (ViewGroup) tv.getParent();
		    // Removing and re-adding the title makes it the last child of the indicator layout.
		    ll.removeView(tv);
		    ll.addView(tv);

		    // Filling the indicator height lets the centered gravity place the text vertically in
		    // the middle.
		    tv.getLayoutParams().height = LayoutParams.MATCH_PARENT;
		}

		// Converts 50 dp to pixels, which is 100 px at density 2.0.
		adminTab.getTabWidget().getLayoutParams().height = DIPtoPxi(50);

		// 탭 변경 이벤트 리스너
		adminTab.setOnTabChangedListener(new OnTabChangeListener()
		{
			@Override
			public void onTabChanged(String tabId)
			{
				if (tabId.equals(recl))
					RequestReceipt();
				else if (tabId.equals(dril))
					RequestDriver();
				else if (tabId.equals(wait))
					RequestWait();
				else if (tabId.equals(back))
					finish();
			}
		});
		
		ReceiptList.setDivider(new ColorDrawable(Color.parseColor("#66CC6600")));
		ReceiptList.setDividerHeight(3);
		rListAll = new ReceiptItemLoader(); // 기록 리스트
		rList = new ArrayList<ReceiptItem>(); // 필터된 기록 리스트
		rAdapter = new ReceiptAdapter(this, rList); // 필터된 기록 리스트에 대한 어댑터
		ReceiptList.setAdapter(rAdapter);
		
		DriverList.setDivider(new ColorDrawable(Color.parseColor("#66CC6600")));
		DriverList.setDividerHeight(3);
		dListAll = new DriverItemLoader(); // 전체 기사 리스트
		dList = new ArrayList<DriverItem>(); // 검색된 기사 리스트
		dAdapter = new DriverAdapter(this, dList);
		DriverList.setAdapter(dAdapter);
		
		setTitle(R.string.title_delivery_manage);
	}
	
	@Override
	protected void onStart()
	{
		RequestReceipt(); // 주문 기록 요청
		
		// Every start re-sends the field's wait time and requests orders. The order request still
		// obeys the 10-second throttle.
		String message = EditTime.getText().toString()+"|"; // 헤더 삽입
		DeliveryActivity dContext = (DeliveryActivity)DeliveryActivity.dContext;
		dContext.sendMessageToServer(wait, message);
		
		super.onStart();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	// A TextWatcher that runs filter after every change of the field's text.
	TextWatcher filterOnChange(final Runnable filter)
	{
		return new TextWatcher()
		{
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s)
			{
				filter.run();
			}
		};
	}
	
	// Reads the typed wait time into time. An empty field reads nothing and gives false.
	boolean readTime()
	{
		if (EditTime.getText().length() == 0)
			return false;
		
		time = Integer.parseInt(EditTime.getText().toString());
		return true;
	}
	
	/********************************************
	 * 서버와의 통신 함수
	 ********************************************/
	
	// 주문 기록 요청 함수
	public void RequestReceipt(String filter)
	{
		waitTime.setVisibility(View.GONE);
		long time = (new Date()).getTime();
		// A request within 10000 ms of the last one sent is dropped, whatever its filter. recReq
		// of 0 means nothing has been sent yet. The wait-time panel is hidden before this check,
		// so a tab switch still updates the view.
		if (recReq > 0 && time < recReq + 10000)
			return;
		
		recReq = time;
		// The message format is "{query}|{filter}|", which gives "ReceiptList||" when there is no
		// filter.
		String message = recl+"|"+filter+"|"; // {쿼리 이름}|{필터}|
		DeliveryActivity dContext = (DeliveryActivity)DeliveryActivity.dContext;
		dContext.sendMessageToServer(recl, message);
	}
	
	// 기사 기록 요청 함수
	public void RequestDriver(String filter)
	{
		waitTime.setVisibility(View.GONE);
		long time = (new Date()).getTime();
		if (driReq > 0 && time < driReq + 10000)
			return;
		
		driReq = time;
		String message = dril+"|"+filter+"|"; // {쿼리 이름}|{필터}|
		DeliveryActivity dContext = (DeliveryActivity)DeliveryActivity.dContext;
		dContext.sendMessageToServer(dril, message);
	}

	// 대기시간 탭 화면 표시
	public void RequestWait()
	{
		waitTime.setVisibility(View.VISIBLE);
	}
	
	public void RequestReceipt()
	{
		RequestReceipt("");
	}
	
	public void RequestDriver()
	{
		RequestDriver("");
	}
	
	/********************************************
	 * 검색 필터
	 ********************************************/
	public void ApplyReceiptFilter()
	{
		ApplyReceiptFilter(false);
	}
	
	public void ApplyDriverFilter()
	{
		ApplyDriverFilter(false);
	}
	
	/**
	 * Rebuilds rList from rListAll on every call and then refreshes the adapter.
	 */
	public void ApplyReceiptFilter(boolean forced)
	{
		String FilterString = ReceiptChange.getText().toString();
		rList.clear();
		
		if (FilterString.length() > 0)
		{
			for (int i = 0; i < rListAll.size(); i++)
			{
				// The price appears twice, raw with an empty value shown as "0" and again with
				// separators, so both "12500" and "12,500" find the same row. The parentheses let
				// a search such as "(12,500)" hit only the price. tMark throws on a price longer
				// than three characters that is not a whole number.
				String ST = ""
				+rListAll.get(i).name+"\n"
				+"("+safeString(rListAll.get(i).price,"","0")+")\n"
				+"("+tMark(rListAll.get(i).price)+")\n"
				+rListAll.get(i).driver+"\n"
				+rListAll.get(i).arrival+"\n"
				+rListAll.get(i).time+"\n"
				+rListAll.get(i).state+"\n";
				
				// Keywords are split on single spaces and any one of them is enough. Doubled
				// spaces give an empty token, which matches every row.
				if (SearchByKeywords(ST, FilterString.split(" ")))
					rList.add(rListAll.get(i));
			}
		}
		else
		{
			for (int i = 0; i < rListAll.size(); i++)
				rList.add(rListAll.get(i));
		}
		
		rKeywordRecent = FilterString;
		rAdapter.notifyDataSetChanged();
	}
	
	String safeString(String oldStr, String ifStr, String newStr)
	{
		if (oldStr.equals(ifStr))
			return newStr;
		
		return oldStr;
	}
	
	public void ApplyDriverFilter(boolean forced)
	{
		String FilterString = DriverChange.getText().toString();
		
		// An unchanged keyword skips the rebuild unless forced. release() forces it so that
		// freshly loaded data shows even when the keyword is the same.
		if (!forced && FilterString.equals(dKeywordRecent))
			return;
		
		dList.clear();
		
		if (FilterString.length() > 0)
		{
			for (int i = 0; i < dListAll.size(); i++)
			{
				// Both the raw and the hyphenated ID are searchable. The penalty is wrapped in
				// angle brackets, so "<2>" matches only a penalty of 2 and not a 2 inside the
				// phone number or balance.
				String ST = ""
				+dListAll.get(i).ID+"\n"
				+dListAll.get(i).state+"\n"
				+parsePhone(dListAll.get(i).ID)+"\n"
				+"("+safeString(dListAll.get(i).balance,"","0")+")\n"
				+"("+tMark(dListAll.get(i).balance)+")\n"
				+"<"+safeString(dListAll.get(i).penalty,"","0")+">\n";
				
				if (SearchByKeywords(ST, FilterString.split(" ")))
					dList.add(dListAll.get(i));
			}
		}
		else
		{
			for (int i = 0; i < dListAll.size(); i++)
				dList.add(dListAll.get(i));
		}
		
		dKeywordRecent = FilterString;
		dAdapter.notifyDataSetChanged();
	}
	
	boolean SearchByKeywords(String ST, String[] keywords)
	{
		for (String keyword : keywords)
		{
			// Lowercasing both sides makes the match case-insensitive.
			if (ST.toLowerCase().contains(keyword.toLowerCase()))
				return true;
		}
		
		return false;
	}
	
	/********************************************
	 * 컨텍스트 메뉴 생성 이벤트
	 ********************************************/
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
	{
		// Rows are direct children of their ListView, so the parent's id tells which list the
		// press came from.
		View vg = (View)v.getParent();
		int id = vg.getId();
		
		if (id == recRes)
		{
			ReceiptAdapter.ItemBox rb = (ReceiptAdapter.ItemBox)v.getTag();
			ReceiptItem rbi = rb.item;
			no = rbi.DBno;
			menu.setHeaderTitle(rbi.name+"/"+tMark(rbi.price)+"/"+rbi.driver+"\n"+rbi.arrival+"/"+rbi.time+"/"+rbi.state);
			// The order argument of each item carries the row's DBno, and onContextItemSelected
			// reads it back with getOrder(). Group 0 marks order rows and group 1 driver rows.
			menu.add(0,ReceiptMenu.CancelReceipt,rbi.DBno, "주문 취소");
			menu.add(0,ReceiptMenu.ChangeDriver,rbi.DBno, "기사 변경");
			menu.add(0,ReceiptMenu.ChangeArrival,rbi.DBno, "도착지 변경");
		}
		else if (id == driRes)
		{
			DriverAdapter.ItemBox db = (DriverAdapter.ItemBox)v.getTag();
			DriverItem dbi = db.item;
			driver = dbi.ID;
			menu.setHeaderTitle(parsePhone(dbi.ID)+"/"+dbi.state+"\n"+tMark(dbi.balance)+"/"+dbi.penalty);
			menu.add(1,DriverMenu.Call,dbi.DBno, "전화걸기");
			menu.add(1,DriverMenu.PlusBalance,dbi.DBno, "충전");
			menu.add(1,DriverMenu.ChangePenalty,dbi.DBno, "벌칙");
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/********************************************
	 * 컨텍스트 메뉴 선택 이벤트
	 ********************************************/
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		DeliveryActivity dContext;
		Toast toast;
		String message;
		switch(item.getGroupId())
		{
		case 0: // 주문 아이템에 대한 변경 메뉴
			switch (item.getItemId())
			{
			case ReceiptMenu.CancelReceipt: // 주문 취소
				// Sends "{DBno}|" at once, with no confirmation dialog.
				message = item.getOrder()+"|"; // 헤더 삽입
				dContext = (DeliveryActivity)DeliveryActivity.dContext;
				dContext.sendMessageToServer("CancelReceipt", message);
				break;
			case ReceiptMenu.ChangeDriver: // 기사 변경
				// Switching to the driver tab fires RequestDriver through the tab listener,
				// subject to the 10-second throttle.
				DriverChangeTarget = item.getOrder();
				toast = Toast.makeText(getApplicationContext(), R.string.toast_change_driver, Toast.LENGTH_LONG);
				toast.show();
				adminTab.setCurrentTabByTag(dril);
				break;
			case ReceiptMenu.ChangeArrival: // 도착지 변경
				// Only records the target. ButtonReceipt sends the arrival for it.
				ArrivalChangeTarget = item.getOrder();
				break;
			}
			
			break;
		case 1: // 기사 아이템에 대한 변경 메뉴
			switch (item.getItemId())
			{
			
			case DriverMenu.Call:
				String goal="";
				// Searches only the filtered list. If several rows share the DBno the last one
				// wins, and nothing is dialed when none matches. ACTION_CALL needs the CALL_PHONE
				// permission.
				for (int i = 0; i < dList.size(); i++)
				{
					if(dList.get(i).DBno == item.getOrder())
						goal = dList.get(i).ID;
				}
				if(!goal.equals(""))
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+goal))); // call intent
				break;
				
			case DriverMenu.PlusBalance: // 충전
				BalanceChangeTarget = item.getOrder();
				PenaltyChangeTarget = 0;
				break;
			case DriverMenu.ChangePenalty: // 벌칙수 변경
				PenaltyChangeTarget = item.getOrder();
				BalanceChangeTarget = 0;
				break;
			}
			
			break;
		}
		
		return super.onContextItemSelected(item);
	}
	
	/********************************************
	 * 그 외 이벤트
	 ********************************************/
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// While a driver or arrival change is pending, key presses skip the default handling, so
		// Back does not close the screen.
		if (DriverChangeTarget > 0)
			return false;
		
		if (ArrivalChangeTarget > 0)
			return false;
		
		return super.onKeyDown(keyCode, event);
	}
	
	/********************************************
	 * 보조 함수
	 ********************************************/
	
	// 기사를 수정한다. 이것은 기록에 대한 것 이다.(주문)
	void sendChangeDriverMessage(final int no, final String driver)
	{
		// The shared builder is reconfigured on every call, so the title and buttons always belong
		// to the latest request. Declining clears DriverChangeTarget as confirming does.
		confirm.setTitle("기사를 <"+driver+">"+byByHangul(driver)+"로 변경하시겠습니까?");
		confirm.setPositiveButton("예", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Sends "{order}|{driver ID}|", clears the pending target and returns to the order
				// tab.
				String message = no+"|"+driver+"|";
				DeliveryActivity dContext =
					(DeliveryActivity)DeliveryActivity.dContext;
				dContext.sendMessageToServer("ChangeDriver", message);
				DriverChangeTarget = 0;
				
				adminTab.setCurrentTabByTag(recl);
			}
		});
		confirm.setNegativeButton("아니오", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				DriverChangeTarget = 0;
			}
		});
		confirm.show();
	}
	
	// 도착지를 수정한다. 이것은 기록에 대한 것 이다.(주문)
	void sendChangeArrivalMessage(final int no, final String arrival)
	{
		confirm.setTitle("도착지를 <"+arrival+">"+byByHangul(arrival)+"로 변경하시겠습니까?");
		confirm.setPositiveButton("예", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Sends "{order}|{arrival}|". Confirming, like declining, clears the pending
				// arrival target.
				String message = no+"|"+arrival+"|";
				DeliveryActivity dContext =
					(DeliveryActivity)DeliveryActivity.dContext;
				dContext.sendMessageToServer("ChangeArrival", message);
				ArrivalChangeTarget = 0;
			}
		});
		confirm.setNegativeButton("아니오", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				ArrivalChangeTarget = 0;
			}
		});
		confirm.show();
	}
	
	// 잔액을 더한다. 이것은 기록에 대한 것 이다.(기사)
	void sendPlusBalanceMessage(final String driver, final String plus)
	{
		confirm.setTitle("잔액을 <"+plus+">"+byByHangul(plus)+"원 증액하시겠습니까?");
		confirm.setPositiveButton("예", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Sends "{driver ID}|{amount}|", where the amount is the raw field text.
				String message = driver+"|"+plus+"|";
				DeliveryActivity dContext =
					(DeliveryActivity)DeliveryActivity.dContext;
				dContext.sendMessageToServer("PlusBalance", message);
				BalanceChangeTarget = 0;
			}
		});
		confirm.setNegativeButton("아니오", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) {} // 아무것도 하지 않는다.
		});
		confirm.show();
	}
	
	// 벌칙을 수정한다. 이것은 기록에 대한 것 이다.(기사)
	void sendChangePenaltyMessage(final String driver, final String penalty)
	{
		confirm.setTitle("벌칙수를 <"+penalty+">"+byByHangul(penalty)+"로 변경하시겠습니까?");
		confirm.setPositiveButton("예", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				String message = driver+"|"+penalty+"|";
				DeliveryActivity dContext =
					(DeliveryActivity)DeliveryActivity.dContext;
				dContext.sendMessageToServer("ChangePenalty", message);
				PenaltyChangeTarget = 0;
			}
		});
		confirm.setNegativeButton("아니오", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) {} // 아무것도 하지 않는다.
		});
		confirm.show();
	}
	
	// StringUtility
	
	// 마지막 글자가 받침 있는 한글이면 true, 그 외(알파벳 등)는 모두 받침이 없다고 취급
	public boolean checkHangulAlphabetLasterEnds(String str)
	{
		// str must hold at least one character, since an empty string makes charAt(-1) throw.
		int lasterAlphabetCode = str.charAt(str.length()-1);
		// Precomposed Hangul syllables run from 44032 to 55203, and each syllable without a final
		// consonant is followed by 27 forms that have one. A remainder of zero modulo 28 therefore
		// means no final consonant: 44032 gives 0 and returns false, while 44033 gives 1 and
		// returns true.
		if (lasterAlphabetCode >= 44032 && lasterAlphabetCode <= 55203)
		{
			// 한글의 경우
			if ((lasterAlphabetCode - 44032) % 28 > 0)
			{
				// 글자 끝에 받침이 있는 경우임
				return true;
			}
			return false;
		}
		// 그 외의 경우
		return false;
	}
	
	public String byByHangul(String str)
	{
		return byByHangul(str, false);
	}
	
	public String forByHangul(String str)
	{
		return forByHangul(str, false);
	}
	
	public String isByHangul(String str)
	{
		return isByHangul(str, false);
	}
	
	public String itByHangul(String str)
	{
		return itByHangul(str, false);
	}
	
	/**
	 * Returns "으" only after a final consonant and the empty string otherwise, so the dialog
	 * titles read "<X>으로" or "<X>로". With printStr set, the word itself comes first.
	 */
	public String byByHangul(String str, boolean printStr)
	{
		String toStr = printStr ? str+"" : "";
		if (checkHangulAlphabetLasterEnds(str))
			// 글자 끝에 받침이 있는 경우임
			return toStr+"으";
		
		return ""+toStr;
	}
	
	/**
	 * Strings of up to three characters, including "", are returned unparsed. Longer ones must
	 * parse as a long. "###,###" groups every three digits, so "1234567" becomes "1,234,567" and
	 * "-5000" becomes "-5,000".
	 */
	public String tMark(String str)
	{
		int len = str.length();
		if(len<=3)
			return str;
		
		long ps = Long.parseLong(str);
		
		String format = "###,###";
		DecimalFormat form = new DecimalFormat(format);
		return form.format(ps);
	}
	
	/**
	 * Formats by length alone. Eight digits split 4-4. Ten digits split 2-4-4 when they start with
	 * "02" and 3-3-4 otherwise. Eleven digits split 3-4-4. Any other length is returned as given.
	 */
	public String parsePhone(String str)
	{
		int len = str.length();
		switch(len)
		{
			case 8: // 1588-0000
				return str.substring(0, 4)+"-"+str.substring(4, 8);
			case 10: // 02-1234-5678, 000-123-4567
				if(str.startsWith("02"))
					return str.substring(0, 2)+"-"+str.substring(2, 6)+"-"+str.substring(6, 10);
				else
					return str.substring(0, 3)+"-"+str.substring(3, 6)+"-"+str.substring(6, 10);
			case 11: // 000-1234-5678
				return str.substring(0, 3)+"-"+str.substring(3, 7)+"-"+str.substring(7, 11);
		}
		
		return str;
	}
	
	public String forByHangul(String str, boolean printStr)
	{
		String toStr = printStr ? str+"" : "";
		if (checkHangulAlphabetLasterEnds(str))
			// 글자 끝에 받침이 있는 경우임
			return toStr+"을";
		
		return toStr+"를";
	}
	
	public String isByHangul(String str, boolean printStr)
	{
		String toStr = printStr ? str+"" : "";
		if (checkHangulAlphabetLasterEnds(str))
			// 글자 끝에 받침이 있는 경우임
			return toStr+"은";
		
		return toStr+"는";
	}
	
	public String itByHangul(String str, boolean printStr)
	{
		String toStr = printStr ? str+"" : "";
		if (checkHangulAlphabetLasterEnds(str))
			// 글자 끝에 받침이 있는 경우임
			return toStr+"이";
		
		return toStr+"가";
	}
	
	
	// dp 변환
	
	public float getDensity()
	{
		// The WindowManager is cached in a static field on first use.
		if (DeliveryAdminActivity.window == null)
			DeliveryAdminActivity.window = getWindowManager();
		
		DisplayMetrics metrics = new DisplayMetrics();
		DeliveryAdminActivity.window.getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}
	
	public float DIPtoPx(float dip)
	{
		// density is cached in a static field, and 0 means it has not yet been read from the
		// display.
		if(DeliveryAdminActivity.density == 0)
			DeliveryAdminActivity.density = getDensity();
		
		return dip * DeliveryAdminActivity.density;
	}
	
	public int DIPtoPxi(float dip)
	{
		// The cast truncates, so 50 dp at density 1.33 gives 66.5 and is returned as 66.
		return (int)DIPtoPx(dip);
	}
}
