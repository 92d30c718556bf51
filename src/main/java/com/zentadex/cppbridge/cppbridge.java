/*
 * Connects native game code to in-app billing through one instance that the constructor stores in
 * the static bridge field; the static methods all go through it. The constructor picks a platform
 * from the option.plist asset, and a setAppInfo call then stores parallel arrays indexed by pay id
 * (payCode, save, repeat, payInfo) and calls initPay. checkPay(i) reports kPayHas when a saved
 * flag exists. Otherwise it posts either the pay id or 1005 (confirmation first) to handler, which
 * calls dialog to start GameInterface billing or BuyActivity. Results reach payOver, which saves
 * successes and notifies a one-shot SMSListener or native PayRusult.
 */
package com.zentadex.cppbridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;

public class cppbridge {
	/**
	 * Set by the constructor; every static method dereferences it, so an instance must exist
	 * before any of them is called.
	 */
	public static cppbridge bridge = null;
	/**
	 * One-shot: payOver clears it after delivering a single result.
	 */
	public static SMSListener smsListener = null;
	public static boolean netstate = true;
	
	/**
	 * Index into Plat that matches the platForm constants; initPlatForm sets it.
	 */
	public byte plat = 0;//default PS
	private final String TAG = "paySDK";
	/**
	 * Order must match the platForm byte values, e.g. "SXZZ" at index 9 is platForm.sxzz.
	 */
	private String [] Plat = {"PS","PSYD","SXYD","PSDX","SXDX","PSMM","SXMM","SXWP","SXLT","SXZZ"};
	private TimerTask task;
	private String url = "";
	private String cpId = "";
	private String cpCode = "";
	private String companyName = "";
	private String telephone = "";
	private String appName = "";		

	private String appId = "YOUR_APP_ID"; // 计费点ID
	private String appSecret = "YOUR_APP_SECRET"; // 计费点KEY
	
