/*
 * Runs the screen the user waits on while their account authenticates. It picks one of three
 * strategy inner classes from the launching intent's action, and that strategy lays out the views,
 * starts a retry countdown or delayed timeout, handles clicks and handles the HTTP result.
 * performAuthentication shows a shared progress dialog and runs an AuthenticationTask whose
 * callback is the current strategy. The strategy's httpDone clears the stored auth_code preference
 * and acts on the numeric result string. All strategies share the activity's dialog, progress bar,
 * timer, timeout handler and SMS receiver, which onPause and onDestroy release;
 * ActivationResponseHandler separately turns an activation response into a dialog or the main
 * screen.
 */
package com.cylevan.o3sis;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cg.mtn.mtnsauvegarde.R;

import app.sync.ActivationDialogClickListener;
import app.sync.AppContext;
import app.sync.AuthTimeoutRunnable;
import app.sync.AuthenticationTask;
import app.sync.BaseActivity;
import app.sync.CodeRequestTimeoutRunnable;
import app.sync.HttpCallback;
import app.sync.Logger;
import app.sync.NetworkUtils;
import app.sync.NoConnectionToast;
import app.sync.RetryCountDownTimer;
import app.sync.ScreenAccount;
import app.sync.SmsReceivedHandler;

/**
 * Activity whose behaviour varies through the strategy field; the static accessors below expose
 * its private progress bar and strategy to any code holding the instance.
 */
public class ScreenAuthWaiting extends BaseActivity {
	
	private TextView authMessageView;
	private TextView tryAgainView;
	/**
	 * Built lazily by performAuthentication and reused for later requests; onPause dismisses it
	 * and sets it to null, so the next request builds a fresh one.
	 */
	private ProgressDialog progressDialog = null;
	private ProgressBar progressBar = null;
	/**
	 * Holds the RetryCountDownTimer started by the seamless and header strategies; it is cancelled
	 * before a replacement starts and again in onDestroy.
	 */
	private CountDownTimer timeoutTimer;

	/**
	 * Registered when the strategy asks for SMS reading and unregistered in onPause; each matching
	 * broadcast becomes an empty message to messageHandler.
	 */
	private SmsReceiver smsReceiver = new SmsReceiver();
	private SmsReceivedHandler messageHandler = new SmsReceivedHandler(this);
	
	/**
	 * Set only by the code strategy after a successful code request, so onPause can remove the
	 * pending CodeRequestTimeoutRunnable.
	 */
	private Handler timeoutHandler;
	private CodeRequestTimeoutRunnable timeoutRunnable;
	
	private AuthWaitingScreenHandlerStrategy strategy;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the inherited field already reads false while the base
		// class's onCreate runs.
		topLevel = false;
        super.onCreate(savedInstanceState);
        progressBar = (ProgressBar) findViewById(R.id.progressBarLoading);
        Logger.writeTrace("ScreenAuthWaiting.onCreate");
        tryAgainView  = (TextView) this.findViewById(R.id.btnTryAgain);
        // Every later findViewById in the strategies depends on this layout being set first.
        setContentView(R.layout.screen_waiting);
        
        // Seamless is the fallback for a null or unmatched action; calling equals on the literal
        // keeps a null action from throwing.
        strategy = new SeamlessAuthWaitingScreenHandlerStrategy();
        
