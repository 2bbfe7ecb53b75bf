/*
 * Shows work tasks that have a location as pins on a Google map and opens a task's overview screen
 * when its pin's info window is tapped. onCreateView builds the MapView and asks for the map
 * asynchronously. When it arrives, onMapReady either requests location permission or calls
 * setupMap, which centres the camera on a fresh location and then calls addTaskMarkers to draw
 * pins and record which task each pin belongs to. The refresh button refetches tasks for the
 * visible area before redrawing, and the location button recentres the camera. The progress bar is
 * shown while work runs and hidden once pins are drawn or a fetch fails.
 */
package com.priratix.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.priratix.PriratixApplication;
import com.priratix.activity.MainActivity;
import com.priratix.activity.TaskOverviewActivity;
import com.priratix.callback.ListCallback;
import com.priratix.model.ParseUserProxy;
import com.priratix.model.WorkTask;
import com.priratix.data.TaskRepository;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.util.DialogHelper;
import com.priratix.util.LocationProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives info-window taps only after setupMap registers it with the map, so pins drawn before
 * that point are not clickable.
 */
public class MapFragment extends Fragment implements GoogleMap.OnInfoWindowClickListener {
	/**
	 * Null until onMapReady runs. refreshTasks and moveToCurrentLocation check for null; setupMap
	 * and addTaskMarkers expect it to be set already.
	 */
	private GoogleMap googleMap;

	/**
	 * A MapView must be told about its host's lifecycle, so this fragment forwards onCreate,
	 * onResume, onPause, onDestroy and onLowMemory to it.
	 */
	MapView mapView;
	ProgressBar progressBar;
	CoordinatorLayout coordinatorLayout ;
	/**
	 * Keyed by the value taskMarker.getId() returns when a pin is added, and read back with the same
	 * call on click. Values are task Parse ids. It is rebuilt on every addTaskMarkers pass, so it
	 * only holds pins from the latest pass.
	 */
	private Map<String,String> markerTaskIds;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		final View view = inflater.inflate(R.layout.fragment_map, container, false);
		mapView = (MapView) view.findViewById(R.id.map_view);
		// Without a map_view in the layout, no map callback is registered and the map is never set
		// up.
		if (mapView != null) {
			mapView.onCreate(bundle);
			mapView.getMapAsync(mapReadyCallback);
		}
		coordinatorLayout = (CoordinatorLayout) view.getRootView().findViewById(R.id.myCoordinatorLayout);
		final ImageButton refreshButton = (ImageButton) view.findViewById(R.id.map_refresh_button);
		final ImageButton locationButton = (ImageButton) view.findViewById(R.id.map_location_button);

		refreshButton.setOnClickListener(refreshClickListener);
		locationButton.setOnClickListener(locationClickListener);

		progressBar = (ProgressBar) view.findViewById(R.id.map_progress_bar);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// No callback is passed, so nothing here acts on this result. setupMap makes its own
		// request with a callback once the map is ready.
		LocationProvider.getInstance().requestLocation(null);
	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Fragments switched with hide/show do not get their normal pause and resume calls, so
		// these are forwarded here to pause or resume the map.
		if (hidden) {
			onPause();
		} else {
			onResume();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only worried about results from the task overview screen
		if (resultCode == Activity.RESULT_OK && requestCode == 6794 && data != null) {
			final int taskOverviewResultCode = data.getIntExtra("EXTRA_TASK_OVERVIEW_CODE", 0);
			switch (taskOverviewResultCode) {
				case 6548:
					DialogHelper.getInstance().showAnswerSubmitted(getActivity());
					break;
				case 8372:
					DialogHelper.getInstance().showCompleteLaterNotice(getActivity());
					break;
				// Resumes the map and refetches tasks for the current visible area, so the pins
				// are redrawn.
				case 8564:
					this.onResume();
					this.refreshTasks();
					break;
				default:
					break;
			}
		}
	}

