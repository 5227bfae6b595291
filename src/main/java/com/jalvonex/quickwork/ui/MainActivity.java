package com.jalvonex.quickwork.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.h3c.avoidUninstall.QuickWorkAvoidUninstall;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.im.FzClientService;
import com.jalvonex.quickwork.im.Utils;
import com.jalvonex.quickwork.manager.H5ConfigManager;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.task.BaiduCountTask;
import com.jalvonex.quickwork.ui.discover.FindFragment;
import com.jalvonex.quickwork.ui.msg.MsgFragment;
import com.jalvonex.quickwork.ui.question.AnswerHomeFrag;
import com.jalvonex.quickwork.ui.question.QuizFragment;
import com.jalvonex.quickwork.ui.user.MyCenterFrag;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.DateUtil;
import com.jalvonex.quickwork.util.DeviceUuidFactory;
import com.jalvonex.quickwork.util.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class MainActivity extends ActivitySupport {
	private final static String TAG = "MainActivity";
	private final Timer timerClick = new Timer();
	private Timer timer = new Timer();

	private Context context = this;

	private boolean isFromCreate;
	private UserConfigManager dao;

	private LinearLayout i_answer, ask, messagex, mine, find;

	private ImageView iv_i_answer, iv_ask, iv_message, iv_mine, iv_find;

	private TextView tv_i_answer, tv_ask, tv_message, tv_mine, tv_find;

	private RelativeLayout bottomBar;

	// Fragment
	private ViewPager mPager;// 页卡内容
	private ArrayList<Fragment> fragmentList;// Tab页面列表

	private MyCenterFrag myCenterFrag;

	private static int currentIndex = 0;

	private ChangeFrag change;

	private TextView paopao;

	private HttpHandler updatePaoPaoHandler;
	
	private AnswerHomeFrag answerFragment; 
	private QuizFragment quizFragment;
	private FindFragment findFragment;
	private MsgFragment msgFragment;
	
	private static ExecutorService executorService;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		initWithApiKey();

		// A failure while finding views is logged and not rethrown.
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("ting", "=====" + e);
		}
		isFromCreate = true;

		executorService = Executors.newFixedThreadPool(10);
		dao = UserConfigManager.getInstance(context);

		InitTextView();

		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentList = new ArrayList<Fragment>();

		// On restore, each fragment is fetched from the saved bundle under its class name, the
		// same keys onSaveInstanceState writes, so both sides must keep identical keys.
		if(savedInstanceState == null){
			answerFragment = (AnswerHomeFrag) AnswerHomeFrag.instantiate(this, AnswerHomeFrag.class.getName());
			quizFragment = (QuizFragment) QuizFragment.instantiate(this,
					QuizFragment.class.getName());
			myCenterFrag = (MyCenterFrag) MyCenterFrag.instantiate(this,
					MyCenterFrag.class.getName());
			msgFragment = (MsgFragment) MsgFragment
					.instantiate(this, MsgFragment.class.getName());
			findFragment = (FindFragment) FindFragment
					.instantiate(this, FindFragment.class.getName());
		}else{
			quizFragment = (QuizFragment) getSupportFragmentManager()
					.getFragment(savedInstanceState, QuizFragment.class.getName());
			myCenterFrag = (MyCenterFrag) getSupportFragmentManager()
					.getFragment(savedInstanceState, MyCenterFrag.class.getName());
			msgFragment = (MsgFragment) getSupportFragmentManager()
					.getFragment(savedInstanceState, MsgFragment.class.getName());
			findFragment = (FindFragment) getSupportFragmentManager()
					.getFragment(savedInstanceState, FindFragment.class.getName());
			answerFragment = (AnswerHomeFrag) getSupportFragmentManager()
					.getFragment(savedInstanceState, AnswerHomeFrag.class.getName());
		}
		
		// The order here fixes the page index: 0 answer, 1 quiz, 2 find, 3 message, 4 mine. The
		// tab click indices and the onPageSelected switch depend on this order.
		fragmentList.add(answerFragment);
		fragmentList.add(quizFragment);
		fragmentList.add(findFragment);
		fragmentList.add(msgFragment);
		fragmentList.add(myCenterFrag);

		change = new ChangeFrag();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalvonex.changefrag");
		// 注册新消息广播
		filter.addAction("action_new_msg");

		this.registerReceiver(change, filter);

		mPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// A limit of 5 covers all five pages, so none is torn down when the user swipes away.
		mPager.setOffscreenPageLimit(5);

		// currentIndex is static, so it outlives this instance. The intent extra picks the start
		// page and defaults to 0.
		currentIndex = getIntent().getIntExtra("FRAG_WHICH", 0);
		mPager.setCurrentItem(currentIndex);

		if (getIntent().getBooleanExtra("login", false)) {
			setUpBalence();

		}
		
		String device = android.os.Build.MODEL;
		
		// One device model is excluded from uninstall feedback.
		if(!"HUAWEI HN3-U01".equals(device)){
		// 华为不打开反馈
		popupuninstallfeedback();
		}
	}

	private void initView() {

		mPager = (ViewPager) findViewById(R.id.vPager);
		i_answer = (LinearLayout) findViewById(R.id.i_answer);
		ask = (LinearLayout) findViewById(R.id.ask);
		messagex = (LinearLayout) findViewById(R.id.messagex);
		mine = (LinearLayout) findViewById(R.id.mine);
		find = (LinearLayout) findViewById(R.id.find);

		iv_i_answer = (ImageView) findViewById(R.id.iv_i_answer);
		iv_ask = (ImageView) findViewById(R.id.iv_ask);
		iv_message = (ImageView) findViewById(R.id.iv_message);
		iv_find = (ImageView) findViewById(R.id.iv_find);
		iv_mine = (ImageView) findViewById(R.id.iv_mine);
		tv_i_answer = (TextView) findViewById(R.id.tv_i_answer);
		tv_ask = (TextView) findViewById(R.id.tv_ask);
		tv_message = (TextView) findViewById(R.id.tv_message);
		tv_find = (TextView) findViewById(R.id.tv_find);
		tv_mine = (TextView) findViewById(R.id.tv_mine);
		bottomBar = (RelativeLayout) findViewById(R.id.bottomBar);
		paopao = (TextView) findViewById(R.id.paopao);
	}

	private void popupuninstallfeedback() {
		User user = dao.queryByisCurrent();
		String userid = null;
		if(user!=null){
			userid = user.getUserId();
		}
		
		DeviceUuidFactory factory = new DeviceUuidFactory(context);
		String uuid = factory.getDeviceUuid().toString();		
		
		String version = android.os.Build.VERSION.SDK;
		Integer versioncode=null;
		try {  
			if(version!=null){
				versioncode = Integer.parseInt(version);
			}
		} catch (Exception e) {  
		
		} 
		
		// Uninstall feedback is registered only on API level 8 and above.
		if(versioncode>=Build.VERSION_CODES.FROYO){

			// Below API 17 no user serial is passed. From 17 on, the serial of the current user is
			// passed, and it is null if the lookup fails.
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ) 
			{
				QuickWorkAvoidUninstall
				.getInstance()
				.init(null,
						"http://homework.example/Iteration/Comm/smUnload?phoneid="+uuid+"&mfgid="+userid);
			}else{
				QuickWorkAvoidUninstall
				.getInstance()
				.init(getUserSerial(),
						"http://homework.example/Iteration/Comm/smUnload?phoneid="+uuid+"&mfgid="+userid);
			}
		}
	}

	/**
	 * Reaches Process.myUserHandle and UserManager.getSerialNumberForUser through reflection.
	 * Returns null if the user service is missing or any reflective call throws one of the caught
	 * exceptions.
	 */
	private String getUserSerial() {  
		String userSerialNum = null;  
		Object userManager = getSystemService(Context.USER_SERVICE);  
		if (null == userManager) {Log.e(TAG, "userManager not exsit !!!"); return userSerialNum;} 
		try {  
			Method myUserHandleMethod = android.os.Process.class 
					.getMethod("myUserHandle", new Class[0]); 
			// myUserHandle is static, so the target argument passed to invoke is ignored.
			Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class, new Object[0]); 
			Method getSerialNumberForUserMethod = userManager.getClass() 
					.getMethod("getSerialNumberForUser", new Class[] { myUserHandle.getClass() }); 
			long userSerial = ((Long) getSerialNumberForUserMethod.invoke( 
					userManager, new Object[] { myUserHandle })).longValue(); 
			userSerialNum =String.valueOf(userSerial); 
		} catch (NoSuchMethodException e) { 
			Log.e(TAG, "", e); 

		}catch (IllegalArgumentException e) {  
			Log.e(TAG, "", e); 

		} catch (IllegalAccessException e) {  
			Log.e(TAG, "", e); 

		}

		catch (InvocationTargetException e) { 
			Log.e(TAG, "", e); 
		}  
		return userSerialNum;  
	} 
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putFragment throws if a fragment is not currently in the manager. Any such failure is
		// ignored, and that fragment is then absent from the bundle on restore.
		try {
			getSupportFragmentManager().putFragment(outState,
					AnswerHomeFrag.class.getName(), answerFragment);
			getSupportFragmentManager().putFragment(outState,
					QuizFragment.class.getName(), quizFragment);
			getSupportFragmentManager().putFragment(outState,
					MsgFragment.class.getName(), msgFragment);
			getSupportFragmentManager().putFragment(outState,
					MyCenterFrag.class.getName(), myCenterFrag);
			getSupportFragmentManager().putFragment(outState,
					FindFragment.class.getName(), findFragment);
		} catch (Exception ignore) {

		}

	}

	public void setUpBalence() {

		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {

				// A failed balance refresh is ignored, and the service restart below happens
				// anyway.
				try {
					// 更新余额
					UserConfigManager.getInstance(context)
							.getUserInfoInQuiz();
				} catch (Exception e) {

				}

				// 重新监听余额等信息
				MainActivity.this
						.stopService(new Intent(getApplicationContext(),
								FzClientService.class));

				Intent in = new Intent(MainActivity.this,
						FzClientService.class);

				MainActivity.this.startService(in);

				return null;
			}

		}.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();

		{
			User user = mainApplication.getCurrentUser();
			// Without a current user, this opens the login screen and finishes. The rest of
			// onResume still runs.
			if (user == null) {
				Intent welcomeIntent = new Intent(this, LoginActivity.class);
				this.startActivity(welcomeIntent);
				finish();
			}

		}

		String currentDate = DateUtil.date2Str(new Date(), "yyyy-MM-dd");

		// H5 config is fetched off the main thread whenever the stored date is missing or differs
		// from today's "yyyy-MM-dd".
		if (spUtil.getH5Date() == null
				|| !currentDate.equals(spUtil.getH5Date())) {

			new AsyncTask<String, Integer, String>() {

				@Override
				protected String doInBackground(String... params) {

					H5ConfigManager.getInstance(MainActivity.this)
							.getH5ConfigFromWeb();
					return null;
				}

			}.execute();

		}
	}

	@Override
	protected void onResumeFragments() {
		// Reapplies the page last chosen in onPageSelected whenever fragments resume, then
		// refreshes the message badge.
		mPager.setCurrentItem(currentIndex);

		updatePaoPao();

		super.onResumeFragments();
	}

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(change);
		timerClick.cancel();
		timer.cancel();
		super.onDestroy();
	}

	class ChangeFrag extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the new-message action refreshes the badge. The changefrag action is registered
			// but not handled here.
			if (intent.getAction().equals("action_new_msg")) {
				updatePaoPao();
			}
		}

	}

	private void InitTextView() {

		i_answer.setOnClickListener(new MyOnClickListener(0));// 我的回答
		messagex.setOnClickListener(new MyOnClickListener(3));// 消息
		ask.setOnClickListener(new MyOnClickListener(1));// 提问

		find.setOnClickListener(new MyOnClickListener(2));// 发现
		mine.setOnClickListener(new MyOnClickListener(4));// 我的

		// Tab 0 starts highlighted, matching the default page.
		iv_i_answer.setSelected(true);
		tv_i_answer.setSelected(true);

	}

	private void resetBottomColor() {
		iv_i_answer.setSelected(false);
		iv_message.setSelected(false);
		iv_ask.setSelected(false);
		iv_find.setSelected(false);
		iv_mine.setSelected(false);

		tv_i_answer.setSelected(false);
		tv_message.setSelected(false);
		tv_ask.setSelected(false);
		tv_find.setSelected(false);
		tv_mine.setSelected(false);

	}

	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	/**
	 * 为选项卡绑定监听器
	 * */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		// 当滑动状态改变时调用
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		// 当当前页面被滑动时调用
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		// 当新的页面被选中时调用
		@Override
		public void onPageSelected(int position) {
			currentIndex = position;

			// Clears every tab highlight before marking the selected one.
			resetBottomColor();

			switch (position) {

			case 0:// 回答
				StatService.onEvent(MainActivity.this, "home_myAnswer_id", "首页-底部导航我回答");

				iv_i_answer.setSelected(true);
				tv_i_answer.setSelected(true);
				break;
			case 1:// 提问碎片
				StatService.onEvent(MainActivity.this, "home_myQuestion_id", "首页-底部导航我提问");
				// The quiz tab also sends a "clickask" count event.
				BaiduCountTask baiduCountTask=new BaiduCountTask();
				baiduCountTask.execute("clickask");
				
				iv_ask.setSelected(true);
				tv_ask.setSelected(true);
				break;
			case 2:// 发现
				StatService.onEvent(MainActivity.this, "home_find_id", "首页-底部导航发现");

				iv_find.setSelected(true);
				tv_find.setSelected(true);
				break;
			case 3:// 消息
				StatService.onEvent(MainActivity.this, "home_message_id", "首页-底部导航消息");

				iv_message.setSelected(true);
				tv_message.setSelected(true);
				break;

			case 4://我的
				StatService.onEvent(MainActivity.this, "home_userInfo_id", "首页-底部导航我的信息");

				iv_mine.setSelected(true);
				tv_mine.setSelected(true);
				break;

			}

		}
	}

	/**
	 * 定义适配器
	 * */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// Returns the prebuilt instances from fragmentList, so the pager shows the same
			// objects that get saved and restored.
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

	}

	private static Boolean isQuit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 避免按返回键退出程序
			// The first back press shows a hint and arms isQuit for 2000 ms. A second press within
			// that window sends the user to the home screen rather than finishing this activity.
			if (isQuit == false) {
				isQuit = true;
				CustomToast.showToast(getBaseContext(),
						"再次点击确定退出软件", Toast.LENGTH_SHORT);
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						// Runs on the Timer's thread. isQuit is static, so the flag is shared
						// across instances.
						isQuit = false;
					}
				};
				timer.schedule(task, 2000);
			} else {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setAction(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
			}
		}
		return false;
	}

	private boolean notSupportKeyCodeBack() {
		return "3GW100".equals(Build.MODEL) || "3GW101".equals(Build.MODEL)
				|| "3GC101".equals(Build.MODEL);
	}

	// 消息泡泡
	private void updatePaoPao() {

		if (hasInternetConnected()) {
			HttpUtils httpTools = HttpUtils.getInstance();

			// Cancels a request still in flight, so only the newest count reaches the badge. Both
			// resume and the new-message broadcast trigger this.
			if (updatePaoPaoHandler != null) {
				if (!updatePaoPaoHandler.isCancelled()) {
					updatePaoPaoHandler.cancel(true);
				}
			}

			updatePaoPaoHandler = httpTools.send(HttpRequest.HttpMethod.GET,
					"http://homework.example/Iteration/Message/GetMessageTotCount",
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (validateSession(result)) {
								try {

									JSONObject ob = new JSONObject(result);

									if ("1-001".equals(ob
											.getString("status"))) {

										int x = Integer.parseInt(ob
												.getString("result"));
										// Only a "1-001" status with a positive count shows the
										// badge, for example 7 shows "7" and 150 shows "99+".
										// Zero, another status or a parse error hides it.
										if (x > 0) {

											paopao.setText(x > 99 ? "99+"
													: x + "");
											paopao.setVisibility(View.VISIBLE);

										} else {
											paopao.setVisibility(View.GONE);
										}

									} else {
										paopao.setVisibility(View.GONE);
									}
								} catch (Exception e) {
									paopao.setVisibility(View.GONE);
								} finally {
									// The handler is cancelled after every response that passes
									// validateSession, and on failure as well.
									updatePaoPaoHandler.cancel(true);
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							updatePaoPaoHandler.cancel(true);

						}
					});
		}
	}

	private void initWithApiKey() {
		// Push: 以apikey的方式登录，apikey存放于manifest文件中
		PushManager.stopWork(getApplicationContext());
		if(!Utils.hasBind(getApplicationContext())){
			PushManager.startWork(getApplicationContext(),
				0,
				Utils.getMetaValue(getApplicationContext(), "api_key"));
		}
	}
}
