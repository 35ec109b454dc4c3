/*
 * Shows one category of stored locations as pins on a Google map, together with a marker and
 * circle for the device position passed in the intent. onCreateContentView reads the intent
 * extras, queries the locations into a cursor and a list of string maps, and starts a reverse
 * geocoder for the current position when online. Once OpenGL and Play Services checks pass, it
 * places the markers and frames them all in a bounds camera update. The header zoom buttons switch
 * between that framing and a close-up of the current position. Info windows are built on demand
 * from the list of maps, and tapping one opens the detail screen for the last location whose
 * window was built.
 */
package com.zentetix.v2.activities.locations;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cydaria.helper.NiceSupportMapFragment;
import com.zentetix.services.ReverseGeoCoder;
import com.zentetix.v2.activities.detailview.LocationDetailActivity2;
import com.zentetix.v2.androidlib.IPoi;
import com.zentetix.v2.androidlib.ZenteTixActivity;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.imageloaders.ImageUtils;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.OpenGLHelper;
import com.zentetix.v2.utils.StringsUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

public final class LocationsOnMapActivity2 extends ZenteTixActivity implements IPoi

{
	/**
	 * Row limit read from the "updated_loc" extra, -1 when absent, and passed to the category
	 * query.
	 */
	private int					  updateLimit;
	private TextView              tvSubtitle, tvTitle;
	private ImageView             imgSmallpic;
    /**
     * Latest text from the reverse geocoder; read again each time zoom-in is pressed or the
     * current-position info window is built.
     */
    private String curAddress;
    private LatLng                  curLatLng;
    /**
     * First marker added to the map, so its id is the "m0" that the info window code treats as the
     * current position.
     */
    private Marker          curMarker;
	
	/**
	 * Bounds framing of all markers plus the current position; zoom-out animates back to it.
	 */
	private CameraUpdate cameraUpdate;
	private Button zoomInBtn, zoomOutBtn;
	/**
	 * Rows of the category query; the marker loop walks it after converter() has already read it.
	 */
	private Cursor cursor;
	private RelativeLayout map_container;
	
	private ReverseGeoCoder reverseGeoCoder;
	
