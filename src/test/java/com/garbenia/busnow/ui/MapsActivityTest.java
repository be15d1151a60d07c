/*
 * Drives MapsActivity under Robolectric against a TransitApiServer serving stubs/transit-api,
 * which the app reaches through the JVM's http proxy properties, and checks what the screen shows
 * and does. setUp routes Rx's computation scheduler to one TestScheduler before any launch, and
 * tearDown stops the current server, Glide and the Rx hook so each test starts fresh. Server
 * replies come back on real threads, so waitFor polls the main looper under a ten-second limit,
 * and settle waits half a second before a test asserts that something did not happen. Markers are
 * read through the map's host methods: stops are the titled markers and the bus is the untitled
 * one.
 */
package com.garbenia.busnow.ui;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garbenia.busnow.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import transitapi.TransitApiServer;

/**
 * The app's jobs through MapsActivity, as the app joins it, against the transit API stand-in. The clock and the
 * bus refresh run on Rx's computation scheduler, whose time the test moves.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

	/**
	 * Root the server reads from; the slow server in the icon test resolves request paths directly
	 * against it, so files here sit at their request paths.
	 */
	private static final Path STAND_IN = Paths.get("stubs/transit-api");
	/**
	 * Folder under a root that holds stops.json and buses.json; the bus test rewrites buses.json
	 * here between refreshes.
	 */
	private static final String DATA = "busnow1/data";

	/**
	 * A new empty folder for each test, deleted afterwards, so serveDataCopy never finds files
	 * left by another test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Returned for every computation-scheduler lookup, so timers move only when tick advances it;
	 * its time starts at zero.
	 */
	private final TestScheduler clock = new TestScheduler();
	/**
	 * Tests that stop the server always put a running one back through serve, because tearDown
	 * stops whichever server this field holds.
	 */
	private TransitApiServer server;
	private ActivityController<MapsActivity> controller;
	private MapsActivity activity;
	private GoogleMap map;

	@Before
	public void setUp() throws IOException {
		// The handler ignores the default scheduler and returns clock; it must be in place before
		// launch so the timers the activity starts land on clock.
		RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
		// Port 0 lets the server take a free port, which serve reads back through server.port().
		serve(STAND_IN, 0);
	}

	@After
	public void tearDown() {
		server.stop();
		// Drops Glide's singleton along with its caches, so an image loaded in one test cannot
		// answer a later test's fetch.
		Glide.tearDown();
		RxJavaPlugins.reset();
	}

	/** The stand-in on root, and the device's http proxy pointed at it. */
	private void serve(Path root, int port) throws IOException {
		server = new TransitApiServer(root, port);
		// The JVM's default proxy selector reads these properties, so the app's plain http
		// requests, whatever their host, reach this server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** Serves a copy of the stand-in's data alone (no icons, no photos) and gives its root. */
	private Path serveDataCopy() throws IOException {
		// The old server is stopped first; the new one gets a fresh port and the proxy properties
		// are rewritten to match it.
		server.stop();
		Path root = folder.getRoot().toPath();
		// Files.copy does not create parent folders, so the data folder is made first.
		Files.createDirectories(root.resolve(DATA));
		// Only these two files are copied, so every icon or photo fetch finds nothing on this
		// root.
		for (String file : new String[] {"stops.json", "buses.json"}) {
			Files.copy(STAND_IN.resolve(DATA).resolve(file), root.resolve(DATA).resolve(file));
		}
		serve(root, 0);
		return root;
	}

	/** Launches the screen and lets the map get ready; allowed: the user gave location before. */
	private void launch(boolean allowed) {
		if (allowed) {
			// Granted before the activity is built, so its start already finds the permission;
			// stopsLoadAsHiddenMarkers then checks that no request was made.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
		}
		// setup() runs create, start, resume and makes the activity visible.
		controller = Robolectric.buildActivity(MapsActivity.class).setup();
		activity = controller.get();
		// Runs the callback that getMapAsync posted to the main looper, so the map is ready before
		// getMap is read.
		shadowOf(getMainLooper()).idle();
		map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** Launches with location allowed and waits for the stops and the first bus position. */
	private void launchAndLoad() throws InterruptedException {
		launch(true);
		// tick(0) fires the tasks due at time zero without moving the clock, which starts the
		// first refresh.
		tick(0);
		waitFor(() -> bus() != null && stops().size() == 3);
	}

	private void tick(int seconds) {
		clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
		// Results delivered on the main thread wait in its looper, so idling after the advance
		// lets them reach the screen before the test reads it.
		shadowOf(getMainLooper()).idle();
	}

	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10_000;
		// The condition is checked before any idle, so one that already holds returns at once;
		// otherwise the loop idles every 20 ms and fails with "timed out" after 10,000 ms.
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
	}

	/** Lets whatever the app started in the background come back for half a second. */
	private void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 500;
		// The condition only checks the time, so this idles the looper for the whole half second;
		// tests use it before asserting that nothing changed.
		waitFor(() -> System.currentTimeMillis() >= end);
	}

	private List<Marker> stops() {
		return map.getMarkers().stream().filter(marker -> marker.getTitle() != null).collect(Collectors.toList());
	}

	/** The bus marker: the one marker with no title, or null; never more than one. */
	private Marker bus() {
		List<Marker> buses = map.getMarkers().stream().filter(marker -> marker.getTitle() == null).collect(Collectors.toList());
		// More than one untitled marker fails here, which catches a new bus marker added while the
		// old one stays.
		assertTrue(buses.size() <= 1);
		return buses.isEmpty() ? null : buses.get(0);
	}

	private String clockText() {
		return ((TextView) activity.findViewById(R.id.tvTimer)).getText().toString();
	}

	private PermissionsRequest answerPermissions(int result) {
		// Robolectric only records the request, so the result is handed to the activity here, with
		// the same value for each requested permission; with no recorded request this throws a
		// NullPointerException.
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		int[] results = new int[request.requestedPermissions.length];
		Arrays.fill(results, result);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		return request;
	}

	private static void assertAt(double latitude, double longitude, LatLng position) {
		// Positions are compared within 1e-9 degrees.
		assertEquals(latitude, position.latitude, 1e-9);
		assertEquals(longitude, position.longitude, 1e-9);
	}

	@Test
	public void startOnlineShowsTheScreenSetsUpTheMapAndFetchesTheIcons() throws Exception {
		// Robolectric reports a connected network by default, so the screen starts online but
		// without the location permission.
		launch(false);

		assertEquals(ContextCompat.getColor(activity, R.color.colorStatusBar), activity.getWindow().getStatusBarColor());
		TextView busStopButton = activity.findViewById(R.id.btnBusStopLocation);
		// The stops button stays disabled until the stops arrive, which needs the permission this
		// test never answers.
		assertFalse(busStopButton.isEnabled());
		assertEquals(activity.getString(R.string.showBusStopMarker), busStopButton.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imgbtnMyLocation).getVisibility());
		assertNotNull(shadowOf(activity).getLastRequestedPermission());
		for (int id : new int[] {R.id.imgbtnTimeTable, R.id.imgbtnInfo, R.id.imgbtnBusLocation}) {
			View button = activity.findViewById(id);
			assertNotEquals(View.VISIBLE, button.getVisibility());
			// The three buttons stay hidden while their backgrounds are fetched and set as
			// bitmaps.
			waitFor(() -> button.getBackground() instanceof BitmapDrawable);
		}
	}

	@Test
	public void buttonImagesFetchedOnceTheScreenIsDrawnLeaveTheButtonsShownWithTheStops() throws Exception {
		// a slow network: the stand-in's port takes the icon requests and answers them once started
		int port = server.port();
		// The same port is reused so the proxy properties still point at it.
		server.stop();
		// Bound but not yet started, the socket accepts connections without answering them, so
		// icon requests made during launch wait.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		slow.createContext("/", exchange -> {
			// Reads the file at the request path, minus its leading slash, under STAND_IN, and
			// always answers 200.
			byte[] image = Files.readAllBytes(STAND_IN.resolve(exchange.getRequestURI().getPath().substring(1)));
			exchange.sendResponseHeaders(200, image.length);
			exchange.getResponseBody().write(image);
			exchange.close();
		});
		launch(false);
		// Started only after launch, so the images arrive after the screen is laid out.
		slow.start();
		for (int id : new int[] {R.id.imgbtnTimeTable, R.id.imgbtnInfo, R.id.imgbtnBusLocation}) {
			View button = activity.findViewById(id);
			waitFor(() -> button.getBackground() instanceof BitmapDrawable);
		}
		slow.stop(0);
		// The usual server comes back on the same port, ready for the stop list that follows the
		// grant.
		serve(STAND_IN, port);

		answerPermissions(PackageManager.PERMISSION_GRANTED);
		waitFor(() -> stops().size() == 3);
		settle();
		for (int id : new int[] {R.id.imgbtnTimeTable, R.id.imgbtnInfo, R.id.imgbtnBusLocation}) {
			// A width above zero shows each button still takes space once the stops have loaded.
			assertTrue(activity.findViewById(id).getWidth() > 0);
		}
	}

	@Test
	public void startOfflineSetsUpNoMapAndFetchesNothing() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, ConnectivityManager reports null, which NetworkUtil.isConnected
		// treats as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		launch(false);
		settle();

		// The test expects no permission request and no icon fetched while offline.
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertFalse(activity.findViewById(R.id.imgbtnInfo).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void iconsFallBackToTheBundledImagesWhenTheirFetchFails() throws Exception {
		// Icons and photos are absent from this root, so every image fetch fails.
		serveDataCopy();
		launchAndLoad();

		// The markers are compared by width with the bundled ic_bus and ic_bus_stop drawables.
		assertEquals(activity.getResources().getDrawable(R.drawable.ic_bus).getIntrinsicWidth(), bus().getIcon().getBitmap().getWidth());
		assertEquals(activity.getResources().getDrawable(R.drawable.ic_bus_stop).getIntrinsicWidth(), stops().get(0).getIcon().getBitmap().getWidth());
		for (int id : new int[] {R.id.imgbtnTimeTable, R.id.imgbtnInfo, R.id.imgbtnBusLocation}) {
			ImageView button = activity.findViewById(id);
			// The bundled images are checked through the buttons' image drawables, not their
			// backgrounds.
			waitFor(() -> button.getDrawable() != null);
		}
	}

	@Test
	public void allowingLocationSetsUpTheMapAndStartsStopsClockAndBus() throws Exception {
		launch(false);
		PermissionsRequest request = answerPermissions(PackageManager.PERMISSION_GRANTED);
		tick(0);

		// The request lists the fine permission first, then the coarse one.
		assertEquals(Arrays.asList(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), Arrays.asList(request.requestedPermissions));
		assertFalse(map.getUiSettings().isCompassEnabled());
		assertFalse(map.getUiSettings().isMyLocationButtonEnabled());
		assertEquals(17, map.getCameraPosition().zoom, 0);
		assertTrue(map.isMyLocationEnabled());
		// The clock shows 10 once tick(0) runs.
		assertEquals("10", clockText());
		waitFor(() -> bus() != null && stops().size() == 3);
	}

	@Test
	public void denyingLocationOrInterruptingTheRequestStartsNothingEvenOnResume() throws Exception {
		launch(false);
		answerPermissions(PackageManager.PERMISSION_DENIED);
		// Empty arrays are what Android delivers when a permission request is interrupted.
		activity.onRequestPermissionsResult(MapsActivity.PERMS_REQUEST_CODE, new String[0], new int[0]);
		// A full leave-and-return round trip, so anything started on resume would show up after
		// the tick below.
		controller.pause().stop().restart().resume();
		tick(10);

		assertFalse(map.isMyLocationEnabled());
		// An empty clock means the countdown never started.
		assertEquals("", clockText());
		assertTrue(map.getMarkers().isEmpty());
	}

	@Test
	public void stopsLoadAsHiddenMarkersAndEnableTheButtons() throws Exception {
		launchAndLoad();

		assertNull(shadowOf(activity).getLastRequestedPermission());
		// The titles follow the order of stops.json; the first stop lies at 48.8584, 2.3470.
		assertEquals(Arrays.asList("Central Station", "Market Square", "City Hospital"),
				stops().stream().map(Marker::getTitle).collect(Collectors.toList()));
		assertAt(48.8584, 2.3470, stops().get(0).getPosition());
		for (Marker stop : stops()) {
			assertFalse(stop.isVisible());
		}
		assertTrue(activity.findViewById(R.id.btnBusStopLocation).isEnabled());
		for (int id : new int[] {R.id.imgbtnTimeTable, R.id.imgbtnInfo, R.id.imgbtnBusLocation}) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
	}

	@Test
	public void stopsAreAskedForAgainEveryThreeSecondsUntilAListArrives() throws Exception {
		int port = server.port();
		server.stop();
		// With no server on the port, the first stop request fails.
		launch(true);
		settle();
		assertTrue(stops().isEmpty());

		AtomicInteger asked = new AtomicInteger();
		HttpServer errorPage = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// Answers the stop request with an HTML 503 page and counts each request it serves.
		errorPage.createContext("/busnow1/bus_stop.php", exchange -> {
			byte[] page = "<html><body>Service Unavailable</body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(503, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
			asked.incrementAndGet();
		});
		errorPage.start();
		// The clock is never advanced here, so the retry has to come without a tick.
		waitFor(() -> asked.get() > 0);
		settle();
		errorPage.stop(0);
		assertTrue(stops().isEmpty());

		// The usual server returns on the same port, and a later retry loads the three stops.
		serve(STAND_IN, port);
		waitFor(() -> stops().size() == 3);
	}

	@Test
	public void busStopButtonShowsAndHidesTheStops() throws Exception {
		launchAndLoad();
		TextView button = activity.findViewById(R.id.btnBusStopLocation);

		button.performClick();
		assertTrue(stops().stream().allMatch(Marker::isVisible));
		assertEquals(activity.getString(R.string.hideBusStopMarkers), button.getText().toString());

		button.performClick();
		assertTrue(stops().stream().noneMatch(Marker::isVisible));
		assertEquals(activity.getString(R.string.showBusStopMarker), button.getText().toString());
	}

	@Test
	public void clockCountsDownFromTenAndStartsAgain() {
		launch(true);
		List<String> shown = new ArrayList<>();
		// Trace: tick(0) shows 10, then after n seconds 10 − n for n from 1 to 9, and at 10
		// seconds the countdown shows 10 again, giving eleven readings.
		tick(0);
		shown.add(clockText());
		for (int second = 1; second <= 10; second++) {
			tick(1);
			shown.add(clockText());
		}

		assertEquals(Arrays.asList("10", "9", "8", "7", "6", "5", "4", "3", "2", "1", "10"), shown);
	}

	@Test
	public void busIsDrawnWhereTheServerSaysAtEachRefreshAndAnUnknownBusDrawsNone() throws Exception {
		// serveDataCopy gives the root, so buses.json can be rewritten between refreshes.
		Path buses = serveDataCopy().resolve(DATA).resolve("buses.json");
		launchAndLoad();
		// The bus from the copied buses.json sits at 48.8571, 2.3502, and the camera follows it.
		assertAt(48.8571, 2.3502, bus().getPosition());
		assertAt(48.8571, 2.3502, map.getCameraPosition().target);

		Files.writeString(buses, "{\"YOUR_DEVICE_IMEI\": {\"latitude\": 48.8600, \"longitude\": 2.3600}}");
		// The old marker is kept so the wait below ends only when the refresh adds a different
		// marker object.
		Marker before = bus();
		// Ten seconds is one full countdown, which triggers the next refresh.
		tick(10);
		waitFor(() -> bus() != before);
		assertAt(48.8600, 2.3600, bus().getPosition());
		assertAt(48.8600, 2.3600, map.getCameraPosition().target);

		// With no entry, the refresh draws no bus, yet the bus button stays enabled.
		Files.writeString(buses, "{}");
		tick(10);
		waitFor(() -> bus() == null);
		assertTrue(activity.findViewById(R.id.imgbtnBusLocation).isEnabled());
	}

	@Test
	public void tappingAStopShowsItsNameAndPhotoAndStopsTheRefresh() throws Exception {
		launchAndLoad();
		Marker bus = bus();
		Marker stop = stops().get(1);

		map.tapMarker(stop);
		// The camera target is checked as the same object as the marker's position, with zoom 16.
		assertSame(stop.getPosition(), map.getCameraPosition().target);
		assertEquals(16, map.getCameraPosition().zoom, 0);
		// The stop's photo loads in the background, so the test waits for the window to appear.
		waitFor(() -> map.getInfoWindow() != null);
		assertEquals("Market Square", ((TextView) map.getInfoWindow().findViewById(R.id.tvBusStopName)).getText().toString());
		assertNotNull(((ImageView) map.getInfoWindow().findViewById(R.id.imgBusStop)).getDrawable());
		tick(10);
		settle();
		// After a full countdown and a settle, the same marker object still stands, so no refresh
		// ran.
		assertSame(bus, bus());

		map.tapInfoWindow();
		assertNull(map.getInfoWindow());

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline, a tap on another stop still moves the camera but opens no window.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		map.tapMarker(stops().get(0));
		settle();
		assertSame(stops().get(0).getPosition(), map.getCameraPosition().target);
		assertNull(map.getInfoWindow());
	}

	@Test
	public void tappingTheBusOnlyStopsTheRefresh() throws Exception {
		launchAndLoad();
		Marker bus = bus();
		CameraPosition camera = map.getCameraPosition();

		map.tapMarker(bus);
		tick(10);
		settle();
		// The marker and the camera position stay the same objects, showing no refresh ran and the
		// camera never moved.
		assertSame(bus, bus());
		assertSame(camera, map.getCameraPosition());
		assertNull(map.getInfoWindow());
	}

	@Test
	public void busButtonRestartsTheRefreshAndTheClockAtOnce() throws Exception {
		launchAndLoad();
		// Three seconds in, the clock shows 7, so the button's reset to 10 is visible.
		tick(3);
		// A user pan stops the refresh before the button is pressed.
		map.pan(new LatLng(48.0, 2.0));
		Marker before = bus();
		View button = activity.findViewById(R.id.imgbtnBusLocation);

		button.performClick();
		// The button stays disabled until the new bus arrives.
		assertFalse(button.isEnabled());
		tick(0);
		assertEquals("10", clockText());
		waitFor(() -> bus() != before);
		assertTrue(button.isEnabled());
		// The camera target is checked as the same object as the new bus marker's position.
		assertSame(bus().getPosition(), map.getCameraPosition().target);
	}

	@Test
	public void movingTheMapStopsTheRefreshButNotTheClock() throws Exception {
		launchAndLoad();
		Marker bus = bus();

		map.pan(new LatLng(48.0, 2.0));
		// Trace: the clock reads 10 at zero seconds, restarts at 10 after ten seconds and shows 9
		// after eleven, so the countdown kept running while the bus did not move.
		tick(11);
		settle();
		assertSame(bus, bus());
		assertAt(48.0, 2.0, map.getCameraPosition().target);
		assertEquals("9", clockText());
	}

	@Test
	public void myLocationButtonMovesTheCameraToTheDeviceOnceItHasAFix() throws Exception {
		launchAndLoad();
		View button = activity.findViewById(R.id.imgbtnMyLocation);
		CameraPosition camera = map.getCameraPosition();

		// With no fix yet, the camera stays the same object.
		button.performClick();
		assertSame(camera, map.getCameraPosition());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.85);
		fix.setLongitude(2.34);
		// Sets the GPS fix that the map's getMyLocation reads.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		button.performClick();
		assertAt(48.85, 2.34, map.getCameraPosition().target);
		assertEquals(16, map.getCameraPosition().zoom, 0);
	}

	private void assertOpensInTheBrowser(int buttonId, String address) {
		// The stops are not awaited; only the button's intent is checked.
		launch(true);
		activity.findViewById(buttonId).performClick();
		// Takes the intent the activity recorded when it started a new activity.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(address, intent.getDataString());
	}

	@Test
	public void timetableButtonOpensTheTimetable() {
		assertOpensInTheBrowser(R.id.imgbtnTimeTable, "http://transit.example/busnow1/view_timetable.php");
	}

	@Test
	public void infoButtonOpensTheNearbyInfo() {
		assertOpensInTheBrowser(R.id.imgbtnInfo, "http://transit.example/busnow1/view_nearby.php");
	}

	@Test
	public void leavingStopsClockAndRefreshAndComingBackRestartsThem() throws Exception {
		launchAndLoad();
		// The clock shows 7 when the screen is left.
		tick(3);
		controller.pause().stop();
		Marker bus = bus();

		// Twelve seconds while stopped leaves the clock at 7 and the bus marker unchanged.
		tick(12);
		settle();
		assertEquals("7", clockText());
		assertSame(bus, bus());

		controller.restart().resume();
		tick(0);
		// After the screen returns, the clock starts again from 10, and a new bus marker replaces
		// the old one.
		assertEquals("10", clockText());
		waitFor(() -> bus() != bus);
	}
}
