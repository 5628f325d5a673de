/*
 * Runs a background queue of network tasks and hands each result to whichever screen is registered
 * for it. Callers enqueue a Task with addNewTask; the worker thread started in onCreate takes the
 * oldest task, posts its "xml" parameter to a server path chosen by the task ID, and turns the
 * reply into a Message for mMainHandler. The handler switches on msg.what, looks up a NetActivity
 * in mAllActivity by tag and calls refreshNetData with a code and the payload, unless mIsStop is
 * set. The two nested threads upload report images separately: UploadImg reports back through the
 * handler, while wifiUploadImag only cleans up local records and files.
 */
package com.zalrobex.msc.main;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.NetActivity;
import com.zalrobex.common.base.Task;
import com.zalrobex.common.provider.ScanAnnalManager;
import com.zalrobex.common.struc.Product;
import com.zalrobex.common.struc.PullXml;
import com.zalrobex.common.struc.Searchdata;
import com.zalrobex.common.utils.NetUtils;
import com.zalrobex.kankanba.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONObject;

public class MainService extends Service implements Runnable {

	/**
	 * Set both in the constructor and in onCreate, so it points at the most recently created
	 * instance.
	 */
	public static MainService mMainService;// 本类型对象的引用

	/**
	 * These three values are the states held in mUpLoadok: UploadImg sets RUN before posting and
	 * OK once any reply arrives, and STOP equals the field's initial value 0.
	 */
	public static final int SERVICE_UPLOAD_STOP = 0x00;// 标志图片上报未启动
	public static final int SERVICE_UPLOAD_RUN = 0x01;// 标志图片上报已启动
	public static final int SERVICE_UPLOAD_OK = 0x02;// 标志图片上报已结束
	/**
	 * Sent as msg.what when building a reply fails; 0x64 is 100, which has no case in
	 * mMainHandler, so such messages fall to default and are dropped.
	 */
	public static final int SERVICE_ACTIVITY_ERROR = 0x64;// 标志任务执行过程出错

	private static final String TAG = MainService.class.getSimpleName();

	/**
	 * Guards the worker loop in run(); it starts false, so the loop runs only if the flag is
	 * already true when the worker thread first checks it, and clearing it ends the thread after
	 * its current pass.
	 */
	public static boolean mIsRun = false;// 标志工作线程启动

	/**
	 * Registry of the screens that receive results, keyed by tag; a HashMap holds at most one
	 * NetActivity per tag, so a later put replaces the earlier screen.
	 */
	public static HashMap<Config.AC_TAG, NetActivity> mAllActivity = new HashMap<Config.AC_TAG, NetActivity>();

	/**
	 * Assigned in onCreate; wifiUploadImag uses it, so that thread must only run after the service
	 * has been created.
	 */
	private static ScanAnnalManager mScanannalManager;
	public static int mUpLoadok = 0;
	/**
	 * When true, mMainHandler drops every result, though case 606 still dismisses the dialog
	 * first; doTask and both upload threads reset it to false before starting, so setStop only
	 * silences work already in flight.
	 */
	private static boolean mIsStop;

	/**
	 * FIFO task queue; every access locks the list itself because addNewTask runs on caller
	 * threads while run and doTask run on the worker.
	 */
	private static ArrayList<Task> mAllTask = new ArrayList<Task>();

