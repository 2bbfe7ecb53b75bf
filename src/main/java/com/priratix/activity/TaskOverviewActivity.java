/*
 * Shows one task before the user commits to it. onCreate looks the task up in TaskRepository by
 * the EXTRA_TASK_ID extra and, if it is found, populateTask fills the list header and the count
 * views and asks the map fragment for its map asynchronously. When the map arrives, setupMap
 * either pins the task's location or, for a task without one, frames fixed default bounds after
 * the first camera change. The task, the header view and the destination coordinates are shared
 * fields: populateTask and setupMap write them, and the marker and info-window callbacks read
 * them. Complete now needs a logged-in user and starts the detail screen for a result;
 * onActivityResult turns that result and the login results into a result code for this activity's
 * caller, then finishes.
 */
package com.priratix.activity;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.ParseUser;
import com.priratix.adapter.ExamplePhotoAdapter;
import com.priratix.data.TaskRepository;
import com.priratix.model.BaseTask;
import com.priratix.model.TaskQuestion;
import com.priratix.model.WorkTask;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.util.DialogHelper;
import com.priratix.util.DistanceCalculator;
import com.priratix.util.LocationProvider;
import com.priratix.util.AppPreferences;
import com.priratix.util.TimeFormatter;
import com.priratix.view.TransparentSupportMapFragment;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TaskOverviewActivity extends BaseTopBarActivity implements GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMarkerClickListener {

  /**
   * Corners of the area the map shows when the task has no usable location; they are read only in
   * setupMap's camera-change listener.
   */
  private static final LatLng SOUTH_WEST_BOUND = new LatLng(23.845650, -126.085968);
  private static final LatLng NORTH_EAST_BOUND = new LatLng(45.367584, -60.124054);

  @BindView(R.id.task_overview_photo_count_text_view) TextView photoTextView;
  @BindView(R.id.task_overview_questions_count_text_view) TextView questionTextView;
  @BindView(R.id.task_overview_action_count_text_view) TextView actionTextView;
  @BindView(R.id.task_overview_reward_text_view) TextView rewardTextView;
  @BindView(R.id.task_overview_submit_text_view) TextView submitTextView;
  @BindView(R.id.task_overview_image_list_view) ListView examplePhotoListView;
  @BindView(R.id.task_overview_complete_later_button) Button completeLaterButton;
  @BindView(R.id.task_overview_complete_now_button) Button completeNowButton;

  /**
   * Null when there are no extras or no id, or when getTask returns null; populateTask then never
   * runs, and openTaskDetail shows an alert instead of starting the detail screen.
   */
  private BaseTask task;

  /**
   * List header inflated in onCreate; populateTask and hideExamplePhotoLabel look up the audit
   * type, store name, address, due date, summary and example-photo label views inside it by id.
   */
  private View headerView;

  private ExamplePhotoAdapter examplePhotoAdapter;

  /**
   * Written by setupMap from a WorkTask, where 0 on either axis means no location; the marker and
   * info-window callbacks read them to aim the camera and build the directions link.
   */
  private double destinationLatitude;
  private double destinationLongitude;

  private GoogleMap map;

  /**
   * populateTask hands this callback to getMapAsync, so setupMap only runs after task has been
   * loaded.
   */
  private OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
    @Override
    public void onMapReady(GoogleMap googleMap) {
      map = googleMap;
      setupMap();
    }
  };

  @OnClick(R.id.task_overview_complete_later_button)
  void onCompleteLaterClicked() {
    DialogHelper.getInstance().showCompleteLaterNotice(this);
  }

  @OnClick(R.id.task_overview_complete_now_button)
  void onCompleteNowClicked() {
    // Both the stored authorization flag and a current Parse user are required; if either is
    // missing, the detail screen is not opened.
    if (!AppPreferences.getInstance().isAuthorized() || ParseUser.getCurrentUser() == null) {
      Toast.makeText(this, "You must log in to complete task", Toast.LENGTH_SHORT)
          .show();
    } else {
      openTaskDetail();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_task_overview);

    ButterKnife.bind(this);

    setTopBarTitle(getString(R.string.task_overview_title));

    // Inflated with no parent and added to the list before populateTask sets the adapter;
    // isSelectable is false, so the header is not a selectable list item.
    this.headerView = getLayoutInflater().inflate(R.layout.header_list_item_task_overview, null);
    examplePhotoListView.addHeaderView(this.headerView, null, false);

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      String taskId = extras.getString("EXTRA_TASK_ID");
      if (taskId != null) {
        task = TaskRepository.getInstance().getTask(taskId);
      }

      if (task != null) {
        populateTask();
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A result other than RESULT_OK, including a cancel, is ignored and this screen stays open.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        // Returned from the task detail screen
        case 6548:
          // 6548 is the request code openTaskDetail uses, so the caller gets the same code back
          // once the detail flow ends with OK.
          Intent intent = new Intent();
          intent.putExtra("EXTRA_TASK_OVERVIEW_CODE", 6548);
          setResult(RESULT_OK, intent);
          finish();
          break;

        // Both request codes read login flags from the extras; with no extras, or no login,
        // nothing happens. An existing user's login returns 8564 to the caller and finishes. A
        // fresh registration finishes with 8372 for request 4638, or opens the task detail for
        // request 8564.
        case 8564:
        case 4638:
          if (data != null && (data.getExtras() != null)) {
            boolean isUserLogin = data.getExtras()
                .getBoolean("EXTRA_IS_LOGIN", false);
            boolean isUserJustRegistered = data.getExtras()
                .getBoolean("EXTRA_IS_JUST_REGISTERED", false);

            if (isUserLogin) {
              if (isUserJustRegistered) {
                switch (requestCode) {
                  case 4638:
                    finishWithCompletedResult();
                    break;

                  case 8564:
                    openTaskDetail();
                    break;
                }
              } else {
                // The intent variable declared under case 6548 is in scope for the whole switch,
                // so it is assigned here rather than declared again.
                intent = new Intent();
                intent.putExtra("EXTRA_TASK_OVERVIEW_CODE", 8564);
                setResult(RESULT_OK, intent);

                finish();
              }
            }
          }
          break;
      }
    }
  }

  // Opens directions from the current location to the task location
  @Override
  public void onInfoWindowClick(Marker marker) {
    // With no known last location, no directions are opened. Locale.US keeps a dot as the decimal
    // separator, so a coordinate is written as 40.712800 even in locales that use commas.
    Location currentLocation = LocationProvider.getInstance().getLastLocation();
    if (currentLocation != null) {
      Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
          Uri.parse(String.format(Locale.US, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f",
              currentLocation.getLatitude(), currentLocation.getLongitude(), destinationLatitude,
              destinationLongitude)));
      startActivity(intent);
    }
  }

  @Override
  public boolean onMarkerClick(Marker marker) {
    // The true returned below consumes the click, so the map's default marker handling does not
    // run and the info window is shown here instead.
    marker.showInfoWindow();

    // Example: for a task at latitude 40.0000, the camera targets 40.0008 at zoom 16.
    int zoomLevel = 16;

    // Shift the camera slightly north so the info window stays in view
    LatLng cameraTarget =
        new LatLng(destinationLatitude + 0.0008, destinationLongitude);
    map.a(CameraUpdateFactory.newLatLngZoom(cameraTarget, zoomLevel));

    return true;
  }

  private void setupMap() {
    if (map != null) {
      map.setMyLocationEnabled(false);
      map.a(false);

      UiSettings mapSettings = map.getUiSettings();
      mapSettings.a(false);
      mapSettings.c(false);
      // Reset to 0 so that a task that is not a WorkTask falls into the no-location branch below.
      destinationLatitude = 0;
      destinationLongitude = 0;

      if (task instanceof WorkTask) {
        WorkTask workTask = (WorkTask) task;
        destinationLatitude = workTask.getLatitude();
        destinationLongitude = workTask.getLongitude();
      }

      // A coordinate of exactly 0 on either axis counts as missing, so such a task takes the
      // default-bounds path.
      if (destinationLatitude == 0 || destinationLongitude == 0) {
        // No task location: show the default region once the map has been laid out
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
          @Override
          public void onCameraChange(CameraPosition cameraPosition) {
            LatLngBounds defaultLatLngBounds =
                new LatLngBounds(SOUTH_WEST_BOUND, NORTH_EAST_BOUND);
            map.a(CameraUpdateFactory.newLatLngBounds(defaultLatLngBounds, 0));

            // Clearing the listener makes it run once; otherwise every later pan or zoom would
            // snap the camera back to the default bounds.
            map.setOnCameraChangeListener(null);
          }
        });
        // Returning here leaves no marker and no marker or info-window listeners, so the callbacks
        // that read the destination never fire.
        return;
      }

      map.setOnInfoWindowClickListener(this);
      map.setOnMarkerClickListener(this);

      int zoomLevel = 16;

      LatLng destinationPoint = new LatLng(destinationLatitude, destinationLongitude);
      // The marker title is the task subtitle, and tapping its info window leads to
      // onInfoWindowClick.
      map.addMarker(new MarkerOptions().position(destinationPoint)
          .title(task.getSubTitle())
          .snippet(getString(R.string.task_overview_tap_for_direction))
          .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin)));

      map.a(CameraUpdateFactory.newLatLngZoom(destinationPoint, zoomLevel));
    }
  }

  /**
   * Counts questions whose type equals PhotoQuestion, ignoring case. Questions with a null type
   * are skipped, and a null task or question list shows 0.
   */
  private void updatePhotoCount() {
    int photoCount = 0;
    if (task != null && task.getQuestions() != null) {
      for (TaskQuestion question : task.getQuestions()) {
        if (question.getType() != null && question.getType()
            .equalsIgnoreCase("PhotoQuestion")) {
          photoCount++;
        }
      }
    }

    photoTextView.setText(getString(R.string.task_overview_photos_pattern, photoCount));
  }

  /**
   * Runs from onCreate only once task is non-null. It calls size on getQuestions() and
   * getExamplePhotos() without null checks, so both lists must be present.
   */
  public void populateTask() {
    TransparentSupportMapFragment mapFragment =
        (TransparentSupportMapFragment) getSupportFragmentManager().findFragmentById(
            R.id.task_overview_map_fragment);

    // The map is set up later, in mapReadyCallback, not within this call.
    mapFragment.getMapAsync(mapReadyCallback);

    TextView auditTypeTextView =
        (TextView) headerView.findViewById(R.id.task_overview_audit_type_text_view);
    TextView storeNameTextView =
        (TextView) headerView.findViewById(R.id.task_overview_store_name_text_view);
    TextView addressTextView =
        (TextView) headerView.findViewById(R.id.task_overview_address_text_view);
    TextView dueDateTextView =
        (TextView) headerView.findViewById(R.id.task_overview_due_date_text_view);
    TextView summaryTextView =
        (TextView) headerView.findViewById(R.id.task_overview_summury_text_view);

    updatePhotoCount();

    questionTextView.setText(getString(R.string.task_overview_questions_pattern,
        task.getQuestions()
            .size()));

    actionTextView.setText(getString(R.string.task_overview_actions_pattern, 0));

    rewardTextView.setText(getString(R.string.withdraw_rewards_amount_pattern,
        task.getRewardAmount()));

    if (task.getSubTitle() != null) {
      // The underline spans the whole subtitle, from index 0 to its length.
      SpannableString spanString = new SpannableString(task.getSubTitle());
      spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
      auditTypeTextView.setText(spanString);
    }

    if (task instanceof WorkTask) {
      WorkTask workTask = (WorkTask) task;
      addressTextView.setText(workTask.getAddress());
      // The store name and distance line is filled only when a last location is known; otherwise
      // the view keeps its layout content.
      Location currentLocation = LocationProvider.getInstance().getLastLocation();
      if (currentLocation != null) {
        double distance = DistanceCalculator.calculateDistance(workTask.getLatitude(), workTask.getLongitude(),
            currentLocation.getLatitude(), currentLocation.getLongitude());

        storeNameTextView.setText(
            String.format(getString(R.string.task_overview_store_name_and_distance_pattern),
                workTask.getTitle(), distance));
      }
    } else {
      storeNameTextView.setText(null);
    }

    summaryTextView.setText(task.getDescription());

    // A null expiry shows the no-due-date text; a ParseException from the formatter is logged and
    // falls back to the same text.
    Date dueDate = task.getExpiresDate();
    if (dueDate == null) {
      dueDateTextView.setText(R.string.task_overview_no_due_date);
    } else {
      try {
        dueDateTextView.setText(TimeFormatter.formatRemaining(dueDate,
            R.string.task_overview_no_due_date_format));
      } catch (ParseException pe) {
        Logger.e(pe);
        dueDateTextView.setText(R.string.task_overview_no_due_date);
      }
    }

    getRightImageView().setVisibility(View.GONE);

    // Captured by the click listener, which substitutes the user id at click time, so a login
    // after this screen opened is reflected. With no current user, the URL is used with %USERID%
    // left in place.
    final String examplePhotosUrl = task.getExamplePhotosUrl();
    if (examplePhotosUrl != null) {
      examplePhotoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
          String url = examplePhotosUrl;
          if (ParseUser.getCurrentUser() != null) {
            url = examplePhotosUrl.replaceAll("%USERID%",
                ParseUser.getCurrentUser()
                    .getObjectId())
                .trim();
          }

          Intent intent = new Intent(TaskOverviewActivity.this, WebViewActivity.class);
          intent.putExtra("EXTRA_WEB_VIEW_PAGE_TYPE", 8347223);
          intent.putExtra("EXTRA_WEB_VIEW_URL", url);
          startActivity(intent);
        }
      });
    } else {
      examplePhotoListView.setOnItemClickListener(null);
    }

    // The adapter is built only once, so a later call to populateTask keeps the first photo list.
    if (examplePhotoAdapter == null) {
      List<String> imageUrls = task.getExamplePhotos();
      String[] images = new String[imageUrls.size()];
      images = imageUrls.toArray(images);
      examplePhotoAdapter = new ExamplePhotoAdapter(this, images,
          ExamplePhotoAdapter.ExamplePhotoMode.TASK_OVERVIEW);
      examplePhotoListView.setAdapter(examplePhotoAdapter);
    }

    // With no example photos, the label in the header is hidden.
    if (examplePhotoAdapter.getCount() == 0) {
      hideExamplePhotoLabel();
    }
  }

  private void hideExamplePhotoLabel() {
    TextView examplePhotoTextView =
        (TextView) headerView.findViewById(R.id.task_overview_example_photo_text_view);

    examplePhotoTextView.setVisibility(View.GONE);
  }

  /**
   * Request code 6548 is matched in onActivityResult, which then finishes this screen and passes
   * the same code back.
   */
  private void openTaskDetail() {
    if (task != null) {
      Intent intent = new Intent(this, TaskDetailActivity.class);
      intent.putExtra("EXTRA_TASK_ID", task.getParseId());
      startActivityForResult(intent, 6548);
    } else {
      DialogHelper.getInstance()
          .showAlert(this, "Campaign Error", "Sorry, we're unable to show you this task right now");
    }
  }

  /**
   * Result code 8372 is sent only after a just-registered login returns on request 4638.
   */
  private void finishWithCompletedResult() {
    Intent intent = new Intent();
    intent.putExtra("EXTRA_TASK_OVERVIEW_CODE", 8372);
    setResult(RESULT_OK, intent);
    finish();
  }
}