	/**
	 * Pay id currently being handled; checkPay sets it, and the handler, savePay, BuyActivity and
	 * Buy_succ read it.
	 */
	int curpay_check;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object. what
	 * 1005 shows a confirmation dialog, 1006 and 1007 show toasts, and any other value is treated
	 * as a pay id.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog shows payInfo for the current id; confirm re-posts that id to start
			// billing, and cancel reports kPayCancel.
			if (msg.what == 1005)
			{
				// 先显示计费说明，确认后再发起计费
				AlertDialog.Builder builder = new AlertDialog.Builder(bridge.context);
				builder.setMessage(bridge.payInfo[bridge.curpay_check]);
				builder.setTitle("\u63d0\u793a");
				builder.setPositiveButton("\u786e\u8ba4", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.w(TAG,"pay id:" + bridge.curpay_check);
						dialog.dismiss();
						Message mg = new Message();
						mg.what = bridge.curpay_check;
						bridge.handler.sendMessage(mg);
					}
				});
				builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						bridge.payOver(bridge.curpay_check, Result.kPayCancel);
					}
				});
				// Not cancelable, so the user must press one of the two buttons and a result is
				// always produced.
				builder.setCancelable(false);
				builder.create().show();
			}
			else if (msg.what == 1006)
			{
				Toast.makeText(context, "\u8d2d\u4e70\u6210\u529f", 1000).show();
			}
			else if (msg.what == 1007)
			{
				Toast.makeText(context, "\u8d2d\u4e70\u5931\u8d25", 1000).show();
			}
			else
			{
				// 其余消息的 what 即为计费点编号
				bridge.dialog(msg.what);
				super.handleMessage(msg);
				// Timer.cancel stops the whole Timer, so the delayed checkPay(0) from initPay no
				// longer fires and this Timer cannot schedule again.
				if (time > 0)
				{
					timer.cancel();
				}
			}
		}
	};
	
	/**
	 * Result codes passed to payOver and on to the listener or native PayRusult.
	 */
	public static final class Result
	{
		public static final int kPayUnPre = 0;
		public static final int kPaySus = 1;
		public static final int kPayHas = 2;
		public static final int kPayFaild = 3;
		public static final int kPayCancel = 4;
	};
	
	/**
	 * Each value is the index of the matching name in Plat.
	 */
	public static final class platForm
	{
		public static final byte ps = 0;
		public static final byte psyd = 1;
		public static final byte sxyd = 2;
		public static final byte psdx = 3;
		public static final byte sxdx = 4;
		public static final byte psmm = 5;
		public static final byte sxmm = 6;
		public static final byte sxwp = 7;
		public static final byte sxlt = 8;
		public static final byte sxzz = 9;
	};
	
	public Context context;
	public String[] payCode = null;
	public String[] payCustomCode = null;
	private String[] payName = null;
	private int [] payPrice = null;
	public String[] payInfo = null;
	public boolean[] save = null;
	private boolean[] repeat = null;
	/**
	 * Delay in milliseconds before initPay's automatic checkPay(0); zero or less disables it.
	 */
	private long time = 0;
	private final Timer timer = new Timer();
	/**
	 * -1 means no stage. When it is zero or more and the pay id is 0, it is appended to the
	 * preference key, e.g. stage 3 gives "PayInfo03".
	 */
	public int curPayStage;
	
	/**
	 * Number and repeat count used by BuyActivity on the sxzz path.
	 */
	public String desNumber;
	public int sendcount;
	Format format = new SimpleDateFormat("yyyyMMddHHmmss"); 
	
	/**
	 * BuyActivity appends one encrypted record here per confirmed purchase.
	 */
	public String BUY_RECORD_PATH = "/mnt/sdcard/SAVE/demo.txt";
	
	public static void setListener(SMSListener listener)
	{
		smsListener = listener;
	}
	
	public static void setNetState(boolean net) 
	{
		netstate = net;
	}
	
	/** 友盟表达是否生效--需要在主活动中覆盖 **/
	public void setUMUpdate(String key)
	{
	
	}
	
	/** 友盟发消息--需要在主活动中覆盖 **/
	public void setUMMessage()
	{
	
	}
	
	/**
	 * Registers the singleton before parsing the platform; getPlat only logs and returns it.
	 */
	public cppbridge (Context con) {
		context = con;
		bridge = this;
		initPlatForm();
		getPlat();
	}
	
	public int getPlat()
	{
		Log.w(TAG,"curPlat: " + Plat[plat]);
		return plat;
	}
	
	/** 三网应用移动 **/
	public void setAppInfoSXYD(long time,String [] payCode,boolean [] save,boolean [] repeat)
	{
		this.payCode = payCode;
		this.save = save;
		this.repeat = repeat;
		this.time   = time;
		
		initPay();
	}
	
	/** 三网应用迷米 **/
	public void setAppInfoSXMM(String appID, String appKEY,long time,String [] payCode,boolean [] save,boolean [] repeat)
	{
		this.appId = appID;
		this.appSecret = appKEY;
		
		this.payCode = payCode;
		this.save = save;
		this.repeat = repeat;
		this.time   = time;
		
		initPay();
	}
	
	/**
	 * A non-empty entry makes checkPay show a confirmation dialog before billing.
	 */
	public void setPayInfo(String [] payInfo)
	{
		this.payInfo = payInfo;
	}
	
	/** 三网应用联通 **/
	public void setAppInfoSXLT(long time,String [] payCode,boolean [] save,boolean [] repeat)
	{
		print("set app info sxlt");
		this.payCode = payCode;
		this.save = save;
		this.repeat = repeat;
		this.time   = time;
		
		initPay();
	}
	
	/*** 三网应用 网掌****/
	public void setAppInfoSXWP(long time,String [] payInfo,String [] payCode,boolean [] save,boolean [] repeat)
	{
		this.payInfo = payInfo;
		this.payCode = payCode;
		this.save = save;
		this.repeat = repeat;
		this.time   = time;
		
		initPay();
	}
	
	//******短信中转*********
	public void setAppInfoSXZZ(long time, String desNumber,int sendcount,String[] payCode,String[] payCustomCode,boolean [] save,boolean [] repeat)
	{	
		this.desNumber = desNumber;//电话号码
		this.sendcount = sendcount;//发送次数
		
		this.payCode = payCode;
		this.payCustomCode = payCustomCode;//自定义扣费代码
		
		print(save == null ? "save = null" : "save !=null");
		this.save = save;
		
		this.repeat = repeat;
		this.time   = time;
		
		initPay();
	}
	
	/** 三网应用配置 **/
	public void setAppInfo(String cpId,String appId, String appSecret, String url,
			long time,String [] payInfo, String[] payCode,boolean [] save,boolean [] repeat) {
		this.cpId = cpId;
		this.appId = appId;
		this.appSecret = appSecret;
		this.url = url;
		
		this.payInfo = payInfo;
		this.payCode = payCode;
		this.save = save;
		this.repeat = repeat;
		
		this.time   = time;
		initPay();
	}
	
    /**
     * Acts only on sxyd. It passes 0 to native doMusic when GameInterface reports music disabled
     * and 1 otherwise, then initializes GameInterface, which requires context to be an Activity.
     * With time 30000, pay 0 is checked 30 seconds later unless a billing start cancels the timer
     * first.
     */
    public void initPay()
    {
        if(plat == platForm.sxyd)
        {
        	if(!GameInterface.isMusicEnabled())
        		doMusic(0);
            else
        		doMusic(1);
            
			GameInterface.initializeApp((Activity)context);
			
           if(time > 0)
           {
        	   task = new TimerTask() {
				
               @Override
               public void run() {
            	   Log.w(TAG,"time end");
            	   // The timer runs on its own thread; posting moves checkPay onto the handler's
            	   // thread.
            	   handler.post(new Runnable() {
            		   public void run() {
            			   cppbridge.checkPay(0);
            		   }});
               	}
               };
            timer.schedule(task, time); // time 毫秒后在主线程执行一次
    	    Log.w(TAG,"start count time:" + time);
           }
        }
    }
    
    /**
     * Writes only when the current id is flagged in save. The key is "PayInfo" plus the id, with
     * the stage appended for id 0, matching the key checkPay reads; commit writes synchronously.
     */
    public void savePay()
    {
    	if (null != save && save[curpay_check])
		{
			print("save pay result");
			SharedPreferences sp = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			
			String payKey = "PayInfo" + bridge.curpay_check;
			if (bridge.curPayStage >= 0 && bridge.curpay_check == 0)
				payKey += bridge.curPayStage;
			
			print("curpaystage" + bridge.curPayStage);
			print("save" + payKey);
	        editor.putBoolean(payKey, true);
	        editor.commit();
		}
    }
    
    /**
     * Finds "curbanben" in the asset, then the next "string"; adding 7 skips past "string>" to the
     * value. For example, "<key>curbanben</key><string>SXZZ</string>" yields "SXZZ" and plat 9. A
     * name not found in Plat leaves plat at its default of 0, and a missing asset reads as "" and
     * gives 0.
     */
    private void initPlatForm()
    {
    	String str = getTextByUTF("option.plist");
    	String tempStr;
    	int begin, end;
    	begin = str.indexOf("curbanben");
    	if (begin != -1)
    	{
    		begin = str.indexOf("string", begin) + 7;
    		end = str.indexOf("</string>", begin);
    		tempStr = str.substring(begin, end);
    		for (int i = 0; i < Plat.length; ++ i)
    		{
    			if (tempStr.equals(Plat[i]))
    			{
    				plat = (byte) i;
    				break;
    			}
    		}
    	}
    	else
    	{
    		plat = 0;
    	}
    	curPayStage = -1;
    }
    
    //返回计费结果
    public void payOver(final int payId, final int result)
	{
    	if (result == Result.kPaySus || result == Result.kPayHas)
    	{
    		savePay();
    	}

		if (smsListener == null)
		{
			((Cocos2dxActivity)context).runOnGLThread(new Runnable(){ 
			public void run()
			{
				PayRusult(payId, result);
			}});
		}
		else
		{
			smsListener.smsResult(payId, result);
			smsListener = null;
		}
		
		// The stage applies to one purchase only.
		curPayStage = -1;
	}
    
    /**
     * sxyd uses GameInterface's screen; other platforms open url in a viewer via ACTION_VIEW.
     */
    public static void moreGame(String url)
    {
    	// 直接使用 GameInterface 里面的更多游戏方法显示更多游戏界面
		if(bridge.plat == platForm.sxyd)
		{
			GameInterface.viewMoreGames(bridge.context);
		}
		else
		{
			bridge.url = url;
				
			Uri uri = Uri.parse(bridge.url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			bridge.context.startActivity(it);
				
		}
    }
    
    /**
     * On sxyd, gameOver runs only if the user confirms GameInterface's exit dialog; elsewhere it
     * runs at once.
     */
    public static void exitGame()
    {
		if(bridge.plat == platForm.sxyd)
		{
			GameInterface.exit(bridge.context, new GameInterface.GameExitCallback() {

             public void onCancelExit() {
             }

			 public void onConfirmExit() {
				 bridge.gameOver();
			 	}
			});
		}
		else
		{
			bridge.gameOver();
		}
    }
    
    /**
     * Implemented in native code; PayRusult is the default receiver of pay results.
     */
    public native void doMusic(int op);
    public native void gameOver();
    public native void setValue(String key,String value);
    public native String getValue(String key);
    public native void requestURL();
    public native void PayRusult(int payId, int result);
    
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	
	}

	/**
	 * Overload that also stores display data such as names, prices and info per pay id.
	 */
	public void setAppInfoSXLT(String appId,String appKEY,
			String companyName,String telephone,String appName,
			long time,String [] payName,String [] payInfo,int [] payPrice, 
			String  [] payCode,boolean [] save,boolean [] repeat)
	{
		print("set app info sxlt");
		
		this.appId = appId;
		this.appSecret = appKEY;
		
		
		this.payCode = payCode;
		this.save = save;
		this.repeat = repeat;
		this.time   = time;
		
		this.companyName = companyName;
		this.telephone   = telephone;
		this.appName     = appName;
		this.payName     = payName;
		this.payInfo     = payInfo;
		this.payPrice    = payPrice;
		
		initPay();
	}
    
	/**
	 * Only sxyd and sxzz start a purchase here. For sxyd, GameInterface result 1 maps to kPaySus,
	 * 2 to kPayFaild, and any other code to kPayCancel. For sxzz, BuyActivity reads curpay_check
	 * itself.
	 */
	protected void dialog(final int i) 
	{
		if(plat == platForm.sxyd)
		{
			GameInterface.doBilling(context, true, repeat[i], payCode[i], null, new GameInterface.IPayCallback() {

				@Override
				public void onResult(int resultCode, String arg1, Object arg2) {
					switch (resultCode) {
					case 1: // 计费成功
						cppbridge.this.payOver(i,Result.kPaySus);
						break;
					case 2: // 计费失败
						cppbridge.this.payOver(i,Result.kPayFaild);
						break;
					default:
						cppbridge.this.payOver(i,Result.kPayCancel);
						break;
					}
					
				}
			});
		}
		else if(plat == platForm.sxzz)
		{
			
			Intent intent = new Intent(context, BuyActivity.class);
			context.startActivity(intent);

		}
	}
	
	/** 检查是否已购买，未购买则发起计费 **/
	public static void checkPay(int i)
	{
		bridge.curpay_check = i;
		
		print(bridge.save == null ? "save = null" : "save !=null");
		if (bridge.save != null)
			print(bridge.save[bridge.curpay_check]? "save0 save" : "save0 not save");
		
		print(bridge.save == null ? "save = null" : "save !=null");
		// For a saved id already marked in preferences, kPayHas is reported and no billing starts.
		if (null != bridge.save && bridge.save[bridge.curpay_check])
		{
			SharedPreferences spp = bridge.context.getSharedPreferences("SP", Context.MODE_PRIVATE);
			String payKey = "PayInfo" + bridge.curpay_check;
			if (bridge.curPayStage >= 0 && i == 0)
				payKey += bridge.curPayStage;
			
			print("get" + payKey);
			boolean ispay = spp.getBoolean(payKey, false);
			print("get result " + ispay);
			if (ispay == true)
			{
				Log.w(bridge.TAG,"hase payed:" + bridge.curpay_check);
				bridge.payOver(bridge.curpay_check, Result.kPayHas);
				return;
			}
		}
		
		// With no payInfo, or an empty entry for this id, billing starts directly; otherwise
		// message 1005 asks for confirmation first.
		if (null == bridge.payInfo)
		{
			Log.w(bridge.TAG,"pay id:" + bridge.curpay_check);
			Message mg = new Message();
			mg.what = bridge.curpay_check;
			bridge.handler.sendMessage(mg);	
		}
		else
		{
			if (bridge.payInfo[i].equals(""))
			{
				Log.w(bridge.TAG,"pay id:" + bridge.curpay_check);
				Message mg = new Message();
				mg.what = bridge.curpay_check;
				bridge.handler.sendMessage(mg);	
			}
			else
			{	
				Message mg = new Message();
				mg.what = 1005;
				bridge.handler.sendMessage(mg);		
			}
		}
	}
	
	/**
	 * Call before checkPay to affect the preference key for pay id 0; payOver resets it.
	 */
	public static void setPayStage (int stage)
	{
		bridge.curPayStage = stage;
	}
	
	/**
	 * Reads the whole asset into memory and decodes it as UTF-8; any failure is logged and "" is
	 * returned.
	 */
	public  String getTextByUTF(String name) {
		String strReturn = ""; 
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		byte[] buffer = new byte[1024];
		int ic = 0;
		InputStream is = null;
		try {
			is = context.getAssets().open(name);
			if (is != null) {
				while ((ic = is.read(buffer)) > 0) {
					dos.write(buffer, 0, ic);//存入
				}
				strReturn = new String(baos.toByteArray(), "UTF-8");
				is.close();
			}
			dos.close();
			baos.close();
		} catch (Exception e) {
			Log.e("system", "getTextByUTF Error:" + e.toString());
		}
		System.gc();
		return strReturn;
	}
	

	/**
	 * Same behavior as BuyActivity.createFile: append when present, else create the fixed SAVE
	 * directory and write a new file.
	 */
	public void createFile(String path , String content){
		
		File file = new File(path);
		if (file.exists())
		{
			create(path, content,true);
		}
		else
		{
			new File("/mnt/sdcard/SAVE/").mkdirs();
			create(path, content, false);
		}
	}
	
	public void create(String path , String content, Boolean append){
		try {
			FileOutputStream outputStream = new FileOutputStream(path, append);
			outputStream.write(content.getBytes());
			outputStream.close();
		} catch (Exception e) {
			System.out.print(e.getMessage());
		}	
	}
	
	/** 安装apk文件 **/
	public static void installApk(String path) {
		Log.w(bridge.TAG, "start install apk:" + path);
		Uri uri = Uri.fromFile(new File(path));
		Intent mIntent = new Intent(Intent.ACTION_VIEW);
		mIntent.setDataAndType(uri,
				"application/vnd.android.package-archive");
		bridge.context.startActivity(mIntent);
	}
	
	/**打印信息**/
	public static void print(String string)
	{
		Log.w(bridge.TAG,string);
	}
	
	
	/** 友盟设置-- 动态改变 **/
	public static void setUM()
	{
		String update = bridge.getValue("ol_checkupdateUM");
		print("UM update" + update);
		if(!update.equals("") && !update.equals("false"))
		{
			String key = bridge.getValue("ol_appkeyUM");
			print("UM key" + key);
			
			if(key.equals(""))
				key = null;
			
			bridge.setUMUpdate(key);
		}
		
		String mess = bridge.getValue("ol_messageUM");
		print("UM message" + mess);
		if(!mess.equals("") && !mess.equals("false"))
			bridge.setUMMessage();
	}
	
}