	/**
	 * Created during class initialization with the no-argument constructor, so messages are
	 * handled on the looper of the thread that first loads this class.
	 */
	private static Handler mMainHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("MainService>>>>handle_start", "msg.obj>>>>" + msg.obj);
			NetActivity sub;
			// Each code selects a target tag and the code passed on. Example: doTaskGetCode with
			// state "8" sends what 10, which reaches the decode-result screen as
			// refreshNetData(10, sd).
			switch (msg.what) {
			// 202 arrives when a code lookup got no reply, no parsed data or an unknown state; obj
			// is then null and the screen sees code -1.
			case 202:
			    Config.log(1, "MainService handleMessage TASK_GET_CODE");
				if (!mIsStop) {
					sub = MainService
							.getActivityByTag(Config.AC_TAG.SERVICE_AC_DECODERESULT);
				    if (sub != null) {
						sub.refreshNetData(-1, msg.obj);
					}
				}
				break;
			case 1:
				if (!mIsStop) {
					sub = MainService
							.getActivityByTag(Config.AC_TAG.SERVICE_AC_DECODERESULT);
					if (sub != null) {
						sub.refreshNetData(1, msg.obj);
					}
				}
				break;
			case 4:
				if (!mIsStop) {
					sub = MainService
							.getActivityByTag(Config.AC_TAG.SERVICE_AC_DECODERESULT);
					if (sub != null) {
						sub.refreshNetData(4, msg.obj);
					}
				}
				break;
			case 9:
				if (!mIsStop) {
					sub = MainService
							.getActivityByTag(Config.AC_TAG.SERVICE_AC_DECODERESULT);
					if (sub != null) {
						sub.refreshNetData(9, msg.obj);
					}
				}
				break;
			case 10:
				if (!mIsStop) {
					sub = MainService
							.getActivityByTag(Config.AC_TAG.SERVICE_AC_DECODERESULT);
					if (sub != null) {
						sub.refreshNetData(10, msg.obj);
					}
				}
				break;
			// 404 means the product lookup got no reply; obj is an empty Product and the screen
			// receives -11.
			case 404:
				if (!mIsStop) {
					NetActivity pro = MainService
							.getActivityByTag(Config.AC_TAG.SERVICE_AC_PRODUCTRESULT);
					if (pro != null) {
						pro.refreshNetData(-11, msg.obj);
					}
				}
				break;
			case 2:
				if (!mIsStop) {
					NetActivity prono = MainService
							.getActivityByTag(Config.AC_TAG.SERVICE_AC_PRODUCTRESULT);
					if (prono != null) {
						prono.refreshNetData(2, msg.obj);
					}
				}
				break;
			case 44:
				if (!mIsStop) {
					NetActivity proerr = MainService
							.getActivityByTag(Config.AC_TAG.SERVICE_AC_PRODUCTRESULT);
					if (proerr != null) {
						proerr.refreshNetData(44, msg.obj);
					}
				}
				break;
			case 11:
				if (!mIsStop) {
					NetActivity prook = MainService
							.getActivityByTag(Config.AC_TAG.SERVICE_AC_PRODUCTRESULT);
					if (prook != null) {
						prook.refreshNetData(11, msg.obj);
					}
				}
				break;
			case 99:
				if (!mIsStop) {
					NetActivity pupdat = MainService
							.getActivityByTag(Config.AC_TAG.SERVICE_AC_PRODUCTRESULT);
					if (pupdat != null) {
						pupdat.refreshNetData(99, msg.obj);
					}
				}
				break;
			// 203 is the hand-input counterpart of 202: no reply or an unknown state, delivered as
			// -1 with a null obj.
			case 203:
				if (!mIsStop) {
					NetActivity inputerr = MainService
							.getActivityByTag(Config.AC_TAG.SERVICE_AC_HANDINPUT);
					if (inputerr != null) {
						inputerr.refreshNetData(-1, msg.obj);
					}
				}
				break;
			case 111:
				if (!mIsStop) {
					NetActivity input = MainService
							.getActivityByTag(Config.AC_TAG.SERVICE_AC_HANDINPUT);
					if (input != null) {
						input.refreshNetData(111, msg.obj);
					}
				}
				break;
			case 110:
				if (!mIsStop) {
					NetActivity inputpl = MainService
							.getActivityByTag(Config.AC_TAG.SERVICE_AC_HANDINPUT);
					if (inputpl != null) {
						inputpl.refreshNetData(110, msg.obj);
					}
				}
				break;
			case 19:
				if (!mIsStop) {
					NetActivity inputrp = MainService
							.getActivityByTag(Config.AC_TAG.SERVICE_AC_HANDINPUT);
					if (inputrp != null) {
						inputrp.refreshNetData(19, msg.obj);
					}
				}
				break;
			case 14:
				if (!mIsStop) {
					NetActivity inputwo = MainService
							.getActivityByTag(Config.AC_TAG.SERVICE_AC_HANDINPUT);
					if (inputwo != null) {
						inputwo.refreshNetData(14, msg.obj);
					}
				}
				break;
			// The only case using the one-argument refreshNetData; obj carries 1, 9 or -1 from
			// doTaskGetCodeProductErr.
			case 505:
				if (!mIsStop) {
					NetActivity updatep = MainService
							.getActivityByTag(Config.AC_TAG.SERVICE_AC_UPDATEPRODUCT);
					if (updatep != null) {
						updatep.refreshNetData(msg.obj);
					}
				}
				break;
			case 808:
				if (!mIsStop) {
					NetActivity up = MainService
							.getActivityByTag(Config.AC_TAG.SERVICE_AC_UPPWROD);
					if (up != null) {
						up.refreshNetData(808, msg.obj);
					}
				}
				break;
			// 900 and 901 share the my-info screen and carry the raw reply JSONObject, which is
			// null when the request failed.
			case 900:
				if (!mIsStop) {
					NetActivity ha = MainService
							.getActivityByTag(Config.AC_TAG.SERVICE_AC_WMYINFO);
					if (ha != null) {
						ha.refreshNetData(900, msg.obj);
					}
				}
				break;
			case 901:
				if (!mIsStop) {
					NetActivity ha = MainService
							.getActivityByTag(Config.AC_TAG.SERVICE_AC_WMYINFO);
					if (ha != null) {
						ha.refreshNetData(901, msg.obj);
					}
				}
				break;
			// 104, 902 and 903, the replies of doTaskRetrievePword, doTaskBindEmail and
			// doTaskUnBindEmail, share the retrieve screen and carry the raw JSONObject, possibly
			// null.
			case 104:
				if (!mIsStop) {
					NetActivity ha = MainService
							.getActivityByTag(Config.AC_TAG.SERVICE_AC_RETRIEVE);
					if (ha != null) {
						ha.refreshNetData(104, msg.obj);
					}
				}
				break;
			case 902:
				if (!mIsStop) {
					NetActivity ha = MainService
							.getActivityByTag(Config.AC_TAG.SERVICE_AC_RETRIEVE);
					if (ha != null) {
						ha.refreshNetData(902, msg.obj);
					}
				}
				break;
			case 903:
				if (!mIsStop) {
					NetActivity ha = MainService
							.getActivityByTag(Config.AC_TAG.SERVICE_AC_RETRIEVE);
					if (ha != null) {
						ha.refreshNetData(903, msg.obj);
					}
				}
				break;
			// Dismisses the dialog before the stop check, through the callback stored by the
			// latest UploadImg constructor; it is null until one has been constructed. The screen
			// always gets code 1, so the outcome (1, 2, 9 or -1) travels in obj.
			case 606:
				successImpl.dimissDlg();
				if (!mIsStop) {
					NetActivity uploadimg = MainService
							.getActivityByTag(Config.AC_TAG.SERVICE_AC_UPLOADIMG);
					if (uploadimg != null) {
						Log.i("mainService>>>",
								"uploadimg_has>>>" + uploadimg);
						Log.i("mainService>>>", "TAKE_SUCCESS>>>" + 1);
						Log.i("mainService>>>", "msg.obj>>>" + msg.obj);
						uploadimg.refreshNetData(1, msg.obj);
					}
				}
				break;
			case 121:
				if (!mIsStop) {
					NetActivity uperr = MainService
							.getActivityByTag(Config.AC_TAG.SERVICE_AC_PRODUCTRESULT);
					if (uperr != null) {
						uperr.refreshNetData(121, msg.obj);
					}
				}
				break;
			case 120:
				if (!mIsStop) {
					NetActivity upok = MainService
							.getActivityByTag(Config.AC_TAG.SERVICE_AC_PRODUCTRESULT);
					if (upok != null) {
						upok.refreshNetData(120, msg.obj);
					}
				}
				break;
			default:
				break;
			}

		}
	};

	private ListenerWifi mListenerWifi;

	/**
	 * Callback that closes the progress dialog when an UploadImg result arrives; it is held in the
	 * static successImpl, so a later upload replaces the earlier listener.
	 */
	public interface ReportSuccessImpl {
		public abstract void dimissDlg();
	}

	private static ReportSuccessImpl successImpl;

	/**
	 * Posts the multipart entity found under "reqEntity" and always ends by sending what 606, with
	 * obj 1, 2 or 9 for those server states and -1 for no reply, another state or a parse error;
	 * the server's "Msg" text is saved in GVariables.
	 */
	public static class UploadImg extends Thread {

		private Map param;

		public UploadImg(Map param, ReportSuccessImpl reportSuccessImpl) {
			this.param = param;
			MainService.successImpl = reportSuccessImpl;
		}

		@Override
		public void run() {

			mIsStop = false;
			Message message = mMainHandler.obtainMessage();
			JSONObject jsonObj = null;
			try {
				mUpLoadok = SERVICE_UPLOAD_RUN;
				try {
					jsonObj = NetUtils.sendPost(null, "http://api.example:81",
							"/upload/fakereport",
							(MultipartEntity) param.get("reqEntity"));
					Log.i("MainService>>>>假货举报", "jsonObj:" + jsonObj);
				} catch (Exception e) {

				}
				// No reply: report -1 at once; mUpLoadok stays at RUN on this path.
				if (jsonObj == null) {
					message.obj = -1;
					message.what = 606;
					mMainHandler.sendMessage(message);
					return;
				} else {
					// Set before parsing, so a reply whose State or Msg is missing still leaves OK
					// here while obj becomes -1 in the catch.
					mUpLoadok = SERVICE_UPLOAD_OK;
					Log.i("MainService>>>>假货举报", "State>>>>"
							+ jsonObj.getInt("State"));
					switch (jsonObj.getInt("State")) {
					case 1:
						message.obj = 1;
						GVariables.getInstance().setMsg(jsonObj.getString("Msg"));
						break;
					case 9:
						message.obj = 9;
						GVariables.getInstance().setMsg(jsonObj.getString("Msg"));
						break;
					case 2:

						message.obj = 2;
						GVariables.getInstance().setMsg(jsonObj.getString("Msg"));
						break;
					default:
						Log.i("MainService>>>>假货举报", "走的default");
						message.obj = -1;
						GVariables.getInstance().setMsg(jsonObj.getString("Msg"));
						break;
					}
				}
			} catch (Exception e) {
				Log.i("MainService>>>>假货举报", "出错了");
				e.printStackTrace();
				message.obj = -1;
			}
			Log.i("MainService>>>>假货举报", "message.obj>>>>" + message.obj);
			message.what = 606;
			mMainHandler.sendMessage(message);
		}
	}

	/**
	 * Posts the "xml" string and "reqEntity" from param but sends no message; only a reply with
	 * State 1 deletes the stored record for uploadid and the picture file, and any other outcome
	 * leaves both untouched.
	 */
	public static class wifiUploadImag extends Thread {

		private Map param;
		private File pic;
		private int uploadid;

		public wifiUploadImag(Map param, File pic, int uploadid) {
			this.param = param;
			this.pic = pic;
			this.uploadid = uploadid;
		}

		@Override
		public void run() {
			mIsStop = false;
			Message message = mMainHandler.obtainMessage();
			JSONObject jsonObj = null;
			try {
				jsonObj = NetUtils.sendPost((String) param.get("xml"),
						"http://api.example:81", "/upload/fakereport",
						(MultipartEntity) param.get("reqEntity"));
			} catch (Exception e) {

			}
			// 删除已成功上传的照片
			if (jsonObj != null) {
				try {
					switch (jsonObj.getInt("State")) {
					case 1: {
						// 删除数据库中已上传的记录
						mScanannalManager.delTakeImg(Integer.toString(uploadid));
						// 把本地的图片也删除
						String filepath = pic.getAbsolutePath();
						if (filepath != null) {
							File file = new File(filepath);
							if (file.exists()) {
								// 先改名,改名成功后再删除
								boolean tag = file.renameTo(new File(filepath
										+ ".jpg"));
								if (tag) {
									File file2 = new File(filepath + ".jpg");
									file2.delete();
								}
							}
						}
						break;
					}
					default:
						break;
					}
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Synchronized accessors for mIsStop; after setStop, mMainHandler discards results until the
	 * next task or upload thread clears the flag.
	 */
	public static synchronized boolean isStop() {
		return mIsStop;
	}

	public static synchronized void setStop() {
		MainService.mIsStop = true;
	}

	public MainService() {
		mMainService = this;
	}

	/**
	 * Returning null means no client can bind, so the service works only when started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// 按TAG获取已登记的activity
	private static NetActivity getActivityByTag(Config.AC_TAG taskActivityTag) {
		NetActivity ia = null;
		Config.log(1, "getActivityByTag: " + taskActivityTag+", mAllActivity.size: "+mAllActivity.size());
		if (mAllActivity.containsKey(taskActivityTag)) {
			ia = mAllActivity.get(taskActivityTag);
		}
		return ia;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mScanannalManager = new ScanAnnalManager(this);// 打开数据库，对拍照照片进行存取上报
		mMainService = this;
		// The database manager is assigned before the worker starts, and the worker runs this
		// instance's run().
		Thread t = new Thread(this);
		t.start();
		// 广播监听网络状态
		IntentFilter filter = new IntentFilter();
		// ListenerWifi is registered for connectivity changes here and unregistered in onDestroy,
		// so the two calls must stay paired.
		filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		mListenerWifi = new ListenerWifi();
		registerReceiver(mListenerWifi, filter);
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	public void onDestroy() {
		unregisterReceiver(mListenerWifi);
		super.onDestroy();
	}

	@Override
	public void run() {
		// Reads the head of the queue without removing it; doTask removes it only after running,
		// so the task is handled once, by this thread. Each pass sleeps one second, so three
		// queued tasks take at least about three seconds plus network time.
		while (mIsRun) {
			Task lasttask = null;
			synchronized (mAllTask) {
				if (mAllTask.size() > 0) {
					lasttask = mAllTask.get(0);
				}
			}
			if (lasttask != null) {
				doTask(lasttask);
			}

			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				Log.e(TAG, "thread is sleep failed in mainService... ");
			}
		}
	}

	/**
	 * Clears mIsStop so this task's result will be delivered, then runs the method for the task
	 * ID; IDs with no case are removed without making any request.
	 */
	public void doTask(Task task) {
		mIsStop = false;
		switch (task.getTaskID()) {
		case 0:
			doTaskGetVersion(task);
			break;
		case 202:
			doTaskGetCode(task);
			break;
		case 203:
			doTaskGetCodeInput(task);
			break;
		case 404:
			doTaskGetCodeProduct(task);
			break;
		case 505:
			doTaskGetCodeProductErr(task);
			break;
		case 707:
			doTaskGetPartner(task);
			break;
		case 808:
			doTaskUpdatePasswrod(task);
			break;
		case 900:
			doTaskGetMyInfo(task);
			break;
		case 901:
			doTaskSetMyInfo(task);
			break;
		case 104:
			doTaskRetrievePword(task);
			break;
		case 902:
			doTaskBindEmail(task);
			break;
		case 903:
			doTaskUnBindEmail(task);
			break;
		default:
			break;
		}
		// Removal comes after the request finishes, so the task stays at the head of the queue for
		// the whole request.
		synchronized (mAllTask) {
			mAllTask.remove(task);
		}
	}

	/**
	 * Posts the task's "xml" string to the user-info path and forwards the reply JSONObject
	 * unparsed as obj with what 900; a failed request yields obj null.
	 */
	private void doTaskGetMyInfo(Task task) {
		if (task != null && task.getTaskID() == 900) {
			Message message = mMainHandler.obtainMessage();
			JSONObject jsonObj = null;
			try {
				jsonObj = NetUtils.sendPost((String) task.getTaskParam().get(
						"xml"), "http://api.example:81", "/mscjf/v5.7/Account/GetUserInfo.do", null);
			} catch (Exception e) {

			}
			try {
				message.obj = jsonObj;
				message.what = task.getTaskID();

			} catch (Exception e) {
				Config.log(1, TAG + ", doTaskUserRegister: " + e.toString());
				message.what = SERVICE_ACTIVITY_ERROR;

			}
			mMainHandler.sendMessage(message);
		}

	}

	/**
	 * Same pattern as doTaskGetMyInfo for the complete-info path, delivered with what 901.
	 */
	private void doTaskSetMyInfo(Task task) {
		if (task != null && task.getTaskID() == 901) {
			Message message = mMainHandler.obtainMessage();
			JSONObject jsonObj = null;
			try {
				jsonObj = NetUtils.sendPost((String) task.getTaskParam().get(
						"xml"), "http://api.example:81", "/mscjf/v5.7/Account/CompleteUserInfo.do", null);
			} catch (Exception e) {

			}
			try {
				message.obj = jsonObj;
				message.what = task.getTaskID();

			} catch (Exception e) {
				Config.log(1, TAG + ", doTaskUserRegister: " + e.toString());
				message.what = SERVICE_ACTIVITY_ERROR;

			}
			mMainHandler.sendMessage(message);
		}
	}

	// 找回密码
	private void doTaskRetrievePword(Task task) {
		// Same pattern as doTaskGetMyInfo; the raw reply goes out with what 104.
		if (task != null && task.getTaskID() == 104) {
			Message message = mMainHandler.obtainMessage();
			JSONObject jsonObj = null;
			try {
				jsonObj = NetUtils.sendPost((String) task.getTaskParam().get(
						"xml"), "http://api.example:81", "/mscjf/v5.7/Account/ForgotPassword.do", null);
			} catch (Exception e) {

			}
			try {
				message.obj = jsonObj;
				message.what = task.getTaskID();

			} catch (Exception e) {
				message.what = SERVICE_ACTIVITY_ERROR;

			}
			mMainHandler.sendMessage(message);
		}
	}

	// 绑定邮箱
	private void doTaskBindEmail(Task task) {
		// Same pattern; the raw reply goes out with what 902.
		if (task != null && task.getTaskID() == 902) {
			Message message = mMainHandler.obtainMessage();
			JSONObject jsonObj = null;
			try {
				jsonObj = NetUtils.sendPost((String) task.getTaskParam().get(
						"xml"), "http://api.example:81", "/mscjf/v5.7/Account/BindEmail.do", null);
			} catch (Exception e) {

			}
			try {
				message.obj = jsonObj;
				message.what = task.getTaskID();

			} catch (Exception e) {
				message.what = SERVICE_ACTIVITY_ERROR;

			}
			mMainHandler.sendMessage(message);
		}
	}

	// 解绑邮箱
	private void doTaskUnBindEmail(Task task) {
		// Same pattern; the raw reply goes out with what 903.
		if (task != null && task.getTaskID() == 903) {
			Message message = mMainHandler.obtainMessage();
			JSONObject jsonObj = null;
			try {
				jsonObj = NetUtils.sendPost((String) task.getTaskParam().get(
						"xml"), "http://api.example:81", "/mscjf/v5.7/Account/UnBindEmail.do", null);
			} catch (Exception e) {

			}
			try {
				message.obj = jsonObj;
				message.what = task.getTaskID();

			} catch (Exception e) {
				message.what = SERVICE_ACTIVITY_ERROR;

			}
			mMainHandler.sendMessage(message);
		}
	}

	/**
	 * Sends what 707 with no request and no payload; mMainHandler has no case for 707, so the
	 * message is dropped.
	 */
	private void doTaskGetPartner(Task task) {
		if (task != null && task.getTaskID() == 707) {
			Message message = mMainHandler.obtainMessage();
			try {

				message.what = task.getTaskID();

			} catch (Exception e) {
				message.what = SERVICE_ACTIVITY_ERROR;

			}
			mMainHandler.sendMessage(message);
		}

	}

	/**
	 * Sends what 0 with no payload; mMainHandler has no case 0, so nothing reaches a screen.
	 */
	private void doTaskGetVersion(Task task) {
		if (task != null && task.getTaskID() == 0) {
			Message message = mMainHandler.obtainMessage();
			try {
				message.what = task.getTaskID();
			} catch (Exception e) {

				message.what = SERVICE_ACTIVITY_ERROR;
			}
			mMainHandler.sendMessage(message);
		}
	}

	/**
	 * Maps the search reply's state to a code for the decode-result screen: states 1, 2 and 3
	 * become 1, state 4 becomes 4, state 8 becomes 10 with the need-login text, state 9 stays 9
	 * with the reset-password text, and any other state becomes 202. A missing reply or unparsed
	 * data also gives 202 with no payload.
	 */
	private void doTaskGetCode(Task task) {
		if (task != null && task.getTaskID() == 202) {
			Message message = mMainHandler.obtainMessage();
			JSONObject jsonObj = null;
			try {
				jsonObj = NetUtils.sendPost((String) task.getTaskParam().get(
						"xml"), "http://api.example:81", "/wlfw/v5.7/srv/ZalrobexSearch.do", null);
			} catch (Exception e) {

			}
			try {
				if (jsonObj == null) {
					message = mMainHandler.obtainMessage(task.getTaskID());
				} else {
					Searchdata sd = PullXml.getSubmit(jsonObj);
					if (sd == null) {
						message = mMainHandler.obtainMessage(task.getTaskID());
					} else {
						String state = sd.getState();
						// If getState returns null, equals throws and the catch sends the first
						// message with what SERVICE_ACTIVITY_ERROR.
						if (state.equals("1")) {
							sd.setState("1");
							message = mMainHandler.obtainMessage(
									1, sd);
						} else if (state.equals("2")) {
							sd.setState("2");
							message = mMainHandler.obtainMessage(
									1, sd);
						} else if (state.equals("3")) {
							sd.setState("3");
							message = mMainHandler.obtainMessage(
									1, sd);
						} else if (state.equals("4")) {
							message = mMainHandler.obtainMessage(
									4, sd);
						} else if (state.equals("8")) {
							sd.setFwMsg(getResources().getString(R.string.need_login));
							message = mMainHandler.obtainMessage(
									10, sd);
						}
						else if (state.equals("9")) {
							sd.setFwMsg(getResources().getString(R.string.reset_pwd));
							message = mMainHandler.obtainMessage(
									9, sd);
						} else {
							message = mMainHandler.obtainMessage(task.getTaskID());
						}
					}
				}
			} catch (Exception e) {
				message.what = SERVICE_ACTIVITY_ERROR;
			}
			mMainHandler.sendMessage(message);
		}
	}

	// 手动输入验证码查询
	private void doTaskGetCodeInput(Task task) {
		if (task != null && task.getTaskID() == 203) {
			Message message = mMainHandler.obtainMessage();
			JSONObject jsonObj = null;
			try {
				jsonObj = NetUtils.sendPost((String) task.getTaskParam().get(
						"xml"), "http://api.example:81", "/wlfw/v5.7/srv/ZalrobexSearch.do", null);
			} catch (Exception e) {

			}
			try {
				if (jsonObj == null) {
					message = mMainHandler.obtainMessage(task.getTaskID());
				} else {
					Searchdata sd = PullXml.getSubmit(jsonObj);
					if (sd == null) {
						message = mMainHandler.obtainMessage(task.getTaskID());
					} else {
						String inputstate = sd.getState();
						if (inputstate.equals("1")) {
							sd.setState("1");
							message = mMainHandler.obtainMessage(
									111, sd);
						} else if (inputstate.equals("2")) {
							sd.setState("2");
							message = mMainHandler.obtainMessage(
									111, sd);
						} else if (inputstate.equals("3")) {
							sd.setState("3");
							message = mMainHandler.obtainMessage(
									111, sd);
						} else if (inputstate.equals("4")) {
							message = mMainHandler.obtainMessage(
									14, sd);
						} else if (inputstate.equals("8")) {
							sd.setFwMsg(getResources().getString(R.string.need_login));
							message = mMainHandler.obtainMessage(
									110, sd);
						} else if (inputstate.equals("9")) {
							sd.setFwMsg(getResources().getString(R.string.reset_pwd));
							message = mMainHandler.obtainMessage(
									19, sd);
						} else {
							message = mMainHandler.obtainMessage(task.getTaskID());
						}
					}
				}
			} catch (Exception e) {
				message.what = SERVICE_ACTIVITY_ERROR;
			}
			mMainHandler.sendMessage(message);
		}
	}

	/**
	 * Maps the barcode product lookup: state 1 becomes 11 and state 2 stays 2, both carrying the
	 * parsed Product; state 9 becomes 99 with the reset-password text; state 4 and any other state
	 * become 44 with the unknown-error text; no reply gives 404 with an empty Product.
	 */
	private void doTaskGetCodeProduct(Task task) {
		if (task != null && task.getTaskID() == 404) {
			Message message = mMainHandler.obtainMessage();
			try {
				Product product = new Product();
				JSONObject jsonObj = null;
				try {
					jsonObj = NetUtils.sendPost((String) task.getTaskParam()
							.get("xml"), "http://api.example:81", "/wlfw/v5.7/srv/EANSearch.do",
							null);
				} catch (Exception e) {

				}
				if (jsonObj == null) {
					message = mMainHandler.obtainMessage(
							404, product);
				} else {
					// If getProduct returns null, getState throws and the catch sends what
					// SERVICE_ACTIVITY_ERROR instead.
					Product pro = PullXml.getProduct(jsonObj);
					String state = pro.getState();
					if (state.equals("1")) {
						message = mMainHandler.obtainMessage(
								11, pro);
					} else if (state.equals("2")) {
						message = mMainHandler.obtainMessage(
								2, pro);
					} else if (state.equals("4")) {
						message = mMainHandler.obtainMessage(
								44, getResources().getString(R.string.unknow_error));
					}  
					else if (state.equals("9")) {
						message = mMainHandler.obtainMessage(
								99, getResources().getString(R.string.reset_pwd));
					} else {
						message = mMainHandler.obtainMessage(
								44, getResources().getString(R.string.unknow_error));
					}
				}
			} catch (Exception e) {
				message.what = SERVICE_ACTIVITY_ERROR;
			}
			mMainHandler.sendMessage(message);
		}
	}

	/**
	 * Reduces the correction reply to 1 or 9 when the server's State is 1 or 9, and to -1
	 * otherwise, including no reply; what is 505 unless State is missing or not an int, which
	 * sends the catch's error code.
	 */
	private void doTaskGetCodeProductErr(Task task) {
		if (task != null && task.getTaskID() == 505) {
			Message message = mMainHandler.obtainMessage();
			JSONObject jsonObj = null;
			try {
				jsonObj = NetUtils.sendPost((String) task.getTaskParam().get(
						"xml"), "http://api.example:81", "/wlfw/v5.7/srv/EANCorrect.do", null);
			} catch (Exception e) {

			}

			try {
				if (jsonObj == null) {
					message.obj = -1;
				} else {

					switch (jsonObj.getInt("State")) {
					case 1:
						message.obj = 1;
						break;
					case 4:
						message.obj = -1;
						break;
					case 9:
						message.obj = 9;
						break;
					default:
						message.obj = -1;
						break;
					}
				}
				message.what = task.getTaskID();
			} catch (Exception e) {
				message.what = SERVICE_ACTIVITY_ERROR;
			}
			mMainHandler.sendMessage(message);
		}
	}

	/**
	 * Same pattern as doTaskGetMyInfo for the password-change path; the raw reply goes out with
	 * what 808.
	 */
	private void doTaskUpdatePasswrod(Task task) {
		if (task != null && task.getTaskID() == 808) {
			Message message = mMainHandler.obtainMessage();
			JSONObject jsonObj = null;
			try {
				jsonObj = NetUtils.sendPost((String) task.getTaskParam().get(
						"xml"), "http://api.example:81", "/mscjf/v5.7/Account/ModifyPwd.do", null);
			} catch (Exception e) {

			}
			try {
				message.obj = jsonObj;
				message.what = task.getTaskID();
			} catch (Exception e) {
				message.what = SERVICE_ACTIVITY_ERROR;
			}
			mMainHandler.sendMessage(message);
		}
	}


	// 把任务添加到任务队列
	public static void addNewTask(Task ts) {
		synchronized (mAllTask) {
			mAllTask.add(ts);
		}
	}

}
