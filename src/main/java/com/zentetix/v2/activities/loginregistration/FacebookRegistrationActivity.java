/*
 * Finishes creating an account for a user who arrives with Facebook profile data, asking only for
 * a password and then logging them in. The profile extra supplies the account name, Facebook
 * token, Facebook id and personal details. onClick checks the two password fields, hashes the
 * password and posts everything through FacebookRegTask. A "200" code then makes handleFbRegResult
 * post a login through FbLoginAuthTask, whose reply replaces the stored login row, sets the
 * fb_login preference and lets startActivity route on the root_activity extra. Meanwhile the
 * Facebook session drives fetchUserInfo and updateUI, which fill the name and picture header and
 * cache the picture by its URL.
 */
package com.zentetix.v2.activities.loginregistration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Fenronex.R;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.internal.ImageDownloader;
import com.facebook.internal.ImageRequest;
import com.facebook.internal.ImageResponse;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.zentetix.services.GPSTracker;
import com.zentetix.v2.activities.bookings.BookNowActivityNew2;
import com.zentetix.v2.activities.bookings.BookingDaySelectionActivity2;
import com.zentetix.v2.androidlib.FacebookActivity;
import com.zentetix.v2.androidlib.NavigationHelper;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.database.DBLogin;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.AndroidUtils;
import com.zentetix.v2.utils.CacheManager;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.Md5Encoder;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.ClearableEditText;
import com.zentetix.v2.widgets.CustomButton;
import com.zentetix.v2.widgets.CustomNavButton;
import com.zentetix.v2.widgets.MemCacheableImageView;
import com.zentetix.v2.widgets.RoundedImageView;
import com.mkh.customdialogs.CustomDialog;
import com.mkh.customdialogs.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the submit button only; the cancel button gets its own listener
 * in onCreateContentView.
 */
public final class FacebookRegistrationActivity extends FacebookActivity implements View.OnClickListener{
	
	private RoundedImageView ivUserPic;
	/**
	 * Session for which a profile request was last sent, so fetchUserInfo sends at most one
	 * request per session.
	 */
	private Session userInfoSession;
	/**
	 * User from the latest profile reply for the current session; it is null while no session is
	 * open, and updateUI then falls back to the stored full_name.
	 */
	private GraphUser fbUser;
	/**
	 * Last downloaded picture, paired with the Facebook id in userProfilePicID; updateUI reuses
	 * this drawable instead of downloading again when the current user's id matches.
	 */
	private BitmapDrawable userProfilePic;
	private String userProfilePicID;
	private DBLogin dblogin;
	private FbLoginAuthTask			fbAuthTask;
	private FacebookRegTask			fbRegTask;
	/**
	 * Replaced in onCreate by the profile extra; every registration and login field is read from
	 * it, using the keys name, usr, fb_access_token, fb_user_id, ccode, bdate, sex, surname and
	 * city.
	 */
	private Bundle bundle = new Bundle();
	private View mView;
	/**
	 * Shared by both tasks: each onPreExecute replaces it, and every result handler dismisses it
	 * and sets it to null.
	 */
	private CustomProgressDialog mProgressDialog;
	
	/**
	 * These fields are filled from the login reply in FbLoginAuthTask and read by startActivity
	 * when it builds the next intent; utente takes the email and psd takes the typed password.
	 */
	private String		utente	  	= "";
	private String		psd			= "";
	private String    	token		= "";
	private String    	uniqid		= "";
	private String    	nickname    = "";
	private String    	firstName	= "";
	private String    	surname		= "";
	private String    	emailAddress= "";
	private String    	gender			= "";
	
