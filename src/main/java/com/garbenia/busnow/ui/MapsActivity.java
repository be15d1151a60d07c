/*
 * Shows a bus map screen and acts as the view for a presenter, which it creates over a new
 * MapsModel in onCreate. Setup methods such as setContentView, findViews, initMapFragment,
 * downLoadImage and requestPermissions are never called from this class, so the presenter drives
 * their order. Clicks, marker taps, camera moves, permission results and lifecycle events flow
 * back to the presenter. The GoogleMap and the marker and data lists are passed in on each call,
 * so this class holds only widgets, the two marker drawables and the screen width.
 */
package com.garbenia.busnow.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garbenia.busnow.MyApplication;
import com.garbenia.busnow.R;
import com.garbenia.busnow.data.remote.model.Bus;
import com.garbenia.busnow.data.remote.model.BusStop;
import com.garbenia.busnow.impl.MapsMvp;
import com.garbenia.busnow.util.NetworkUtil;

import java.util.ArrayList;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, MapsMvp.MapsView, GoogleMap.OnMarkerClickListener {

	/**
	 * Created in onCreate. Every click, map and lifecycle callback below uses it, so they assume
	 * onCreate has already run.
	 */
	private MapsMvp.MapsPresenter mapsPresenter;

	public static final int PERMS_REQUEST_CODE = 200;
	/**
	 * Status codes passed to the presenter's onPermissionsResult.
	 */
	public static final int PERMISSIONS_FAILED = -1;
	public static final int PERMISSIONS_SUCCESS = 0;
	/**
	 * Both location permissions are requested together, but requestPermissions checks only the
	 * coarse one when deciding whether to ask.
	 */
	public final String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

	private TextView tvTimer;
	private ImageButton imgbtnMyLocation;
	private ImageButton imgbtnTimeTable;
	private ImageButton imgbtnInfo;
	private ImageButton imgbtnBusLocation;
	private Button btnBusStopLocation;

	private Drawable imgBus;
	private Drawable imgBusStop;

	/**
	 * Screen width in pixels, set in onCreate. showBusStopDetail requests stop photos at 65% of
	 * it: 1080 px gives a 702 x 702 request.
	 */
	int width = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Glide clears its disk cache only off the main thread. Any failure while clearing it is only
		// logged, so startup continues.
		new Thread(() -> {
			try {
				Glide.get(MapsActivity.this).clearDiskCache();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();

		// The presenter receives this activity as its view and a fresh model, so markers, flags
		// and the timer start over with each onCreate.
		mapsPresenter = new MapsPresenter(MapsActivity.this, new MapsModel());
		// Runs before width is read below, so anything the presenter triggers synchronously here
		// still sees width as 0.
		mapsPresenter.onCreate();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		width = displaymetrics.widthPixels;
	}

	@Override
	public void initStatusBar() {
		Window w = getWindow();

		// Layout flags let the map draw under the status bar, and LAYOUT_STABLE keeps insets
		// steady when system bars change.
		w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

		// Colouring the status bar needs API 21. Below that, only the layout flags take effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			w.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatusBar));
		}
	}

	@Override
	public void setContentView() {
		// findViews and initMapFragment must run after this, or their lookups return null.
		setContentView(R.layout.activity_maps);
	}

	@Override
	public void findViews() {
		tvTimer = findViewById(R.id.tvTimer);
		imgbtnMyLocation = findViewById(R.id.imgbtnMyLocation);
		imgbtnTimeTable = findViewById(R.id.imgbtnTimeTable);
		imgbtnInfo = findViewById(R.id.imgbtnInfo);
		imgbtnBusLocation = findViewById(R.id.imgbtnBusLocation);
		btnBusStopLocation = findViewById(R.id.btnBusStopLocation);
	}

	@Override
	public void setOnClickListener() {
		btnBusStopLocation.setOnClickListener(click -> mapsPresenter.showBusStopLocationClick());

		imgbtnMyLocation.setOnClickListener(click -> mapsPresenter.showMyLocationClick());

		imgbtnTimeTable.setOnClickListener(click -> mapsPresenter.showTimeTableWebClick());

		imgbtnInfo.setOnClickListener(click -> mapsPresenter.showInfoWebClick());

		// The bus button stays disabled until showBusLocation re-enables it, so taps cannot start
		// overlapping refreshes. If showBusLocation is never reached, the button stays disabled.
		imgbtnBusLocation.setOnClickListener(click -> {
			imgbtnBusLocation.setEnabled(false);
			mapsPresenter.showBusLocationClick();
		});
	}

	@Override
	public void initMapFragment() {
		// The fragment comes from the inflated layout. If it is missing, getMapAsync is never
		// called and onMapReady never fires.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

		if (mapFragment != null) {
			mapFragment.getMapAsync(this);
		}
	}

	@Override
	public void downLoadImage() {
		// Every icon skips both the disk and memory cache, so it is fetched from the network on
		// each call. Until a request finishes, imgBus and imgBusStop stay null, and the marker
		// methods fall back to bundled drawables. Glide calls these listeners on its own thread,
		// so the buttons are changed on the main thread.
		Glide
				.with(MapsActivity.this)
				.load("http://transit.example/busnow1/app_img/icon_bus_stop.png")
				.centerCrop()
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.skipMemoryCache(true)
				.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						// On failure the bundled stop icon is used. Returning false lets Glide
						// continue its normal failure handling.
						imgBusStop = getResources().getDrawable(R.drawable.ic_bus_stop);
						return false;
					}

					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						imgBusStop = resource;
						// Returning true marks the drawable as consumed, so Glide does not pass it
						// on to the target that submit() returns.
						return true;
					}
				})
				.submit();

		Glide
				.with(MapsActivity.this)
				.load("http://transit.example/busnow1/app_img/icon_bus.png")
				.centerCrop()
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.skipMemoryCache(true)
				.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						// Same fallback pattern as the stop icon, applied to the bus icon.
						imgBus = getResources().getDrawable(R.drawable.ic_bus);
						return false;
					}

					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						imgBus = resource;
						return true;
					}
				})
				.submit();

		Glide
				.with(MapsActivity.this)
				.load("http://transit.example/busnow1/app_img/btn_timetable.png")
				.centerCrop()
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.skipMemoryCache(true)
				.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						// The fallback sets the button's image, while a successful download
						// replaces its background instead.
						new Handler(Looper.getMainLooper()).post(() -> imgbtnTimeTable.setImageResource(R.drawable.btn_timetable));
						return false;
					}

					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						new Handler(Looper.getMainLooper()).post(() -> imgbtnTimeTable.setBackground(resource));
						return true;
					}
				})
				.submit();

		Glide
				.with(MapsActivity.this)
				.load("http://transit.example/busnow1/app_img/btn_info.png")
				.centerCrop()
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.skipMemoryCache(true)
				.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						new Handler(Looper.getMainLooper()).post(() -> imgbtnInfo.setImageResource(R.drawable.btn_info));
						return false;
					}

					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						new Handler(Looper.getMainLooper()).post(() -> imgbtnInfo.setBackground(resource));
						return true;
					}
				})
				.submit();

		Glide
				.with(MapsActivity.this)
				.load("http://transit.example/busnow1/app_img/btn_check_bus.png")
				.centerCrop()
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.skipMemoryCache(true)
				.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						// The bus button gets the same split: bundled image on failure, downloaded
						// background on success.
						new Handler(Looper.getMainLooper()).post(() -> imgbtnBusLocation.setImageResource(R.drawable.btn_check_bus));
						return false;
					}

					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						new Handler(Looper.getMainLooper()).post(() -> imgbtnBusLocation.setBackground(resource));
						return true;
					}
				})
				.submit();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Only hands the ready map to the presenter; this class keeps no reference to it.
		mapsPresenter.onMapReady(googleMap);
	}

	@Override
	public void requestPermissions() {
		// If coarse location is already granted, the presenter hears SUCCESS at once. Otherwise
		// the system dialog is shown on API 23 and later.
		int permissionCheck = ContextCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);

		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			// Below API 23, a missing coarse permission leads to no request and no result
			// callback, so the presenter hears nothing.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestPermissions(perms, PERMS_REQUEST_CODE);
			}
		} else mapsPresenter.onPermissionsResult(PERMISSIONS_SUCCESS);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// an interrupted request delivers empty results
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			mapsPresenter.onPermissionsResult(PERMISSIONS_SUCCESS);
		} else {
			mapsPresenter.onPermissionsResult(PERMISSIONS_FAILED);
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Lint is silenced for setMyLocationEnabled, which needs a location permission. The call
	 * throws SecurityException if neither permission is held.
	 */
	@SuppressLint("MissingPermission")
	@Override
	public void initMap(GoogleMap map) {
		map.getUiSettings().setCompassEnabled(false);
		map.getUiSettings().setMyLocationButtonEnabled(false);
		// Only the zoom level is set; the camera target stays where the map starts.
		map.moveCamera(CameraUpdateFactory.zoomTo(17));
		map.setMyLocationEnabled(true);

		// Marker taps go only through onMarkerClick, which consumes them.
		map.setOnMarkerClickListener(MapsActivity.this);
		// Tapping an info window just closes it.
		map.setOnInfoWindowClickListener(marker -> marker.hideInfoWindow());
		map.setOnCameraMoveListener(() -> mapsPresenter.onCameraMove());
	}

	@Override
	public void initBusStopLocation(GoogleMap map, ArrayList<Marker> busStopMarkers, ArrayList<BusStop> busStops) {
		// The downloaded stop icon may still be pending. In that case the bundled icon is used and
		// kept in the field for later calls.
		if (imgBusStop == null) {
			imgBusStop = getResources().getDrawable(R.drawable.ic_bus_stop);
		}

		for (BusStop busStop : busStops) {
			LatLng latLng = new LatLng(busStop.getLatitude(), busStop.getLongitude());

			MarkerOptions markerOptions = new MarkerOptions()
					.position(latLng)
					.title(busStop.getBusStopName())
					.icon(getMarkerIconFromDrawable(imgBusStop));

			busStopMarkers.add(map.addMarker(markerOptions));
		}

		for (Marker busStopMarker : busStopMarkers) {
			busStopMarker.setVisible(false);
		}
	}

	@Override
	public void enableButton() {
		// These buttons stay out of sight until the presenter calls this.
		imgbtnTimeTable.setVisibility(View.VISIBLE);
		imgbtnInfo.setVisibility(View.VISIBLE);
		imgbtnBusLocation.setVisibility(View.VISIBLE);
		btnBusStopLocation.setEnabled(true);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		mapsPresenter.onMarkerClick(marker);
		// Returning true consumes the tap, so the map neither centres on the marker nor opens its
		// info window itself. showBusStopDetail opens the window once a photo loads.
		return true;
	}

	@Override
	public void showBusLocation(GoogleMap map, ArrayList<Marker> busMarkers, ArrayList<Bus> buses) {
		// Falls back to the bundled bus icon while the download is pending.
		if (imgBus == null) {
			imgBus = getResources().getDrawable(R.drawable.ic_bus);
		}

		// Old markers are removed from the map before the list is cleared. Clearing alone would
		// leave them drawn, with no reference left to remove them.
		if (busMarkers.size() != 0) {
			for (int i = 0; i < busMarkers.size(); i++) {
				busMarkers.get(i).remove();
			}
			busMarkers.clear();
		}

		for (Bus bus : buses) {
			// A null entry in the list gets no marker.
			if (bus == null) continue;

			LatLng latLng = new LatLng(bus.getLatitude(), bus.getLongitude());

			MarkerOptions markerOptions = new MarkerOptions()
					.position(latLng)
					.icon(getMarkerIconFromDrawable(imgBus));

			busMarkers.add(map.addMarker(markerOptions));
			// The camera follows each bus in turn, so with several buses it ends on the last one.
			// With none, it does not move.
			map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		}

		imgbtnBusLocation.setEnabled(true);
	}

	@Override
	public void showTimer(String timer) {
		tvTimer.setText(timer);
	}

	@Override
	public void showMyLocation(GoogleMap map) {
		// getMyLocation is null until a location fix exists, and then the tap does nothing.
		if (map.getMyLocation() == null) return;

		LatLng latLng = new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude());
		map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(16).build()));
	}

	@Override
	public void showBusStopLocation(ArrayList<Marker> busStopMarkers) {
		for (Marker busStopMarker : busStopMarkers) {
			busStopMarker.setVisible(true);
		}
		// The label names the action the next tap will take; hideBusStopLocation swaps it back.
		btnBusStopLocation.setText(R.string.hideBusStopMarkers);
	}

	@Override
	public void hideBusStopLocation(ArrayList<Marker> busStopMarkers) {
		for (Marker busStopMarker : busStopMarkers) {
			busStopMarker.setVisible(false);
		}
		btnBusStopLocation.setText(R.string.showBusStopMarker);
	}

	@SuppressLint("CheckResult")
	@Override
	public void showBusStopDetail(GoogleMap map, Marker marker, ArrayList<Marker> busStopMarkers, ArrayList<BusStop> busStops) {
		// The camera moves at once, below. The info window opens only after the stop photo
		// arrives.
		CameraPosition cameraPosition = new CameraPosition.Builder().target(marker.getPosition()).zoom(16).build();

		// With no connection the photo is skipped and no info window opens, so only the camera
		// moves.
		if (NetworkUtil.isConnected(MyApplication.getInstance())) {
			int i = 0;
			for (Marker m : busStopMarkers) {
				if (m.equals(marker)) {
					// Index i counts stop markers until the match. It picks the stop from busStops
					// at that same position, so both lists must share one order.
					Glide
							.with(MapsActivity.this)
							.load(busStops.get(i).getImage())
							.override((int) (width * 0.65), (int) (width * 0.65))
							.centerCrop()
							.listener(new RequestListener<Drawable>() {
								@Override
								public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
									// If the photo fails, the info window stays closed.
									return false;
								}

								@Override
								public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
									// A new adapter holding this stop's photo is installed before
									// the window opens, so the window shows the tapped stop's
									// image. This is posted to the main thread because the map
									// must be touched there.
									new Handler(Looper.getMainLooper()).post(() -> {
										InfoWindowAdapter infoWindowAdapter = new InfoWindowAdapter(MapsActivity.this, resource);
										map.setInfoWindowAdapter(infoWindowAdapter);
										marker.showInfoWindow();
									});
									return true;
								}
							})
							.submit();

					// Stops at the first match. A marker not in busStopMarkers loads nothing.
					break;
				}
				i++;
			}
		}

		// Runs before the asynchronous photo request finishes.
		map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	@Override
	public void showTimeTableWeb() {
		Uri uri = Uri.parse("http://transit.example/busnow1/view_timetable.php");
		// startActivity throws ActivityNotFoundException if no app can handle ACTION_VIEW for this
		// URL.
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	@Override
	public void showInfoWeb() {
		Uri uri = Uri.parse("http://transit.example/busnow1/view_nearby.php");
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The presenter hooks run after the framework's own lifecycle work.
		mapsPresenter.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mapsPresenter.onStop();
	}

	@Override
	public void toast(String info) {
		Toast.makeText(MapsActivity.this, info, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Draws the drawable at its intrinsic size into an ARGB bitmap for use as a marker icon. The
	 * drawable must report a positive intrinsic width and height, because createBitmap rejects
	 * sizes of zero or less.
	 */
	private BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable) {
		Canvas canvas = new Canvas();
		Bitmap bitmap = Bitmap.createBitmap(
				drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return BitmapDescriptorFactory.fromBitmap(bitmap);
	}
}
