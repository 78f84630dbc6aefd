/*
 * Adds Facebook login and sharing to an activity base class. checkServices initialises the SDK,
 * creates the callback manager, checks which content types the share dialog can show, and
 * registers loginCallback. onActivityResult passes results to that manager so the login and share
 * callbacks fire. A share request enters through shareToFacebook or shareWhenOnline. If no token
 * exists, loginForShare stores the request code in pendingRequestCode, and loginCallback later
 * resumes with shareContent, which turns codes 303, 311 and 315 into link bundles for shareLink.
 * Without Wi-Fi, shareToFacebook stores the bundle through getGuideDao().savePost instead.
 */
package com.velbevik.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.depaso.euskadiguide.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.velbevik.ActivityNavigator;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class AbstractFacebookActivity extends AbstractMtripActivity {
	/**
	 * Both flags are set in checkServices from ShareDialog.canShow. They choose between the share
	 * dialog and ShareApi. shareReview and shareVisit test canShareLink even though they share
	 * Open Graph content.
	 */
	protected boolean canSharePhoto;
	protected boolean canShareLink;
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	/**
	 * Stays -1 until a share or login sets it. loginCallback reads it to resume the interrupted
	 * share, and -1 falls into shareContent's default branch, so nothing is shared.
	 */
	public int pendingRequestCode=-1;

	public static boolean isLoggedIn() {
		return getAccessToken()!=null;
	}

	/**
	 * Returns null both when there is no current token and when the token has no string.
	 * isLoggedIn treats either case as logged out.
	 */
	public static String getAccessToken() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return (accessToken != null) ? accessToken.getToken() : null;
	}

	/**
	 * Login and share-dialog results come back through this method, so skipping the forward would
	 * leave loginCallback and shareCallback silent. The guard must match checkServices, because
	 * callbackManager is created only when Facebook is enabled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (isFacebookEnabled()) {
			this.callbackManager.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Subclasses can override this to return false. The SDK is then never initialised, and
	 * callbackManager and shareDialog stay null.
	 */
	public boolean isFacebookEnabled() {
		return true;
	}

	@Override
	protected boolean onNetworkRequired(int requestCode) {
		sendHandlerMessage(93);
		return false;
	}

	/**
	 * Clears the callbacks as well. A share started after this passes a null callback, which
	 * sharePhoto guards against only on its dialog path.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.callbackManager = null;
		this.shareDialog = null;
		this.loginCallback = null;
		this.shareCallback = null;
	}

	@Override
	protected void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		if (isFacebookEnabled()) {
			// The SDK must be initialised before the CallbackManager and ShareDialog below are
			// created.
			FacebookSdk.sdkInitialize(getApplicationContext());
			this.callbackManager = CallbackManager.Factory.create();
			this.canSharePhoto = ShareDialog.canShow(SharePhotoContent.class);
			this.canShareLink = ShareDialog.canShow(ShareLinkContent.class);
			this.shareDialog = new ShareDialog(this);

			// Without this registration, a completed login would not resume the pending share.
			LoginManager.getInstance().registerCallback(this.callbackManager, this.loginCallback);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Cancel and success do nothing. An error shows a warning dialog, with the SDK's message
	 * appended after a blank line when an exception object is given.
	 */
	FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
	     @Override
	    public final void onCancel() {
	   }

	    @Override
	    public final void onError(FacebookException error) {
	    	if(error!=null){
	    		ActivityNavigator.showWarningDialog(AbstractFacebookActivity.this,getString(R.string.An_error_has_occured_while_publishing_on_Facebook___Please_try_later)+"\n\n"+error.getMessage());
	    	}else{
	    		ActivityNavigator.showWarningDialog(AbstractFacebookActivity.this,getString(R.string.An_error_has_occured_while_publishing_on_Facebook___Please_try_later));
	    	}
	    }

	    @Override
	    public final void onSuccess(Sharer.Result result) {
	   }
	};

	/**
	 * Success resumes the share for pendingRequestCode. Cancel resumes it only if a token exists
	 * anyway, for example one left from an earlier login. Errors show the same warning as
	 * shareCallback.
	 */
	FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
		@Override
		public void onSuccess(LoginResult loginResult) {
			shareContent(AbstractFacebookActivity.this.pendingRequestCode);
		}

		@Override
		public void onCancel() {
			if (isLoggedIn()) {
				shareContent(AbstractFacebookActivity.this.pendingRequestCode);
			}
		}

		@Override
		public void onError(FacebookException e) {
			if(e!=null){
				ActivityNavigator.showWarningDialog(AbstractFacebookActivity.this,getString(R.string.An_error_has_occured_while_publishing_on_Facebook___Please_try_later)+"\n\n"+e.getMessage());
			}else{
				ActivityNavigator.showWarningDialog(AbstractFacebookActivity.this,getString(R.string.An_error_has_occured_while_publishing_on_Facebook___Please_try_later));
			}
		}
	};

	/**
	 * Shares an Open Graph review of a point of interest.
	 *
	 * @param name the title of the point of interest
	 * @param linkUrl the URL of the point of interest
	 * @param imgUrl the image URL
	 */
	public final void shareReview(String name, String linkUrl, String imgUrl) {
		try {
			// The Open Graph object always has a type and title. The URL and image are added only
			// when non-empty.
			ShareOpenGraphObject.Builder objBuilder = new ShareOpenGraphObject.Builder()
			.putString("og:type", ":point_of_interest")
			.putString("og:title", name);
			if (!AppUtils.isNullOrEmpty(linkUrl)) {
				objBuilder.putString("og:url", linkUrl);
			}
			if (!AppUtils.isNullOrEmpty(imgUrl)) {
				objBuilder.putString("og:image", imgUrl);
			}
			ShareOpenGraphObject existingObject = objBuilder.build();

			ShareOpenGraphAction existingAction = new ShareOpenGraphAction.Builder()
			.setActionType(":review")
			.putObject("point_of_interest", existingObject).build();

			ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
			.setPreviewPropertyName("point_of_interest")
			.setAction(existingAction).build();
			// Any exception thrown while building or showing the content is logged and swallowed,
			// so the caller gets no signal.
			if (this.canShareLink) {
				this.shareDialog.registerCallback(this.callbackManager, this.shareCallback);
				this.shareDialog.show(content);
			} else {
				ShareApi.share(content, this.shareCallback);
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * Records requestCode and builds a visit action like shareReview's, adding an optional start
	 * time. Unlike shareReview, it has no try/catch, so builder or dialog exceptions reach the
	 * caller.
	 */
	public final void shareVisit(int requestCode, Date startTime, String linkUrl, String name, String imgUrl) {
		this.pendingRequestCode = requestCode;
		ShareOpenGraphObject.Builder objBuilder = new ShareOpenGraphObject.Builder().putString("og:type", ":point_of_interest")
				.putString("og:title", name);
		if (!AppUtils.isNullOrEmpty(imgUrl)) {
			objBuilder.putString("og:image", imgUrl);
		}
		if (!AppUtils.isNullOrEmpty(linkUrl)) {
			objBuilder.putString("og:url", linkUrl);
		}
		if (startTime != null) {
			// Produces the date, a literal T, the time, then a numeric zone offset such as +0200.
			// Locale.US keeps the digits ASCII whatever the device locale is.
			objBuilder.putString("point_of_interest:start_time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(startTime));
		}

		ShareOpenGraphObject existingObject = objBuilder.build();

		ShareOpenGraphAction existingAction = new ShareOpenGraphAction.Builder().setActionType(":visit").putObject("point_of_interest", existingObject)
				.build();

		ShareOpenGraphContent content = new ShareOpenGraphContent.Builder().setPreviewPropertyName("point_of_interest").setAction(existingAction).build();
		if (this.canShareLink) {
			this.shareDialog.registerCallback(this.callbackManager, this.shareCallback);
			this.shareDialog.show(content);
		} else {
			ShareApi.share(content, this.shareCallback);
		}
	}

	/**
	 * Shares a single photo, through the share dialog when it can show photos.
	 *
	 * @param bitmap the photo; nothing is shared when null
	 * @param requestCode the pending request code
	 */
	public final void sharePhoto(Bitmap bitmap, int requestCode) {
		// The callback is read before anything else. When bitmap is null nothing is shared, but
		// pendingRequestCode is still overwritten.
		FacebookCallback<Sharer.Result> currentShareCallback = this.shareCallback;
		this.pendingRequestCode = requestCode;

		SharePhoto photo;
		if (bitmap != null) {
			photo = new SharePhoto.Builder().setBitmap(bitmap).build();
			List<SharePhoto> photos = new ArrayList<SharePhoto>();
			photos.add(photo);

			SharePhotoContent content = new SharePhotoContent.Builder().setPhotos(photos).build();

			if (this.canSharePhoto) {

				// Registration is skipped when the callback is null, as it is after onDestroy, so
				// the dialog then shows without a result handler.
				if (currentShareCallback != null) {
					this.shareDialog.registerCallback(this.callbackManager, currentShareCallback);
				}
				this.shareDialog.show(content);
			} else {
				ShareApi.share(content, currentShareCallback);
			}
		}
	}

	/**
	 * Shares now when a Wi-Fi connection is available (logging in first if needed),
	 * otherwise stores the share for later.
	 *
	 * @param requestCode
	 */
	public final void shareToFacebook(int requestCode) {
		// With Wi-Fi, it logs in first if there is no token, else it shares now. Without Wi-Fi, it
		// stores the post for later. Nothing happens when Facebook is disabled.
		if (isFacebookEnabled()) {
			if (AppUtils.isWifiConnected(getApplicationContext())) {
				if (!AbstractFacebookActivity.isLoggedIn()) {
					loginForShare(requestCode);
				} else {
					shareContent(requestCode);
				}
			} else {
				shareContentDirectly(requestCode);
			}
		}
	}

	/**
	 * The login result arrives through onActivityResult, callbackManager and loginCallback, which
	 * then calls shareContent with the code stored here.
	 */
	private void loginForShare(int requestCode) {
		this.pendingRequestCode = requestCode;
		LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));
	}

	/**
	 * Each known code fills a bundle with link, caption and message and passes it to shareLink.
	 * Unknown codes, including -1, do nothing.
	 */
	protected void shareContent(int requestCode) {
		Bundle params = new Bundle();
			switch (requestCode) {
				case 303:
					final String dashboardUrl="http://"+GuideUtils.buildUserUrl(getApplicationContext());
					params.putString("link", dashboardUrl);
					params.putString("caption", "journal.travelbooks.example");
					params.putString("message", getString(R.string.Check_out_my_trip_dashboard__));
				 	shareLink(params,requestCode);
					break;
				case 311:
					// If building the journal URL throws, the exception is logged and shareLink
					// still runs with whatever keys were put before the failure. That may be none,
					// giving an empty link.
					try{
						String journalUrl;
							journalUrl="http://"+GuideUtils.buildJournalUrl(getTripDao(),getApplicationContext());
							params.putString("link", journalUrl);
							params.putString("caption", "journal.travelbooks.example");
							params.putString("description", "");
							params.putString("message", getString(R.string.I_just_published_my_trip_journal_with_pictures__notes_and_visits__));
					}catch(Exception e){
						AppUtils.logException(e, false);
					}
					shareLink(params,requestCode);
					break;
				case 315:
					String itineraryUrl="http://"+GuideUtils.buildItineraryUrl(getGuideDao());
					params.putString("link", itineraryUrl);
					params.putString("caption", "journal.travelbooks.example");
					params.putString("message", getString(R.string.Check_out_my_itinerary__));
					shareLink(params, requestCode);
					break;
				default:
					break;
			}
	}

	/**
	 * Stores the share so it is published once a Wi-Fi connection is available.
	 *
	 * @param requestCode
	 */
	protected void shareContentDirectly(int requestCode) {
		try{
			Bundle params = new Bundle();
			switch (requestCode) {
				case 303:
					final String dashboardUrl="http://"+GuideUtils.buildUserUrl(getApplicationContext());
					params.putString("link", dashboardUrl);
					params.putString("caption", "journal.travelbooks.example");
					params.putString("message", getString(R.string.Check_out_my_trip_dashboard__));
					getGuideDao().savePost("link_dashboard", params);
					GuideUtils.showShortToast(this, R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available);
					break;
				case 311:
						String journalUrl;
						journalUrl="http://"+GuideUtils.buildJournalUrl(getTripDao(),getApplicationContext());
						params.putString("link", journalUrl);
						params.putString("caption", "journal.travelbooks.example");
						params.putString("description", "");
						params.putString("message", getString(R.string.I_just_published_my_trip_journal_with_pictures__notes_and_visits__));
						getGuideDao().savePost("link_journal", params);
						GuideUtils.showShortToast(this, R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available);
						break;
				case 315:
					String itineraryUrl="http://"+GuideUtils.buildItineraryUrl(getGuideDao());
					params.putString("link", itineraryUrl);
					params.putString("caption", "journal.travelbooks.example");
					params.putString("message", getString(R.string.Check_out_my_itinerary__));
					getGuideDao().savePost("link_itinerary", params);
					GuideUtils.showShortToast(this, R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available);
					break;
				default:
					break;
			}
		}catch(Exception e){
			AppUtils.logException(e, false);
		}
		
	}
	
	/**
	 * 
	 * Shares a link built from the "picture", "link", "description", "message" and "name" parameters.
	 * 
	 * @param params the link parameters
	 * @param requestCode the pending request code
	 */
	public final void shareLink(Bundle params, int requestCode) {
		FacebookCallback<com.facebook.share.Sharer.Result> currentShareCallback = this.shareCallback;
		this.pendingRequestCode = requestCode;

		// Get properties
		String linkPictureUrl = params.getString("picture");
		String linkUrl = params.getString("link");
		String description = params.getString("description");
		String message = params.getString("message");
		String name = params.getString("name");

		ShareLinkContent.Builder content = new ShareLinkContent.Builder();

		boolean hasDescription = !AppUtils.isNullOrEmpty(description);
		boolean hasMessage = !AppUtils.isNullOrEmpty(message);
		AppUtils.isNullOrEmpty(name);
		content.setContentTitle(name);
		// Description wins over message, and message is used only when description is empty. For
		// code 311, description is "" and message is set, so the message becomes the content
		// description.
		if (hasDescription && hasMessage) {
			content.setContentDescription(description);
		} else if (hasDescription) {
			content.setContentDescription(description);
		} else if (hasMessage) {
			content.setContentDescription(message);
		}
		if (!AppUtils.isNullOrEmpty(linkUrl)) {
			content.setContentUrl(Uri.parse(linkUrl));
		}
		if (!AppUtils.isNullOrEmpty(linkPictureUrl)) {
			content.setImageUrl(Uri.parse(linkPictureUrl));
		}

		final ShareLinkContent shareLinkContent = content.build();

		// Uses the dialog when it can show link content; otherwise it posts through ShareApi with
		// the same callback.
		if (this.canShareLink) {
			this.shareDialog.registerCallback(this.callbackManager, currentShareCallback);
			this.shareDialog.show(shareLinkContent);
		} else {
			ShareApi.share(shareLinkContent, currentShareCallback);
		}
	}

	/**
	 * checks network and then shares
	 * 
	 * @param requestCode
	 */
	public final void shareWhenOnline(int requestCode) {
		if (isFacebookEnabled() && checkNetworkAvailable(R.string.No_network_is_detected)) {
			if (!AbstractFacebookActivity.isLoggedIn()) {
				loginForShare(requestCode);
			} else {
				shareContent(requestCode);
			}

		}
	}

}
