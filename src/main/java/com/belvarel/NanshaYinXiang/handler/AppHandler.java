/*
 * Holds the app-wide state and wraps every server call and local cache access, as one shared
 * instance returned by getInstance. setContext must run first: it opens the private "Config"
 * preferences, and every session, user, time and credential read goes through them. A session
 * value comes back from the pre-login, pre-register or Weixin code requests and is saved. Most
 * later authenticated requests first call checkLoginStaus and then send that saved session. The
 * logged-in UserModel is serialized into the preferences, and its getUrlId names the per-user
 * cache entries in CacheHelper. Read-modify-write access to the locally stored notes list is
 * serialized on nativeNotesLock.
 */
package com.belvarel.NanshaYinXiang.handler;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.finals.CacheFinals;
import com.belvarel.NanshaYinXiang.finals.UrlFinals;
import com.belvarel.NanshaYinXiang.model.AppException;
import com.belvarel.NanshaYinXiang.model.BaseNote;
import com.belvarel.NanshaYinXiang.model.BaseResponse;
import com.belvarel.NanshaYinXiang.model.CommentContent;
import com.belvarel.NanshaYinXiang.model.MessageContent;
import com.belvarel.NanshaYinXiang.model.NoteContent;
import com.belvarel.NanshaYinXiang.model.NoteModel;
import com.belvarel.NanshaYinXiang.model.NoteSummary;
import com.belvarel.NanshaYinXiang.model.RequestActivation;
import com.belvarel.NanshaYinXiang.model.RequestBrowse;
import com.belvarel.NanshaYinXiang.model.RequestBug;
import com.belvarel.NanshaYinXiang.model.RequestCheck;
import com.belvarel.NanshaYinXiang.model.RequestComment;
import com.belvarel.NanshaYinXiang.model.RequestCommentUpdate;
import com.belvarel.NanshaYinXiang.model.RequestInstall;
import com.belvarel.NanshaYinXiang.model.RequestLike;
import com.belvarel.NanshaYinXiang.model.RequestLogin;
import com.belvarel.NanshaYinXiang.model.RequestMessage;
import com.belvarel.NanshaYinXiang.model.RequestNoteUpdate;
import com.belvarel.NanshaYinXiang.model.RequestPreWeixin;
import com.belvarel.NanshaYinXiang.model.RequestProfile;
import com.belvarel.NanshaYinXiang.model.RequestRegist;
import com.belvarel.NanshaYinXiang.model.RequestShield;
import com.belvarel.NanshaYinXiang.model.RequestSummaryDetails;
import com.belvarel.NanshaYinXiang.model.RequestWeixinLogin;
import com.belvarel.NanshaYinXiang.model.ResponseComment;
import com.belvarel.NanshaYinXiang.model.ResponseLogin;
import com.belvarel.NanshaYinXiang.model.ResponseMessage;
import com.belvarel.NanshaYinXiang.model.ResponsePreLogin;
import com.belvarel.NanshaYinXiang.model.ResponseProfile;
import com.belvarel.NanshaYinXiang.model.ResponseRegister;
import com.belvarel.NanshaYinXiang.model.ResponseShieldList;
import com.belvarel.NanshaYinXiang.model.ResponseSummary;
import com.belvarel.NanshaYinXiang.model.ResponseSummaryDetails;
import com.belvarel.NanshaYinXiang.model.ResponseUserLikedNotes;
import com.belvarel.NanshaYinXiang.model.ResponseUserSummary;
import com.belvarel.NanshaYinXiang.model.UserConfigData;
import com.belvarel.NanshaYinXiang.model.UserModel;
import com.belvarel.NanshaYinXiang.provider.AES256Encryption;
import com.belvarel.NanshaYinXiang.provider.CacheHelper;
import com.belvarel.NanshaYinXiang.provider.HttpProvider;
import com.belvarel.NanshaYinXiang.provider.ImageCache;
import com.belvarel.NanshaYinXiang.provider.ImageFetcher;
import com.belvarel.NanshaYinXiang.provider.ImageProvider;
import com.belvarel.NanshaYinXiang.provider.JsonProvider;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * 应用管理器
 * 
 */
public class AppHandler {

	/**
	 * Single-callback hook; enableUpdate always passes a null source, so receivers can rely only
	 * on the id.
	 */
	public interface UpdateListener {
		void onUpdate(Object source, int id);
	}

	/**
	 * Activities registered through addActivity and removeActivity; exit finishes every one still
	 * in the list before killing the process.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();
	private static AppHandler sInstance;	//单例对象
	/**
	 * 10*60*1000 = 600000 ms; isRefresh compares the time since the last saved session against it.
	 */
	private long ConnectTime = 10*60*1000;	//上次刷新到现在10分钟才刷新
	
	/**
	 * Stays null until setContext; the analytics config, the image fetchers and the image loader
	 * all use it.
	 */
	private Context mContext;
	/**
	 * In-memory only, so it resets to false whenever the process restarts; the main-page and
	 * return-to-login flags below behave the same way.
	 */
	private Boolean isPubRefresh = false;
	
	private Boolean isMainRefresh = false;
	
	private Boolean returnToLogin = false;
	
	/**
	 * Only one listener is held; a later setUpdateListener call replaces the earlier one.
	 */
	private UpdateListener mUpdateListener;
	/**
	 * Created in setContext, so any preference-backed method called before setContext dereferences
	 * null.
	 */
	private SharedPreferences conifgShared;		//配置文件
	/**
	 * Both fetchers are built lazily on first request and then shared by every caller.
	 */
	private ImageFetcher mImageFetcher;
	private ImageFetcher mHeaderFetcher;

	/**
	 * 获取应用程序管理器实例
	 * 
	 */
	public static AppHandler getInstance() {
		if (sInstance == null) {
			// The first call creates the instance and later calls return that same object.
			sInstance = new AppHandler();
		}
		return sInstance;
	}

	public void setContext(Context context)
	{
		mContext = context;
		// Calling setContext again replaces both the context and the preferences handle; the
		// "Config" file itself is not changed.
		conifgShared = mContext.getSharedPreferences("Config", Context.MODE_PRIVATE);
	}
	
	//设置发布成功是否刷新界面
	public void setRefresh(Boolean ref){
		isPubRefresh = ref;
	}
	//获取发布成功是否刷新界面
	public Boolean getRefresh(){
		return isPubRefresh;
	}

	//设置主页是否刷新界面
	public void setMainRefresh(Boolean ref){
		isMainRefresh = ref;
	}

	//获取主页是否刷新界面
	public Boolean getMainRefresh(){
		return isMainRefresh;
	}