	private CustomButton submitBtn;
	private CustomButton cancelBtn;
	private TextView tvGreetings;
	private TextView tvName;
	private ClearableEditText user;
	private ClearableEditText pwd;
	private ClearableEditText confirmPwd;
	
	
	
	

	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fb_reg_layout_inline);
		
		mSavedInstanceState = savedInstanceState;

		// Created before onStart runs, because onStart only attaches the callback to the session
		// when it is not null.
		statusCallback = new SessionStatusCallback();

		// Its latitude and longitude are posted with both the registration and the login request.
		gps = new GPSTracker(mContext);

		// Check if GPS enabled     
		
		if(!gps.canGetLocation()) 
		{
            // Can't get location.
            // GPS or network is not enabled.
            // Ask user to enable GPS/network in settings.
			gps.showSettingsAlert();
		}
		
		// Recreated by FbLoginAuthTask if it is null when the login reply arrives.
		dblogin = new DBLogin(mContext);
		
	
		mView = findViewById(R.id.inline_fbreg_layout);	
	    dismissPBar();
	    
	    bundle = getIntent().getBundleExtra("profile");
	    
	    // Builds the screen here; onResume calls this again, and the nav bar survives repeated
	    // builds because the old one is found by its tag and removed.
	    this.onCreateContentView();

							
	} // End of onCreate
	
	@Override
	public void onRestart() 
	{
		super.onRestart();
		// After a restart, onStart and onResume run as well, so this fetch and rebuild repeat in
		// onResume; fetchUserInfo sends nothing the second time because the session is unchanged.
		fetchUserInfo();
		this.onCreateContentView();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// A profile request goes out only when the open session differs from the one last queried.
		fetchUserInfo();
		this.onCreateContentView();
	}

	@Override
	protected void onStop() 
	{   
		super.onStop();
		
		if(statusCallback != null)
		{
			Session mSession = Session.getActiveSession();
			
			if (mSession != null)
			{
				// The static insideTabGroup flag is cleared before every session call in this
				// class.
				Session.insideTabGroup = false;
				// Detaches the callback added in onStart, so the stopped screen receives no
				// session updates.
				mSession.removeCallback(statusCallback);
			}
			
		}
		
		// Ends the analytics session begun in onStart.
		FlurryAgent.onEndSession(this);
		
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		
		if(statusCallback != null)
		{
			Session mSession = Session.getActiveSession();
			
			if (mSession != null)
			{
				Session.insideTabGroup = false;
				mSession.addCallback(statusCallback);
			}

		}
		
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Session session = Session.getActiveSession();
		
		if (session != null)
		{
			Session.insideTabGroup = false;
			// Passes the result of the Facebook login screen to the session so it can finish
			// opening; the base class then receives the same result.
			session.onActivityResult(this, requestCode, resultCode, data);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	  @Override
	    protected void onSaveInstanceState(Bundle outState) 
	    {
	        super.onSaveInstanceState(outState);
	        
	        Session mSession = Session.getActiveSession();
	        
			if (mSession != null)
			{
				Session.insideTabGroup = false;
				// Writes the active session into the outgoing state bundle.
				Session.saveSession(mSession, outState);
			}
	        
	    }
	  
	  @Override
		public void onCreateContentView()
		{				
		  
		  try {
			
			  // The base class session setup runs before any view work.
			  super.sessionInitializer();
				
				// HEADER WRAPPER
				LinearLayout navBar = (LinearLayout)findViewById(R.id.generic_header_container);
				
				// The body sits inside a try for NumberFormatException: a missing or non-numeric
				// app_navbar_height throws here, and the rest of the setup is skipped.
				if(Integer.parseInt(IPConstants.app_settings.get("app_navbar_height")) > 44)
				{
					RelativeLayout.LayoutParams navbarLayout = (RelativeLayout.LayoutParams)navBar.getLayoutParams();
					// Only bars taller than 44 are resized, to 1.5 times the density per unit: a
					// setting of 50 on a density of 2.0 gives 50 * 3 = 150 px.
					navbarLayout.height = Math.round(Integer.parseInt(IPConstants.app_settings.get("app_navbar_height"))*(density+density/2));
					navBar.setLayoutParams(navbarLayout);	
				}
				View view = getLayoutInflater().inflate(R.layout.main_navbar, null);	
				
				// assigning navigation bar layout
				
				BitmapDrawable d = (BitmapDrawable)BitmapLoader.getImage(IPConstants.app_settings.get("app_std_navbar_image_bg"), getActivity());
				view.setBackgroundDrawable(d);
				
				// Removing the bar added by an earlier build keeps exactly one nav bar in the
				// header.
				View previousNav = navBar.findViewWithTag("main_navbar");
				if(previousNav != null) navBar.removeView(previousNav);
				view.setTag("main_navbar");
				navBar.addView(view);
				View logoContainer = (View)view.findViewById(R.id.logo_container);
			    Drawable logoImg = (BitmapDrawable)BitmapLoader.getImage(IPConstants.app_settings.get("app_logo"), getActivity());
			    
			    // On screens with a density below 1, the logo gets a fixed width of 119 px and
			    // wraps its height.
			    if(density < (float) 1.0)
				{
					RelativeLayout.LayoutParams logoViewLayout = (RelativeLayout.LayoutParams)logoContainer.getLayoutParams();
					logoViewLayout.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
					logoViewLayout.width = Math.round(119*1.0f);
					logoContainer.setLayoutParams(logoViewLayout);
				}
			    
			    // The logo is scaled only when scale_navbarlogo is present and equals yes,
			    // ignoring case; in all other cases it is set unchanged.
			    if(IPConstants.app_settings.containsKey("scale_navbarlogo"))		    
				{			
				    if(IPConstants.app_settings.get("scale_navbarlogo").equalsIgnoreCase("yes"))
				    	   scaleLogo((ImageView)logoContainer, logoImg);
				    else
				    	((ImageView)logoContainer).setImageDrawable(logoImg);		
				}
				else
				{
					((ImageView)logoContainer).setImageDrawable(logoImg);
				}
			
			    // The back button is shown only when the fromTabBar extra is empty or absent.
			    if(StringsUtils.isEmpty(in.getStringExtra("fromTabBar")))
				{
					CustomNavButton mBackButton = (CustomNavButton) navBar.findViewById(R.id.btn_back);
					mBackButton.setVisibility(View.VISIBLE);
					mBackButton.setOnClickListener(backListener); 
				}
				
				
				// assigning screen layout bg
				
				MemCacheableImageView ivBg = (MemCacheableImageView)mView.findViewById(R.id.login_bg);
				// A background image is loaded and center-cropped only when login_bg is
				// configured.
				if(IPConstants.app_settings.containsKey("login_bg"))
				{
					ivBg.loadImage(IPConstants.app_settings.get("login_bg"), true, null);
					ivBg.setScaleType(ImageView.ScaleType.CENTER_CROP);	
				}
				

		        
				tvGreetings = (TextView)findViewById(R.id.welcome);
				tvGreetings.setTextColor(Color.BLACK);
				
				tvName = (TextView)findViewById(R.id.username);
				tvName.setTextColor(Color.BLACK);
				// Shows the profile name first; updateUI may replace it with the Facebook name or
				// the stored full_name.
				tvName.setText(bundle.getString("name"));
				
				ivUserPic = (RoundedImageView)findViewById(R.id.userPic);
				ivUserPic.setBorderColor(Color.GRAY);
		        // Try to show the cached profile picture first.
				
				String picUrl = mAppPreference.getString("picture_url");
				if(StringsUtils.isNotEmpty(picUrl))
				{
					ivUserPic.setTag(picUrl);
					setCachedBitmap();					
				}
				
				// assigning button
				
				submitBtn = (CustomButton)mView.findViewById(R.id.btnSubmit);
				// Taps on the submit button go to this class's onClick.
				submitBtn.setBackgroundStateColors("reserve", true, true);
				submitBtn.setTextColor(Color.WHITE);
				submitBtn.setOnClickListener(this);
				
				
				user = (ClearableEditText)mView.findViewById(R.id.etAccount);
				pwd = (ClearableEditText)mView.findViewById(R.id.etPwd);
				confirmPwd = (ClearableEditText)mView.findViewById(R.id.etConfirmPwd);
				
				// The usr value appears as the hint, and the same value is posted as usr on
				// submit.
				user.setHint(bundle.getString("usr"));
				user.makeItTextView();
				
				cancelBtn = (CustomButton)mView.findViewById(R.id.btnCancel);
				
				cancelBtn.setVisibility(View.VISIBLE);
				cancelBtn.setBackgroundStateColors("cancelRegistration", true, true);
				cancelBtn.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_btn_text_color_cancelRegistration")));
				cancelBtn.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// Cancel leaves through onBackPressed so that it gets the same slide-out
						// animation as the back key.
						onBackPressed();					
					}
				});
				
				// Runs last because it overwrites the name and picture set above with the
				// session's view of them.
				updateUI();
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
		}
	  
	  /**
	   * Uses the image view's tag as the memory-cache key and shows the bitmap on a hit. Returns
	   * false when there is no tag or no cached bitmap, so the caller can pick a default.
	   */
	  private boolean setCachedBitmap() 
	    {
	    	Object uri = ivUserPic.getTag();

	    	if (uri != null) 
	    	{
	    		Bitmap bitmap = getBitmapFromMemCache(uri.toString());
	    		
	    		if (bitmap != null) 
	    		{
	    			ivUserPic.setImageBitmap(bitmap);
	    			return true;
	    		}
	    	}

	    	return false;
	    }
	  
	  /**
	     * Adds a bitmap to the memory cache and remembers its key as the picture url.
	     *
	     * @param key The key string for the bitmap.
	     * @param bitmap The bitmap.
	     */
	    public void addBitmapToMemoryCache(String key, Bitmap bitmap) 
	    {
	    	// Recording the key lets the next build restore this picture through setCachedBitmap.
	    	mAppPreference.putString("picture_url", key);
	    	CacheManager.addBitmapToMemoryCache(key, bitmap);
	    }

	    /**
	     * Gets a bitmap from the memory cache.
	     *
	     * @param key The key string for the bitmap.
	     * @return The bitmap or null if a bitmap is not found for the given key.
	     */
	    public Bitmap getBitmapFromMemCache(String key) 
	    {
			return CacheManager.getBitmapFromMemCache(key);
	    }
	    
	    /**
	     * Handles three states. An open session with a fetched user shows the live name and
	     * picture. An open session whose user has not arrived shows the stored full_name or the
	     * Facebook dialog title, with the cached or default picture. A closed session greys out
	     * the header and shows the not-logged-in text.
	     */
	    private void updateUI() 
	    {
	    	if (isSessionOpen()) 
	    	{
				
	    		Resources r = getResources();
	    		int passiveColor = r.getColor(R.color.com_facebook_blue);
				
				tvName.setTextColor(Color.BLACK);
				ivUserPic.setBorderColor(passiveColor);
	    		
	    		
	    		if (fbUser != null) 
	    		{
	    			String fullName = fbUser.getName();
	    			tvName.setText(fullName);
	    			
	    			// show the name capitalized after a Facebook login
	    			
	    			if(mAppPreference.getBoolean("fb_login"))
	    				tvName.setText(StringsUtils.capitalizeFirstLetters(fullName));
	    			
	    			// Stored so the header can show this name while a later session's user is
	    			// still loading.
	    			mAppPreference.putString("full_name", fullName);
	    			
	    			ImageRequest request = getImageRequest();
	    			if (request != null)
	    			{
	    				URI requestUri = request.getImageUri();

	    				// A view already tagged with this request's URI shows the right picture,
	    				// so nothing is redone. For the same user as the last download, the saved
	    				// drawable is reused and cached again; otherwise the download's callback
	    				// ends in processImageResponse.
	    				if (!requestUri.equals(ivUserPic.getTag())) 
	    				{
	    					// Reuse the picture already downloaded for this user.
	    					if (fbUser.getId().equals(userProfilePicID)) 
	    					{
	    					
    							ivUserPic.setImageDrawable(userProfilePic);
    							ivUserPic.setTag(requestUri);
    							addBitmapToMemoryCache(requestUri.toString(), userProfilePic.getBitmap());
							
	    					} 
	    					else 
	    					{
	    						// Download the profile picture.
	    						ImageDownloader.downloadAsync(request);
	    					}
	    				}
	    			}
	    		} 
	    		else
	    		{
	    			
	    			String fullName = mAppPreference.getString("full_name");
	    			
	    			if(StringsUtils.isNotEmpty(fullName))
	    				tvName.setText(fullName);
	    			else
	    				tvName.setText(this.getString(com.facebook.R.string.com_facebook_dialog_title));
	    			
	    			// show the name capitalized after a Facebook login
	    			
	    			if(mAppPreference.getBoolean("fb_login") && StringsUtils.isNotEmpty(fullName))
	    				tvName.setText(StringsUtils.capitalizeFirstLetters(fullName));
	    			

	    			// On a cache miss, the Facebook default icon is sized to the profile picture
	    			// dimensions.
	    			if(!setCachedBitmap())
	    			{
	    				Drawable defaultProfilePic = r.getDrawable(com.facebook.R.drawable.com_facebook_profile_default_icon);
	    	            defaultProfilePic.setBounds(0, 0,
	    	                    r.getDimensionPixelSize(com.facebook.R.dimen.com_facebook_usersettingsfragment_profile_picture_width),
	    	                    r.getDimensionPixelSize(com.facebook.R.dimen.com_facebook_usersettingsfragment_profile_picture_height));
	    	                    ivUserPic.setImageDrawable(defaultProfilePic);
	    			}
					
	    		}
	    		      	
	    	} 
	    	else 
	    	{
	    		
	    		// A cached picture still shows when logged out; only the name text and the colours
	    		// change.
	    		setCachedBitmap();
	    		
	  		    tvName.setTextColor(Color.GRAY);
	  		    ivUserPic.setBorderColor(Color.GRAY);
	    			    		
	    		tvName.setText(getString(R.string.com_facebook_usersettingsfragment_not_logged_in));
	    	}
	    }

	    /**
	     * Builds a request for the current user's profile picture at the Facebook profile-picture
	     * dimensions, so it is only called when fbUser is set. Returns null if the picture URL
	     * cannot be parsed, and updateUI then skips the picture. The callback ignores replies that
	     * arrive after fbUser was cleared.
	     */
	    private ImageRequest getImageRequest() 
	    {
	        ImageRequest request = null;
	        try {
	            ImageRequest.Builder requestBuilder = 
                        new ImageRequest.Builder(
                                getActivity(),
                                ImageRequest.getProfilePictureUrl(fbUser.getId(),
                                        getResources().getDimensionPixelSize(com.facebook.R.dimen.com_facebook_usersettingsfragment_profile_picture_width),
                                        getResources().getDimensionPixelSize(com.facebook.R.dimen.com_facebook_usersettingsfragment_profile_picture_height)));

	          request = requestBuilder.setCallerTag(this)
                      				  .setCallback(
				                          new ImageRequest.Callback() 
				                          {
				                              @Override
				                              public void onCompleted(ImageResponse response) 
				                              {
				                                  if (fbUser != null) 
				                                  {
				                                      processImageResponse(fbUser.getId(), response);
				                                  }
				                              }
				                          }				                          
	                            ).build();
	            
	        } catch (URISyntaxException e) {
	        }
	        return request;
	    }

	    private void processImageResponse(String id, ImageResponse response) 
	    {
	        // A missing response or bitmap leaves the current picture unchanged.
	        if (response != null) {
	            Bitmap responseBitmap = response.getBitmap();
	            if (responseBitmap != null) 
	            {
	                Resources r = getResources();
	                BitmapDrawable drawable = new BitmapDrawable(r, responseBitmap);
	                if (drawable != null)
	                {
	                    drawable.setBounds(0, 0,
	                            r.getDimensionPixelSize(com.facebook.R.dimen.com_facebook_usersettingsfragment_profile_picture_width),
	                            r.getDimensionPixelSize(com.facebook.R.dimen.com_facebook_usersettingsfragment_profile_picture_height));
	                    // Keeps the drawable with the id it was fetched for, so updateUI can reuse
	                    // it for the same user; the request URI becomes both the view tag and the
	                    // cache key.
	                    userProfilePic = drawable;
	                    userProfilePicID = id;
	                    ivUserPic.setImageDrawable(drawable);
	                    URI requestUri = response.getRequest().getImageUri();
	                    ivUserPic.setTag(requestUri);
	                    addBitmapToMemoryCache(requestUri.toString(), responseBitmap);
	                }
	            }
	        }
	    }
	    
	  @Override
	  public void onClick(View v) 
	  {
		try 
		{
			 String password = pwd.getText().toString();
			 String confirmed_password = confirmPwd.getText().toString();
			 
			 // Checks run in order and stop at the first failure: empty password, then empty
			 // confirmation, then mismatch. Nothing is sent unless all three pass.
			 if(pwd.checkEmpty())
			 {
				 pwd.setError(R.string.lg_input_pwd_empty);
			 }
			 else if(confirmPwd.checkEmpty())
			 {
				 confirmPwd.setError(R.string.confirm_password_field_empty);
			 }
			 else if(!password.equals(confirmed_password))
			 {
				 confirmPwd.setError(R.string.lg_input_pwd_not_match);
			 }
			 else
			 {
				 if(haveNetConnection())
						{
						HashMap<String,String> data = new HashMap<String,String>();
						
						data.put("usr", bundle.getString("usr"));
						// Only the Md5Encoder output of the password is posted; the typed text
						// stays in the field, where FbLoginAuthTask reads it into psd later.
						data.put("pwd", Md5Encoder.encode(password));
						data.put("appid", IPConstants.app_settings.get("userid"));
						data.put("device_token", AndroidUtils.getDeviceTocken(mContext));
						
						if(gps != null)
						{
							// Concatenating with an empty string gives the decimal form of each
							// coordinate, for example 45.4642.
							data.put("last_access_lat", new StringBuilder().append(""+gps.getLatitude()).toString());
							data.put("last_access_lng", new StringBuilder().append(""+gps.getLongitude()).toString()); 
						}
						
						data.put("fb_access_token", bundle.getString("fb_access_token"));
						data.put("fb_user_id", bundle.getString("fb_user_id"));
						data.put("ccode", bundle.getString("ccode"));
						data.put("bdate", bundle.getString("bdate"));
						data.put("sex", bundle.getString("sex"));
						data.put("name", bundle.getString("name"));
						data.put("surname", bundle.getString("surname"));
						data.put("city", bundle.getString("city"));
						
						data.put("registered_with_facebook", "1");
						
						
						// The Facebook token and id are saved to preferences before the request is
						// sent.
						mAppPreference.putString("fb_access_token", bundle.getString("fb_access_token"));
						mAppPreference.putString("fb_user_id", bundle.getString("fb_user_id"));
						
						// Cancelling an earlier run stops its onPostExecute from firing, so only
						// the newest reply is handled.
						if(fbRegTask != null) fbRegTask.cancel(true);
						fbRegTask = new FacebookRegTask(data);
					try {
						
				    	    // From API 11 the task runs through SDK11.executeOnThreadPool; older
				    	    // versions use plain execute. If the executor rejects the task, the
				    	    // exception is swallowed.
				    	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) 
				    	    {
				    	    	SDK11.executeOnThreadPool(fbRegTask, 
										  "http://api.service.example/auth/doregister.php?");
				    	    } 
				    	    else 
				    	    {
				    	    	fbRegTask.execute("http://api.service.example/auth/doregister.php?");
				    	    }
			    	    }
			    	   catch(RejectedExecutionException e)
					   {}
				}
				else 
				{
					// Without a connection, only the Wi-Fi alert is shown.
					showAlertBoxForWIFI();
				}		 
		  }
			 
		} catch (Exception e) {
			e.printStackTrace();
		}

	}// end of onClick method
	
	/**
	 * Posts the registration form on a worker thread and passes the JSON reply to
	 * handleFbRegResult.
	 */
	private class FacebookRegTask extends AsyncTask<String, String, String>
	{
		private HashMap<String,String> mData = null;
		
		public FacebookRegTask(HashMap<String,String> data)
		{
			mData = data;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// A new dialog that cannot be cancelled is built for each run and replaces whatever
			// the shared field held.
			mProgressDialog = new CustomProgressDialog(mContext,R.style.Theme_Transparent);
			mProgressDialog.setTitle(R.string.facebook_registration_title);
			mProgressDialog.setMessage(R.string.data_sending_text);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false); 
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setProgress(0);
			mProgressDialog.show();
			
		}

		@Override
		protected String doInBackground(String... params)
		{
			HttpClient httpclient = new DefaultHttpClient();
		    HttpPost   httppost   = new HttpPost(params[0]);
		    String 	   str		  = "";
		       
		    try 
		    {
		    	if(mData != null)
				{
		    	
		    	// Add your data
		    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                for (Map.Entry<String, String> entry : mData.entrySet()) 
                {
				 // Every value is trimmed and form-encoded. Any exception here, including one from
				 // trimming a null value, leaves the result empty, and onPostExecute reports an
				 // empty result as an unknown error.
				 nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue().trim()));
				}
		    
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		 
		     
		        // Execute HTTP Post Request
		        try 
		        {
		         HttpResponse response = httpclient.execute(httppost);
				 str    = EntityUtils.toString(response.getEntity());
		         
				} catch (UnknownHostException e) 
				  {
					e.printStackTrace();
				  }
				}
		    	else
				{
		    	   unKnownError();
				}
		    } 
		    catch (UnsupportedEncodingException e) 
		    {
		        e.printStackTrace();
		    } catch (Exception e) {
		    	e.printStackTrace();
			} finally {
				// The connection manager is shut down whether the request succeeded or failed.
				httpclient.getConnectionManager().shutdown();
			}
		  return str;
		}// end of doInBackground
		
		@Override
		  protected void onPostExecute(String result) 
		  {
			

			if(result== null || result.trim().equals(""))
				unKnownError();
			else
			{
				try {
					
					boolean do_chk_err = false;
					JSONObject jObject = new JSONObject(result);
					
					// A reply counts as valid only if all its keys are code or message. For
					// example, {"code":"404","message":"exists"} reaches handleFbRegResult with
					// "404", while any extra key sends the event 8 failure dialog instead.
					Iterator<String> it1 = jObject.keys();

					
					while (it1.hasNext())
					{
						String key = it1.next();
						if(!key.equals("code") && !key.equals("message"))
							do_chk_err = true;
						
						if(do_chk_err) break;					
					}			
					
					// If code or message is missing, a JSONException is thrown and handled below
					// as an unknown error.
					String code = jObject.getString("code");
					String message = jObject.getString("message");
					
					if(!do_chk_err)
					{
						handleFbRegResult(code,message,"");
					}
					 else
					 {
					    	handleFbRegResult(8,"");
					 }
					
					// Dismiss the progress bar
					if(mProgressDialog != null && mProgressDialog.isShowing())
						{
						mProgressDialog.dismiss();
						mProgressDialog = null;
						}
					
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					unKnownError();
				}
				
			}
			
		  }
		  
		  
		
	}// end of FacebookRegTask class
	
	
	/**
	 * Logs the new account in after a successful registration, stores the returned profile and
	 * moves on through startActivity.
	 */
	private class FbLoginAuthTask extends AsyncTask<String, String, String>
	{
		private HashMap<String,String> mData 		  = null;
		
		public FbLoginAuthTask(	HashMap<String,String> data)
		{
			mData = data;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			mProgressDialog = new CustomProgressDialog(mContext,R.style.Theme_Transparent);
			mProgressDialog.setTitle(R.string.facebook_login_title);
			mProgressDialog.setMessage(R.string.login_progress_text);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false); 
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setProgress(0);
			mProgressDialog.show();		
		}

		@Override
		protected String doInBackground(String... params)
		{
			
			HttpClient httpclient = new DefaultHttpClient();
		    HttpPost   httppost   = new HttpPost(params[0]);
		    String 	   str		  = "";
		       
		    try 
		    {
		    	if(mData != null)
				{
		    	
		    	// Add your data
		    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                for (Map.Entry<String, String> entry : mData.entrySet()) 
                {
				 nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue().trim()));
				}
		    
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		 
		     
		        // Execute HTTP Post Request
		        try 
		        {
		         HttpResponse response = httpclient.execute(httppost);
				 str    = EntityUtils.toString(response.getEntity());
				} catch (UnknownHostException e) 
				  {
					e.printStackTrace();
				  }
				}
		    } 
		      catch (UnsupportedEncodingException e) 
		      {
		        e.printStackTrace();
		      } catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
		  return str; 
		  }// end of doInBackground
				

	        @Override
		    protected void onPostExecute(String result)
		    {
		        
		    			    
	   	        if(StringsUtils.isNotEmpty(result))
	    		{
	    			try 
	    		    {
	    		    	
	    		    	boolean do_chk_err = false;
	    				JSONObject jObject = new JSONObject(result);
	    				
	    				Iterator<String> it1 = jObject.keys();

	    				
	    				// This is the opposite test from registration: a reply holding code or
	    				// message is an error, and any other object is taken as the profile. For
	    				// example, {"uniqid":"u1","token":"t1"} is accepted, and optString turns
	    				// absent fields into empty strings.
	    				while (it1.hasNext())
	    				{
	    					String key = it1.next();
	    					if(key.equals("code") || key.equals("message"))
	    						do_chk_err = true;
	    					
	    					if(do_chk_err) break;					
	    				}
	    				
	    				if(!do_chk_err)
	    				{
	    				JSONObject profile =  jObject;
	    				uniqid = profile.optString("uniqid");
	    				nickname = profile.optString("nickname");
	    				firstName = profile.optString("name");
	    				surname = profile.optString("surname");
	    				emailAddress = profile.optString("email");
	    				token    = profile.optString("token");
	    				gender = profile.optString("gender");
	    				// The returned email serves as the username.
	    				utente = emailAddress;
	    				psd = pwd.getText().toString();
	    				
	    				HashMap<String , String> map = new HashMap<String , String>();
	    				map.put("uniqid", uniqid);
	    				map.put("nickname", nickname);
	    				map.put("name", firstName);
	    				map.put("surname", surname);
	    				map.put("email", emailAddress);
	    				map.put("token", token);
	    				map.put("gender", gender);
	    				map.put("username", emailAddress);
	    				// The stored password column is left empty.
	    				map.put("password", "");
	    					    
	    				if(dblogin == null) dblogin = new DBLogin(mContext);
	    					    						   
	    					 
	    				// replace any stored login with the new account
	    				  {		
	    					 // Deleting every row first leaves the new account as the only stored
	    					 // login.
	    					 dblogin.deleteAllRows();
	    					 dblogin.openToWrite();
	    					 dblogin.createEntry(map);
	    				  }
	    			
	    				
	    				
	    					// Dismiss the progress bar
	    					if(mProgressDialog != null && mProgressDialog.isShowing())
	    					{
	    						mProgressDialog.dismiss();
	    						mProgressDialog = null;
	    					}
	    					// set auto login
	    					mAppPreference.putBoolean("fb_login", true);
	    					
	    					
    					// Continue to the activity named by the root_activity extra
    				    	startActivity();
    					
    						
	    				}
	    				else
	    				{
	    				  unKnownError();
	    				}
    				     				
	    			    	
	    			   } catch (JSONException e) 
	    			     {
	    				    e.printStackTrace();
	    				    // Request Failed
	    				    unKnownError();
	    			     }
	    			
	    		}
	    		else 
	    		{
	    			// Request Failed
	    			unKnownError();
	    		}
		    
		    }

	 } // end of class FbLoginAuthTask
	
	/**
	 * Shows an alert with an OK button that only closes it; nothing is shown when mContext is
	 * null.
	 */
	private void fbRegFailDialog(int title,int message)
    {
    	if(mContext != null)
		{
		CustomDialog.Builder alertbox = new CustomDialog.Builder(mContext);
    	alertbox.setTitle(title);
    	alertbox.setMessage(message);
    	alertbox.setIcon(R.drawable.icon_alert);
    	alertbox.setNegativeButton(R.string.ok,new android.content.DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.cancel();
			}
		});
    	
        alertbox.show();
		}
    }
	
	/**
	 * Only event 8 is handled; any other number just dismisses the progress dialog. A toast value
	 * of tvtoast, in any case, shows a short toast. Anything else, including the empty string from
	 * FacebookRegTask, shows the failure dialog.
	 */
	private void handleFbRegResult(int event,String toast)
	{

		// Dismiss the progress bar and show alert
		if(mProgressDialog != null && mProgressDialog.isShowing())
			{
					mProgressDialog.dismiss();
					mProgressDialog = null;
			 }
		if(event == 8)
		   {
				if(toast != null && toast.equalsIgnoreCase("tvtoast"))
					Toast.makeText(getActivity(), this.getString(R.string.login_failure_toast), Toast.LENGTH_SHORT).show();
				else
				    fbRegFailDialog(R.string.login_failure_title,R.string.login_failure_text);
		   }
		
	    
	}// End of handleFbRegResult method 
	
	
	@Override	
    public Activity getActivity()
    {
       
       // Returns the inherited activity field when it is set, otherwise this screen.
       if(activity != null) return activity;
       else return this;
      
    }// end of getActivity method 
	
	@Override	
    public void onBackPressed()
	{
        // Set before the base call so the exit slides out to the right with no enter animation.
        overridePendingTransition(0,R.anim.slide_out_right);
        super.onBackPressed();
	}// end of onBackPressed method	
	
	
	@Override
    public void onDestroy()
    {
		// Cancelling both tasks keeps their onPostExecute from running against this screen, and a
		// visible progress dialog is dismissed before the window goes away.
		if(fbAuthTask != null) fbAuthTask.cancel(true);
		if(fbRegTask != null) fbRegTask.cancel(true);
		if(mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
		
		super.onDestroy();
	}
	

	/**
	 * Clears the shared progress dialog, then shows the generic error alert when a context exists.
	 */
	private void unKnownError()
    {
		// Dismiss the progress bar and show alert
		if(mProgressDialog != null && mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			 }
		
		if(mContext != null)
		{	
		CustomDialog.Builder alertbox = new CustomDialog.Builder(mContext);
    	alertbox.setTitle(R.string.unknown_error_title);
    	alertbox.setMessage(R.string.unknown_error_message);
    	alertbox.setIcon(R.drawable.icon_alert);
    	alertbox.setNegativeButton(R.string.ok,new android.content.DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
    	
        alertbox.show();
		}
	}// end of unKnownError method
	
	
	/**
	 * Chooses the next screen from the root_activity extra once login has succeeded; any exception
	 * inside is printed and ends the routing.
	 */
	private void startActivity()
	{
			
		// Start the activity named by the root_activity extra
		
		try 
		{
			
			if(in == null) in = getIntent();
			
	    	  // Names are matched without regard to case. A value that matches none of the
	    	  // branches does nothing, and a missing extra shows the unknown-error dialog.
	    	  if(in.hasExtra("root_activity") || !StringsUtils.isEmpty(in.getStringExtra("root_activity")))
			   {
				  
			   
			   if(in.getStringExtra("root_activity").equalsIgnoreCase("NavActivity"))
				{

					// NavActivity: the screen simply closes, returning to the one below it.
					finish();
				}
			  else if(in.getStringExtra("root_activity").equalsIgnoreCase("LoginGroupActivity"))
				{
					
				  // LoginGroupActivity: the class_pathname extra names the class to start, and it
				  // is started as a child of the parent tab group, so the parent must be a
				  // TabGroupActivity.
				  String classPathName = in.getStringExtra("class_pathname");
					  Intent i = new Intent(getActivity(), Class.forName(classPathName));
					  i.putExtra("hasDetailViewActivity", in.getStringExtra("hasDetailViewActivity"));
					  i.putExtra("fromParent", "yes");
					  
					  // pass on Id and isInternalLink when both are present
					  
					  if(this.getIntent().hasExtra("Id") && this.getIntent().hasExtra("isInternalLink"))
					  {
						   // Id and isInternalLink are passed on only when both exist;
						   // isInternalLink defaults to false.
						   i.putExtra("Id",this.getIntent().getStringExtra("Id"));  
						   i.putExtra("isInternalLink", this.getIntent().getBooleanExtra("isInternalLink", false));
					  }
					  
					  TabGroupActivity parentActivity = (TabGroupActivity) getParent(); 
					  AndroidUtils.hideSoftKeyboard(getActivity());
					  parentActivity.startChildActivity(classPathName, i);
				}
			 else if(in.getStringExtra("root_activity").equalsIgnoreCase("AppSplashActivity"))
					{									
						// Start the corresponding activity
							try 
							   {
									
									// AppSplashActivity: menu navigation opens the first tab
									// controller through startDefaultActivity. Dashboard and every
									// other navigation start NavigationHelper's nav activity and
									// close this screen.
									if(NavigationHelper.isMenuNavigation())
									{
										
										startDefaultActivity();
										
									}
									else if(NavigationHelper.isDashBoardNavigation())
									{
										Intent intent = new Intent(mContext, Class.forName(NavigationHelper.getNavActivity(mContext)));
										intent.putExtra("fromParent", "no");
										AndroidUtils.hideSoftKeyboard(getActivity());
										startActivity(intent);
										finish();
									}
									else
									{
										Intent intent = new Intent(mContext, Class.forName(NavigationHelper.getNavActivity(mContext)));
										intent.putExtra("fromParent", "no");
										AndroidUtils.hideSoftKeyboard(getActivity());
										startActivity(intent);
										finish();										
									}
							   
							   } catch (Exception e) 
							     {
							     e.printStackTrace();
							     }
					}
			 else if(in.getStringExtra("root_activity").equalsIgnoreCase("BookingDetailActivity2"))
					{
						
						// Start the BookNowActivityNew2
						try {
							// The booking extras are copied across, dayPosition defaults to 0, and
							// the token is the one just returned by login.
							Intent i = new Intent(getActivity(), BookNowActivityNew2.class);
							i.putExtra("uniqueid", in.getStringExtra("uniqueid"));
							i.putExtra("defaultLocation", in.getStringExtra("defaultLocation"));
							i.putExtra("selectedDay", in.getStringExtra("selectedDay"));
							i.putExtra("dayOfWeek", in.getStringExtra("dayOfWeek"));
							i.putExtra("dayPosition", in.getIntExtra("dayPosition", 0));
							i.putExtra("image",in.getStringExtra("image"));
							i.putExtra("token",token);
							
							AndroidUtils.hideSoftKeyboard(getActivity());
							startActivity(i);
							finish();
						    
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
			 else if(in.getStringExtra("root_activity").equalsIgnoreCase("LoginBookingGroupActivity"))
					{
						
						// Start the BookingDaySelectionActivity class
								      
						Intent i = new Intent(getActivity(), BookingDaySelectionActivity2.class);
					    // username carries the returned email and password carries the password
					    // typed on this screen.
					    i.putExtra("username", utente);
					    i.putExtra("password", psd);
					    i.putExtra("name", firstName);
					    i.putExtra("surname", surname);
					    i.putExtra("token",token);
					    i.putExtra("gender",gender);
					    i.putExtra("fromParent", "no");
					    
					    // pass on Id and isInternalLink when both are present
					    
					    if(this.getIntent().hasExtra("Id") && this.getIntent().hasExtra("isInternalLink"))
						  {
							   i.putExtra("Id",this.getIntent().getStringExtra("Id"));  
							   i.putExtra("isInternalLink", this.getIntent().getBooleanExtra("isInternalLink", false));
						  }
					    
					    
					    TabGroupActivity parentActivity = (TabGroupActivity) getParent(); 
					    AndroidUtils.hideSoftKeyboard(getActivity());
						// Started inside the parent tab group under the name
						// BookingDaySelectionActivity2.
						parentActivity.startChildActivity("BookingDaySelectionActivity2", i);
												
					}
			 else if(in.getStringExtra("root_activity").equalsIgnoreCase("EventDetailActivity2"))
					{
						try {
							
							// The event, service and product branches all open FormViewActivity
							// with the three request extras.
							Intent i = new Intent(getActivity(), FormViewActivity.class);
							i.putExtra("request_type", in.getStringExtra("request_type"));
							i.putExtra("request_section", in.getStringExtra("request_section"));
							i.putExtra("request_item_id", in.getStringExtra("request_item_id"));
							
							AndroidUtils.hideSoftKeyboard(getActivity());
							startActivity(i);
							finish();
							
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
			 else if(in.getStringExtra("root_activity").equalsIgnoreCase("ServiceDetailActivity2"))
					{
						try {
							
							Intent i = new Intent(getActivity(), FormViewActivity.class);
							i.putExtra("request_type", in.getStringExtra("request_type"));
							i.putExtra("request_section", in.getStringExtra("request_section"));
							i.putExtra("request_item_id", in.getStringExtra("request_item_id"));
							// Unlike the event branch, the service and product branches also pass
							// their origin name as root_activity.
							i.putExtra("root_activity", "ServiceDetailActivity2");
							
							AndroidUtils.hideSoftKeyboard(getActivity());
							startActivity(i);
							finish();
							
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
			 else if(in.getStringExtra("root_activity").equalsIgnoreCase("EcomProductDetailActivity2"))
					{
						try {
							
							Intent i = new Intent(getActivity(), FormViewActivity.class);
							i.putExtra("request_type", in.getStringExtra("request_type"));
							i.putExtra("request_section", in.getStringExtra("request_section"));
							i.putExtra("request_item_id", in.getStringExtra("request_item_id"));
							i.putExtra("root_activity", "EcomProductDetailActivity2");
							
							AndroidUtils.hideSoftKeyboard(getActivity());
							startActivity(i);
							finish();																				
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
			 
			   }
			 else
			  {
		   	   
				// can not start the corresponding activity 
		     		unKnownError();
		   	   
			  }
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	} // end of startActivity method
	
	/**
	 * Handles the registration code. "200" posts a login if the network is up, "404" shows the
	 * user-exists alert and any other code shows the unknown-error dialog. The code is never null
	 * here, because getString either returns a value or throws.
	 */
	private void handleFbRegResult(String c,String m,String toast)
	{

		// Dismiss the progress bar and show alert
		if(mProgressDialog != null && mProgressDialog.isShowing())
			{
					mProgressDialog.dismiss();
					mProgressDialog = null;
			}
		
		if(c.equals("200"))
				{	   
					if(haveNetConnection())
						{
						HashMap<String,String> data = new HashMap<String,String>();
					   
						// The login sends the usr value through Md5Encoder as email, together with
						// the same Facebook token and id used for registration.
						data.put("email", Md5Encoder.encode(bundle.getString("usr")));
						data.put("fb_access_token", bundle.getString("fb_access_token"));
						data.put("fb_user_id", bundle.getString("fb_user_id"));
						data.put("appid", IPConstants.app_settings.get("userid"));
						data.put("device_token", AndroidUtils.getDeviceTocken(mContext));
						
						if(gps != null)
						{
							data.put("last_access_lat", new StringBuilder().append(""+gps.getLatitude()).toString());
							data.put("last_access_lng", new StringBuilder().append(""+gps.getLongitude()).toString()); 
						}
						// Cancelling an earlier login keeps a stale reply from replacing the
						// stored profile.
						if(fbAuthTask != null) fbAuthTask.cancel(true);
						fbAuthTask = new FbLoginAuthTask(data);
					try {
						
				    	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) 
				    	    {
				    	    	SDK11.executeOnThreadPool(fbAuthTask, 
										  "http://api.service.example/auth/dofblogin.php?");
				    	    } 
				    	    else 
				    	    {
				    	    	fbAuthTask.execute("http://api.service.example/auth/dofblogin.php?");  
				    	    }
			    	   } 
			    	   catch(RejectedExecutionException e)
					   {}					
		   
				 }
				 else 
				 {
					showAlertBoxForWIFI();
				 }		
				}
		else if(c.equals("404"))
		   {
		   	  userExistedAlert(R.string.user_existed_title,R.string.user_existed_message);

		   }
		 else
		   {
		   	   
		     		unKnownError();
		   	   
		    }
		
	}// End of handleFbRegResult method 
	
	
	/**
	 * Alert for an account that already exists; OK only closes it, and nothing is shown without a
	 * context.
	 */
	private void userExistedAlert(int title, int message)
    {
		if(mContext != null)
		{
    	CustomDialog.Builder alertbox = new CustomDialog.Builder(mContext);
    	alertbox.setTitle(title);
    	alertbox.setMessage(message);
    	alertbox.setIcon(R.drawable.icon_alert);
    	alertbox.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
    	
        alertbox.show();
		}
    }//end of userExistedAlert method
	
	
	  private void fetchUserInfo() 
	    {
	        // Asks Facebook for the current user's profile and passes it to updateUI.
	        final Session currentSession = getSession();
	        
	        if (currentSession != null && currentSession.isOpened()) {
	            if (currentSession != userInfoSession) {
	                Request request = Request.newMeRequest(currentSession, 
	                        new Request.GraphUserCallback() 
	                        {
	                            @Override
	                            public void onCompleted(GraphUser me, Response response) 
	                            {
	                                // Replies for a session that is no longer current are dropped.
	                                if (currentSession == getSession()) 
	                                {
	                                    fbUser = me;
	                                    updateUI();
	                                }
	                            }
	                        });
	                Bundle parameters = new Bundle();
	                // REQUEST_FIELDS limits which profile fields the reply carries.
	                parameters.putString("fields", REQUEST_FIELDS);
	                request.setParameters(parameters);
	                Request.executeBatchAsync(request);
	     
	                // Marked before the reply arrives, so calls in the meantime send nothing new.
	                userInfoSession = currentSession;
	            }
	        } 
	        else {
	        	// Without an open session the user is cleared, and the next updateUI call shows
	        	// the stored or default header.
	        	fbUser = null;
	        }
	        
	    }
	  
	    @Override
	    protected void onSessionStateChange(SessionState state, Exception exception)
	    {
	        // Refetches the profile and redraws the header, then forwards the state change to
	        // statusCallback.
	        fetchUserInfo();
	        updateUI();
	        
	        if(statusCallback != null)
	        statusCallback.call(getSession(), state, exception);
	    }
	    

	    private void startDefaultActivity()
	    {
	    	
	    	// Reads the tab controllers matching YES and YES and converts them to a list of maps
	    	// before passing the cursor to CursorUtils.manageCursor.
	    	Cursor cursor = mDatabaseHelper.getTabControllers("YES","YES");
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = CursorUtils.converter(cursor);
			CursorUtils.manageCursor(cursor);
			
			// Nothing happens when there are no rows or the first row has no android_controller
			// value.
			if(mDataSet != null && mDataSet.size() > 0)
			{
				ConcurrentHashMap<String,String> appMap = mDataSet.get(0);
				
				if(appMap != null && appMap.size() > 0)
				{
					if(appMap.containsKey("android_controller"))
					{
					    String viewName = appMap.get("android_controller");
					    if(StringUtils.isNotEmpty(viewName))
					    onClickStartActivity(viewName);
					}
				}
				
			}
	    	
	    }
	    
	    private void onClickStartActivity(String viewName)
		 {
			
			// Looks up the chosen controller's row and forwards its flags, keys and names as
			// extras.
			Cursor cursor = mDatabaseHelper.getTabController("YES","YES",viewName);
			if(cursor != null && cursor.moveToFirst())
			{
				try{
					
					
					String has_details  = cursor.getString(cursor.getColumnIndex("has_detail"));
					String has_login  = cursor.getString(cursor.getColumnIndex("has_login"));
					String has_internal_login = cursor.getString(cursor.getColumnIndex("has_internal_login"));
					String has_distance = cursor.getString(cursor.getColumnIndex("has_distance"));
					String iconKey = cursor.getString(cursor.getColumnIndex("icon_key"));
					String titleKey = cursor.getString(cursor.getColumnIndex("title_key"));
					String component = cursor.getString(cursor.getColumnIndex("component"));
					String class_component = cursor.getString(cursor.getColumnIndex("class_component"));
					String className = cursor.getString(cursor.getColumnIndex("android_controller"));	
	        	    // NavigationHelper picks the class from has_login, the controller name and the
	        	    // component.
	        	    String classPathName = NavigationHelper.decideActivityName(mContext,has_login, className, component);
						
					  // starting the corresponding activity
					  Intent i = new Intent(getActivity(),Class.forName(classPathName));
					  i.putExtra("hasDetailViewActivity", has_details);
					  i.putExtra("hasLoginAtFirst", has_login);
					  i.putExtra("hasActiveGPS", has_distance);
					  i.putExtra("has_internal_login", has_internal_login);
					  i.putExtra("android_controller", className);
					  i.putExtra("component", component);
					  i.putExtra("class_component", class_component);
					  i.putExtra("title_key", titleKey);
					  i.putExtra("icon_key", iconKey);
					  i.putExtra("fromParent", "no");
					  
					  AndroidUtils.hideSoftKeyboard(getActivity());
					  startActivity(i);
					  finish();
					
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Every non-null cursor is passed to CursorUtils.manageCursor, whether the
					// launch worked, threw, or found no row.
					CursorUtils.manageCursor(cursor);
				}
			 }
			else if(cursor != null)
			{
				CursorUtils.manageCursor(cursor);
			}
		}

		/**
		 * Attached in onStart and removed in onStop. Its call does nothing, so session changes
		 * reach this screen only through onSessionStateChange.
		 */
		private class SessionStatusCallback implements Session.StatusCallback
		{
			@Override
			public void call(Session session, SessionState state, Exception exception)
			{
			}
		}
			
	
		
}
