/*
 * Installs a process-wide uncaught-exception handler. While the static url is non-null, a crash
 * gathers device data and the stack trace, writes a flag file under files/crash, waits, then kills
 * the process; otherwise the exception goes to the previous default handler. init must run first:
 * it sets the context, reads manifest meta-data, fills FixedInfo, and uploads AllLogs.log on a
 * background thread if a flag file survives from an earlier run. With AutoLogUpdate on, logcat
 * output goes to a side file and then to AllLogs.log.
 */
package org.cocos2dx.tools;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;


public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "CrashHandler";
	/**
	 * Eager singleton created at class load; the private constructor leaves getInstance as the
	 * only way to reach it.
	 */
	private static CrashHandler INSTANCE = new CrashHandler();
	/**
	 * Static gate: while null, uploads, flag writing, device-info collection and crash handling
	 * are all skipped; init resets it to null when reading meta-data fails.
	 */
	public static  String url= null;
	private Context mContext;
	private boolean IsAuto = false;
	/**
	 * Set once by clearLocalAllLog to files/crash/ with a trailing slash; setCrashFlg and the
	 * logcat paths in init build on it, so they need init to have run.
	 */
	private String AutoFilePath = null;
	/**
	 * Manifest value CrashCatchVersion; CheckVersion turns anything outside 0..1 into 0.
	 */
	private int Version = 0;
	/**
	 * Per-crash data from collectDeviceInfo, cleared at each handleException.
	 */
	private Map<String,String>  infos = new HashMap<String,String>();
	/**
	 * Upload fields built by CheckVersion and merged into every upload by MakeMap.
	 */
	private Map<String,String>  FixedInfo = new HashMap<String,String>();
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}
	
	/**
	 * Makes sure the crash directory exists and returns the flag file path, the same file
	 * clearLocalAllLog checks and setCrashFlg writes.
	 */
	public static String getFlgFilePath(Application application)
	{
		String filepath = application.getFilesDir().getAbsolutePath()+"/crash/";
		File newdir = new File(filepath);
		if (!newdir.exists()) {
			newdir.mkdirs();  
		}
		filepath += "AllLogsflg.log";
		return filepath;
		
	}
	/**
	 * Rebuilds FixedInfo for the current Version. Version 0 gives Version, Channel (package) and
	 * Device; Version 1 gives Version, PrivateDir as device/package and OS; Version 7 is first
	 * reset to 0. Returns the possibly reset Version.
	 */
	private int CheckVersion()
	{
		String model = "";
		String applicationPackageName = "";
		if(Version > 1 || Version < 0)
		{
			Version =0;
		}
		FixedInfo.clear();
		try
		{
			FixedInfo.put("Version", "" +Version);
			if(Version == 0) 
			{
				// Device name is made path-safe so it can serve as a directory segment under
				// PrivateDir.
				model = Build.MANUFACTURER +"_"+ Build.BRAND+"_" +Build.MODEL;
				model = TransleDirName(model);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT)
				{
					applicationPackageName = mContext.getApplicationContext().getApplicationInfo().packageName;
					applicationPackageName = TransleDirName(applicationPackageName);
				}
				FixedInfo.put("Channel",applicationPackageName);
				FixedInfo.put("Device",model);
			}
			else if(Version == 1)
			{
				//写入私有目录参数
				model = Build.MANUFACTURER +"_"+ Build.BRAND+"_" +Build.MODEL;
				model = TransleDirName(model);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT)
				{
					applicationPackageName = mContext.getApplicationContext().getApplicationInfo().packageName;
					applicationPackageName = TransleDirName(applicationPackageName);
				}				
				FixedInfo.put("PrivateDir",model+"/"+applicationPackageName);
				FixedInfo.put("OS","Android");
			}		
		}
		catch(Exception e)
		{
			return Version;
		}
		finally
		{
			return Version;
		}
		
	}
	/**
	 * Merges caller params with FixedInfo: a shared key gets the fixed value prefixed, then fixed
	 * keys not yet present are added. With sparams {Device:"_x"} and FixedInfo {Device:"A",
	 * Version:"0"} the result is {Device:"A_x", Version:"0"}.
	 */
	private Map<String,String>  MakeMap(Map<String, String> sparams)
	{
		
		Map<String, String> newparams = new HashMap<String, String>();
		
		for (String key : sparams.keySet()) 
		{
			if (FixedInfo.containsKey(key))
			{
				newparams.put(key, FixedInfo.get(key) + sparams.get(key));
			}
			else
			{
				newparams.put(key, sparams.get(key));
			}
		}	
		for (String key : FixedInfo.keySet()) 
		{
			if (newparams.containsKey(key))
			{

			}
			else
			{
				newparams.put(key, "" + FixedInfo.get(key));
			}
		}
		return newparams;
	}
	

	

	public static CrashHandler getInstance() {

		return INSTANCE;
	}
	
	
	/**
	 * Acts only on the first call, since it sets AutoFilePath. A freshly created directory means
	 * no earlier logs, so it returns; if the flag file exists, AllLogs.log is uploaded. The flag
	 * file itself is not removed here.
	 */
	public void clearLocalAllLog()
	{

		
		if (AutoFilePath == null) 
		{
			AutoFilePath = mContext.getFilesDir()
					.getAbsolutePath()
					+ "/crash/";

			File newdir = new File(AutoFilePath);
			if (!newdir.exists()) 
			{
				newdir.mkdirs();
				return;
			}
			String filepath = AutoFilePath + "AllLogsflg.log";

			File file = new File(filepath);
			if (!file.exists()) 
			{
				return;
			}
			else	//上一次程序非正常退出，上传AllLogs.log
			{
				UpdateServerFile(AutoFilePath+"AllLogs.log", false);
			}		
		}
	}
	
	public void init(Context context) 
	{

		mContext = context;

		ApplicationInfo mInfo;
		try {
			mInfo = mContext.getPackageManager().getApplicationInfo(
					mContext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = mInfo.metaData;
			// A missing metaData bundle throws here; the outer catch then sets url to null and
			// AutoFilePath stays unset, but the handler is still installed below.
			Version = bundle.getInt("CrashCatchVersion", 0);
			CheckVersion();
			// Must precede the logcat block, which builds its paths from the AutoFilePath set
			// here.
			clearLocalAllLog();
			
			if (bundle.getBoolean("AutoLogUpdate", false)) 
			{
				//把logcat日志保存到私有目录下的crash目录
				try
				{
					final String path = AutoFilePath+"/AllLogs.log";
					Log.d("CrashHandler", "path = " + path+"1");
					// The first logcat writes to the side file AllLogs.log1 until the timer task
					// replaces it.
					final Process first = Runtime.getRuntime().exec(
							"logcat -f " +  path+"1");
					IsAuto = true;
				
					final Timer timer = new Timer();	
					// The task cancels its own timer, so despite the 2 ms period it runs once,
					// about 2 ms after scheduling. It reads the side file, stops the first logcat,
					// starts logcat on AllLogs.log, then deletes the side file.
					timer.schedule(new TimerTask() 
					{

						@Override
						public void run() 
						{
							Log.d("ddt2", "switch begin file");
							String src = "";
							try
							{
								InputStream in = new FileInputStream(path+"1");
								byte[] buffer = new byte[4096];
								int count = 0;
								// Appends each chunk decoded with the platform charset; src is
								// only logged afterwards.
								while ((count = in.read(buffer)) > 0) 
								{
									src += new String(buffer, 0, count);
								}
								in.close();
							}
							catch (Exception e) 
							{
								e.printStackTrace();
							}
							finally
							{
								try
								{
									Log.d("CrashHandler", "path = " + path);
									// The first logcat is stopped before the second starts, so the
									// two never write at once.
									first.destroy();
									Runtime.getRuntime().exec(
											"logcat -f " +  path);
									Log.d("src",src);
								}
								catch (Exception e) 
								{
									e.printStackTrace();
								}
								
								timer.cancel();
								File file=new File(path+"1");
								file.delete();	
								Log.d("ddt2", "switch begin end");
							}
							
						}
						
					}, 2 ,2);	
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			url = null;
		}
		// A second init (the activity made again) must not take this handler as the default one.
		if (Thread.getDefaultUncaughtExceptionHandler() != this)
		{
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	/**
	 * Makes a string usable as a directory name by replacing each of \ / : * " < > | space . with
	 * a letter; null gives "Other". Example: "ab c/1.2" becomes "abMcB1L2".
	 */
	public static String TransleDirName(String orginDirName)
	{
		if (orginDirName == null || orginDirName =="" ) 
		{
			return "Other";
		}
		orginDirName = orginDirName.replaceAll("\\\\", "A");
		orginDirName = orginDirName.replaceAll("/", "B");
		orginDirName = orginDirName.replaceAll(":", "C");
		orginDirName = orginDirName.replaceAll("\\*", "D");
		orginDirName = orginDirName.replaceAll("\"", "E");
		orginDirName = orginDirName.replaceAll("<", "F");
		orginDirName = orginDirName.replaceAll(">", "G");
		orginDirName = orginDirName.replaceAll("\\|", "H");
		orginDirName = orginDirName.replaceAll(" ", "M");
		orginDirName = orginDirName.replaceAll("\\.", "L");
		
		return orginDirName;
	}

	/**
	 * Returns at once when url is null; otherwise a new thread sends the file with FixedInfo as
	 * parameters through UploadFile2Server.upload, and failures are only printed.
	 */
	public void UpdateServerFile(final String path,final boolean isAutoLogUpdate) 
	{
		if(url == null)
		{
			return ;
		}

		new Thread() {
			public void run() 
			{
				try
				{

					Map<String, String> params = new HashMap<String, String>();
					Map<String, String> newMap = MakeMap(params);
					if(path != "")
					{
						UploadFile2Server.upload(path, newMap, url, true);
					}
					
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}

		}.start();
	}
	/**
	 * Overwrites the flag file with "flg" through the singleton's AutoFilePath, swallowing errors;
	 * finding this file at the next init is what triggers the upload of AllLogs.log.
	 */
	public static void setCrashFlg(String tag)
	{		
		if(url == null)
		{
			return ;
		}
		Log.d("ddt2", tag);
		try 
		{
			FileOutputStream out = new FileOutputStream(CrashHandler.getInstance().AutoFilePath+"AllLogsflg.log",false);
			String src = "flg";
			out.write(src.getBytes());
			out.close();	
		} 
		catch (Exception e) 
		{
			
		}
	}
	
	/**
	 * When handleException succeeds, or fails with no default handler, the flag is written and the
	 * process killed.
	 */
	@Override
	public void uncaughtException(Thread t, Throwable e) 
	{
		// While url is null nothing is recorded; the default handler gets the exception.
		if(url == null)
		{
			if (mDefaultHandler != null)
			{
				mDefaultHandler.uncaughtException(t, e);
			}
			return ;
		}
		boolean isOk = handleException(e);

		if (!isOk) 
		{
			if (mDefaultHandler != null) 
			{
				mDefaultHandler.uncaughtException(t, e);
				return;
			}
		}
		try 
		{
			
			setCrashFlg("");		
			// The 12 second pause leaves the toast thread time to show its message before the
			// process is killed.
			Thread.sleep(12000);
		} catch (Exception ex) 
		{
			Log.e(TAG, "error : ", ex);
		}
		
		// The process is killed outright, so nothing after this line runs in practice; System.exit
		// is the fallback.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}

	/**
	 * Returns false only for a null throwable. Clearing infos first keeps data from an earlier
	 * call out of this report. The toast runs on a new thread with its own Looper because the
	 * crashing thread may have none.
	 */
	private boolean handleException(Throwable ex) 
	{
		if (ex == null) 
		{
			return false;
		}
		infos.clear();
		collectDeviceInfo(mContext);	
		saveCrashInfo2File(ex);

		new Thread() 
		{
			@Override
			public void run() 
			{
				Looper.prepare();
				Toast.makeText(mContext, "出现了异常需要下次上传日志", Toast.LENGTH_LONG).show();
				Looper.loop();
			}	
		}.start();
		return true;
	}

	/**
	 * Fills infos with version name and code, language, and every declared field of Build read
	 * through reflection; lookup and locale failures are stored as error entries instead of
	 * thrown.
	 */
	public void collectDeviceInfo(Context ctx) 
	{
		if(url == null)
		{
			return ;
		}
		try 
		{
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),PackageManager.GET_ACTIVITIES);
			
			if (pi != null) 
			{
				String versionName = pi.versionName == null ? "null": pi.versionName;
				String versionCode = pi.versionCode + "";
				infos.put("versionName", versionName);
				infos.put("versionCode", versionCode);
			}
			
		} catch (PackageManager.NameNotFoundException e) 
		{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw, true);
			e.printStackTrace(pw);
			infos.put("collectDeviceInfo1 Error", sw.toString());
		}
		
		try {
			 infos.put("Language", Locale.getDefault().getLanguage());
		} catch (Exception e) 
		{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw, true);
			e.printStackTrace(pw);
			infos.put("collectDeviceInfo2 Error", sw.toString());
		}
		
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) 
		{
			try 
			{
				field.setAccessible(true);
				// Reading with a null receiver works only for static fields; non-static fields or
				// null values throw and are just logged.
				infos.put(field.getName(), field.get(null).toString());
				Log.d(TAG, field.getName() + " : " + field.get(null));
			} catch (Exception e) 
			{
				Log.e(TAG, "an error occured when collect crash info", e);
			}
		}
	}
	
    /**
     * Builds key=value lines from infos plus the stack trace and emits them in one debug log call;
     * nothing is written to a file here.
     */
    private void saveCrashInfo2File(Throwable ex) 
    {  
    	StringBuffer sb = new StringBuffer();
    	for (Map.Entry<String, String> entry : infos.entrySet()) 
    	{
    		String key = entry.getKey();
    		String value = entry.getValue();
    		sb.append(key + "=" + value + "\n");
    	}
    	StringWriter writer = new StringWriter();
    	PrintWriter printWriter = new PrintWriter(writer);
    	ex.printStackTrace(printWriter);
    	Throwable cause = ex.getCause();
    	// Walks the cause chain, printing each cause's trace into the same writer.
    	while (cause != null)
    	{
    		cause.printStackTrace(printWriter);  
    		cause = cause.getCause();  
    	}
    	printWriter.close();  
    	Log.d("saveCrashInfo2File",sb + writer.toString());
    }
    
}