	/**
	 * 设置更新监听器
	 * 
	 * @param listener
	 */
	public void setUpdateListener(UpdateListener listener) {
		mUpdateListener = listener;
	}

	/**
	 * 向监听器发送更新消息
	 * 
	 * @param id
	 */
	public void enableUpdate(int id) {
		// Without a registered listener the update id is dropped, not queued.
		if (mUpdateListener != null) {
			mUpdateListener.onUpdate(null, id);
		}
	}

	/**
	 * 从SharedPreferences中获取cookievalue信息
	 */
	public String getSessionValue() {
		// Falls back to an empty string when nothing was saved, for example right after
		// clearLogInfo.
		return conifgShared.getString("cookieValue", "");
	}

	/**
	 * 保存session
	 */
	private void saveSessionValue(String value) {
		// An empty value is ignored, so a response with no session keeps the stored session and
		// its login time.
		if(value.length()>0){
			Editor editor = conifgShared.edit();
			editor.putString("cookieValue", value);
			editor.commit();
			// Because the login time is stamped here, isRefresh measures its ten minutes from the
			// last saved session, not from the last server check.
			saveLoginStatusTime();		//设置登录状态时间
		}
	}
	
	/**
	 * 保存用户信息
	 */
	public void saveUserInfo(UserModel user)
	{
		Editor editor = conifgShared.edit();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
		        // Uses Java serialization, so UserModel must be Serializable; otherwise
		        // NotSerializableException, an IOException, lands in the catch below and nothing
		        // is stored.
		        ObjectOutputStream oos = new ObjectOutputStream(baos);
		        oos.writeObject(user);
		        // Base64 turns the serialized bytes into text, because SharedPreferences stores
		        // strings, not byte arrays.
		        String productBase64 = new String(Base64.encodeBase64(baos.toByteArray()));
		        editor.putString("userinfo", productBase64);
		        // A null user is written as a serialized null, which getUserInfo later reads back
		        // as null, so isLogin then reports false.
		        editor.commit();
		} catch (IOException e) {
		        e.printStackTrace();
		}
	}
	
	/**
	 * 获取用户信息
	 */
	public UserModel getUserInfo()
	{
		// Reverses saveUserInfo: Base64 text, then bytes, then an object stream.
		String productBase64 = conifgShared.getString("userinfo", "");
		UserModel user = null;
		// An empty string means no user was ever saved or the preferences were cleared; the method
		// then returns null without decoding.
		if(!productBase64.equals(""))	 {
			byte[] base64Bytes = Base64.decodeBase64(productBase64.getBytes());
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
			ObjectInputStream ois;
			try {
					ois = new ObjectInputStream(bais);
			        try {
					        user = (UserModel) ois.readObject();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}			        
			} catch (StreamCorruptedException e) {
					e.printStackTrace();
			} catch (IOException e) {
					e.printStackTrace();
			}
		}
		
		// Every decode failure is only printed and still yields null, which the rest of this class
		// treats as "not logged in".
		return user;
	}	

	/**
	 * 保存更新配置时间
	 */
	public boolean saveMessageUpdateTime(long time) {
		boolean ret = false;
		// The stored user is deserialized twice here, once for the null check and once for the
		// cache key; without a user nothing is saved and false is returned.
		if(getUserInfo()!=null){
			// The per-user key is the config prefix followed by getUrlId, so each account keeps
			// its own settings entry.
			String config = CacheFinals.USER_CONFIG + getUserInfo().getUrlId();
			
			// Set right before the read because getNativeSummary and similar methods pass their
			// caller's own value to the same shared helper.
			CacheHelper.getInstance().setFailureEnable(false);
			UserConfigData data = (UserConfigData) CacheHelper.getInstance().readObject(config);
			// With no stored entry, a fresh UserConfigData is created so the first save makes the
			// entry.
			if (data == null)
				data = new UserConfigData();
			data.setUpdataTime(time);
			ret = CacheHelper.getInstance().saveObject(data, config);
		}
		return ret;
	}

	/**
	 * 获取更新配置时间
	 */
	public long getMessageUpdateTime() {
		// Returns 0 when no user is stored or no time was ever saved; getMessages then appends 0
		// to the message URL.
		long ret = 0;
		if(getUserInfo()!=null){
			String config = CacheFinals.USER_CONFIG + getUserInfo().getUrlId();
			
			CacheHelper.getInstance().setFailureEnable(false);
			UserConfigData data = (UserConfigData) CacheHelper.getInstance().readObject(config);
			if (data != null)
				ret = data.getUpdataTime();
		}
		return ret;
	}
	
	/**
	 * 设置是否提醒
	 */
	public boolean setOpenMessageRemind(boolean open) {
		boolean ret = false;
		if(getUserInfo()!=null){
			String config = CacheFinals.USER_CONFIG + getUserInfo().getUrlId();
			
			CacheHelper.getInstance().setFailureEnable(false);
			UserConfigData data = (UserConfigData) CacheHelper.getInstance().readObject(config);
			if (data == null)
				data = new UserConfigData();
			data.setOpenMesgRemind(open);
			ret = CacheHelper.getInstance().saveObject(data, config);
		}
		return ret;
	}

	/**
	 * 获取是否提醒
	 */
	public boolean getOpenMessageRemind() {
		boolean ret = false;
		if(getUserInfo()!=null){
			String config = CacheFinals.USER_CONFIG + getUserInfo().getUrlId();
			
			CacheHelper.getInstance().setFailureEnable(false);
			UserConfigData data = (UserConfigData) CacheHelper.getInstance().readObject(config);
			// A logged-in user with no saved config gets reminders on by default, but with no
			// stored user the result stays false. Example: first launch after login gives true,
			// while after clearLogInfo it gives false.
			if (data == null)
				ret = true;
			else
				ret = data.getOpenMesgRemind();
		}
		return ret;
	}

	/**
	 * 设置新的检测时间
	 */
	public void saveHeaderTime() {
		Editor editor = conifgShared.edit();
		// new Date(System.currentTimeMillis()).getTime() is the same epoch millisecond value;
		// getHeaderTime returns 0 if this was never saved.
		Date curDate = new Date(System.currentTimeMillis());
		long curTime = curDate.getTime();
		editor.putLong("headertime", curTime);
		editor.commit();
	}
	
	/**
	 * 从SharedPreferences中获取上次会话保存的检测时间
	 */
	public long getHeaderTime() {
		return conifgShared.getLong("headertime", 0);
	}
	
	/**
	 * 设置登录状态时间
	 */
	public void saveLoginStatusTime() {
		Editor editor = conifgShared.edit();//获取编辑器
		// Also called by saveSessionValue, so a session save and a direct call both restart the
		// isRefresh window.
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		long curTime = curDate.getTime();
		editor.putLong("logintime", curTime);
		editor.commit();//提交修改
	}

	/**
	 * 判定是否间隔时间超过十分钟否则不刷新
	 */
	public Boolean isRefresh(){
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		long curTime = curDate.getTime();
		// A missing time defaults to 0, so the difference is the whole epoch time and a refresh is
		// always reported.
		long lastTime =  conifgShared.getLong("logintime", 0);
		
		// Strictly greater than: saved at 1,000,000 and now 1,600,000 gives 600,000, so false; at
		// 1,700,000 the 700,000 gives true.
		if(curTime-lastTime>ConnectTime){
			return true;
		}
		else
			return false;
	}
	
	/**
	 * 判定是否已登录
	 */
	public Boolean isLogin(){
		// Looks only at the locally stored user; the server session is never consulted, so an
		// expired session still counts as logged in here.
		if(getUserInfo()==null)
			return false;
		else
			return true;
	}
	
	/**
	 * 清除登录、配置信息
	 */
	public void clearLogInfo() {
		Editor editor = conifgShared.edit();//获取编辑器
		// Clears the whole "Config" file: session, user, header and login times, saved credentials
		// and style, not just the login data.
		editor.clear();
		editor.commit();//提交修改
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 用户退出程序
	 */
	public void exit() {
		// Iterates the live list; an activity that calls removeActivity from inside finish() would
		// change the list during the loop.
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Clearing before exit means the next launch starts without session, user or saved
		// credentials.
		clearLogInfo();
		// Ends the process, so nothing after this line runs.
		System.exit(0);
	}

	public void initUmengConfig() {
		// Requires setContext first, since it passes mContext through.
		MobclickAgent.updateOnlineConfig(mContext);
	}
	
	/**
	 * 获取ImageFetcher
	 */
	public ImageFetcher getFetcher() {
		if (mImageFetcher == null) {
			// Unlike the header fetcher, this one gets the "xnote" disk-backed ImageCache and the
			// empty_photo placeholder.
			mImageFetcher = new ImageFetcher(mContext, 80);
			mImageFetcher.setImageFadeIn(false);
			mImageFetcher.setImageCache(new ImageCache(mContext, "xnote"));
			mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		}
		return mImageFetcher;
	}

	/**
	 * 获取ImageFetcher
	 */
	public ImageFetcher getHeaderFetcher() {
		if (mHeaderFetcher == null) {
			// No setImageCache call is made here, unlike getFetcher; only the user_img placeholder
			// is set.
			mHeaderFetcher = new ImageFetcher(mContext, 80);
			mHeaderFetcher.setImageFadeIn(false);
			mHeaderFetcher.setLoadingImage(R.drawable.user_img);
		}
		return mHeaderFetcher;
	}
	
	/**
	 * 初始化ImageLoader
	 */
	public void setImageLoader() {
		// Initializes the global image loader with the library's default configuration built from
		// the stored context.
		ImageProvider.Loader.init(ImageLoaderConfiguration.createDefault(mContext));
	}
	
	/**
	 * 1、登录预拦截
	 */
	public ResponsePreLogin requestPreLogin() throws AppException {
		try {
			// Returns two strings: index 0 is the JSON body and index 1 is the value saved as the
			// session.
			String[] message = HttpProvider
					.getMessageWithReturnStatus(UrlFinals.PRE_LOGIN_URL);
			ResponsePreLogin response = JsonProvider.parseJson(message[0],
					ResponsePreLogin.class);
			// The session is stored only when the server reports done, so a failed pre-login
			// leaves the previous session in place.
			if (response.isDone())
				saveSessionValue(message[1]);
			return response;
		} catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}
			throw AppException.getNetworkExp(e);
		}
	}

	/**
	 * 2、登录验证
	 */
	public ResponseLogin requestLogin(RequestLogin user) throws AppException
	{
		try {
			// Sends the session stored by the pre-login step and uses only the body (index 0) of
			// the returned array.
			String respone = HttpProvider.postMessageWithStatus(UrlFinals.LOGIN_URL, user.requestLoginArgs(),getSessionValue())[0];
			ResponseLogin result = JsonProvider.parseJson(respone, ResponseLogin.class);	
			if(result.isDone())
			{
				// The user is saved only on success with a non-null user, so a failed login keeps
				// any earlier stored user.
				if(result.getUser()!=null){
					UserModel tempUser = result.getUser();
					saveUserInfo(tempUser);
				}
			}
			return result;
		}
		catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}			
			throw AppException.getNetworkExp(e);
		}
	}

	/**
	 * 3、获取注册所需session
	 */
	public ResponseRegister requestPreRegist() throws AppException {
		try {
			
			// Same flow as requestPreLogin but against the registration URL; a successful reply
			// replaces the stored session.
			String[] message = HttpProvider
					.getMessageWithReturnStatus(UrlFinals.PRE_REGIST_URL);
			ResponseRegister response = JsonProvider.parseJson(message[0],
					ResponseRegister.class);
			if (response.isDone())
				saveSessionValue(message[1]);
			return response;
		} catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}
			throw AppException.getNetworkExp(e);
		}
	}
	
	/**
	 * 4、注册
	 */
	public ResponseLogin requestRegist(RequestRegist user) throws AppException
	{
		try {
			// Registration replies are parsed as ResponseLogin, and a returned user is stored, so
			// a successful registration also leaves the app logged in.
			String respone = HttpProvider.postMessageWithStatus(UrlFinals.REGIST_URL, user.requestRegistArgs(),getSessionValue())[0];
			ResponseLogin result = JsonProvider.parseJson(respone, ResponseLogin.class);	
			if(result.isDone())
			{
				if(result.getUser()!=null){
					UserModel tempUser = result.getUser();
					saveUserInfo(tempUser);
				}				
			}
			return result;
		}
		catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}			
			throw AppException.getNetworkExp(e);
		}
	}
	
	/**
	 * 5、获取微信登录验证码
	 */
	public ResponseLogin requestVerWxLogin(RequestPreWeixin user) throws AppException {
		try {
			// Posts to the login URL without a session and saves the returned one;
			// requestPreWXLogin and requestWeixinLogin then send whatever session this call
			// stored.
			String[] message = HttpProvider
					.postMessageWithReturnStatus(UrlFinals.LOGIN_URL, user.requestWxLoginArgs());
			ResponseLogin response = JsonProvider.parseJson(message[0],
					ResponseLogin.class);
			if (response.isDone())
				saveSessionValue(message[1]);
			return response;
		} catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}
			throw AppException.getNetworkExp(e);
		}
	}
	
	/**
	 * 6、获取微信登录session
	 */
	public ResponsePreLogin requestPreWXLogin() throws AppException {
		try {
			// Sends the stored session and only parses the reply; no session or user is saved
			// here.
			String message =HttpProvider
					.getMessageWithStatus(UrlFinals.PRE_LOGIN_URL, getSessionValue());
			ResponsePreLogin response = JsonProvider.parseJson(message,
					ResponsePreLogin.class);
			return response;
		} catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}
			throw AppException.getNetworkExp(e);
		}
	}
		
	/**
	 * 7、微信登录
	 */
	public ResponseLogin requestWeixinLogin(RequestWeixinLogin user)  throws AppException
	{
		try {
			String respone = HttpProvider.postMessageWithStatus(UrlFinals.LOGIN_URL, user.requestWxLoginArgs(),getSessionValue())[0];
			ResponseLogin result = JsonProvider.parseJson(respone, ResponseLogin.class);	
			if(result.isDone())
			{
				// The user is saved without a null check; a done reply lacking a user stores a
				// serialized null, and isLogin then reports false.
				UserModel tempUser = result.getUser();
				saveUserInfo(tempUser);
			}
			return result;
		}
		catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}			
			throw AppException.getNetworkExp(e);
		}
	}
	
	/**
	 * 是否返回登录界面
	 */
	public void setToLogin(Boolean reToLogin) {
		returnToLogin = reToLogin;
	}

	/**
	 * 是否返回登录界面
	 */
	public boolean getToLogin() {
		return returnToLogin;
	}
	
	/**
	 * 保存用户重登录标识
	 */
	public void setLoginStyle(String style){
		// Writes the same "style" key that saveLoginConfig writes, so whichever call runs last
		// wins.
		Editor editor = conifgShared.edit();
		editor.putString("style", style);
		editor.commit();
	}
	
	/**
	 * 获取用户重登录标识
	 */
	public String getLoginStyle(){
		String loginStyle = conifgShared.getString("style", "");	
		return loginStyle;
	}
	
	/**
	 * 保存重登录信息
	 */
	public void saveLoginConfig(String loginkey,String password,String style){
		// These three values are what checkLoginStaus reads back through getLoginConfig to log in
		// again when the server rejects the session.
		Editor editor = conifgShared.edit();
		editor.putString("loginkey", loginkey);
		editor.putString("loginpassword", password);
		editor.putString("style", style);
		editor.commit();
	}
	
	/**
	 * 获取用户重登录信息
	 */
	public String[] getLoginConfig(){
		String loginKey = conifgShared.getString("loginkey", "");	
		String password = conifgShared.getString("loginpassword", "");
		String style = conifgShared.getString("style", "");		
		// Fixed order [loginkey, password, style], each "" when missing; checkLoginStaus passes
		// them to reLogin by index in this order.
		String []login = {loginKey,password,style};
		return login;
	}

	/**
	 * 8、登录验证 checkLoginStaus
	 * 一次只由一个线程重新登录，否则两次预登录会互相覆盖会话
	 */
	public synchronized void checkLoginStaus() throws AppException
	{
		try {
			// Inside the ten-minute window the whole check is skipped with no network call, so
			// most calls return at once.
			if(isRefresh()){
				RequestCheck reqCheck = new RequestCheck();
				// Sends the stored user, which is null when nobody is logged in.
				reqCheck.setUser(getUserInfo());		//获取用户信息
				String respone = HttpProvider.postMessageWithStatus(UrlFinals.CHECK_URL, reqCheck.requestCheck(),getSessionValue())[0];
				ResponseLogin result = JsonProvider.parseJson(respone, ResponseLogin.class);	
				// Only code -1 triggers a re-login; any other code, including other failures, ends
				// the check quietly.
				if(result.getCode()==-1)
				{
					String[] checkInfo = getLoginConfig();
					ResponseLogin loginResponse = new ResponseLogin();
					try {
						// Any failure from the re-login is turned into the IO variant of
						// AppException.
						loginResponse = LoginRegisterHandler.getInstance().reLogin(checkInfo[0],checkInfo[1],checkInfo[2]);
					}
					catch (Exception e){
							throw AppException.getIoExp(e);	
					}
				}
			}
		}
		catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}			
			throw AppException.getNetworkExp(e);
		}
	
	}

	/**
	 * 8.1、更新本地登录用户信息
	 */
	public void updateLogin() throws AppException
	{
		try {
			// Not gated by isRefresh: it always queries the check URL and, on success, overwrites
			// the stored user with the server's copy.
			RequestCheck reqCheck = new RequestCheck();
			reqCheck.setUser(getUserInfo());
			String respone = HttpProvider.postMessageWithStatus(UrlFinals.CHECK_URL, reqCheck.requestCheck(),getSessionValue())[0];
			ResponseLogin result = JsonProvider.parseJson(respone, ResponseLogin.class);	
			if(result.isDone()){
				UserModel tempUser = result.getUser();
				saveUserInfo(tempUser);
			}
			return;
		}
		catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}			
			throw AppException.getNetworkExp(e);
		}
	}
	
	/**
	 * 9、注销requestLogout
	 */
	public Boolean requestLogout() throws AppException
	{
		try {
			// Only reports the server's result; the stored session and user stay in "Config" until
			// clearLogInfo runs.
			String respone = HttpProvider.postEmptyMessageWithSendStatus(UrlFinals.LOGOUT_URL, getSessionValue());
			BaseResponse result = JsonProvider.parseJson(respone, BaseResponse.class);	
			return result.isDone();
		}
		catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}			
			throw AppException.getNetworkExp(e);
		}
	}
	
	/**
	 * 10、修改用户信息
	 */
	public Boolean updateProfile(RequestProfile profile) throws AppException
	{
		try {
			// getSessionValue on the next line is read only after checkLoginStaus returns, so any
			// session stored during a re-login is the one sent.
			checkLoginStaus();		//检查用户更新状态
			String respone = HttpProvider.postMessageWithSendStatus(UrlFinals.USER_INFO_UPDATE_URL,profile.requestSet(),getSessionValue());
			BaseResponse result = JsonProvider.parseJson(respone, BaseResponse.class);
			// On success the local user is refreshed; if that refresh throws, the whole call
			// throws even though the server already accepted the change.
			if(result.isDone())
				updateLogin();
			return result.isDone();
		}
		catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}			
			throw AppException.getNetworkExp(e);
		}
	}

	/**
	 * 11、获取个人信息
	 */
	public UserModel getSelfProfile() throws AppException
	{
		try {
			checkLoginStaus();		//检查用户更新状态
			String respone = HttpProvider.getMessageWithStatus(UrlFinals.USER_INFO_GET_URL,getSessionValue());
			ResponseProfile result = JsonProvider.parseJson(respone, ResponseProfile.class);
			// Null signals a reply that was not done, which callers must tell apart from a thrown
			// AppException.
			return result.isDone()? result.getProfile():null;
		}
		catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}			
			throw AppException.getNetworkExp(e);
		}
	}
	
	/**
	 * 12、获取其他人信息
	 */
	public UserModel getUserProfile(RequestProfile req) throws AppException
	{
		try {
			checkLoginStaus();		//检查用户更新状态
			// Another user's profile is fetched by POST, with the target carried in the request
			// arguments.
			String respone = HttpProvider.postMessageWithSendStatus(UrlFinals.OTHER_USER_INFO_GET_URL,req.requestOtherProfile(),getSessionValue());
			ResponseProfile result = JsonProvider.parseJson(respone, ResponseProfile.class);
			return result.isDone()? result.getProfile():null;
		}
		catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}			
			throw AppException.getNetworkExp(e);
		}
	}
	
	/**
	 * 13、设置或取消黑名单
	 */
	public Boolean setShield(RequestShield shield) throws AppException
	{
		try {
			checkLoginStaus();		//检查用户更新状态
			// The shield flag picks the add or the delete URL; the same requestShield body is sent
			// either way.
			String respone = null;
			//设置、解除黑名单
			if(shield.getShield())
				respone = HttpProvider.postMessageWithSendStatus(UrlFinals.SHIELD_USER_ADD_URL,shield.requestShield(),getSessionValue());
			else
				respone = HttpProvider.postMessageWithSendStatus(UrlFinals.SHIELD_USER_DELETE_URL,shield.requestShield(),getSessionValue());
			BaseResponse result = JsonProvider.parseJson(respone, BaseResponse.class);
			return result.isDone();
		}
		catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}			
			throw AppException.getNetworkExp(e);
		}
	}
	
	/**
	 * 14、获取用户屏蔽列表
	 */
	public List<UserModel> getShieldList() throws AppException
	{
		try {
			checkLoginStaus();		//检查用户更新状态
			String respone = HttpProvider.postEmptyMessageWithSendStatus(UrlFinals.SHIELD_USER_LIST_URL,getSessionValue());
			ResponseShieldList result = JsonProvider.parseJson(respone, ResponseShieldList.class);
			// Returns null on a reply that is not done, and the server's list otherwise.
			return result.isDone()? result.getShields():null;
		}
		catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}			
			throw AppException.getNetworkExp(e);
		}
	}
	
	/**
	 * 15、获取用户记事本删除
	 */
	public BaseResponse deleteNote(RequestNoteUpdate request) throws AppException
	{
		try {
			checkLoginStaus();		//检查用户更新状态
			// Returns the whole BaseResponse rather than a Boolean, so callers can inspect the
			// code as well as the done flag; update and upload below do the same.
			String info = HttpProvider.postMessageWithSendStatus(UrlFinals.DELETE_NOTE_URL,request.requestDelete(),getSessionValue());
			BaseResponse result = JsonProvider.parseJson(info, BaseResponse.class);
			return result;
		}
		catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}			
			throw AppException.getNetworkExp(e);
		}
	}
	
	/**
	 * 16、获取用户记事本更新
	 */
	public BaseResponse updateNote(RequestNoteUpdate request) throws AppException
	{
		try {
			checkLoginStaus();		//检查用户更新状态
			String info = HttpProvider.postMessageWithSendStatus(UrlFinals.UPDATE_NOTE_URL,request.requestUpdate(),getSessionValue());
			BaseResponse result = JsonProvider.parseJson(info, BaseResponse.class);
			return result;
		}
		catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}			
			throw AppException.getNetworkExp(e);
		}
	}
	
	/**
	 * 17、获取用户记事本上传
	 */
	public BaseResponse uploadNote(RequestNoteUpdate request) throws AppException
	{
		try {
			checkLoginStaus();		//检查用户更新状态
			String info = HttpProvider.postMessageWithSendStatus(UrlFinals.UPLOAD_NOTE_URL,request.requestUpload(),getSessionValue());
			BaseResponse result = JsonProvider.parseJson(info, BaseResponse.class);
			return result;
		}
		catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}			
			throw AppException.getNetworkExp(e);
		}
	}
	
	/**
	 * 18、获取精选文章ids
	 */
	public ResponseSummary getChoosenSummary() throws AppException
	{
		try {
			// Public list: no login check and no session is sent.
			String respone = HttpProvider.getMessage(UrlFinals.CHOOSEN_NOTE_LIST_URL);
			ResponseSummary result = JsonProvider.parseJson(respone, ResponseSummary.class);
			return result;
		}
		catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}			
			throw AppException.getNetworkExp(e);
		}
	}
	
	/**
	 * 19、获取最新文章ids
	 */
	public ResponseSummary getLastedSummary() throws AppException
	{
		try {
			String respone = HttpProvider.getMessage(UrlFinals.LASTED_NOTE_LIST_URL);
			ResponseSummary result = JsonProvider.parseJson(respone, ResponseSummary.class);
			return result;
		}
		catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}			
			throw AppException.getNetworkExp(e);
		}
	}
	
	/**
	 * 20、个人文章ids
	 */
	public ResponseSummary getSelfSummary() throws AppException
	{
		try {
			checkLoginStaus();		//检查用户更新状态
			// Parsed as ResponseUserSummary and unwrapped to its inner ResponseSummary, or null
			// when the reply is not done.
			String info = HttpProvider.getMessageWithStatus(UrlFinals.SELF_NOTE_LIST_URL, getSessionValue());
			ResponseUserSummary result = JsonProvider.parseJson(info, ResponseUserSummary.class);
			return result.isDone()? result.getSummary() : null;
		}
		catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}			
			throw AppException.getNetworkExp(e);
		}
	}
	
	/**
	 * 21、获取用户文章ids
	 */
	public ResponseSummary getUserSummary(int userId) throws AppException
	{
		try {
			checkLoginStaus();		//检查用户更新状态
			// The user id is appended straight to the URL, for example USER_NOTE_LIST_URL followed
			// by 7, and no session is sent even though checkLoginStaus ran.
			String info = HttpProvider.getMessage(UrlFinals.USER_NOTE_LIST_URL + userId);
			ResponseUserSummary result = JsonProvider.parseJson(info, ResponseUserSummary.class);
			return result.isDone()? result.getSummary() : null;
		}
		catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}			
			throw AppException.getNetworkExp(e);
		}
	}
	
	/**
	 * 22、获取ids文章信息
	 */
	public List<BaseNote> getSummaryDetails(RequestSummaryDetails request) throws AppException
	{
		try {
			// Uses the two-argument GET, which passes the requested ids from requestGetSummarys
			// along with the URL.
			String result = HttpProvider.getMessage(UrlFinals.NOTE_SUMMARY_LIST_URL, request.requestGetSummarys());
			ResponseSummaryDetails response = JsonProvider.parseJson(result, ResponseSummaryDetails.class);
			return response.isDone()? response.getDetails(): null;
		}
		catch (Exception e) {
			e.printStackTrace();
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}			
			throw AppException.getNetworkExp(e);
		}
	}

	/**
	 * 23、获取文章
	 */
	public NoteContent getNoteContent(int articleId) throws AppException
	{
		try {		
			// The format gets the last decimal digit and the full id: articleId 1234 passes 4 and
			// 1234. Java's remainder keeps the sign, so -13 would pass -3.
			String info = HttpProvider.getMessageWithEncode(String.format(UrlFinals.NOTE_CONTENT_STR, articleId % 10, articleId),"UTF-8");
			NoteContent result = JsonProvider.parseJson(info, NoteContent.class);
			return result;
		}
		catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}			
			throw AppException.getNetworkExp(e);
		}
	}
	
	/**
	 * 24、记事本点赞
	 */
	public Boolean likeNote(RequestLike like) throws AppException
	{
		try {
			checkLoginStaus();		//检查用户更新状态
			// Like and cancel use different URLs but the same requestLike body.
			String respone;
			//点赞、取消点赞
			if(like.getLike()){
				respone = HttpProvider.postMessageWithSendStatus(UrlFinals.LIKE_URL, like.requestLike(),getSessionValue());
			}
			else {
				respone = HttpProvider.postMessageWithSendStatus(UrlFinals.LIKE_CANCEL_URL, like.requestLike(),getSessionValue());
			}
			BaseResponse result = JsonProvider.parseJson(respone, BaseResponse.class);
			return result.isDone();
		}
		catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}			
			throw AppException.getNetworkExp(e);
		}
	}

	/**
	 * 25、获取用户点赞记事本列表
	 */
	public List<Integer> getUserLikedNotes() throws AppException
	{
		try {
			// The session is sent with UTF-8 decoding but without a checkLoginStaus call, so no
			// re-login happens here.
			String info = HttpProvider.getMessageWithStatus(UrlFinals.USER_LIKED_NOTES_LIST_URL, "UTF-8", getSessionValue());
			ResponseUserLikedNotes result = JsonProvider.parseJson(info, ResponseUserLikedNotes.class);
			return result.isDone()? result.getLikedNotes() : null;
		}
		catch (Exception e) {
			e.printStackTrace();
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}			
			throw AppException.getNetworkExp(e);
		}
	}
	
	/**
	 * 26、发表评论
	 */
	public Boolean publishComment(RequestCommentUpdate comment) throws AppException
	{
		try {
			checkLoginStaus();		//检查用户更新状态
			String info = HttpProvider.postMessageWithSendStatus(UrlFinals.COMMENT_URL, comment.requestPublish(),getSessionValue());
			BaseResponse result = JsonProvider.parseJson(info, BaseResponse.class);
			return result.isDone();
		}
		catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}			
			throw AppException.getNetworkExp(e);
		}
	}
	
	/**
	 * 27、删除评论
	 */
	public Boolean deleteComment(RequestCommentUpdate comment) throws AppException
	{
		try {
			checkLoginStaus();		//检查用户更新状态
			String info = HttpProvider.postMessageWithSendStatus(UrlFinals.COMMENT_DELETE_URL, comment.requestDelete(),getSessionValue());
			BaseResponse result = JsonProvider.parseJson(info, BaseResponse.class);
			return result.isDone();
		}
		catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}			
			throw AppException.getNetworkExp(e);
		}
	}
	
	/**
	 * 28、获取评论列表
	 */
	public CommentContent getComments(RequestComment comment) throws AppException
	{
		try {
			String info = HttpProvider.getMessageWithEncode(UrlFinals.COMMENT_LIST_URL+ comment.requestGetComments(),"UTF-8");
			ResponseComment result = JsonProvider.parseJson(info, ResponseComment.class);
			return result.isDone()? result.getComment(): null;
		}
		catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}			
			throw AppException.getNetworkExp(e);
		}
	}
	
	/**
	 * 29、获取留言
	 */
	public MessageContent getMessages(RequestMessage message) throws AppException
	{
		try {
			checkLoginStaus();		//检查用户更新状态
			long updateTime = 0;
			// When the caller is not saving a new time, the stored time is the URL suffix. With
			// saving on, the suffix is 0, and on success the server's time is stored. A later call
			// with saving off then appends that stored time.
			if(!message.getSaveUpdateTime())
				updateTime = getMessageUpdateTime();			

			String info = HttpProvider.getMessageWithStatus(UrlFinals.USER_MESSAGE_LIST_URL + updateTime,
														"UTF-8",
														getSessionValue());
			ResponseMessage result = JsonProvider.parseJson(info, ResponseMessage.class);
			if(result.isDone()){
				if(message.getSaveUpdateTime()){
					saveMessageUpdateTime(result.getTime());
				}
				return result.getMessages();
			}
			else
				return null;
		}
		catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}			
			throw AppException.getNetworkExp(e);
		}
	}
	
	/**
	 * 30、安装状态上报
	 */
	public BaseResponse updateInstall(RequestInstall install) throws AppException
	{
		try {
			// The random field is replaced by the MD5 of its string form before posting; these
			// report calls send no session and skip checkLoginStaus.
			install.setRandom(AES256Encryption.getInstance().stringToMD5WithNoKey(install.getRandomStr()));			
			String info = HttpProvider.postMessage(UrlFinals.COUNT_INSTALL_URL, install.requestInstall());
			BaseResponse result = JsonProvider.parseJson(info, BaseResponse.class);
			return result;
		}
		catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}			
			throw AppException.getNetworkExp(e);
		}
		
	}

	/**
	 * 31、激活状态上报
	 */
	public BaseResponse updateActivate(RequestActivation activation)  throws AppException
	{
		try {
			// Same sequence as updateInstall against the activation URL.
			activation.setRandom(AES256Encryption.getInstance().stringToMD5WithNoKey(activation.getRandomStr()));			
			String info = HttpProvider.postMessage(UrlFinals.COUNT_ACTIVATION_URL, activation.requestActivate());
			BaseResponse result = JsonProvider.parseJson(info, BaseResponse.class);
			return result;
		}
		catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}			
			throw AppException.getNetworkExp(e);
		}
	}
	
	/**
	 * 32、浏览状态上报
	 */
	public BaseResponse updateBrowse(RequestBrowse browse)  throws AppException
	{
		try {
			// Same sequence as updateInstall against the browse URL.
			browse.setRandom(AES256Encryption.getInstance().stringToMD5WithNoKey(browse.getRandomStr()));			
			String info = HttpProvider.postMessage(UrlFinals.COUNT_BROWSE_URL, browse.requestBrowse());
			BaseResponse result = JsonProvider.parseJson(info, BaseResponse.class);
			return result;
		}
		catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}			
			throw AppException.getNetworkExp(e);
		}
	}
	
	/**
	 * 33、错误日志上报
	 */
	public BaseResponse collectBug(RequestBug bug)  throws AppException
	{
		try {
			// Same sequence as updateInstall against the bug URL.
			bug.setRandom(AES256Encryption.getInstance().stringToMD5WithNoKey(bug.getRandomStr()));			
			String info = HttpProvider.postMessage(UrlFinals.BUG_SAVE_URL, bug.requestBug());
			BaseResponse result = JsonProvider.parseJson(info, BaseResponse.class);
			return result;
		}
		catch (Exception e) {
			if (e instanceof IOException) {
				throw AppException.getIoExp(e);
			}			
			throw AppException.getNetworkExp(e);
		}
		
	}
	
	/**
	 * 34、获取本地存储Summary信息
	 * 0精选
	 * 1最新
	 * 2个人
	 */
	public List<NoteSummary> getNativeSummary(int type, Boolean isFailure){
		String file = "";
		
		// 0 maps to the chosen list, 1 to the latest, and 2 to the logged-in user's own entry;
		// type 2 calls getUrlId on getUserInfo() directly, so a stored user is required.
		switch(type){
		case 0:
			file = CacheFinals.CHOOSEN_IDS;
			break;
		case 1:
			file = CacheFinals.LASTED_IDS;
			break;
		case 2:
			file = CacheFinals.USER_IDS + getUserInfo().getUrlId();
			break;
		default:
			break;
		}
		
		// Any other type leaves the key empty, and null is returned without touching the cache.
		if(file.equals(""))
			return null;
		else {
			// The caller's flag is passed unchanged to the shared helper before the read.
			CacheHelper.getInstance().setFailureEnable(isFailure);
			List<NoteSummary> data = CacheHelper.getInstance().<NoteSummary>readListObject(file);
			return data;
		}
	}

	public Boolean saveNativeSummary(List<NoteSummary> summarys, int type){
		String file = "";
		
		switch(type){
		case 0:
			file = CacheFinals.CHOOSEN_IDS;
			break;
		case 1:
			file = CacheFinals.LASTED_IDS;
			break;
		case 2:
			file = CacheFinals.USER_IDS + getUserInfo().getUrlId();
			break;
		default:
			break;
		}
		
		// An unknown type returns null rather than false, so callers must check for null before
		// unboxing the Boolean.
		if(file.equals(""))
			return null;
		else
			return CacheHelper.getInstance().saveListObject(summarys,file);
	}
	
	/***
	 * 35、获取本地存储Summary详细信息
	 * 0精选
	 * 1最新
	 * 2个人
	 */
	public List<BaseNote> getNativeSummaryDetails(int type, Boolean isFailure){
		String file = "";
		
		// These keys differ from the ones used for id summaries, so the ids and their details are
		// cached separately for the same type.
		switch(type){
		case 0:
			file = CacheFinals.CHOOSEN_LIST;
			break;
		case 1:
			file = CacheFinals.LASTED_LIST;
			break;
		case 2:
			file = CacheFinals.USER_LIST + getUserInfo().getUrlId();
			break;
		default:
			break;
		}
		
		if(file.equals(""))
			return null;
		else {
			CacheHelper.getInstance().setFailureEnable(isFailure);
			List<BaseNote> data = CacheHelper.getInstance().<BaseNote>readListObject(file);
			return data;
		}
	}
	
	public Boolean saveNativeSummaryDetails(List<BaseNote> notes, int type){
		String file = "";
		
		switch(type){
		case 0:
			file = CacheFinals.CHOOSEN_LIST;
			break;
		case 1:
			file = CacheFinals.LASTED_LIST;
			break;
		case 2:
			file = CacheFinals.USER_LIST + getUserInfo().getUrlId();
			break;
		default:
			break;
		}
		
		if(file.equals(""))
			return null;
		else
			return CacheHelper.getInstance().saveListObject(notes,file);
	}
	
	/**
	 * 36、获取本地存储Shield信息
	 */
	public List<UserModel> getNativeShields(Boolean isFailure){
		String file = "";
		
		// With no stored user the method returns null before building a key.
		if(getUserInfo() == null)
			return null;
		else
			file = CacheFinals.SHIELD_LIST + getUserInfo().getUrlId();
		
		if(file.equals(""))
			return null;
		else {
			CacheHelper.getInstance().setFailureEnable(isFailure);
			List<UserModel> data = CacheHelper.getInstance().<UserModel>readListObject(file);
			return data;
		}
	}
	
	public Boolean saveNativeShields(List<UserModel> shields){
		String file = "";
		
		// Unlike getNativeShields there is no user check here, so a stored user is a precondition.
		file = CacheFinals.SHIELD_LIST + getUserInfo().getUrlId();
		
		if(file.equals(""))
			return null;
		else
			return CacheHelper.getInstance().saveListObject(shields,file);
	}
	
	/**
	 * Guards every read-modify-write of the native notes entry so two concurrent edits do not
	 * overwrite each other's changes.
	 */
	private final Object nativeNotesLock = new Object();

	public Boolean saveNoteModel(NoteModel noteModel) {

		synchronized (nativeNotesLock) {

			// Without a stored user, false is returned and nothing is written.
			if (getUserInfo() == null)
				return false;
			String file = CacheFinals.NATIVE_NOTES + getUserInfo().getUrlId();

			CacheHelper.getInstance().setFailureEnable(false);
			List<Object> nativeNotes = CacheHelper
					.getInstance().readListObject(file);

			if (nativeNotes == null) {
				nativeNotes = new ArrayList<Object>();
			}

			// New notes go to the front, so the stored order is newest-first by save time; saving
			// the same note twice yields two entries.
			nativeNotes.add(0, noteModel);
			return CacheHelper.getInstance().saveListObject(nativeNotes, file);
		}
	}

	public Boolean updateNativeNote(NoteModel noteModel) {

		synchronized (nativeNotesLock) {

			if (getUserInfo() == null)
				return false;
			String file = CacheFinals.NATIVE_NOTES + getUserInfo().getUrlId();

			CacheHelper.getInstance().setFailureEnable(false);
			List<Object> nativeNotes = CacheHelper
					.getInstance().readListObject(file);

			if (nativeNotes == null) {
				nativeNotes = new ArrayList<Object>();
			}

			int i;
			// Notes are matched by creation time. A match is replaced in place and the break
			// leaves i below the size. With no match the loop ends with i equal to the size, so a
			// 3-note list gets the new note appended as the 4th.
			for (i = 0; i < nativeNotes.size(); i++) {
				NoteModel mNoteModel = (NoteModel) nativeNotes.get(i);
				if (mNoteModel.getNoteCreateTime() == noteModel
						.getNoteCreateTime()) {
					nativeNotes.set(i, noteModel);
					break;
				}
			}

			if (i >= nativeNotes.size()) {
				// Unlike saveNoteModel this appends at the end, not the front.
				nativeNotes.add(noteModel);
			}

			return CacheHelper.getInstance().saveListObject(nativeNotes, file);
		}
	}
	
	/**
	 * Works on an explicit user id, so it needs no stored user; any exception, such as a
	 * non-NoteModel element, returns false.
	 */
	public Boolean updateNativeNote(NoteModel noteModel, int iUserId){
		synchronized (nativeNotesLock)
		{
			try {
				String file = CacheFinals.NATIVE_NOTES + iUserId;
				
				CacheHelper.getInstance().setFailureEnable(false);
				List<Object> nativeNotes = CacheHelper.getInstance().readListObject(file);
				
				if(nativeNotes == null){
					nativeNotes = new ArrayList<Object>();
				}
				
				int i;
				for(i=0;i<nativeNotes.size();i++){
					NoteModel mNoteModel = (NoteModel) nativeNotes.get(i);
					if(mNoteModel.getNoteCreateTime() == noteModel.getNoteCreateTime()){
						nativeNotes.set(i, noteModel);
						break;
					}
				}
				
				if(i>=nativeNotes.size()){
					nativeNotes.add(noteModel);
				}
				
				return CacheHelper.getInstance().saveListObject(nativeNotes,file);
			}catch (Exception e) {
				return false;
			}
			
		}
		
	}

	public Boolean deleteNativeNote(long createTime) {
		synchronized (nativeNotesLock) {

			if (getUserInfo() == null)
				return false;
			String file = CacheFinals.NATIVE_NOTES + getUserInfo().getUrlId();

			CacheHelper.getInstance().setFailureEnable(false);
			List<Object> nativeNotes = CacheHelper
					.getInstance().readListObject(file);

			if (nativeNotes == null) {
				nativeNotes = new ArrayList<Object>();
			}

			// Only the first note with that creation time is removed; with no match the unchanged
			// list is still saved, and a missing entry is saved as an empty list.
			for (int i = 0; i < nativeNotes.size(); i++) {
				NoteModel mNoteModel = (NoteModel) nativeNotes.get(i);
				if (mNoteModel.getNoteCreateTime() == createTime) {
					nativeNotes.remove(i);
					break;
				}
			}

			return CacheHelper.getInstance().saveListObject(nativeNotes, file);
		}
	}

	/**
	 * Explicit-user variant of deleteNativeNote; any exception returns false instead of being
	 * thrown.
	 */
	public Boolean deleteNativeNote(long createTime, int iUserId){
		synchronized (nativeNotesLock)
		{
			try {
				String file = CacheFinals.NATIVE_NOTES + iUserId;
			
				CacheHelper.getInstance().setFailureEnable(false);
				List<Object> nativeNotes = CacheHelper.getInstance().readListObject(file);
			
				if(nativeNotes == null){
					nativeNotes = new ArrayList<Object>();
				}
				
				for(int i=0;i<nativeNotes.size();i++){
					NoteModel mNoteModel = (NoteModel) nativeNotes.get(i);
					if(mNoteModel.getNoteCreateTime() == createTime){
						nativeNotes.remove(i);
						break;
					}
				}
				
				return CacheHelper.getInstance().saveListObject(nativeNotes,file);
			}catch (Exception e) {
				return false;
			}

			
		}
		
	}

	public NoteModel getNativeNote(long createTime) {
		synchronized (nativeNotesLock) {

			if (getUserInfo() == null)
				return null;
			String file = CacheFinals.NATIVE_NOTES + getUserInfo().getUrlId();

			CacheHelper.getInstance().setFailureEnable(false);
			List<Object> nativeNotes = CacheHelper
					.getInstance().readListObject(file);

			// Returns the first note whose creation time matches, or null if none matches, no user
			// is stored or nothing is cached.
			if (nativeNotes != null) {
				for (int i = 0; i < nativeNotes.size(); i++) {
					NoteModel mNoteModel = (NoteModel) nativeNotes.get(i);
					if (mNoteModel.getNoteCreateTime() == createTime) {
						return mNoteModel;
					}
				}
			} else
				return null;

			return null;
		}
	}

	public List<BaseNote> getNativeNotes() {
		synchronized (nativeNotesLock) {

			// The result is null with no stored user or no cached entry, and an empty list when
			// the cached list is empty.
			List<BaseNote> result = new ArrayList<BaseNote>();
			if (getUserInfo() == null)
				result = null;
			else {
				String file = CacheFinals.NATIVE_NOTES + getUserInfo().getUrlId();

				CacheHelper.getInstance().setFailureEnable(false);
				List<Object> nativeNotes = CacheHelper
						.getInstance().readListObject(file);

				if (nativeNotes != null) {
					for (Object temp : nativeNotes) {
						NoteModel mNoteModel = (NoteModel) temp;
						// Only each model's inner note goes into the result, not the NoteModel
						// wrapper.
						result.add(mNoteModel.getNote());
					}
				} else
					result = null;
			}
			return result;
		}
	}

	public List<BaseNote> getSortedNativeNotes(){
		// getNativeNotes builds a new list on each call, so sorting it here leaves the cached
		// order untouched.
		List<BaseNote> noteList = getNativeNotes();
		
		if(noteList == null)
			return null;
		else{
			BaseNote.BaseNoteComparator comparator = new BaseNote.BaseNoteComparator();
			// The order is whatever BaseNoteComparator defines; a null list from getNativeNotes is
			// passed on as null, not sorted.
			Collections.sort(noteList, comparator);
			return noteList;
		}
	}
}