        String intentAction = this.getIntent().getAction();
        // Example: the header-auth action selects the header strategy, the code-auth action
        // selects the code strategy, and any other value keeps the seamless one.
        if("com.cylevan.o3sis.ScreenAuthWaiting.ACTION_HEADER_AUTH".equals(intentAction)){
            Logger.writeTrace("ScreenAuthWaiting.onCreate waiting screen launched for handling header auth");
            strategy = new HeaderAuthWaitingScreenHandlerStrategy();
        }else if("com.cylevan.o3sis.ScreenAuthWaitingACTION_CODE_AUTH".equals(intentAction)){
            Logger.writeTrace("ScreenAuthWaiting.onCreate waiting screen launched for handling code auth");
    		strategy = new CodeAuthWaitingScreenHandlerStrategy();
        }
        setTitle(AppContext.getContext().getResources().getString(R.string.account));
		// Runs only after the strategy field is assigned, because initLayout reads it back through
		// getStrategy for the description text and the SMS check.
		strategy.initLayout();
    }
	
	public static ProgressBar getProgressBar(ScreenAuthWaiting screenAuthWaiting) {
		return screenAuthWaiting.progressBar;
	}

	// Resets the progress bar and hides its layout
	public static void hideProgressBar(ScreenAuthWaiting screenAuthWaiting) {
		// Looks the view up again and stores it, so the field points at the current layout's bar
		// before it is reset to 0 and its container is set to GONE.
		screenAuthWaiting.progressBar = (ProgressBar) screenAuthWaiting.findViewById(R.id.progressBarLoading);
		screenAuthWaiting.progressBar.setProgress(0);
		LinearLayout layoutProgressBar = (LinearLayout) screenAuthWaiting.findViewById(R.id.layoutProgressBar);
		layoutProgressBar.setVisibility(View.GONE);
	}

	public static AuthWaitingScreenHandlerStrategy getStrategy(ScreenAuthWaiting screenAuthWaiting) {
		return screenAuthWaiting.strategy;
	}

	protected void onPause(){   
	 	super.onPause();  
	 	Logger.writeTrace("ScreenAuthWaiting.onPause");
	    // Dismissing here keeps the dialog from outliving the paused window.
	    if(progressDialog != null){
	        progressDialog.dismiss();
	        progressDialog = null;
	        }
	    
	    // Stops a pending code-request timeout from firing while the screen is paused; both fields
	    // are null unless the code strategy scheduled one.
	    if(timeoutHandler != null && timeoutRunnable != null){
	        timeoutHandler.removeCallbacks(timeoutRunnable);
	    }
	    // unregisterReceiver throws IllegalArgumentException when the receiver is not currently
	    // registered; that case is only logged.
	    try{
	        unregisterReceiver(smsReceiver);
	    }catch(IllegalArgumentException ex){
	        Logger.writeTrace("ScreenAuthWaiting:Exception caught while unregistering receiver" + ex.toString());
	    }
	}
	
	protected void onResume(){
		super.onResume();
		Logger.writeTrace("ScreenAuthWaiting.onResume");
		// All three strategies return true, so the receiver is registered on every resume.
		if(strategy.shouldRegisterForSmsReader()){
			IntentFilter intentFilter = new IntentFilter("com.cylevan.o3sis.handler.read_sms");
		    registerReceiver(smsReceiver, intentFilter, "cg.mtn.mtnsauvegarde.permission.SEAMLESS_AUTH", null);
		}
	}
	
	public void onDestroy(){
	 	super.onDestroy();
	 	Logger.writeTrace("ScreenAuthWaiting.onDestroy");
	 	// The countdown would keep updating this screen's views.
	 	if (timeoutTimer != null) timeoutTimer.cancel();
	}

	@Override
	public void onBackPressed() {
		Logger.writeTrace("ScreenAuthWaiting.onBackPressed");
	    // Tells any caller waiting for a result that authentication was abandoned.
	    this.setResult(RESULT_CANCELED);
	    super.onBackPressed();
	    // Re-launch the app on the main screen
	    Intent intent = new Intent(this, ScreenMain.class);
	    // SINGLE_TOP reuses a ScreenMain instance already at the top of the task instead of
	    // stacking a new one.
	    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    startActivity(intent);	
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.writeTrace("ScreenAuthWaiting: onNewIntent");
		// Repeats onCreate's action-to-strategy choice for the new intent, then rebuilds the
		// layout and resets the timeout views.
		strategy = new SeamlessAuthWaitingScreenHandlerStrategy();
        String intentAction = intent.getAction();
        if("com.cylevan.o3sis.ScreenAuthWaiting.ACTION_HEADER_AUTH".equals(intentAction)){
            strategy = new HeaderAuthWaitingScreenHandlerStrategy();
        }else if("com.cylevan.o3sis.ScreenAuthWaitingACTION_CODE_AUTH".equals(intentAction)){
    		strategy = new CodeAuthWaitingScreenHandlerStrategy();
        }
        // initLayout already calls startTimerForRetry; for the seamless and header strategies each
        // call cancels the previous timer, so only the last one counts down.
        strategy.initLayout();
        strategy.startTimerForRetry();
    	tryAgainView  = (TextView) this.findViewById(R.id.btnTryAgain);
    	// Hides the retry link and timeout message that onTimeOut may have shown for the previous
    	// attempt.
    	tryAgainView.setVisibility(View.GONE);
    	TextView timeoutMessageView = (TextView)findViewById(R.id.txtTimeoutMessage);
    	timeoutMessageView.setVisibility(View.GONE);
    	strategy.hideAdditionalLayout();
    	strategy.startTimerForRetry();
	}
	
	/**
	 * Uses the standard authenticating message; the given strategy becomes the HTTP callback for
	 * the request.
	 */
	protected final void startAuthentication(AuthWaitingScreenHandlerStrategy handlerStrategy){
        String progressMessage = AppContext.getContext().getResources().getString(R.string.account_authenticating);
    	performAuthentication(handlerStrategy, progressMessage);
	}
	
	public final class SmsReceiver extends BroadcastReceiver {			
		
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Forwards only a signal; the broadcast's intent is not read here, and
			// SmsReceivedHandler decides what message -1 triggers.
			ScreenAuthWaiting.this.messageHandler.sendEmptyMessage(-1);
		}
	}
	
	/**
	 * Shows the progress dialog and starts an authentication request whose result arrives in
	 * httpCallback.httpDone.
	 */
	public  final void performAuthentication(HttpCallback httpCallback, String progressMessage){
	    Logger.writeTrace("ScreenAuthWaiting.AuthWaitingScreenHandlerStrategy.executeAuthenticationFlow:performing authentication");
		// Without a network the method returns after the toast, so no dialog is shown and the
		// callback is never invoked.
		if(!NetworkUtils.isNetworkAvailable(ScreenAuthWaiting.this)){
	        //proceed only if there is a network connection
	        NoConnectionToast.show(ScreenAuthWaiting.this);
	        
	        return;
		}
		
        // The dialog cannot be cancelled by back or outside touches; it stays up until httpDone
        // dismisses it or onPause drops it.
        if(progressDialog == null){
            progressDialog = new ProgressDialog(ScreenAuthWaiting.this);
            progressDialog.setTitle(AppContext.getContext().getResources().getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        // Set on every call, because a reused dialog may still hold an earlier message.
        progressDialog.setMessage(progressMessage);

        progressDialog.show();
        
        //Start the authentication request
        AuthenticationTask authRequest = new AuthenticationTask(false, httpCallback);
        // Runs the request asynchronously; its outcome is delivered to the callback passed in.
        authRequest.execute();
	}

	/**
	 * Each subclass is both the click listener for the screen's links and buttons and the HTTP
	 * callback, so click handling and result handling share one object's state; the private
	 * constructor limits subclasses to nested classes of this activity.
	 */
	public abstract class AuthWaitingScreenHandlerStrategy implements View.OnClickListener, HttpCallback{

		private AuthWaitingScreenHandlerStrategy() {}
			    
	    /**
	     * Order matters: updateLayout shows any extra views, startTimerForRetry begins the
	     * timeout, then texts and listeners are attached.
	     */
	    private void initLayout(){
	        updateLayout();
			startTimerForRetry();
	        authMessageView = (TextView)findViewById(R.id.txtAuthMessage);
	    	authMessageView.setText(AppContext.getContext().getResources().getString(ScreenAuthWaiting.getStrategy(ScreenAuthWaiting.this).getDescriptionTextId()));
	    	
	    	TextView txtMsidnInfo = (TextView) findViewById(R.id.txtMsidnInfo);
	    	// Inserts the full MSISDN into the strategy's format string and wraps it in an
	    	// underline tag, so the text reads as a link whose click reaches onClick.
	    	String linkText = String.format(AppContext.getContext().getResources().getString(getMsisdnInfoMessageId()), NetworkUtils.getFullMsisdn(ScreenAuthWaiting.this));
	    	linkText = "<u>" + linkText + "</u>";
	    	txtMsidnInfo.setText(Html.fromHtml(linkText));
	        txtMsidnInfo.setOnClickListener(this);
	        
	    	AuthWaitingScreenHandlerStrategy handlerStrategy = ScreenAuthWaiting.getStrategy(ScreenAuthWaiting.this);
	    	tryAgainView  = (TextView) ScreenAuthWaiting.this.findViewById(R.id.txtAuthMessage);
	    	// Registers the SMS receiver here as well as in onResume.
	    	if(handlerStrategy.shouldRegisterForSmsReader()){
				IntentFilter intentFilter = new IntentFilter("com.cylevan.o3sis.handler.read_sms");
			    registerReceiver(smsReceiver, intentFilter, "cg.mtn.mtnsauvegarde.permission.SEAMLESS_AUTH", null);
			}
	    	
	    }

		@Override
		public void httpDone(int requestId, String resultSTR, int flags) {
		    Logger.writeTrace("ScreenAuthWaiting.AuthWaitingScreenHandlerStrategy.httpDonenetwork call finished with exception code: " + resultSTR);
		    if(progressDialog != null){
	            progressDialog.dismiss();
	        }
		    
		    // The stored auth_code is cleared before the result is examined, so a typed code is
		    // used for at most one request.
		    SharedPreferences preferences = getSharedPreferences(
					"O3SISPrefs", MODE_PRIVATE);
			Editor edit = preferences.edit();
			edit.putString("auth_code", "");
			edit.commit();
	        if(resultSTR != null){
	            // Integer.parseInt throws NumberFormatException on a non-numeric string. Example:
	            // "0" calls onAuthenticationSuccess, "1000" opens the main screen, "1" calls
	            // onAuthenticationFailed, "-2" shows a connection error, and "-1" or any other
	            // number shows the general error.
	            switch(Integer.parseInt(resultSTR)){
	                case 0:
	                    onAuthenticationSuccess();
	                    break;
	                case 1000:
	                    openScreenMain();
	                    break;
	                case 1:
	                    onAuthenticationFailed();
	                    break;
	                case -2:
	                    Toast toast = Toast.makeText(ScreenAuthWaiting.this,
	                            AppContext.getContext().getResources().getString(R.string.alert_connection_error), Toast.LENGTH_LONG);
	                    toast.setGravity(Gravity.CENTER, 0, 0);
	                    toast.show();
	                    break;
	                case -1:
	                	toast = Toast.makeText(ScreenAuthWaiting.this,
	                            AppContext.getContext().getResources().getString(R.string.sync_result_general_error), Toast.LENGTH_LONG);
	                    toast.setGravity(Gravity.CENTER, 0, 0);
	                    toast.show();
	                    break;    
	               default:
				    	toast = Toast.makeText(ScreenAuthWaiting.this,
				        AppContext.getContext().getResources().getString(R.string.sync_result_general_error), Toast.LENGTH_LONG);
				        toast.setGravity(Gravity.CENTER, 0, 0);
				        toast.show();
				        break;
	          }
	        }else{
	        	//no result code was received
	            Toast toast = Toast.makeText(ScreenAuthWaiting.this,
	                      AppContext.getContext().getResources().getString(R.string.sync_result_general_error), Toast.LENGTH_LONG);
	                    toast.setGravity(Gravity.CENTER, 0, 0);
	                    toast.show();
	        }
		}
		
		/**
		 * Empty hook; only the code strategy overrides it.
		 */
		protected void onAuthenticationSuccess() {
		}

		protected void onAuthenticationFailed(){
			Toast toast = Toast.makeText(ScreenAuthWaiting.this,
	                AppContext.getContext().getResources().getString(R.string.sync_result_auth_failed_try_again), Toast.LENGTH_LONG);
	        toast.setGravity(Gravity.CENTER, 0, 0);
	        toast.show();	
		}

		/**
		 * Shows the strategy's timeout message and an underlined retry link; clicking that link
		 * reaches the strategy's onClick with the btnTryAgain id.
		 */
		public void onTimeOut(){
			tryAgainView  = (TextView) ScreenAuthWaiting.this.findViewById(R.id.btnTryAgain);
			TextView timeoutMessageView = (TextView)findViewById(R.id.txtTimeoutMessage);
			timeoutMessageView.setText(AppContext.getContext().getResources().getString(getTimeOutMessageId()));
			timeoutMessageView.setVisibility(View.VISIBLE);
			
			String linkTextDisplay =	AppContext.getContext().getResources().getString(getLabelForTvRetry());
			linkTextDisplay = "<u>" +linkTextDisplay+ "</u>";
			tryAgainView.setText(Html.fromHtml(linkTextDisplay));
			tryAgainView.setVisibility(View.VISIBLE);
			tryAgainView.setOnClickListener(this);
		}
		
		/**
		 * Handles only the MSISDN info link: login info is reset, the account screen opens, and
		 * this screen finishes. Subclasses call this first and then handle their own ids.
		 */
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.txtMsidnInfo:
					NetworkUtils.resetLoginInfo(ScreenAuthWaiting.this);
					Intent intent = new Intent(ScreenAuthWaiting.this, ScreenAccount.class);
			        startActivity(intent);
			        finish();
			        break;
			}
		}

		/**
		 * Hooks each strategy supplies: whether to read SMS, how to start the timeout, which extra
		 * views to show or hide, and which string resources to use.
		 */
		protected abstract boolean shouldRegisterForSmsReader();
	
		protected abstract void startTimerForRetry();
		
		protected abstract void hideAdditionalLayout();
		
		protected abstract void updateLayout();
		
		protected abstract int getDescriptionTextId();

		protected abstract int getMsisdnInfoMessageId();

		protected abstract int getTimeOutMessageId();

		protected abstract int getLabelForTvRetry();
	}

	/**
	 * Default strategy: no code entry field, a progress-bar countdown, and retry that clears any
	 * stored code before re-authenticating.
	 */
	final class SeamlessAuthWaitingScreenHandlerStrategy extends AuthWaitingScreenHandlerStrategy{

		private SeamlessAuthWaitingScreenHandlerStrategy() {
			super();
		}
		
		@Override
		protected int getTimeOutMessageId() {
			return R.string.account_auth_timeout_message_seamless;
		}

		@Override
		protected void updateLayout() {}

		@Override
		protected boolean shouldRegisterForSmsReader() {
			return true;
		}
		
		@Override
		protected void startTimerForRetry() {
	    	// Makes the bar visible and resets it to 0 out of a maximum of 30 before the countdown
	    	// starts.
	    	LinearLayout layoutProgressBar = (LinearLayout) findViewById(R.id.layoutProgressBar);
	    	layoutProgressBar.setVisibility(View.VISIBLE);
	    	progressBar = (ProgressBar) findViewById(R.id.progressBarLoading);
	    	progressBar.setProgress(0);
	    	progressBar.setMax(30);
	    	// A timer started earlier is cancelled, so only one counts down.
	    	if (timeoutTimer != null) timeoutTimer.cancel();
	    	timeoutTimer = new RetryCountDownTimer(ScreenAuthWaiting.this).start();
		}

		@Override
		protected void hideAdditionalLayout() {
			LinearLayout layoutEnterAuthenticationCode = (LinearLayout) findViewById(R.id.layoutEnterAuthenticationCode);
	    	layoutEnterAuthenticationCode.setVisibility(View.GONE);
		}
		
		@Override
		public void onClick(View clickedView) {
			super.onClick(clickedView);
			switch(clickedView.getId()){
				case R.id.btnTryAgain:
					// Clears auth_code before retrying, so the request goes out without a typed
					// code.
					SharedPreferences preferences = getSharedPreferences(
					"O3SISPrefs", MODE_PRIVATE);
					Editor edit = preferences.edit();
					edit.putString("auth_code", "");
					edit.commit();
					startAuthentication(this);
					break;
			}
			
		}

		@Override
		protected int getDescriptionTextId() {
			return R.string.account_auth_message;
		}
		
		@Override
		protected int getMsisdnInfoMessageId() {
			return R.string.account_auth_msisdn_info_message;
		}
		
		@Override
		protected int getLabelForTvRetry() {
			return R.string.btn_request_auth_again_seamless;
		}
	}
	
	/**
	 * Same as the seamless strategy except for its description text and a retry that does not
	 * clear auth_code first; httpDone still clears it once a response arrives.
	 */
	final class HeaderAuthWaitingScreenHandlerStrategy extends AuthWaitingScreenHandlerStrategy{

		private HeaderAuthWaitingScreenHandlerStrategy() {
			super();
		}
		
		@Override
		protected int getTimeOutMessageId() {
			return R.string.account_auth_timeout_message_seamless;
		}

		@Override
		protected void updateLayout() {}

		@Override
		protected boolean shouldRegisterForSmsReader() {
			return true;
		}
		
		@Override
		protected void startTimerForRetry() {
	    	LinearLayout layoutProgressBar = (LinearLayout) findViewById(R.id.layoutProgressBar);
	    	layoutProgressBar.setVisibility(View.VISIBLE);
	    	progressBar = (ProgressBar) findViewById(R.id.progressBarLoading);
	    	progressBar.setProgress(0);
	    	progressBar.setMax(30);
	    	// A timer started earlier is cancelled, so only one counts down.
	    	if (timeoutTimer != null) timeoutTimer.cancel();
	    	timeoutTimer = new RetryCountDownTimer(ScreenAuthWaiting.this).start();
		}

		@Override
		protected void hideAdditionalLayout() {
			LinearLayout layoutEnterAuthenticationCode = (LinearLayout) findViewById(R.id.layoutEnterAuthenticationCode);
	    	layoutEnterAuthenticationCode.setVisibility(View.GONE);
		}
		
		@Override
		public void onClick(View clickedView) {
			super.onClick(clickedView);
			switch(clickedView.getId()){
				case R.id.btnTryAgain:
					startAuthentication(this);
					break;
			}
			
		}

		@Override
		protected int getDescriptionTextId() {
			return R.string.account_auth_header_message;
		}
		
		@Override
		protected int getMsisdnInfoMessageId() {
			return R.string.account_auth_msisdn_info_message;
		}
		
		@Override
		protected int getLabelForTvRetry() {
			return R.string.btn_request_auth_again_seamless;
		}
	}
	
	/**
	 * Strategy with a code entry field; isRequestCode records whether the last request asked for a
	 * code (true) or verified a typed one (false), which changes the success and failure handling.
	 */
	public final class CodeAuthWaitingScreenHandlerStrategy extends AuthWaitingScreenHandlerStrategy{
		private boolean isRequestCode = true;
		private EditText editCode;
		private Button btnVerify;
		
		/**
		 * Looks up views, so it must be constructed after setContentView.
		 */
		CodeAuthWaitingScreenHandlerStrategy(){
			editCode = (EditText) findViewById(R.id.editCode);
			btnVerify = (Button) findViewById(R.id.btnVerfiy);
			btnVerify.setOnClickListener(this);
		}
		
		@Override
		protected int getTimeOutMessageId() {
			return R.string.account_auth_timeout_message_code;
		}

		@Override
		protected void updateLayout(){
			LinearLayout layoutEnterAuthenticationCode = (LinearLayout) ScreenAuthWaiting.this.findViewById(R.id.layoutEnterAuthenticationCode);
	    	layoutEnterAuthenticationCode.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected boolean shouldRegisterForSmsReader() {
			return true;
		}

		@Override
		protected void startTimerForRetry() {
			// Posts an AuthTimeoutRunnable after 30 × 1000 = 30,000 ms instead of running a
			// progress-bar countdown.
			Handler handler = new Handler();
			handler.postDelayed(new AuthTimeoutRunnable(ScreenAuthWaiting.this), 30 * 1000);
		}

		@Override
		protected void hideAdditionalLayout() {}
		
		@Override
		public void onClick(View clickedView) {
			super.onClick(clickedView);
			Context context;
			SharedPreferences preferences;
			Editor edit;
			switch(clickedView.getId()){
				case R.id.btnVerfiy:
					// The mode flips to verification before validation, so an empty attempt still
					// changes how a later failure is reported.
					isRequestCode = false;
					if(isCodeValid()){
						String authCode = editCode.getText().toString().trim();
						context = ScreenAuthWaiting.this;
						preferences = context.getSharedPreferences(
								"O3SISPrefs", MODE_PRIVATE);
						edit = preferences.edit();
						// Stores the trimmed code for the authentication request; httpDone clears
						// it again once the response arrives.
						edit.putString("auth_code", authCode);
						edit.commit();
						startAuthentication(this);
					}
					break;
				case R.id.btnTryAgain:
					// Retry means requesting a new code, so any stored code is cleared first.
					isRequestCode = true;
					context = ScreenAuthWaiting.this;
					preferences = context.getSharedPreferences(
							"O3SISPrefs", MODE_PRIVATE);
					edit = preferences.edit();
					edit.putString("auth_code", "");
					edit.commit();
					startAuthentication(this);
					break;
			}
		}

		private boolean isCodeValid(){
			// Valid only when non-empty after trimming, so "   " is rejected with a toast.
			boolean isValid = !editCode.getText().toString().trim().isEmpty();
			if(!isValid){
				Logger.writeTrace("ScreenAuthWaiting.AuthWaitingScreenHandlerStrategy invalid code");
				Toast toast = Toast.makeText(ScreenAuthWaiting.this,
		                AppContext.getContext().getResources().getString(R.string.alert_invalid_code), Toast.LENGTH_LONG);
		        toast.setGravity(Gravity.CENTER, 0, 0);
		        toast.show();
			}
			return isValid;
		}

		@Override
		protected void onAuthenticationSuccess() {
			Logger.writeTrace("ScreenAuthWaiting.AuthWaitingScreenHandlerStrategy authenticationrequest was successful");
	        // Only after a code request is a 30,000 ms CodeRequestTimeoutRunnable scheduled; it is
	        // kept in fields so onPause can remove it.
	        if(isRequestCode){
			    timeoutHandler = new Handler();
			    timeoutRunnable = new CodeRequestTimeoutRunnable(this);
			    timeoutHandler.postDelayed(timeoutRunnable, 30000L);
	        }
		}
		
		@Override
		protected void onAuthenticationFailed() {
			Logger.writeTrace("ScreenAuthWaiting.AuthWaitingScreenHandlerStrategy authenticationrequest failed");
			// A failed verification and a failed code request show different messages.
			if(!isRequestCode){
				Toast toast = Toast.makeText(ScreenAuthWaiting.this,
		                AppContext.getContext().getResources().getString(R.string.alert_code_authentication_failed), Toast.LENGTH_LONG);
		        toast.setGravity(Gravity.CENTER, 0, 0);
		        toast.show();
			}else{
				Toast toast = Toast.makeText(ScreenAuthWaiting.this,
		                AppContext.getContext().getResources().getString(R.string.sync_result_auth_failed_try_again), Toast.LENGTH_LONG);
		        toast.setGravity(Gravity.CENTER, 0, 0);
		        toast.show();
			}
		}

		@Override
		protected int getDescriptionTextId() {
			return R.string.account_auth_code_message;
		}
		
		@Override
		protected int getMsisdnInfoMessageId() {
			return R.string.account_auth_msisdn_info_message;
		}

		@Override
		protected int getLabelForTvRetry() {
			return R.string.btn_request_auth_again_code;
		}
	}

	/**
	 * HTTP callback for account activation; it reports the result through a dialog instead of a
	 * toast.
	 */
	public final class ActivationResponseHandler implements HttpCallback{

		/**
		 * Gives the dialog listener, which receives this handler, access to the outer activity.
		 */
		public ScreenAuthWaiting getScreen() {
			return ScreenAuthWaiting.this;
		}

		@Override
		public final void httpDone(int requestId, String resultSTR, int flags) {
		     // Checks isShowing as well, so a dialog that is no longer shown is not dismissed
		     // again.
		     if(progressDialog != null && progressDialog.isShowing()){
		         progressDialog.dismiss();
		     }
		    Logger.writeTrace("Account activation finished with response code " + resultSTR);
		    SharedPreferences preferences = getSharedPreferences(
					"O3SISPrefs", MODE_PRIVATE);
			Editor edit = preferences.edit();
			// The activation flag is reset whatever the response code.
			edit.putBoolean("auth_req_for_activation", false);
			edit.commit();
			
			String message;
			// A null resultSTR (no result code) counts as a failure; a non-numeric one throws
			// NumberFormatException.
			int respCode = resultSTR != null ? Integer.parseInt(resultSTR) : -1;
			
			
			// Example: "1000" opens the main screen with no dialog, "0" shows the success message,
			// and null, "-1" or any other number shows the failure message.
			if(respCode == 1000){
				openScreenMain();
				return;
			}else if(respCode == 0){
				message = AppContext.getContext().getResources().getString(R.string.account_activation_successfull);	
			}else{
				message = AppContext.getContext().getResources().getString(R.string.account_activation_failed);
			}
			
			AlertDialog alertDialog = new AlertDialog.Builder(ScreenAuthWaiting.this)
			    .setMessage(message)
		        .setPositiveButton(AppContext.getContext().getResources().getString(R.string.btn_ok), new ActivationDialogClickListener(this))
		        .create();
			// Not cancelable, so only the OK button and its ActivationDialogClickListener close
			// it.
			alertDialog.setCancelable(false);
			showAlertDialog(alertDialog);
		}
		
	}
}
