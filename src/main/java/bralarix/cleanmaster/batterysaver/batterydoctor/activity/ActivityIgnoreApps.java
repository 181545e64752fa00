/*
 * Lets the user pick which installed apps go on an ignore list that is stored in
 * BatteryDoctorDatabase. A background task reads the installed packages and splits them into two
 * shared lists, ignoredApps and notIgnoredApps, and each list backs one ListView through its own
 * IgnoreAppAdapter. Tapping a row moves the app to the other list and adds or removes its package
 * in the store. searchMode marks the add view, which shows apps not yet ignored. A search bar
 * filters whichever list is showing by rebuilding it from the allAppsBackup snapshot, and the back
 * key unwinds in steps: it closes search, then leaves add mode, then finishes.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.adapter.IgnoreAppAdapter;
import app.db.BatteryDoctorDatabase;
import bralarix.cleanmaster.batterysaver.batterydoctor.model.AppInfo;
import app.dialog.AppUtils;
import app.dialog.FontManager;
import bralarix.cleanmaster.batterysaver.batterydoctor.view.CircularLoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivityIgnoreApps extends AppCompatActivity {

	private FrameLayout addButton;
	private View addButtonLayout;
	private ListView appListView;
	private ListView ignoredListView;
	private TextView emptyView;
	private TextView titleView;
	private CircularLoadingView progressBar;
	private TextView appCountView;
	private ImageView cancelIcon;
	private EditText searchInput;
	private RelativeLayout searchLayout;
	private LinearLayout searchButton;
	private LinearLayout appCountLayout;
	/**
	 * appAdapter shows ignoredApps in appListView and ignoredAdapter shows notIgnoredApps in
	 * ignoredListView; both stay null until loading finishes, and the handlers test this before
	 * touching them.
	 */
	public IgnoreAppAdapter appAdapter;
	public IgnoreAppAdapter ignoredAdapter;
	private BatteryDoctorDatabase ignoreStore;

	/**
	 * The adapters hold these exact list objects, so the code clears, refills or reorders them in
	 * place instead of assigning new lists.
	 */
	public ArrayList<AppInfo> ignoredApps = new ArrayList<AppInfo>();
	public ArrayList<AppInfo> notIgnoredApps = new ArrayList<AppInfo>();
	/**
	 * Holds a copy of the list being filtered, taken at the first keystroke of a search; it is
	 * empty while no search is active.
	 */
	public ArrayList<AppInfo> allAppsBackup = new ArrayList<AppInfo>();
	public ArrayList<String> ignoredPackageNames = new ArrayList<String>();
	/**
	 * True while the add view of not-ignored apps is shown; it decides which list search filters
	 * and what the back key does.
	 */
	boolean searchMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_ignore_app);
		initViews();
		applyStatusBarStyle();
		applyTextStyles();
		initData();
	}

	private void initData() {
		ignoreStore = new BatteryDoctorDatabase(getApplicationContext());
		// The stored names are read before the task starts because the task classifies every
		// package against them.
		ignoredPackageNames = ignoreStore.getIgnoredApps();
		// Runs loadInstalledApps off the main thread, then showResults on it.
		new LoadAppsTask().execute();
		appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Every read of get(position) happens before remove(position), because removal shifts
			// later entries down. The stored package is removed as well, so the change persists
			// past this screen.
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				ignoredApps.get(position).ignored = false;
				notIgnoredApps.add(ignoredApps.get(position));
				// Dropping the moved app from the search snapshot keeps it from coming back into
				// this list when the search is cleared.
				removeFromBackup(ignoredApps.get(position).packageName);
				ignoreStore.removeIgnoredPackage(ignoredApps.get(position).packageName);
				ignoredApps.remove(position);
				appCountView.setText(String.format(Locale.getDefault(), "%d", ignoredApps.size()));
				// moveUserAppsFirst returns the same list object, so the adapter bound to
				// notIgnoredApps stays valid.
				notIgnoredApps = moveUserAppsFirst(notIgnoredApps);
				appAdapter.notifyDataSetChanged();
				if (ignoredApps.size() == 0)
					emptyView.setVisibility(View.VISIBLE);
			}
		});

		ignoredListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				notIgnoredApps.get(position).ignored = true;
				ignoredApps.add(notIgnoredApps.get(position));
				removeFromBackup(notIgnoredApps.get(position).packageName);
				ignoreStore.addIgnoredPackage(notIgnoredApps.get(position).packageName);
				notIgnoredApps.remove(position);
				// The counter shows the size of the list in view, which in add mode is the number
				// of apps still not ignored.
				appCountView.setText(String.format(Locale.getDefault(), "%d", notIgnoredApps.size()));
				ignoredApps = moveUserAppsFirst(ignoredApps);
				ignoredAdapter.notifyDataSetChanged();
				emptyView.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Removes only the first entry whose package matches without regard to case; an empty snapshot
	 * or an absent package leaves it unchanged.
	 */
	public void removeFromBackup(String packageName) {
		if (allAppsBackup == null)
			return;
		for (int i = 0; i < allAppsBackup.size(); i++) {
			AppInfo appInfo = allAppsBackup.get(i);
			if (appInfo.packageName.equalsIgnoreCase(packageName)) {
				allAppsBackup.remove(i);
				return;
			}
		}
	}

	public void initViews() {


		LinearLayout btnBack = findViewById(R.id.btn_back);
		btnBack.setOnClickListener(clickListener);

		addButton = findViewById(R.id.btn_add);
		addButtonLayout = findViewById(R.id.btn_add_layout);
		addButton.setOnClickListener(clickListener);

		progressBar = findViewById(R.id.progress_bar);
		appListView = findViewById(R.id.list_view);
		ignoredListView = findViewById(R.id.list_view_app);
		emptyView = findViewById(R.id.tv_no_item);
		appCountView = findViewById(R.id.app_count);
		titleView = findViewById(R.id.title_name);
		searchButton = findViewById(R.id.btn_search);

		appCountLayout = findViewById(R.id.ll_app_count);
		searchLayout = findViewById(R.id.layout_search);

		cancelIcon = findViewById(R.id.icon_cancel);
		searchInput = findViewById(R.id.edt_search);


		searchButton.setOnClickListener(clickListener);
		cancelIcon.setOnClickListener(clickListener);

		// The search bar starts closed.
		titleView.setVisibility(View.VISIBLE);
		searchButton.setVisibility(View.VISIBLE);
		appCountLayout.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.GONE);

		searchInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
			}

			public void beforeTextChanged(CharSequence query, int start, int count, int after) {
			}

			// The first keystroke copies the visible list into allAppsBackup, and each change then
			// rebuilds that list from the copy, keeping names that contain the query in any case;
			// for example "ma" keeps "Maps" and "Gmail" but drops "Chrome", and an empty query
			// restores the whole copy.
			public void onTextChanged(CharSequence query, int start, int before, int count) {
				int index = 0;
				// In add mode the not-ignored list is filtered, otherwise the ignored list.
				if (searchMode) {
					if (allAppsBackup.size() == 0)
						allAppsBackup.addAll(notIgnoredApps);
					notIgnoredApps.clear();
					if (query.length() == 0) {
						notIgnoredApps.addAll(allAppsBackup);
					} else {
						while (index < allAppsBackup.size()) {
							AppInfo appInfo = allAppsBackup.get(index);
							if (appInfo.appName.toLowerCase().contains(query.toString().toLowerCase()))
								notIgnoredApps.add(appInfo);
							index++;
						}
					}
					ignoredAdapter.notifyDataSetChanged();
				} else {
					// appAdapter is still null until loading finishes, so typing before then
					// leaves the lists alone.
					if (appAdapter == null)
						return;
					if (allAppsBackup.size() == 0)
						allAppsBackup.addAll(ignoredApps);
					ignoredApps.clear();

					if (query.length() == 0) {
						ignoredApps.addAll(allAppsBackup);
					} else {
						while (index < allAppsBackup.size()) {
							AppInfo appInfo2 = allAppsBackup.get(index);
							if (appInfo2.appName.toLowerCase().contains(query.toString().toLowerCase()))
								ignoredApps.add(appInfo2);
							index++;
						}
					}
					appAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void applyTextStyles() {
		FontManager typefaceUtil = new FontManager(this);
		typefaceUtil.applyProductSansRegular(titleView);
		typefaceUtil.applyProductSansBold((TextView) findViewById(R.id.tv_add));
		typefaceUtil.applyProductSansRegular(emptyView);
		typefaceUtil.applyProductSansRegular(appCountView);
	}

	private void applyStatusBarStyle() {
		AppUtils.setStatusBarColor(getWindow(), getApplicationContext(), findViewById(R.id.status_bar_background), getResources().getColor(R.color.color_main_bg));
		ImageView backIcon = findViewById(R.id.icon_back);
		backIcon.setColorFilter(getResources().getColor(R.color.color_blue));
		cancelIcon.setColorFilter(getResources().getColor(R.color.color_blue));
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.btn_add:
					switchToAddMode();
					break;
				case R.id.btn_back:
					onBackPressed();
					break;
				// Hiding searchButton here is the signal that switchToAddMode and onBackPressed
				// test to know that search is open.
				case R.id.btn_search:
					titleView.setVisibility(View.GONE);
					searchButton.setVisibility(View.GONE);
					appCountLayout.setVisibility(View.GONE);
					searchLayout.setVisibility(View.VISIBLE);
					searchInput.requestFocus();
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					break;
				// Cancel goes through onBackPressed, whose first branch closes the search bar.
				case R.id.icon_cancel:
					onBackPressed();
					break;
				default:
					break;
			}
		}
	};

	private void switchToAddMode() {
		// If search is open, it is closed first and the filtered list is restored from the
		// snapshot, so add mode starts unfiltered.
		if (searchButton.getVisibility() == View.GONE) {
			hideKeyboard(this);
			searchInput.setText("");
			titleView.setVisibility(View.VISIBLE);
			searchButton.setVisibility(View.VISIBLE);
			appCountLayout.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
			if (searchMode) {
				notIgnoredApps.clear();
				notIgnoredApps.addAll(allAppsBackup);
				ignoredAdapter.notifyDataSetChanged();
			} else if (appAdapter != null) {
				ignoredApps.clear();
				ignoredApps.addAll(allAppsBackup);
				appAdapter.notifyDataSetChanged();
			}
			allAppsBackup.clear();
		}

		// Before loading finishes there is nothing to show, so the tap only closes search.
		if (ignoredAdapter == null)
			return;
		searchMode = true;
		appCountView.setText(String.format(Locale.getDefault(), "%d", notIgnoredApps.size()));
		ignoredAdapter.notifyDataSetChanged();
		titleView.setText(R.string.pc_add_app_ignore);
		emptyView.setVisibility(View.GONE);
		// When every app is already ignored, the empty text shows instead of the list.
		if (notIgnoredApps.size() > 0) {
			appListView.setVisibility(View.GONE);
			ignoredListView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
		// The add button is hidden while in add mode; the back key is the way out.
		addButton.setVisibility(View.GONE);
		addButtonLayout.setVisibility(View.GONE);
	}

	@SuppressLint("StaticFieldLeak")
	class LoadAppsTask extends AsyncTask<String, Integer, String> {


		public LoadAppsTask() {
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			return loadInstalledApps(params);
		}

		protected void onPostExecute(String result) {
			showResults(result);
		}

		/**
		 * Packages with a null versionName are skipped, and each kept package becomes an AppInfo
		 * placed in exactly one of the two lists.
		 */
		protected String loadInstalledApps(String... params) {
			List<PackageInfo> installedPackages = getPackageManager().getInstalledPackages(0);
			for (int i = 0; i < installedPackages.size(); i++) {
				PackageInfo packageInfo = installedPackages.get(i);
				if (packageInfo.versionName != null) {
					AppInfo appInfo = new AppInfo();
					appInfo.icon = AppUtils.getAppIcon(getApplicationContext(), packageInfo.packageName);
					appInfo.appName = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
					appInfo.packageName = packageInfo.packageName;

					// A clear FLAG_SYSTEM marks a user app; this appType text is what
					// moveUserAppsFirst compares against.
					if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						appInfo.appType = getString(R.string.pc_user_app);
					} else {
						appInfo.appType = getString(R.string.pc_system_app);
					}
					appInfo.checked = true;
					// onDestroy sets these fields to null, so the task stops early if the screen
					// is destroyed while it is loading.
					if (ignoredPackageNames == null)
						return null;
					if (notIgnoredApps == null)
						return null;

					// An app goes to ignoredApps on the first case-insensitive match, and to
					// notIgnoredApps only once the last stored name fails to match; with stored
					// [a, b], package "B" matches at j=1, while "c" reaches j=1 as the last index
					// and is marked not ignored.
					if (ignoredPackageNames.size() != 0) {
						int j = 0;
						while (j < ignoredPackageNames.size()) {
							if (packageInfo.packageName.equalsIgnoreCase(ignoredPackageNames.get(j))) {
								appInfo.ignored = true;
								ignoredApps.add(appInfo);
								break;
							} else {
								if (j == ignoredPackageNames.size() - 1) {
									appInfo.ignored = false;
									notIgnoredApps.add(appInfo);
								}

								j++;
							}
						}
					} else {
						notIgnoredApps.add(appInfo);
					}
				}
			}
			// Sorting happens here on the background thread, before any adapter exists.
			ignoredApps = moveUserAppsFirst(ignoredApps);
			notIgnoredApps = moveUserAppsFirst(notIgnoredApps);
			return null;

		}

		/**
		 * Runs on the main thread once loading is done; the progress bar is hidden even when the
		 * screen was already destroyed.
		 */
		protected void showResults(String result) {

			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			// ignoredApps is null only after onDestroy, and in that case no adapters are built.
			if (ignoredApps == null)
				return;


			// The adapters are bound to the lists filled in the background, so later in-place
			// changes only need notifyDataSetChanged.
			appAdapter = new IgnoreAppAdapter(ActivityIgnoreApps.this, R.layout.item_ignore_app, ignoredApps);
			appListView.setAdapter(appAdapter);
			ignoredAdapter = new IgnoreAppAdapter(ActivityIgnoreApps.this, R.layout.item_ignore_app, notIgnoredApps);
			ignoredListView.setAdapter(ignoredAdapter);
			appCountView.setText(String.format(Locale.getDefault(), "%d", ignoredApps.size()));
			if (ignoredApps.size() > 0) {
				appListView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
			addButton.setVisibility(View.VISIBLE);
			addButtonLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Walks the list and, on finding a user app at i, inserts it at index 0 and removes the
	 * original, which the insert shifted to i+1; [S1, U1, S2, U2] becomes [U1, S1, S2, U2] and
	 * then [U2, U1, S1, S2], so user apps end up first in reverse order while system apps keep
	 * their order.
	 */
	public ArrayList<AppInfo> moveUserAppsFirst(ArrayList<AppInfo> apps) {
		for (int i = 0; i < apps.size(); i++) {
			if (apps.get(i).appType.equals(getString(R.string.pc_user_app))) {
				apps.add(0, apps.get(i));
				apps.remove(i + 1);
			}
		}
		return apps;
	}

	/**
	 * With nothing focused, a new detached View is used, and its window token is null.
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View currentFocus = activity.getCurrentFocus();
		if (currentFocus == null)
			currentFocus = new View(activity);
		inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
	}

	@Override
	public void onBackPressed() {
		hideKeyboard(this);
		// First step: if search is open, close it, clear the query and restore the filtered list
		// from the snapshot, in the same way as switchToAddMode.
		if (searchButton.getVisibility() == View.GONE) {
			searchInput.setText("");
			titleView.setVisibility(View.VISIBLE);
			searchButton.setVisibility(View.VISIBLE);
			appCountLayout.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
			if (searchMode) {
				notIgnoredApps.clear();
				notIgnoredApps.addAll(allAppsBackup);
				ignoredAdapter.notifyDataSetChanged();
			} else if (appAdapter != null) {
				ignoredApps.clear();
				ignoredApps.addAll(allAppsBackup);
				appAdapter.notifyDataSetChanged();
			}
			allAppsBackup.clear();
		} else if (searchMode) {
			appAdapter.notifyDataSetChanged();
			appCountView.setText(String.format(Locale.getDefault(), "%d", ignoredApps.size()));
			searchMode = false;
			titleView.setText(R.string.pc_app_ignore);
			emptyView.setVisibility(View.GONE);

			if (ignoredApps.size() > 0) {
				ignoredListView.setVisibility(View.GONE);
				appListView.setVisibility(View.VISIBLE);
			} else {
				ignoredListView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
			addButton.setVisibility(View.VISIBLE);
			addButtonLayout.setVisibility(View.VISIBLE);
		} else {
			// Last step: finish the screen with a slide-out animation.
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
		}

	}

	@Override
	public void onPause() {
		// The keyboard opened for search is hidden when the screen loses the foreground.
		hideKeyboard(this);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Nulling the lists also makes a load that is still running stop at its null checks, and
		// makes showResults return without building adapters.
		if (ignoredPackageNames != null) {
			ignoredPackageNames.clear();
			ignoredPackageNames = null;
		}
		if (ignoredApps != null) {
			ignoredApps.clear();
			ignoredApps = null;
		}
		if (notIgnoredApps != null) {
			notIgnoredApps.clear();
			notIgnoredApps = null;
		}
		if (ignoreStore != null) {
			ignoreStore.close();
			ignoreStore = null;
		}
		super.onDestroy();
		// Requests a garbage collection after the lists have been released.
		Runtime.getRuntime().gc();
	}
}