	/**
	 * Zoom-in needs a nonzero current latitude, a geocoder and a map; otherwise an offline toast
	 * is shown instead.
	 */
	private final View.OnClickListener btnZoomIn = new View.OnClickListener()
	{
        @Override
        public void onClick(View view)
        {
            if (currentLat != 0.0 && currentLat != 0.0 && reverseGeoCoder != null && googleMap != null)
            {
                curAddress = reverseGeoCoder.getAddress();

                // With no address the camera still centers and zooms, but no info window is opened
                // and the animation is slower (3000 ms against 2000 ms).
                if (StringsUtils.isEmpty(curAddress))
                {
                    zoomInBtn.setVisibility(View.GONE);
                    zoomOutBtn.setVisibility(View.VISIBLE);
                    // The camera is centered first so that the later zoom animation happens around
                    // the current position.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(curLatLng));
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(18), 3000, null);
                }
                else
                {
                    zoomInBtn.setVisibility(View.GONE);
                    zoomOutBtn.setVisibility(View.VISIBLE);

                    if (curMarker != null)
                    {
                        curMarker.showInfoWindow();
                    }

					googleMap.moveCamera(CameraUpdateFactory.newLatLng(curLatLng));
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(18), 2000, null);
                }
            }
            else
            {
                showOfflineToast4();
            }
        }
	};
	
	
	/**
	 * Reverses zoom-in: the buttons swap back and the camera returns to the saved bounds framing.
	 */
	private final View.OnClickListener btnZoomOut = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			zoomInBtn.setVisibility(View.VISIBLE);
			zoomOutBtn.setVisibility(View.GONE);
			googleMap.animateCamera(cameraUpdate, 2000, null);
			
			if (curMarker != null)
			{
				curMarker.hideInfoWindow();
			}
		}
	};
	
	/**
	 * Shared between the info window adapter, which sets it, and the click listener, which sends
	 * it to the detail screen.
	 */
	private String uniqueID = "";
	/**
	 * One map of strings per location row ("address", "name", "image", "uniqueid"), looked up by
	 * marker index in the info window adapter.
	 */
	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mMapDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locations_on_map,R.id.map_layout);
		overridePendingTransition(R.anim.fade_in, 0);
		// map_container has to be found before onCreateContentView, because that method hides it
		// on the OpenGL failure path.
		map_container = (RelativeLayout) findViewById(R.id.map_container);
		onCreateContentView();
	}
	
	@Override
	public void onCreateContentView()
	{
        try
        {
            zoomInBtn  = (Button) header.findViewById(R.id.img_btn1);
            zoomOutBtn = (Button) header.findViewById(R.id.img_btn2);

            // MULTIPLY tints the button backgrounds with the configured navbar color while keeping
            // their shading.
            final PorterDuff.Mode PORTER_DUFF = PorterDuff.Mode.MULTIPLY;

            zoomInBtn.getBackground().setColorFilter(HackyColorParser.parseColor(IPConstants.app_settings.get("app_navbar_color")), PORTER_DUFF);
            zoomOutBtn.getBackground().setColorFilter(HackyColorParser.parseColor(IPConstants.app_settings.get("app_navbar_color")), PORTER_DUFF);

            zoomInBtn.setVisibility(View.VISIBLE);
            zoomInBtn.setOnClickListener(btnZoomIn);
            zoomOutBtn.setOnClickListener(btnZoomOut);
            mBackButton.setVisibility(View.VISIBLE);
            mBackButton.setOnClickListener(backListener);

            if (IPConstants.app_settings.containsKey("app_custom_locations_bg"))
            {
                bgContainer.loadImage(IPConstants.app_settings.get("app_custom_locations_bg"), true, null);
            }

            int getVersion = OpenGLHelper.getVersionFromPackageManager(mContext);

            // Any OpenGL version other than 2 hides the map and leaves the screen through a
            // dialog. Returning here also skips the cursor handling and dismissPBar at the end of
            // this method.
            if (getVersion != 2)
            {
                map_container.setVisibility(View.GONE);
                showOpenGLDialogAndBack(mContext);
                return;
            }

			try
			{
                // Only NumberFormatException is caught by the outer try; this inner try keeps
                // query and extra errors from ending the setup, leaving the coordinates at their
                // defaults.
                updateLimit         = in.getIntExtra("updated_loc", -1);
				String categoryName = in.getStringExtra("category");
				String tableName    = in.getStringExtra("table");

				cursor = mDatabaseHelper.getLocationsByCategory(tableName, categoryName, updateLimit);
                mMapDataSet = converter(cursor);
                currentLat = in.getDoubleExtra("CurLat", 0.0);
                currentLng = in.getDoubleExtra("CurLng", 0.0);
				curLatLng = new LatLng(currentLat, currentLng);

				// The geocoder is created only when the current latitude is nonzero and the
				// network is up. Every later use of reverseGeoCoder depends on that.
				if (currentLat != 0.0 && currentLat != 0.0)
				{
					String API = "http://maps.googleapis.com/maps/api/geocode/json?&sensor=true" + "&latlng=" + currentLat + "," + currentLng;
					
					if (haveNet)
					{
						reverseGeoCoder = new ReverseGeoCoder(API);
					}
				}				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			try
			{
				int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
	
				NiceSupportMapFragment fm =(NiceSupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapFragment);				
				View mapView = fm.getView();
				
				// Without Play Services the map view is hidden and the platform error dialog is
				// shown, using request code 10.
				if(status != ConnectionResult.SUCCESS)
				{
					try 
					{
						if (mapView != null)
						{
							mapView.setVisibility(View.GONE);
						}
	
						int requestCode = 10;
						Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
						dialog.show();	
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					// The map is set up only when online; offline, the map view is hidden and
					// googleMap stays unset, so the zoom buttons fall back to the toast.
					if (haveNet)
					{
						try
						{
							googleMap = fm.getMap();
							
							if (mapView != null && googleMap != null)
							{
								mapView.setVisibility(View.VISIBLE);

								UiSettings ui = googleMap.getUiSettings();
								ui.setMyLocationButtonEnabled(true);
								ui.setRotateGesturesEnabled(true);
								ui.setCompassEnabled(true);
								ui.setZoomGesturesEnabled(true);
								// The built-in zoom controls are off because the header zoom
								// buttons take their place.
								ui.setZoomControlsEnabled(false);

								// Both pin icons are scaled to 70 percent of the drawable size
								// before being turned into map descriptors.
								BitmapDescriptor marker_icon = BitmapDescriptorFactory.fromBitmap(((BitmapDrawable)BitmapLoader.getScaledImageDrawable(R.drawable.icon_pushpin_green, 0.7f, getActivity())).getBitmap());

								BitmapDescriptor curLocMarker_icon = 
				 						           BitmapDescriptorFactory.fromBitmap(((BitmapDrawable)BitmapLoader.getScaledImageDrawable(R.drawable.markercurloc, 0.7f, getActivity())).getBitmap());	
								
								// This must be the first addMarker call: the adapter and click
								// listener recognise the current position only by the id "m0".
								curMarker = googleMap.addMarker(new MarkerOptions().position(curLatLng).icon(curLocMarker_icon));
								curMarker.showInfoWindow();

								// The circle has a 10 meter radius around the current position and
								// a light grey outline.
								CircleOptions circleOptions = new CircleOptions().center(curLatLng).radius(10);
								googleMap.addCircle(circleOptions.strokeColor(Color.LTGRAY));
								
								LatLngBounds.Builder builder = new LatLngBounds.Builder();
									
								cursor.moveToFirst();

								// Each row gets a pin and widens the bounds. A row that throws
								// NumberFormatException is skipped and adds no marker.
								while (!cursor.isAfterLast())
								{
									try
									{
										LatLng latLng = new LatLng(cursor.getDouble(cursor.getColumnIndex("lat")), 
										                           cursor.getDouble(cursor.getColumnIndex("lng")));
										
										googleMap.addMarker(new MarkerOptions().position(latLng).icon(marker_icon));
										builder.include(latLng);
									}
									catch (NumberFormatException e)
									{
										e.printStackTrace();
									}

									cursor.moveToNext();
								}

								// Including the current position means the builder always has at
								// least one point, so build() does not throw even when the cursor
								// is empty.
								builder.include(curLatLng);
								LatLngBounds bounds = builder.build();

								// The frame is the screen size minus 80 px wide and 150 px high,
								// with 25 px padding. For example, a 1080x1920 screen gives a
								// 1000x1770 frame.
								cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, widthDevice - 80, heightDevice - 150, 25);
								googleMap.animateCamera(cameraUpdate, 3000, null);

								googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
								{
									@Override
									public View getInfoWindow(Marker marker)
									{
										// Returning null keeps the default window frame; only the
										// contents come from getInfoContents.
										return null;
									}

									@Override
									public View getInfoContents(Marker marker)
									{
										View v = null;

										// Location markers are matched to rows by their id number
										// minus one. For example, "m3" gives substring "3", then
										// 3, then index 2, the third map in mMapDataSet.
										if (!marker.getId().equals("m0"))
										{
											try
											{
												v = mLayoutInflater.inflate(R.layout.info_window_layout, null);
												String markerId = marker.getId();
														
												if (StringsUtils.isNotEmpty(markerId) && v != null)
												{
													String id = markerId.substring(1);

													int idd = Integer.valueOf(id);
													int ids = idd - 1;

													if (ids >= 0 && mMapDataSet != null && mMapDataSet.size() != 0)
													{
														ConcurrentHashMap<String, String> mapMap = mMapDataSet.get(ids);

														String addres   = mapMap.get("address");
														String title    = mapMap.get("name"); 
														String imgSmall = mapMap.get("image");
														// Stored in the shared field, so a later info window
														// click opens whichever location was rendered last.
														uniqueID  = mapMap.get("uniqueid");

														tvTitle    = (TextView)v.findViewById(R.id.title);
														tvSubtitle = (TextView)v.findViewById(R.id.subtitle);
														imgSmallpic = (ImageView)v.findViewById(R.id.smallpic);

														if (tvTitle != null && tvSubtitle != null && imgSmallpic != null)
														{
															// The views are filled only when name, address and
															// image are all present; otherwise the inflated
															// layout is returned unfilled.
															if (addres != null && title != null && imgSmall != null)
															{
																bindInfoMarkerView(title, addres, imgSmall, imgSmallpic);
															}
														}
													}
													else
													{
														// A null return lets the map fall back to its
														// default window for this marker.
														v = null;
													}
												}
											}
											catch (Exception e)
											{
												e.printStackTrace();
											}
										}
										else
										{
											// The current-position window is built only when the
											// geocoder has returned a non-empty address; otherwise
											// v stays null.
											if (currentLat != 0.0 && currentLat != 0.0)
											{
												try
												{
													curAddress = reverseGeoCoder.getAddress();

													if (StringsUtils.isNotEmpty(curAddress))
													{														
														v = mLayoutInflater.inflate(R.layout.info_current_location, null);
														TextView ivMarker = (TextView) v.findViewById(R.id.ivAddress);
														ivMarker.setVisibility(View.VISIBLE);
														
														TextView tvAddressTitle = (TextView) v.findViewById(R.id.currentPlaceTitle);
														// In this layout the address text stands alone: the
														// title and the disclosure icon are hidden, and a
														// marker glyph is shown instead.
														tvAddressTitle.setVisibility(View.GONE);
														
														TextView tvAddress = (TextView) v.findViewById(R.id.currentLocaionAddress);
														tvAddress.setText(curAddress);
														
														if (IPConstants.app_settings.containsKey("app_std_title_table_size"))
														{
															tvAddress.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_table_size")));
														}
														
														if (IPConstants.app_settings.containsKey("app_std_title_table_color"))
														{
															tvAddress.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_table_color")));																	
														}
														
														if (IPConstants.app_settings.containsKey("app_std_title_table_font_android"))
														{
															Typeface tvTitleTypeface = Typeface.createFromAsset(getAssets(),"fonts/" + IPConstants.app_settings.get("app_std_title_table_font_android"));
															tvAddress.setTypeface(tvTitleTypeface);
														}

														TextView ivDisclosure = (TextView) v.findViewById(R.id.disclosure_icon);
														ivDisclosure.setVisibility(View.GONE);
														
														// The glyphs are text drawn with webFont, so they
														// need the icon font to be loaded.
														if (webFont != null)
														{
															ivMarker.setTypeface(webFont);
															ivMarker.setTextColor(getResources().getColor(R.color.grey));
															ivMarker.setTextSize(20);
															ivMarker.setText(Html.fromHtml(StringsUtils.getIconCharacter("f041")));
															
															if (ivDisclosure.getVisibility() == View.VISIBLE)
															{
																ivDisclosure.setTypeface(webFont);
																ivDisclosure.setTextColor(getResources().getColor(R.color.grey));
																ivDisclosure.setTextSize(20);
																ivDisclosure.setText(Html.fromHtml(StringsUtils.getIconCharacter("f138")));
															}
														}
													}
												}
												catch (Exception e)
												{
													e.printStackTrace();
												}
											}
										}

										return v;
									}
								});

								googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
								{
									@Override
									public void onInfoWindowClick(Marker marker)
									{
										// The current-position marker has no detail screen, so
										// taps on "m0" are ignored.
										if (!marker.getId().equals("m0"))
										{
											final Intent in = new Intent(LocationsOnMapActivity2.this, LocationDetailActivity2.class);
											// The detail screen gets id 0 and is located by the
											// "uniqueid" extra instead.
											in.putExtra("id", 0);
											in.putExtra("uniqueid", uniqueID);
												
											if(uniqueID != null)
											{
												startActivity(in);
											}
										}
									}
								});
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}						
					}
					else
					{
						// No Internet
						if (mapView != null)
						{
							mapView.setVisibility(View.GONE);
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			CursorUtils.manageCursor(cursor);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}

		dismissPBar();		
	}
	
	/**
	 * Fills the info window title, subtitle and thumbnail views, which were just inflated by
	 * getInfoContents. The image is fetched and set before the adapter returns, which matters
	 * because the map draws an info window as a still image.
	 */
	public void bindInfoMarkerView(String sName, String sAddress, String sImage, ImageView imgSmallpic)
	{		
		if (IPConstants.app_settings.containsKey("app_std_title_table_uppercase") && IPConstants.app_settings.get("app_std_title_table_uppercase").equalsIgnoreCase("yes"))
		{
			if (StringUtils.isNotEmpty(sName))
			{
				tvTitle.setText(sName.toUpperCase());
			}
		}
		else
		{	
			if (StringUtils.isNotEmpty(sName))
			{
				tvTitle.setText(sName);
			}
		}
		
		if (StringUtils.isNotEmpty(sAddress))
		{
			tvSubtitle.setText(StringsUtils.capitalizeFirstLetters(sAddress));
		}
		else
		{
			tvSubtitle.setVisibility(View.GONE);
		}
		
		// The thumbnail is loaded only when there is an image name and a live connection.
		if (StringUtils.isNotEmpty(sImage) && haveNetConnection())
		{
			String image_size = "60x60";
			String source_image = "";

			try
			{
				// The size is the configured row image width and height times the screen density,
				// plus "c". For example, 50 and 40 at density 2 give "100x80c". A missing or
				// non-numeric setting keeps "60x60".
				image_size = String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width"))  * density)) 
						+ "x" 
						+ String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * density)) 
						+ "c";
			}
		    catch (NumberFormatException e)
		    {
			    e.printStackTrace();
		    }
			
			// If the flag is absent, a fixed 70x70c size is used. If the flag is "yes", the
			// uniqueID is put into the path. If the flag or uniqueID is empty, source_image keeps
			// its initial value.
			if (IPConstants.app_settings.containsKey("app_aggregation_flag"))
			{
				String flagAggr = IPConstants.app_settings.get("app_aggregation_flag");
				
				if (StringsUtils.isNotEmpty(flagAggr) && StringsUtils.isNotEmpty(uniqueID))
				{
					if (flagAggr.trim().equalsIgnoreCase("yes"))
					{
						source_image = "http://images.example/" + IPConstants.app_settings.get("userid") + "/" + uniqueID + "/" + image_size + "/" + sImage;
					}
					else
					{
						source_image = "http://images.example/" + IPConstants.app_settings.get("userid") + "/" + image_size + "/" + sImage;
					}
				}
			}
			else
			{
				source_image = "http://images.example/" + IPConstants.app_settings.get("userid") + "/" + "70x70c" + "/" + sImage;
			}
												
			// A border color of "clear" means a transparent background behind the thumbnail; any
			// other value is parsed as a color.
			if(!IPConstants.app_settings.get("app_std_img_border_color").equalsIgnoreCase("clear"))
			{				   
				imgSmallpic.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_img_border_color")));
			}
			else
			{			   			    			
				imgSmallpic.setBackgroundColor(Color.TRANSPARENT);
			}
			
            try
            {
                Log("IMAGE URL: " + source_image);
				// The fetch returns the bitmap directly, so it is in the view before the window is
				// drawn; a null result leaves the image empty.
				Bitmap bitmap = ImageUtils.fetchImage(source_image);

                if (bitmap != null)
                {
					imgSmallpic.setImageBitmap(bitmap);
                }
            }
			catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
		}
		else
		{
			// Нет картинки или сети для Info Window'a
			imgSmallpic.setBackgroundColor(Color.TRANSPARENT);
		}
	}
		
	/**
	 * Stops any running camera animation and then ends the analytics session that onStart opened.
	 */
	@Override
    protected void onStop()
    {
		if (googleMap != null)
		{
			googleMap.stopAnimation();
		}
    	
         FlurryAgent.onEndSession(this);
         super.onStop();
    }
    
    @Override
    protected void onStart()
    {
         super.onStart();
         // Opens the analytics session that onStop closes, so the two stay paired across each
         // visible period.
         FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
	
	@Override
	protected void onPause()
	{
		// A long camera animation (up to 3000 ms) would otherwise keep running after the screen is
		// left.
		if (googleMap != null)
		{
			googleMap.stopAnimation();
		}

		super.onPause();
	}
	
	@Override
	public void onBackPressed()
	{
		// The fade-out transition has to be set right after leaving the screen so that it replaces
		// the default exit animation.
		super.onBackPressed();
		overridePendingTransition(0, R.anim.fade_out);
		
		// Clear MAP
		if (googleMap != null)
		{
			googleMap.stopAnimation();
			// Removes every marker, circle and listener-bound window from the map as the screen
			// closes.
			googleMap.clear();
		}
	}
	
	/**
	 * Hides the map container and shows it again after 3100 ms, just after the 3000 ms bounds
	 * animation, then dismisses the progress bar.
	 */
	void showMapView()
    {
		map_container.setVisibility(View.GONE);
		
		final Timer mTimerFinish = new Timer();
		mTimerFinish.schedule(new TimerTask()
        {
        	@Override
			public void run()
        	{
        		// The Timer runs on a background thread, so the view changes are posted to the UI
        		// thread.
        		runOnUiThread(new Runnable()
	        	{
        			@Override
					public void run()
        			{
	        			map_container.setVisibility(View.VISIBLE);
	        			dismissPBar();				
					}				
				});
        		// Cancelling after the single run frees the timer thread, which would otherwise
        		// stay alive.
        		mTimerFinish.cancel();
        	}			
		},
		3100);
    }
}