	private OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
		@Override
		public void onMapReady(GoogleMap map) {
			googleMap = map;
			if (googleMap != null) {
				// Either fine or coarse permission is enough. Only when both are missing are both
				// requested with code 4370, and setupMap is not called on that path.
				if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
						&& ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

					ActivityCompat.requestPermissions(
							MapFragment.this.getActivity(),
							new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
									Manifest.permission.ACCESS_COARSE_LOCATION},
									4370);
				}
				else
					setupMap();
			}
		}
	};


	@Override
	public void onInfoWindowClick(Marker clickedMarker) {
		// A logged-out user is sent to login instead of the task overview.
		if (!ParseUserProxy.isUserLoggedIn()) {
			showLogin();
		} else {
			final Intent intent = new Intent(getActivity(), TaskOverviewActivity.class);
			// Looks up the task id by the tapped marker's id. A pin left over from an earlier pass
			// gives null, and then the tap does nothing.
			final String taskId = markerTaskIds.get(clickedMarker.getId());
			if (taskId != null) {
				intent.putExtra("EXTRA_TASK_ID", taskId);
				startActivityForResult(intent, 6794);
			}
		}
	}

	protected void showLogin() {
		((MainActivity)getActivity()).startLogin();
	}

	private void setupMap() {
		// Checks permission again because setupMap is its own entry point, separate from the check
		// in onMapReady.
		if(ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED){

			Toast.makeText(
					getContext(),
					"Missing location permissions to display initialize map",
					Toast.LENGTH_SHORT)
					.show();

		}else{

			showProgress();
			// Shows the user's own location on the map but hides the map's built-in button; the
			// fragment's own location button does the recentring instead.
			googleMap.setMyLocationEnabled(true);
			googleMap.setOnInfoWindowClickListener(this);
			googleMap.getUiSettings().setMyLocationButtonEnabled(false);

			LocationProvider.getInstance().requestLocation(new LocationProvider.LocationCallback() {
				@Override
				public void onLocation(Location location) {
					// A null location skips the camera move, but pins are still added, so the
					// progress bar is hidden on both paths.
					if (location != null) {
						try {
							MapsInitializer.initialize(getActivity());
						} catch (Exception e) {
							Logger.e("Exception initializing google map");
						}
						CameraPosition cameraPosition = new CameraPosition.Builder()
								.target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(10).build();
						googleMap.a(CameraUpdateFactory.newCameraPosition(cameraPosition));
					}
					addTaskMarkers();
				}
			});
		}
	}

	private void addTaskMarkers() {
		// Created lazily on the first pass and cleared on later passes. This keeps it in step with
		// googleMap.clear(), which removes the old pins.
		if (markerTaskIds == null) {
			markerTaskIds = new HashMap<>();
		} else {
			markerTaskIds.clear();
		}
		googleMap.clear();
		// Uses whatever list the repository holds now. refreshTasks calls fetchLocationTasks
		// before arriving here.
		final List<WorkTask> tasks = TaskRepository.getInstance().getLocationTasks();
		for (WorkTask task : tasks) {
			// Tasks without a location get no pin and no entry in markerTaskIds.
			if (task.hasLocation()) {
				final LatLng latlng = new LatLng(task.getLatitude(),task.getLongitude());
				final String rewardString = String.format(getString(R.string.map_fragment_audit_type_and_reward_pattern), task.getSubTitle(), task.getRewardAmount());

				final Marker taskMarker = googleMap.addMarker(new MarkerOptions().position(latlng).title(task.getTitle()).snippet(rewardString)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin)));
				// Saves the id from the marker just added, so a later tap on that marker resolves
				// to this task.
				markerTaskIds.put(taskMarker.getId(), task.getParseId());
			}
		}
		hideProgress();
	}

	private View.OnClickListener refreshClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			refreshTasks();
		}
	};

	private void refreshTasks() {
		if (!PriratixApplication.isNetworkConnected()) {
			DialogHelper.getInstance().showMessage(getActivity(), getString(R.string.connection_error));
		} else if ((googleMap != null)) {
			showProgress();
			// The query centre is the centre of the visible bounds. The radius is its
			// straight-line distance to the nearLeft point, in miles (the unit the task query
			// takes): points 30 km apart give about 18.6.
			final Projection projection = googleMap.getProjection();
			final VisibleRegion visibleRegion = projection.getVisibleRegion();
			final LatLng center = visibleRegion.latLngBounds.getCenter();
			final Location middle = new Location("Map Location");
			middle.setLatitude(center.latitude);
			middle.setLongitude(center.longitude);
			final Location nearLeft = new Location("Near Left");
			nearLeft.setLatitude(visibleRegion.nearLeft.latitude);
			nearLeft.setLongitude(visibleRegion.nearLeft.longitude);
			final Double distance = Double.valueOf(middle.distanceTo(nearLeft) / 1609.344);
			// Pins disappear as soon as the fetch starts. If the fetch fails, onError only hides
			// the progress bar and the map stays empty until the next successful pass.
			googleMap.clear();
			TaskRepository.getInstance().fetchLocationTasks(middle, distance, false, new ListCallback() {
				@Override
				public void onSuccess(List objects) {
					addTaskMarkers();
				}

				@Override
				public void onError(String error, int code) {
					hideProgress();
				}
			});
		} else {
			Logger.e("Unable to refresh map, google map is null");
		}
	}

	private View.OnClickListener locationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			moveToCurrentLocation();
		}
	};

	private void moveToCurrentLocation() {
		final Location location = LocationProvider.getInstance().getLastLocation();
		// Returns without doing anything until the map is ready and a last location is known.
		if (googleMap == null || location == null) {
			return;
		}
		// Uses zoom 10, the same zoom setupMap uses for the first camera position.
		final CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 10);
		googleMap.b(update);
	}

	private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}
}
