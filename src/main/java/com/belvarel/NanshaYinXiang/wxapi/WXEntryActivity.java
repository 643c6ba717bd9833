/*
 * Handles the WeChat SDK result for a login request. init passes the launching Intent to the SDK,
 * which calls back onResp. On success the auth code is sent to the login server on a worker thread
 * while a progress dialog shows. The result comes back as a Message to mHandler on the main
 * thread. Every path ends with the activity finishing, either directly or through the dialog's
 * dismiss listener.
 */
package com.belvarel.NanshaYinXiang.wxapi;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.base.ActivityBase;
import com.belvarel.NanshaYinXiang.handler.AppHandler;
import com.belvarel.NanshaYinXiang.handler.LoginRegisterHandler;
import com.belvarel.NanshaYinXiang.model.ResponseLogin;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登录响应界面
 *
 */
public class WXEntryActivity extends ActivityBase implements IWXAPIEventHandler{
	
	/**
	 * Message codes that carry the login outcome from the worker thread to mHandler.
	 */
	final private int WHAT_WXLOGIN = 0;
    final private int WHAT_WRONG = 1;
    final private int WHAT_ERROR = 2;
    final private int WHAT_EMPTY = 3;
    final private int WHAT_UNCONNECT = 4;
		
	private final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	private IWXAPI api;
	private String code;
	private ProgressDialog mDialog;
	
	@Override
	protected void init() {
		setContentView(R.layout.activity_weixinlogin_layout);
		api = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, false);		
		// Dispatches the incoming Intent, so the SDK calls onReq or onResp on this object.
		api.handleIntent(getIntent(),this);	
	
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// On ERR_OK the response is a SendAuth.Resp. Its code is saved to the field that the
			// worker thread reads.
			code = ((SendAuth.Resp) resp).code;				
			mDialog = new ProgressDialog(this);                
	        mDialog.setTitle("登陆");
	        mDialog.setMessage("正在登陆，请稍后...");
	        mDialog.show();
	        // Any dismissal finishes the activity. cancel() dismisses too, so mHandler's cancel
	        // alone ends the screen.
	        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					WXEntryActivity.this.finish();
				}
			});
	        // The login call runs off the main thread, and its result comes back through mHandler.
	        Thread wxloginThread = new Thread(new WxLoginThread());
	        wxloginThread.start(); 
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			finish();		
			break;
		default:
			finish();			
			break;
		}
		
		
	}
	
	/**
	 * This Handler is made during field initialisation on the main thread, so handleMessage runs
	 * there and may touch the UI.
	 */
	Handler mHandler = new Handler(){    	
    	public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
    		if(mDialog != null){
    			mDialog.cancel();
    		}
    		// WHAT_WRONG and WHAT_EMPTY fall to default and show no toast. The activity still
    		// finishes when the dialog cancel above dismisses it.
    		switch (msg.what) {    		
			case WHAT_ERROR:
				showToast(getResources().getString(R.string.login_connect_error));
				finish();
				break;

			case WHAT_UNCONNECT:
				showToast(getResources().getString(R.string.login_server_error));
				finish();
				break;

			case WHAT_WXLOGIN:
				// Records a Weixin login in the shared AppHandler before closing.
				AppHandler.getInstance().setToLogin(true);
				AppHandler.getInstance().setLoginStyle("Weixin");
				finish();
				break;
			default:
				break;
			}
    	};    	
    };
    
    class WxLoginThread implements Runnable {
    	@Override
    	public void run() {
    		ResponseLogin wxResponsedata = new ResponseLogin();
    		// The Message is obtained before the try, so the catch block can send the same one as
    		// WHAT_ERROR.
    		Message msg = mHandler.obtainMessage();
    		try {
    			wxResponsedata = LoginRegisterHandler.getInstance().weixinLogin(code);    				
    			// Server codes map to outcomes: 0 means success, 1002 is WHAT_WRONG, 2001 is
    			// WHAT_EMPTY, and any other value is WHAT_UNCONNECT.
    			if(wxResponsedata.getCode()==0){    					
    				msg.what = WHAT_WXLOGIN;    					
    				mHandler.sendMessage(msg);
    			}else if(wxResponsedata.getCode()==1002){
    				msg.what = WHAT_WRONG;    					
    				mHandler.sendMessage(msg);					
    			}else if(wxResponsedata.getCode()==2001){
    				msg.what = WHAT_EMPTY;    					
    				mHandler.sendMessage(msg);
    			}else{
    				msg.what = WHAT_UNCONNECT;    					
    				mHandler.sendMessage(msg);   					
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    			msg.what = WHAT_ERROR;
    			// sendToTarget delivers to mHandler, the Handler the message was obtained from.
    			msg.sendToTarget();
    		}
    		
    	}
    }

}
