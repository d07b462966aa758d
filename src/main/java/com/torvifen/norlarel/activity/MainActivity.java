/*
 * Hosts one fragment container (mainFrame) and a side drawer, and moves between screens by
 * replacing that container, mostly pushing each screen onto the back stack so Back returns to the
 * previous one. onCreate shows a timed splash, starts push registration when Play services are
 * present, and then calls init, either at once or after the signed-in user is fetched. init
 * subscribes to login state and picks the first screen from a push intent, unread news, the
 * first-run tutorial or the home list. The show methods request camera and location permissions,
 * and onRequestPermissionsResult finishes their work. The password-update and blocked flags
 * control init and the drawer lock, and a queue holds actions until the activity is resumed.
 */
package com.torvifen.norlarel.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.annimon.stream.Stream;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.github.arturogutierrez.Badges;
import com.github.arturogutierrez.BadgesNotSupportedException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.orhanobut.logger.Logger;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.fragments.common.PopupAggiuntaFragment;
import com.torvifen.norlarel.fragments.common.PopupCollectionPermissionFragment;
import com.torvifen.norlarel.fragments.common.PopupFragment;
import com.torvifen.norlarel.fragments.common.SimpleWebViewFragment;
import com.torvifen.norlarel.fragments.receipt.DettaglioScontrinoRifiutatoFragment;
import com.torvifen.norlarel.fragments.receipt.ListaScontriniFragment;
import com.torvifen.norlarel.fragments.receipt.ProductScannerFragment;
import com.torvifen.norlarel.fragments.receipt.ReceiptCollaborationFragment;
import com.torvifen.norlarel.fragments.receipt.VisualizzaScontrino;
import com.torvifen.norlarel.fragments.redeem.ContoFragment;
import com.torvifen.norlarel.fragments.redeem.ListaAccreditiFragment;
import com.torvifen.norlarel.fragments.shopwindow.CategoryBrowserFragment;
import com.torvifen.norlarel.fragments.shopwindow.CercaFragment;
import com.torvifen.norlarel.fragments.shopwindow.DettaglioProdottoFragment;
import com.torvifen.norlarel.fragments.shopwindow.MainFragmentEx;
import com.torvifen.norlarel.fragments.shopwindow.ThreePageFragmentNew;
import com.torvifen.norlarel.fragments.support.AssistenzaFragment;
import com.torvifen.norlarel.fragments.support.FUXTutorialFragment;
import com.torvifen.norlarel.fragments.support.FaqFragment;
import com.torvifen.norlarel.fragments.support.ListaFaqFragment;
import com.torvifen.norlarel.fragments.support.ListaTicketFragment;
import com.torvifen.norlarel.fragments.support.ListaTicketHistoryFragment;
import com.torvifen.norlarel.fragments.support.ListaTutorialFragment;
import com.torvifen.norlarel.fragments.support.PopupTutorialFragment;
import com.torvifen.norlarel.fragments.support.TutorialFragment;
import com.torvifen.norlarel.fragments.user.InviteAndWinFragment;
import com.torvifen.norlarel.fragments.user.ModificaDatiFragment;
import com.torvifen.norlarel.fragments.user.ModificaNotificheFragment;
import com.torvifen.norlarel.fragments.user.ModificaPasswordFragment;
import com.torvifen.norlarel.fragments.user.ProfiloFragment;
import com.torvifen.norlarel.fragments.user.UpdateTermsConditionFragment;
import com.torvifen.norlarel.fragments.utility.DettaglioNewsFragment;
import com.torvifen.norlarel.fragments.utility.ListaNewsFragment;
import com.torvifen.norlarel.services.TFRegistrationIntentService;
import com.torvifen.norlarel.utility.CategoriesEnum;
import com.torvifen.norlarel.utility.ProgressDialogManager;
import com.torvifen.norlarel.utility.UserPreferenceManager;
import com.torvifen.norlarel.utility.Utils;

import it.norlarel.sdk.core.TFCore;
import it.norlarel.sdk.exception.TFException;
import it.norlarel.sdk.internal.commons.Promises;
import it.norlarel.sdk.managers.TFReceiptManager;
import it.norlarel.sdk.managers.TFShopWindowManager;
import it.norlarel.sdk.managers.TFSupportManager;
import it.norlarel.sdk.managers.TFUserManager;
import it.norlarel.sdk.managers.TFUtilityManager;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.receipt.TFReceipt;
import it.norlarel.sdk.model.receipt.TFReceiptDraft;
import it.norlarel.sdk.model.receipt.TFReceiptRewardUpdate;
import it.norlarel.sdk.model.shopwindow.TFBrand;
import it.norlarel.sdk.model.shopwindow.TFWishList;
import it.norlarel.sdk.model.support.TFTicket;
import it.norlarel.sdk.model.support.TFTicketHistory;
import it.norlarel.sdk.model.user.TFMemberInfo;
import it.norlarel.sdk.model.user.TFUser;
import it.norlarel.sdk.model.utility.TFNotification;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.android.DeferredAsyncTask;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.multiple.MultipleResults;

/**
 * Acts as the listener for NavigationView item selection and as the receiver of runtime permission
 * results for the requests it makes.
 */
public class MainActivity extends AppCompatActivity
    implements NavigationView.OnNavigationItemSelectedListener, ActivityCompat.OnRequestPermissionsResultCallback
{
	/**
	 * Drawer list whose DrawerMenuAdapter picks the signed-in or guest entry list each time it is
	 * asked, so the same view serves both states.
	 */
	ListView lvNavigation;
	/**
	 * Static, so it is shared by every instance and by the static notifiers; entries stay
	 * referenced until removed.
	 */
	private static List<onConnectionChangeListener> mOnConnectionChangeListenerListeners = new ArrayList<>();
	
	/**
	 * Menu ids are matched by value in the drawer click switch and in getMenuEntryIndex, never
	 * used as list positions; no entry uses 4.
	 */
	public static final int MENU_ACCEDI = 0;
	public static final int MENU_PRODOTTI = 1;
	public static final int MENU_FOTO = 2;
	public static final int MENU_SCONTRINI = 3;
	public static final int MENU_CONTO = 5;
	public static final int MENU_ACCREDITI = 6;
	public static final int MENU_PROFILO = 7;
	public static final int MENU_NEWS = 8;
	public static final int MENU_ASSISTENZA = 9;
	public static final int MENU_ESCI = 10;
	
	/**
	 * Preference key read through getAndSet in takeSnapshot; the value returned there decides the
	 * flag handed to acquireReceipt.
	 */
	private static final String KEY_TUTORIAL_AUTO = "KEY-TUTORIAL-AUTO";
	/**
	 * Starts true and is overwritten after each location request with whether a rationale should
	 * be shown; the location-denied dialog appears only when it is false.
	 */
	boolean didLocationPermRequestShow = true;
	
	/* user management */
	private TFUserManager userManager;
	/**
	 * Managers are obtained from the App instance in onCreate before any method here uses them.
	 */
	private TFUtilityManager utilityManager;
	private TFReceiptManager receiptManager;
	private TFSupportManager supportManager;
	private TFShopWindowManager shopWindowManager;

	/**
	 * Request code for LoginActivity, matched in onActivityResult to reload the user after a
	 * successful sign-in.
	 */
	public static final int REQUEST_CODE_LOGIN = 24;
	
	/**
	 * OnBackPressedListener is an interface to define a method to be call when the user press the Back button.
	 * It returns true if it handled the back operation, otherwise false.
	 */
	public interface OnBackPressedListener
	{
		/**
		 * Return true to consume the Back press, which skips the drawer close and the default back
		 * navigation in onBackPressed.
		 */
		public boolean doBack();
	}
	
	/**
	 * Drawer greeting: reset to the plain greeting on logout and set to the name-based form by
	 * updateUserNameOnDrawer.
	 */
	TextView helloTextView;
	View mainFrame;
	
	String userid = null;
	/**
	 * Request codes are kept distinct so onRequestPermissionsResult can tell which screen asked
	 * and how many results to expect.
	 */
	private static final int REQUEST_CAMERA_AND_LOCATION_FOR_PHOTO = 1;
	private static final int REQUEST_ONLY_CAMERA_FOR_PHOTO = 2;
	private static final int REQUEST_CAMERA_FOR_SCANNER = 3;
	/**
	 * Holds a call to showScannerProdottoFragment with the arguments of the request that was
	 * refused, so a later grant can reopen the same scanner state.
	 */
	private Runnable scannerAfterPermission;
	private static final int REQUEST_ONLY_LOCATION = 4;
	
	NavigationView navigationView;
	public DrawerLayout drawer;
	/**
	 * While true, the drawer is locked closed and onNewIntent ignores push data, so nothing can
	 * leave the mandatory password screen.
	 */
	private boolean userNeedsPasswordUpdate;
	/**
	 * Last value seen from the blocked observable; the observer compares against it to skip
	 * repeats, and init refuses to run while it is true.
	 */
	private boolean isBlocked;
	/**
	 * Set in onResume and cleared in onPause; runWhenResumed decides from it whether to run now or
	 * queue.
	 */
	private boolean isResumed;
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		// One dialog is built for every request code but shown only on denial; its button opens
		// this app's system details page so the user can grant the permission by hand.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getString(R.string.dialog_permission_request_title));
		dialog.setMessage(getString(R.string.dialog_permission_request));
		dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.dialog_permission_request_btn),
		    (di, which) ->
		    {
			    Intent intent = new Intent();
			    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			    // Produces a package: URI naming this app, which the details settings screen needs
			    // to know which app to show.
			    intent.setData(Uri.fromParts("package", getPackageName(), null));
			    startActivity(intent);
		    });
		
		switch (requestCode)
		{
			case REQUEST_CAMERA_AND_LOCATION_FOR_PHOTO:
				// Two results are expected because showFotocameraActivity asks for camera then
				// location; only the first, the camera, decides. For example, camera granted and
				// location denied still starts the capture.
				if (grantResults.length == 2 &&
				    grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					startPhotoActivity();
				}
				else
				{
					dialog.show();
				}
				break;
			case REQUEST_ONLY_CAMERA_FOR_PHOTO:
				// A single camera result; anything other than exactly one granted result shows the
				// settings dialog.
				if (grantResults.length == 1 &&
				    grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					startPhotoActivity();
				}
				else
				{
					dialog.show();
				}
				break;
			// On a grant the scanner opens with the arguments of the call that asked.
			case REQUEST_CAMERA_FOR_SCANNER:
				// A denial shows the dialog, and a grant runs the stored scanner call. An empty
				// result array, which is what an interrupted request returns, does neither.
				if (grantResults.length == 1 &&
				    grantResults[0] != PackageManager.PERMISSION_GRANTED)
				{
					dialog.show();
				}
				else if (grantResults.length == 1 && scannerAfterPermission != null)
				{
					scannerAfterPermission.run();
				}
				break;
			// The denied dialog needs three things: location refused, no rationale expected when
			// the request was made, and none expected now.
			case REQUEST_ONLY_LOCATION:
				//Permessi alla posizione non richiesti ma necessari
				if(grantResults.length == 1 &&
				    grantResults[0] != PackageManager.PERMISSION_GRANTED &&
				    !didLocationPermRequestShow &&
				    !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
				{
					dialog.setTitle(getString(R.string.dialog_permission_location_denied_title));
					dialog.setMessage(getString(R.string.dialog_permission_location_denied_message));
					dialog.show();
				}
				// Runs whatever the outcome to pop the location popup pushed by
				// checkLocationPermission; it is deferred because the result can arrive before the
				// activity is resumed.
				runWhenResumed(() -> getSupportFragmentManager().popBackStack());
				break;
		}
	}
	
	/**
	 * check if GMS apk exists
	 */
	
	private boolean checkPlayServices()
	{
		// Returns true only when Play services report SUCCESS. A user-fixable problem shows the
		// library's error dialog, and any other problem finishes the activity. Both cases return
		// false, so onCreate skips push registration.
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS)
		{
			if (apiAvailability.isUserResolvableError(resultCode))
			{
				apiAvailability.getErrorDialog(this, resultCode, 9000).show();
			}
			else
			{
				Logger.i("This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Clicks are mapped by the entry Id and not by the row position, because the signed-in and
	 * guest lists put the same screens at different rows.
	 */
	private void setupNavigationViewMenu()
	{
		lvNavigation = (ListView) findViewById(R.id.lv_navigation);
		lvNavigation.setAdapter(new DrawerMenuAdapter(this, 0));
		lvNavigation.setOnItemClickListener((parent, view, position, id) ->
		{
			// getItemAtPosition goes through the adapter's getItem, which reads the list for the
			// current sign-in state.
			DrawerMenuAdapter.MenuEntry selectedItem = (DrawerMenuAdapter.MenuEntry) parent.getItemAtPosition(position);
			Logger.d("DrawerMenu selection " + position + " id " + selectedItem.Id + " title " + selectedItem.Title);
			switch (selectedItem.Id)
			{
				case MENU_ACCEDI:
					showLoginActivity();
					break;
				case MENU_PRODOTTI:
					showMainFragment();
					break;
				case MENU_FOTO:
					showFotocameraActivity();
					break;
				case MENU_SCONTRINI:
					showListaScontriniFragment();
					break;
				case MENU_CONTO:
					showContoFragment();
					break;

				case MENU_ACCREDITI:
					showListaAccreditiFragment(false);
					break;
				case MENU_PROFILO:
					showProfiloFragment();
					break;
				case MENU_NEWS:
					showNewsFragment();
					break;
				case MENU_ASSISTENZA:
					showAssistenzaFragment();
					break;
				case MENU_ESCI:
					doLogout();
					break;
			}
			// The drawer closes after every selection, including the logout confirmation and the
			// login launch.
			DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
			drawer.closeDrawer(GravityCompat.START);
		});
	}
	
	private void updateNavigationViewMenu()
	{
		// notifyDataSetChanged makes the list re-read getCount and getItem, which is how a change
		// in sign-in state swaps the visible entries.
		DrawerMenuAdapter adapter = (DrawerMenuAdapter) lvNavigation.getAdapter();
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		// The new intent is handled directly and is not stored with setIntent, so getIntent keeps
		// returning the launching intent.
		if (!userNeedsPasswordUpdate)
		{
			handleIntentPushNotificationData(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		/* aquisisco i managers*/
		userManager = (((App) getApplication()).getTFUserManager());
		// Managers are fetched before setContentView because the observers and callbacks
		// registered below use them.
		receiptManager = (((App) getApplication()).getTfReceiptManager());
		shopWindowManager = (((App) getApplication()).getTfShopWindowManager());
		supportManager = (((App) getApplication()).getTfSupportManager());
		utilityManager = (((App) getApplication()).getTfUtilityManager());
		
		setContentView(R.layout.activity_main);
		// 3000 ms before the splash starts to fade; see showSplashScreen.
		showSplashScreen(3000);
		
		helloTextView = (TextView) findViewById(R.id.txt_hello);
		mainFrame = findViewById(R.id.mainFrame);
		
		// Push registration work is queued only when Play services are usable; otherwise the app
		// runs without it.
		if (checkPlayServices())
		{
			TFRegistrationIntentService.enqueueWork(this, new Intent(this, TFRegistrationIntentService.class));
			Logger.d("CAN USE PLAY SERVICES; SERVICE STARTED");
		}
		else
		{
			Logger.d("NO PLAY SERVICE");
		}
		
		// Tints the status and navigation bars with the blue colour resource.
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setTintColor(getResources().getColor(R.color.blue));
		
		navigationView = (NavigationView) findViewById(R.id.nav_view);
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Only the opened event matters: it refreshes the menu for the current sign-in state and
		// hides any soft keyboard left by the screen below.
		drawer.addDrawerListener(new DrawerLayout.DrawerListener()
		{
			@Override
			public void onDrawerStateChanged(int newState) {}
			
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset){}
			
			@Override
			public void onDrawerClosed(View drawerView) {}
			
			@Override
			public void onDrawerOpened(View drawerView)
			{
				updateNavigationViewMenu();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
			}
		});
		navigationView.setNavigationItemSelectedListener(this);
		
		// The Facebook SDK is initialised, and LoginManager.logOut then clears its session each
		// time this activity is created.
		FacebookSdk.sdkInitialize(getApplicationContext());
		
		setupNavigationViewMenu();
		LoginManager.getInstance().logOut();
		
		// inizializza la lista degli store
		UserPreferenceManager.getInstance(utilityManager).initializeGDStoreList();
		
		// Only a change in the blocked value acts. A false-to-true change shows the blocking
		// popup, a true-to-false change only clears the flag, and repeated values are ignored.
		utilityManager.getIsAppBlocked().observe(isAppBlocked -> {
			
			if (isAppBlocked.isBlocked() == isBlocked) return;
			
			isBlocked = isAppBlocked.isBlocked();
			
			if (isBlocked)
				showAppBlockedFragment(isAppBlocked.getTFError().errorMessage);
			
		});
		
		// For a signed-in user, init() waits for the user fetch, which succeeds or fails.
		// UserInitCallback reports the user to Crashlytics and, when a password change is
		// mandatory, shows the password screen first: init() then runs after the change.
		if (App.isAuthenticated())
			userManager.getUser(ServiceRequestMode.FetchNewDataOrCache, new UserInitCallback(this));
		else
			init();
		
	}

	private void showSplashScreen(int millis)
	{
		//visibilità delle progress dialog dismessa del tutto
		ProgressDialogManager.getInstance().setVisible(false);
		
		//aggiungo la splash screen
		ViewGroup root = (ViewGroup) findViewById(R.id.drawer_layout);
		View v = getLayoutInflater().inflate(R.layout.splash_screen, root, false);
		root.addView(v);
		
		// The splash stays for millis (3000 from onCreate), then fades over 200 ms; at the end of
		// the fade SplashAnimatorListener removes it and makes progress dialogs visible again.
		Promises.delay(millis).
		        always((state, resolved, rejected) -> {
			        if (!this.isDestroyed() && !this.isFinishing())
			        {
				        v.animate()
				            .alpha(0)
				            .setDuration(200)
				            .setListener(new SplashAnimatorListener(this, root, v));
			        }
		        });
	}
	
	private boolean initDone;
	
	/**
	 * init() runs at most once per activity instance, so later calls (from the user callbacks or
	 * from setUserNeedsPasswordUpdate) do nothing. Once the app is blocked it does not run: its
	 * screens (and the sign-out that the block's 401 brings) would replace the block popup.
	 */
	final void init()
	{
		// Marking initDone before any work means a second call made while callbacks are still
		// pending cannot start another screen flow.
		if (initDone || isBlocked) return;
		initDone = true;
		
		/* observer login  */
		userManager.logged().observe(logged -> runOnUiThread(() ->
		{
			if (logged) onLogIn();
			else onLogout();
		}));
		
		/* intent */
		if (handleIntentPushNotificationData(getIntent())) { }
		
		else
		{
			// Signed-in users get a fresh notifications fetch. Home always opens first, and the
			// news list is pushed on top when the list is non-empty, so Back returns home. A
			// failed fetch still opens home.
			if(App.isAuthenticated())
				checkNewsNotRead(new TFCallback<List<TFNotification>>() {
					@Override
					public void onSuccess(List<TFNotification> tfNotifications)
					{
						if(tfNotifications.size() > 0)
						{
							showMainFragment();
							showNewsFragment();
						}
						else
						{
							showMainFragment();
						}
						
						showCheckNotification();
					}
					
					@Override
					public void onFail(TFError error)
					{
						showMainFragment();
						showCheckNotification();
					}
				});
			
			else if (UserPreferenceManager.getInstance().mustShowFUX())
		    {
			    showFUXTutorial();
			    
		    }
		    else
		    {
			    // checkLocationPermission prompts only once per stored value of its versionCode,
			    // so this branch usually shows only home and the notification check.
			    showMainFragment();
			    showCheckNotification();
			    checkLocationPermission();
		    }
		}
	}
	
	/* mostra la schemata di blocco app */
	public void showAppBlockedFragment(String text)
	{
		// Every button, including dismiss, finishes the activity, so a blocked app cannot be used
		// past this popup.
		PopupFragment popup = new PopupFragment.Builder()
		        .setTitle(getString(R.string.attenzione))
		        .setSubtitle(text)
		        .setForceBackNavigation(false)
		        .setOnlyPositive(true)
		        .setPositiveButtonString(getString(R.string.esci))
		        .build();
		
		popup.setDialogPopupClickListener(new PopupFragment.DialogPopupListener()
		{
			@Override
			public void positiveButtonPressed() { finish(); }
			
			@Override
			public void negativeButtonPressed() {  finish(); }
			
			@Override
			public void dismissButtonPressed() { finish(); }
		});
		
		showPopupFragment(popup);
	}
	
	public void checkNewsNotRead(TFCallback<List<TFNotification>> callback)
	{
		// Always asks the server, not the cache; init treats a non-empty result as unread news.
		utilityManager.getNotifications(ServiceRequestMode.FetchNewData, null, true, callback);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
	}
	
	private void doLogout()
	{
		// Sign-out happens only after the user confirms in the popup. The drawer refresh below
		// runs as soon as the popup is shown, while the user is still signed in.
		PopupFragment popup = new PopupFragment.Builder()
		        .setTitle(getString(R.string.esci))
		        .setSubtitle(getString(R.string.logout_warning))
		        .setNegativeButtonString(getString(R.string.annulla))
		        .setPositiveButtonString(getString(R.string.conferma))
		        .build();
		
		popup.setDialogPopupClickListener(new PopupFragment.DialogPopupListener()
		{
			@Override
			public void positiveButtonPressed()
			{
				userManager.logoff(new TFCallback<Boolean>()
					{
						@Override
						public void onSuccess(final Boolean success)
						{
							// Only the greeting is reset here; the other sign-out changes come
							// from the login observer set in init.
							helloTextView.setText(MainActivity.this.getString(R.string.menu_hello));
						}
						
						@Override
						public void onFail(TFError error)
						{
							if (MainActivity.this != null)
							{
								Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.logout_failed), Toast.LENGTH_LONG).show();
							}
						}
					});
			}
			
			@Override
			public void negativeButtonPressed()
			{
			}
			
			@Override
			public void dismissButtonPressed()
			{
			}
		});
		
		showPopupFragment(popup);
		
		updateNavigationViewMenu();
	}
	
	final void updateCrashlyticsInfo(final String userId)
	{
		// A null id, meaning no user yet, is reported under a fixed guest identifier.
		Crashlytics.setUserIdentifier(userId == null ? "t_frutta_user_guest" : userId);
	}
	
	private void showToastMessage(String message)
	{
		// Null or empty messages are dropped silently.
		if (message != null && !message.isEmpty() && this != null)
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
	
	public void checkLocationPermission()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The prompt runs once per value of versionCode. For example, a first run reads -1, stores
		// 40405 and checks the permission, and every later call reads 40405 and returns. The value
		// is stored before the check, so an already-granted permission also uses up the prompt.
		int versionCode = 40405;
		int lastVersion = pref.getInt("last-version", -1);
		
		if(lastVersion == versionCode) return;
		
		pref.edit().putInt("last-version", versionCode).apply();
		
		int permissionCheckLocation = ContextCompat.checkSelfPermission(this,
		    Manifest.permission.ACCESS_FINE_LOCATION);
		if (permissionCheckLocation != PackageManager.PERMISSION_GRANTED)
		{
			// The subtitle is HTML and the popup has only a positive button; each listener method
			// runs askPerm, so even dismissing the popup triggers the system request.
			PopupFragment pd = new PopupFragment.Builder()
			        .setTitle(getString(R.string.dialog_permission_location_title))
			        .setSubtitle(getString(R.string.dialog_permission_location_message_html))
			        .setSubtitleHtml(true)
			        .setForceBackNavigation(false)
			        .setOnlyPositive(true)
			        .setPositiveButtonString(getString(R.string.ok))
			        .build();
			
			Runnable askPerm = () ->
			{
				ActivityCompat.requestPermissions(this,
					new String[]{
						Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_ONLY_LOCATION);
				
				// requestPermissions returns before the user answers, so this records the
				// rationale state from before the answer; REQUEST_ONLY_LOCATION compares it with
				// the state after.
				didLocationPermRequestShow = ActivityCompat.shouldShowRequestPermissionRationale(this,
				    Manifest.permission.ACCESS_FINE_LOCATION);
			};
			
			pd.setDialogPopupClickListener(new PopupFragment.DialogPopupListener()
			{
				@Override
				public void negativeButtonPressed()
				{
					askPerm.run();
				}
				
				@Override
				public void positiveButtonPressed()
				{
					askPerm.run();
				}
				
				@Override
				public void dismissButtonPressed()
				{
					askPerm.run();
				}
			});
			
			showPopupFragment(pd);
		}
	}
	
	private void showPushNotificationReceipt(String entityId, String message)
	{
		// Fetches the receipt list fresh and opens the receipt whose id equals entityId. Both
		// status groups go through showDettaglioScontrinoFragment, which fetches the receipt again
		// and picks the detail screen. A missing id, or a status outside both groups, leaves the
		// screen at home.
		receiptManager.getReceiptList(ServiceRequestMode.FetchNewData, null, null, new TFCallback<List<TFReceipt>>()
		{
			@Override
			public void onSuccess(List<TFReceipt> tfReceipts)
			{
				for (TFReceipt receipt : tfReceipts)
				{
					if (receipt.getReceiptId().compareTo(entityId) != 0)
					{
						continue;
					}
					
					if (receipt.getStatus() == TFReceipt.TFReceiptStatus.OK ||
					    receipt.getStatus() == TFReceipt.TFReceiptStatus.OPEN ||
					    receipt.getStatus() == TFReceipt.TFReceiptStatus.OK_NO_REWARD)
					{
						showDettaglioScontrinoFragment(receipt, true);
					}
					else if (receipt.getStatus() == TFReceipt.TFReceiptStatus.WAITING ||
					         receipt.getStatus() == TFReceipt.TFReceiptStatus.REJECTED ||
					         receipt.getStatus() == TFReceipt.TFReceiptStatus.SENDING)
					{
						showDettaglioScontrinoFragment(receipt, true);
					}
					break;
				}
			}
			
			@Override
			public void onFail(TFError error)
			{
				// On failure the user sees a toast and home is shown again.
				showToastMessage(getString(R.string.dialog_data_update_error));
				showMainFragment();
			}
		});
	}
	
	private void showPushNotificationPromotion(final String entityId)
	{
		// The product detail is opened by the raw entityId; no fetch happens here.
		DettaglioProdottoFragment fragment = DettaglioProdottoFragment.newInstance(entityId);
		
		showDettaglioProdottoFragment(fragment);
	}
	
	private void showPushNotificationTicket(final String entityId)
	{
		supportManager.getTicketList(ServiceRequestMode.FetchNewData, new TFCallback<List<TFTicket>>()
		{
			@Override
			public void onSuccess(List<TFTicket> tfTickets)
			{
				// entityId is parsed as a decimal int and compared with each ticket id; the first
				// match opens its history.
				int entityInt = Integer.parseInt(entityId);
				for (TFTicket ticket : tfTickets)
				{
					if (ticket.getId().intValue() == entityInt)
					{
						// The causal for the history screen comes from the ticket's first history
						// entry.
						TFTicketHistory tfTicketHistory = ticket.getHistory().get(0);
						Utils.TicketCausal causal = Utils.TicketCausal.getCausaleFromId(tfTicketHistory.getIdCausal());
						showTicketHistoryListFragment(ticket, causal);
						break;
					}
				}
			}
			
			@Override
			public void onFail(TFError error)
			{
				showToastMessage(getString(R.string.dialog_data_update_error));
			}
		});
	}
	
	private boolean handleIntentPushNotificationData(Intent intent)
	{
		// Returns true only when entityName is receipt, news, promotion or ticket, ignoring case.
		// An unknown or missing name returns false, so init goes on with its normal flow. An
		// unknown name has still adjusted the badge and shown home by then.
		boolean fromNotification = false;
		
		if (intent != null)
		{
			//ottengo i dati della push notification
			String title = intent.getStringExtra("title");
			String message = intent.getStringExtra("message");
			String entityId = intent.getStringExtra("entityId");
			String entityName = intent.getStringExtra("entityName");
			// A missing timestamp reads as 0, which is below any positive reset time, so it never
			// decrements the badge.
			Long timestamp = intent.getLongExtra("timestamp", 0);
			
			//...e li uso per pilotare le azioni
			if (entityName != null)
			{
				fromNotification = true;
				
				// Pushes older than the last badge reset were already cleared by that reset. For
				// example, with a reset at 1000 a push stamped 900 leaves the count alone, while
				// one stamped 1200 lowers it.
				if (timestamp >= UserPreferenceManager.getInstance().getBadgeLastReset())
					UserPreferenceManager.getInstance().decreaseBadgePushNotificationCount();
				updateBadgeCount();
				
				// Home is shown first, clearing the stack, so the target screen sits on top of
				// home and Back returns there.
				showMainFragment();
				
				if (entityName.compareToIgnoreCase("receipt") == 0)
				{
					showPushNotificationReceipt(entityId, message);
				}
				else if (entityName.compareToIgnoreCase("news") == 0)
				{
					showNewsFragment();
				}
				else if (entityName.compareToIgnoreCase("promotion") == 0)
				{
					showPushNotificationPromotion(entityId);
				}
				else if (entityName.compareToIgnoreCase("ticket") == 0)
				{
					showPushNotificationTicket(entityId);
				}
				else
				{
					fromNotification = false;
				}
			}
		}
		
		return fromNotification;
	}
	
	// aggiugiamo un listener in back button in modo da poterlo utilizzare quando serve per esempio per fare lo scroll up in lista
	protected OnBackPressedListener onBackPressedListener;
	
	/**
	 * Single slot: setting a listener replaces any earlier one.
	 */
	public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener)
	{
		this.onBackPressedListener = onBackPressedListener;
	}
	
	public void removeOnBackPressedListener(OnBackPressedListener listener)
	{
		// Clears the slot whatever listener is passed in.
		this.onBackPressedListener = null;
	}
	
	public int getStatusBarHeight()
	{
		int result = 0;
		// Looks up the platform's status_bar_height dimension by name and returns 0 when the
		// resource is not found.
		int resourceId = getResources().
		    getIdentifier("status_bar_height", "dimen", "android");
		
		if (resourceId > 0) result = getResources().
		    getDimensionPixelSize(resourceId);
		
		return result;
	}
	
	@Override
	public void onBackPressed()
	{
		// Order is listener, then open drawer, then default Back. A listener that returns false
		// lets the drawer close or the stack pop.
		if (onBackPressedListener != null)
		{
			if (onBackPressedListener.doBack()) return;
		}
		
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START))
			drawer.closeDrawer(GravityCompat.START);
		else super.onBackPressed();
	}
	
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.action_settings)
		{
			// Settings is consumed without doing anything.
			return true;
		}
		else if (id == R.id.action_search)
		{
			showCercaFragment();
			return true;
		}
		else if (id == R.id.action_info_collaboration)
		{
			showPopupTutorialFragment(Utils.TicketCausal.PROMOZIONI_NON_RICONOSCIUTE, false, true);
			return true;
		}
		else if (id == R.id.action_info_conto)
		{
			showPopupTutorialFragment(Utils.TicketCausal.CONTO_E_ACCREDITI, false, true);
			return true;
		}
		else if (id == R.id.action_close)
		{
			// Close pops the back stack and then falls through to super, so the item is not
			// reported as consumed here.
			getSupportFragmentManager().popBackStack();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onNavigationItemSelected(android.view.MenuItem item)
	{
		// NavigationView items only close the drawer; the real menu is the ListView set up in
		// setupNavigationViewMenu.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}
	
	/* returned current fragment */
	private Fragment getCurrentFragment()
	{
		// Treats the last non-null fragment in the manager's list as the current one, skipping any
		// null slots; returns null when none remain.
		List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
		if (fragmentList.isEmpty()) return null;
		
		for (int i = fragmentList.size() - 1; i >= 0; i--)
			if (fragmentList.get(i) != null) return fragmentList.get(i);
		
		return null;
	}
	
	/* get current fragment identifier (tag) */
	private String getCurrentFragmentTag()
	{
		// The tag can still be null for a fragment added without one; showYourBrandsFragment
		// checks for that.
		return getCurrentFragment() == null ? "" : getCurrentFragment().getTag();
	}

	/* livello app mostra il dettaglio prodotto. */
	public void showDettaglioProdottoFragment(DettaglioProdottoFragment fragment, View... sharedElements)
	{
		// The destroyed or finishing guard and commitAllowingStateLoss let these transactions run
		// from late callbacks without throwing after state is saved, at the cost of losing them if
		// the state is restored.
		if (!isDestroyed() && !isFinishing())
		{
			getSupportFragmentManager().beginTransaction()
			        .replace(R.id.mainFrame, fragment)
			        .addToBackStack(fragment.getClass().getName())
			        .commitAllowingStateLoss();
		}
	}
	
	public void showDettaglioNewsFragment(TFNotification notification, View... sharedElements)
	{
		if (!isDestroyed() && !isFinishing())
		{
			DettaglioNewsFragment dettaglioNewsFragment = DettaglioNewsFragment.newInstance(notification);
			getSupportFragmentManager().beginTransaction()
			        .replace(R.id.mainFrame, dettaglioNewsFragment)
			        .addToBackStack(dettaglioNewsFragment.getClass().getName())
			        .commitAllowingStateLoss();
		}
	}
	
	/* clear backstack */
	public void clearBackStack()
	{
		try
		{
			// Pops every entry, the first one included. Fragment back-stack pops are asynchronous,
			// so callers that read the stack size do it before calling this. Exceptions are
			// swallowed.
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		catch (Exception e)
		{
		
		}
	}
	
	/* mostro la first user experience*/
	public void showFUXTutorial()
	{
		if (!isDestroyed() && !isFinishing())
		{
			// The tutorial replaces the container with no back-stack entry after the stack is
			// cleared, so Back leaves the activity.
			FUXTutorialFragment fuxTutorialFragment = FUXTutorialFragment.newInstance();
			clearBackStack();
			getSupportFragmentManager().beginTransaction()
			        .replace(R.id.mainFrame, fuxTutorialFragment)
			        .commitAllowingStateLoss();
		}
	}
	
	public void showCheckNotification()
	{
		// Shows a popup only when notifications are turned off. Its positive button opens the
		// app's notification settings; the package is set under both the string keys and
		// Settings.EXTRA_APP_PACKAGE, and the launch happens only if some activity resolves the
		// intent.
		NotificationManagerCompat compat = NotificationManagerCompat.from(MainActivity.this);
		boolean notificationsEnabled = compat.areNotificationsEnabled();
		
		if (!notificationsEnabled)
		{
			
			PopupFragment popup = new PopupFragment.Builder()
			        .setTitle(getString(R.string.attenzione))
			        .setSubtitle(getString(R.string.notification_missing_warning))
			        .setPositiveButtonString(getString(R.string.notification_missing_button))
			        .build();
			
			popup.setDialogPopupClickListener(new PopupFragment.DialogPopupListener()
			{
				@Override
				public void positiveButtonPressed()
				{
					final Intent intent = new Intent();
					intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
					intent.putExtra("app_package", getPackageName());
					intent.putExtra("app_uid", getApplicationInfo().uid);
					intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
					if (intent.resolveActivity(getPackageManager()) != null) {
						try {
							startActivity(intent);
						}
						catch (ActivityNotFoundException e){
						}
					}
				}
				
				@Override
				public void dismissButtonPressed(){}
				
				@Override
				public void negativeButtonPressed(){}
			});
			
			showPopupFragment(popup);
		}
	}
	
	/* mostra il fragment home principale */
	public void showMainFragment()
	{
		if (!isDestroyed() && !isFinishing())
		{
			// Selects the products row so the drawer matches the home screen.
			setDrawerMenuItemSelection(MENU_PRODOTTI);
			
			MainFragmentEx fragment = MainFragmentEx.newInstance();
			
			// Read before clearBackStack. It is true when any screen was stacked above home, and
			// that makes an existing home reload with false. For example, coming back from news
			// gives reloadList(false), and calling again while already at home gives
			// reloadList(true).
			boolean isJustLoggedAndHome = getSupportFragmentManager().getBackStackEntryCount() > 0;
			clearBackStack();
			
			// Se il fragment esiste già non lo rigenero ma lo recupero e ne ricarico la lista
			String fragmentTAG = fragment.getClass().getName();
			// The home fragment is tagged with its class name and never put on the back stack, so
			// it stays the root and can be found and reused here.
			MainFragmentEx existingFragment = (MainFragmentEx) getSupportFragmentManager().findFragmentByTag(fragmentTAG);
			if (existingFragment == null)
			{
				
				getSupportFragmentManager().beginTransaction()
				        .replace(R.id.mainFrame, fragment, fragmentTAG)
				        .commitAllowingStateLoss();
			}
			else
			{
				existingFragment.reloadList(!isJustLoggedAndHome);
			}
		}
	}
	
	public void showListaScontriniFragment()
	{
		// Defaults are view type 0 and no causal.
		showListaScontriniFragment(0, null );
	}
	
	/* mostra il fragment con la lista degli scontrini. */
	public void showListaScontriniFragment(int viewType, Utils.TicketCausal ticketCausal)
	{
		if (!isDestroyed() && !isFinishing())
		{
			// Guests are sent to login with the products row selected again; the other screens
			// that need a user follow the same pattern.
			if (!App.isAuthenticated())
			{
				setDrawerMenuItemSelection(MENU_PRODOTTI);
				showLoginActivity();
				
			}
			else
			{
				ListaScontriniFragment fragment = ListaScontriniFragment.newInstance(viewType, ticketCausal);
				getSupportFragmentManager().beginTransaction()
				        .addToBackStack(fragment.getClass().getName())
				        .replace(R.id.mainFrame, fragment)
				        .commitAllowingStateLoss();
			}
		}
	}
	
	/* mostra la lists di accrediti utente */
	public void showListaAccreditiFragment(final boolean showBackButton)
	{
		if (!isDestroyed() && !isFinishing())
		{
			if (!App.isAuthenticated())
			{
				setDrawerMenuItemSelection(MENU_PRODOTTI);
				showLoginActivity();
			}
			else
			{
				// Tries to load the user first; if that fails, the list still opens, built without
				// a user.
				userManager.getUser(ServiceRequestMode.Normal, new TFCallback<TFUser>()
				{
					@Override
					public void onSuccess(TFUser user)
					{
						ContoFragment.newInstance(user);
						ListaAccreditiFragment fragment = ListaAccreditiFragment.newInstance(showBackButton, user);
						getSupportFragmentManager().beginTransaction()
						        .addToBackStack(fragment.getClass().getName())
						        .replace(R.id.mainFrame, fragment)
						        .commitAllowingStateLoss();
					}
					
					@Override
					public void onFail(TFError error)
					{
						ListaAccreditiFragment fragment = ListaAccreditiFragment.newInstance(showBackButton);
						getSupportFragmentManager().beginTransaction()
						        .addToBackStack(fragment.getClass().getName())
						        .replace(R.id.mainFrame, fragment)
						        .commitAllowingStateLoss();
					}
				});
			}
		}
	}
	
	/*mostra la lista del ticket di assistenza utente */
	public void showListaTicketFragment()
	{
		if (!isDestroyed() && !isFinishing())
		{
			if (!App.isAuthenticated())
			{
				setDrawerMenuItemSelection(MENU_PRODOTTI);
				showLoginActivity();
			}
			else
			{
				ListaTicketFragment fragment = new ListaTicketFragment();
				getSupportFragmentManager().beginTransaction()
				        .addToBackStack(fragment.getClass().getName())
				        .replace(R.id.mainFrame, fragment)
				        .commitAllowingStateLoss();
			}
		}
	}
	
	/* mostra la lista di faq del ticket */
	public static void showFaqListFragment(android.support.v4.app.Fragment frag)
	{
		// Static helpers use the calling fragment's activity, so the fragment must be attached
		// when they are called.
		ListaFaqFragment fragment = new ListaFaqFragment();
		frag.getActivity().getSupportFragmentManager().beginTransaction()
		        .addToBackStack(fragment.getClass().getName())
		        .replace(R.id.mainFrame, fragment)
		        .commitAllowingStateLoss();
	}
	
	public void showSimpleWebViewFragment(String url, String title)
	{
		// Pushed onto the back stack like the other full-screen fragments; no guard against a
		// finishing activity.
		SimpleWebViewFragment fragment = SimpleWebViewFragment.newInstance(url, title);
		getSupportFragmentManager().beginTransaction()
		        .addToBackStack(fragment.getClass().getName())
		        .replace(R.id.mainFrame, fragment)
		        .commitAllowingStateLoss();
	}
	
	public static void showFaqFragment(android.support.v4.app.Fragment frag, final String title, Utils.TicketCausal ticketCausal, final boolean isFaqOfTicket)
	{
		// Same as the five-argument form with the back button off.
		showFaqFragment(frag, title, ticketCausal, isFaqOfTicket, false);
	}
	
	public static void showFaqFragment(android.support.v4.app.Fragment frag, final String title, Utils.TicketCausal ticketCausal, final boolean isFaqOfTicket, final boolean haveToShowBackButton)
	{
		FaqFragment fragment = FaqFragment.newInstance(title, ticketCausal, isFaqOfTicket, haveToShowBackButton);
		frag.getActivity().getSupportFragmentManager().beginTransaction()
				.addToBackStack(fragment.getClass().getName())
				.replace(R.id.mainFrame, fragment)
				.commitAllowingStateLoss();
	}
	
	public static void showTutorialListFragment(android.support.v4.app.Fragment frag)
	{
		ListaTutorialFragment fragment = new ListaTutorialFragment();
		frag.getActivity().getSupportFragmentManager().beginTransaction()
		        .addToBackStack(fragment.getClass().getName())
		        .replace(R.id.mainFrame, fragment)
		        .commitAllowingStateLoss();
	}
	
	public static void showTutorialFragment(android.support.v4.app.Fragment frag, final Utils.TicketCausal ticketCausal, final boolean showLinkHelp)
	{
		// byLogin and showTopButton are passed as false.
		TutorialFragment fragment = TutorialFragment.newInstance(ticketCausal, showLinkHelp, false, false);
		frag.getActivity().getSupportFragmentManager().beginTransaction()
		        .addToBackStack(fragment.getClass().getName())
		        .replace(R.id.mainFrame, fragment)
		        .commitAllowingStateLoss();
	}
	
	public static void showTutorialFragment(android.support.v4.app.Fragment frag, final Utils.TicketCausal ticketCausal, final boolean showLinkHelp, final boolean byLogin, final boolean showTopButton)
	{
		TutorialFragment fragment = TutorialFragment.newInstance(ticketCausal, showLinkHelp, byLogin, showTopButton);
		frag.getActivity().getSupportFragmentManager().beginTransaction()
		        .addToBackStack(fragment.getClass().getName())
		        .replace(R.id.mainFrame, fragment)
		        .commitAllowingStateLoss();
	}
	
	public static void showTutorialFragment(android.support.v4.app.Fragment frag, final Utils.TicketCausal ticketCausal, final boolean showLinkHelp, final boolean byLogin, final boolean showTopButton, final boolean extraOption)
	{
		TutorialFragment fragment = TutorialFragment.newInstance(ticketCausal, showLinkHelp, byLogin, showTopButton, extraOption);
		frag.getActivity().getSupportFragmentManager().beginTransaction()
		        .addToBackStack(fragment.getClass().getName())
		        .replace(R.id.mainFrame, fragment)
		        .commitAllowingStateLoss();
	}
	
	/* mostra uno scontrino */
	public static void showVisualizzaScontrinoFragment(android.support.v4.app.Fragment frag, TFReceipt receipt)
	{
		VisualizzaScontrino visualizzaScontrinoFragment = VisualizzaScontrino.newInstance(receipt);
		frag.getActivity().getSupportFragmentManager().beginTransaction()
		        .addToBackStack(visualizzaScontrinoFragment.getClass().getName())
		        .replace(R.id.mainFrame, visualizzaScontrinoFragment)
		        .commitAllowingStateLoss();
	}
	
	/* mostra il product scanner */
	public void showScannerProdottoFragment(TFReceiptRewardUpdate rewardUpdate, TFReceiptDraft draft, Date startReceiptDate)
	{
		if (!isDestroyed() && !isFinishing())
		{
			boolean hasPermissionToPhoto = ContextCompat.checkSelfPermission(this,
			    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
			
			// Without the camera permission the request is fired and the method returns without
			// opening the scanner; a grant opens it from onRequestPermissionsResult.
			if (!hasPermissionToPhoto)
			{
				// The captured arguments let the grant path in onRequestPermissionsResult reopen
				// the scanner exactly as asked.
				scannerAfterPermission = () -> showScannerProdottoFragment(rewardUpdate, draft, startReceiptDate);
				ActivityCompat.requestPermissions(this,
				    new String[]{
					    Manifest.permission.CAMERA}, REQUEST_CAMERA_FOR_SCANNER);
				return;
			}
			
			ProductScannerFragment fragment = ProductScannerFragment.newInstance(rewardUpdate, draft, startReceiptDate);
			getSupportFragmentManager().beginTransaction()
			        .addToBackStack(fragment.getClass().getName())
			        .replace(R.id.mainFrame, fragment)
			        .commitAllowingStateLoss();
		}
	}
	
	/* lancia la fotocamera acquisizione scontrino */
	public void showFotocameraActivity()
	{
		// Without location, camera and location are requested together even if the camera is
		// already granted, and that reply is resolved with two results. With location but no
		// camera, only the camera is requested. With both granted, the capture starts at once.
		if (!App.isAuthenticated())
		{
			setDrawerMenuItemSelection(MENU_PRODOTTI);
			showLoginActivity();
		}
		else
		{
			boolean hasPermissionToPhoto = ContextCompat.checkSelfPermission(this,
			    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
			
			boolean hasPermissionToGPS = ContextCompat.checkSelfPermission(this,
			    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
			
			if (!hasPermissionToGPS)
			{
				String[] permissionNeeded = new String[]{
				    Manifest.permission.CAMERA,
				    Manifest.permission.ACCESS_FINE_LOCATION};
				
				ActivityCompat.requestPermissions(this,
				    permissionNeeded, REQUEST_CAMERA_AND_LOCATION_FOR_PHOTO);
			}
			else if (!hasPermissionToPhoto)
			{
				String[] permissionNeeded = new String[]{
				    Manifest.permission.CAMERA};
				
				ActivityCompat.requestPermissions(this,
				    permissionNeeded, REQUEST_ONLY_CAMERA_FOR_PHOTO);
			}
			else
			{
				startPhotoActivity();
			}
		}
	}
	
	/* acquisisce lo scontrino */
	private void takeSnapshot() throws TFException
	{
		// Analytics collection is switched off for the whole capture and switched back on in both
		// callbacks.
		App.getTracker().setAnalyticsCollectionEnabled(false);
		
		receiptManager.acquireReceipt(
		    getApplicationContext(),
		    !UserPreferenceManager.getInstance().getAndSet(this, KEY_TUTORIAL_AUTO),
		    true,
		    null,
		    new TFCallback<Boolean>()
		    {
			    @Override
			    public void onSuccess(Boolean rw)
			    {
				    App.getTracker().setAnalyticsCollectionEnabled(true);
				    // A true result opens the receipt list; false leaves the current screen.
				    if (rw)
				    {
					    showListaScontriniFragment();
				    }
			    }
			
			@Override
			public void onFail(TFError error) { App.getTracker().setAnalyticsCollectionEnabled(true); }
		});
		
	}
	
	/* avvia l'acquisizione dello scontrino */
	private void startPhotoActivity()
	{
		// Sets a Crashlytics key before the capture starts; a TFException from the capture is only
		// logged.
		Crashlytics.getInstance().core.setBool("UbiqEngineActivity", true);
		try
		{
			takeSnapshot();
		}
		catch (TFException e)
		{
			Logger.e(e.getMessage());
		}
	}
	
	/* mostra la lista delle news */
	public void showNewsFragment()
	{
		if (!isDestroyed() && !isFinishing())
		{
			if (!App.isAuthenticated())
			{
				setDrawerMenuItemSelection(MENU_PRODOTTI);
				showLoginActivity();
			}
			else
			{
				// Resetto il badge delle push notification
				UserPreferenceManager.getInstance().resetBadgePushNotificationCount();
				
				updateBadgeCount();
				updateNotificationsFromNavigationView();
				
				setDrawerMenuItemSelection(MENU_NEWS);
				ListaNewsFragment fragment = new ListaNewsFragment();
				getSupportFragmentManager().beginTransaction()
				        .addToBackStack(fragment.getClass().getName())
				        .replace(R.id.mainFrame, fragment)
				        .commitAllowingStateLoss();
			}
		}
	}
	
	/* mostra la pagina conto utente */
	public void showContoFragment()
	{
		if (!isDestroyed() && !isFinishing())
		{
			if (!App.isAuthenticated())
			{
				setDrawerMenuItemSelection(MENU_PRODOTTI);
				showLoginActivity();
			}
			else
			{
				// The account screen needs the user object; if loading it fails, only a toast with
				// the error message appears and no screen is pushed.
				userManager.getUser(ServiceRequestMode.Normal, new TFCallback<TFUser>()
				{
					@Override
					public void onSuccess(TFUser user)
					{
						ContoFragment contoFragment = ContoFragment.newInstance(user);
						
						getSupportFragmentManager().beginTransaction()
						        .addToBackStack(contoFragment.getClass().getName())
						        .replace(R.id.mainFrame, contoFragment)
						        .commitAllowingStateLoss();
					}
					
					@Override
					public void onFail(TFError error)
					{
						showToastMessage(getString(R.string.toast_default_prefix) + " " + error.errorMessage);
					}
				});
			}
		}
	}
	
	/* mostra lista ticket degli eventi */
	public void showTicketHistoryListFragment(TFTicket ticket, Utils.TicketCausal ticketCausal)
	{
		// Same as the three-argument form with no custom acknowledgement.
		showTicketHistoryListFragment(ticket, ticketCausal, null);
	}
	
	/* mostra lo storico di un ticket */
	public void showTicketHistoryListFragment(TFTicket ticket, Utils.TicketCausal ticketCausal, String customAck)
	{
		if (!isDestroyed() && !isFinishing())
		{
			if (!App.isAuthenticated())
			{
				setDrawerMenuItemSelection(MENU_PRODOTTI);
				showLoginActivity();
			}
			else
			{
				ListaTicketHistoryFragment fragment = ListaTicketHistoryFragment.newInstance(ticket, ticketCausal, customAck);
				getSupportFragmentManager().beginTransaction()
				        .addToBackStack(fragment.getClass().getName())
				        .replace(R.id.mainFrame, fragment)
				        .commitAllowingStateLoss();
			}
		}
	}
	
	/* mostra il browser delle categorie */
	public void showCategoryBrowserFragment(String title)
	{
		// Defaults the tracking category to ALL_PROMOS.
		showCategoryBrowserFragment(title, CategoriesEnum.ALL_PROMOS);
	}
	
	/* mostra il browser delle categorie indicando la categoria */
	public void showCategoryBrowserFragment(String title, CategoriesEnum categoryForTracking)
	{
		CategoryBrowserFragment fragment = CategoryBrowserFragment.newInstance(title, categoryForTracking);
		
		getSupportFragmentManager().beginTransaction()
		        .addToBackStack(fragment.getClass().getName())
		        .replace(R.id.mainFrame, fragment)
		        .commitAllowingStateLoss();
	}
	
	public void showPreferitiFragment()
	{
		shopWindowManager.getWishList(ServiceRequestMode.Normal, new TFCallback<TFWishList>()
		{
			@Override
			public void onSuccess(TFWishList wishList)
			{
				Logger.d("showpreferiti iscache " + wishList.getPromotions().size());
				
				// The favourites page opens only when the wish list has at least one promotion; an
				// empty list shows the add-items popup instead.
				if (wishList.getPromotions().size() > 0)
				{
					try
					{
						showThreePageFragment(ThreePageFragmentNew.THREE_PAGE_ENUM.FAVOURITES, "");
					}
					catch (Exception e)
					{
						Logger.d("showPreferitiFragment: exception " + e.getMessage());
					}
				}
				else
				{
					showPopupAggiuntaFragment(getString(R.string.view_wishlist_promotion_empty_title), getString(R.string.view_wishlist_promotion_empty_subtitle));
				}
			}
			
			@Override
			public void onFail(TFError error)
			{
				Logger.d("Errore: " + error.errorMessage);
				Utils.showToastError(MainActivity.this, error);
			}
		});
	}
	
	/* mostra il dettaglio scontrino o quello riepilogativo o quello rifiutati */
	public void showDettaglioScontrinoFragment(TFReceipt receipt, boolean needsUpdate)
	{
		if (!isDestroyed() && !isFinishing())
		{
			// The progress dialog is shown before the request and closed in both callbacks.
			// needsUpdate picks FetchNewDataOrCache over Normal.
			ProgressDialogManager.getInstance().showProgressDialog(this);
			
			receiptManager.getReceipt(needsUpdate ? ServiceRequestMode.FetchNewDataOrCache : ServiceRequestMode.Normal
			    , receipt.getReceiptId(), new TFCallback<TFReceipt>()
			    {
				    @Override
				    public void onSuccess(TFReceipt receipt)
				    {
					    ProgressDialogManager.getInstance().dismissProgressDialog();
					    // OK, OPEN, OK_NO_REWARD and WARNING open the collaboration detail. WAITING,
					    // REJECTED and SENDING open the rejected-receipt detail. Any other status
					    // shows nothing and only closes the progress dialog.
					    if (receipt.getStatus() == TFReceipt.TFReceiptStatus.OK ||
					        receipt.getStatus() == TFReceipt.TFReceiptStatus.OPEN ||
					        receipt.getStatus() == TFReceipt.TFReceiptStatus.OK_NO_REWARD ||
					        receipt.getStatus() == TFReceipt.TFReceiptStatus.WARNING)
					    {
						    // Checked again because the callback can arrive after the activity has
						    // begun finishing.
						    if (!isFinishing() && !isDestroyed())
						    {
							    ReceiptCollaborationFragment dettaglioScontrinoFragment = ReceiptCollaborationFragment.newInstance(receipt);
							    
							    getSupportFragmentManager().beginTransaction()
							            .replace(R.id.mainFrame, dettaglioScontrinoFragment)
							            .addToBackStack(dettaglioScontrinoFragment.getClass().getName())
							            .commitAllowingStateLoss();
						    }
					    }
					    else if (receipt.getStatus() == TFReceipt.TFReceiptStatus.WAITING ||
					             receipt.getStatus() == TFReceipt.TFReceiptStatus.REJECTED ||
					             receipt.getStatus() == TFReceipt.TFReceiptStatus.SENDING)
					    {
						    showDettaglioScontrinoRifiutatoFragment(receipt);
					    }
				    }
				    
				    @Override
				    public void onFail(TFError error)
				    {
					    ProgressDialogManager.getInstance().dismissProgressDialog();
					    Utils.showToastError(MainActivity.this, error);
				    }
			    });
		}
	}
	
	public void showDettaglioScontrinoRifiutatoFragment(TFReceipt receipt)
	{
		if (!isDestroyed() && !isFinishing())
		{
			DettaglioScontrinoRifiutatoFragment detailScontrinoRejectedFragment = DettaglioScontrinoRifiutatoFragment.newInstance(receipt);
			getSupportFragmentManager().beginTransaction()
			        .replace(R.id.mainFrame, detailScontrinoRejectedFragment)
			        .addToBackStack(detailScontrinoRejectedFragment.getClass().getName())
			        .commitAllowingStateLoss();
		}
	}
	
	public void showYourBrandsFragment(View... sharedElement)
	{
		shopWindowManager.getBrands(ServiceRequestMode.Normal, null, new TFCallback<List<TFBrand>>()
		{
			@Override
			public void onSuccess(List<TFBrand> brandList)
			{
				if (brandList.size() > 0)
				{
					try
					{
						// The three-page fragment is tagged with its enum name in
						// showThreePageFragment, so a BRAND tag here means the brands page is
						// already on top and is not stacked again.
						String currentFragTAG = getCurrentFragmentTag();
						
						if (currentFragTAG != null && !currentFragTAG.isEmpty() &&
						    currentFragTAG.compareToIgnoreCase(ThreePageFragmentNew.THREE_PAGE_ENUM.BRAND.toString()) == 0)
						{
							// NOP : fragment già presente.
						}
						else
						{
							showThreePageFragment(ThreePageFragmentNew.THREE_PAGE_ENUM.BRAND, "");
						}
					}
					catch (Exception e)
					{
						Logger.d("showYourBrandsFragment: exception " + e.getMessage());
					}
				}
				else
				{
					showPopupAggiuntaFragment(getString(R.string.view_wishlist_brand_empty_title), getString(R.string.view_wishlist_brand_empty_subtitle));
				}
			}
			
			@Override
			public void onFail(TFError error)
			{
				Utils.showToastError(MainActivity.this, error);
			}
		});
	}
	
	private void showThreePageFragment(ThreePageFragmentNew.THREE_PAGE_ENUM enumTpage, @Nullable String idParent, @Nullable String titleParent)
	{
		if (!isDestroyed() && !isFinishing())
		{
			ThreePageFragmentNew fragment = ThreePageFragmentNew.newInstance(enumTpage, idParent, titleParent);
			
			// The fragment tag is the enum name, used by showYourBrandsFragment. The back-stack
			// name is the class name, as for the other screens.
			getSupportFragmentManager().beginTransaction()
			        .replace(R.id.mainFrame, fragment, enumTpage.toString())
			        .addToBackStack(fragment.getClass().getName())
			        .commitAllowingStateLoss();
		}
	}
	
	/* mostra la three page specificando lo stato iniziale della tab */
	public void showThreePageFragment(ThreePageFragmentNew.THREE_PAGE_ENUM enumTpage, @Nullable String idParent)
	{
		showThreePageFragment(enumTpage, idParent, null);
	}
	
	/* mostra la lista delle promozioni brand */
	public void showPromotionListFragment(String brandId, @Nullable String forBrandOrShop)
	{
		// forBrandOrShop goes to the idParent slot and brandId to the titleParent slot of the
		// three-page fragment.
		showThreePageFragment(ThreePageFragmentNew.THREE_PAGE_ENUM.BRAND_PROMOTIONS, forBrandOrShop, brandId);
	}
	
	/* mostra promozioni correlate da un tag. */
	public void showPromotionsTagsFragment(String tagValue, @Nullable String forBrandOrShop)
	{
		// As in showPromotionListFragment, the tag value goes to the titleParent slot.
		showThreePageFragment(ThreePageFragmentNew.THREE_PAGE_ENUM.PROMOTIONS_TAG, forBrandOrShop, tagValue);
	}
	
	/* mostra il widget di ricerca prodotto */
	public void showCercaFragment()
	{
		if (!isDestroyed() && !isFinishing())
		{
			CercaFragment fragment = CercaFragment.newInstance();
			getSupportFragmentManager().beginTransaction()
			        .addToBackStack(fragment.getClass().getName())
			        .replace(R.id.mainFrame, fragment)
			        .commitAllowingStateLoss();
		}
	}
	
	/* setta menu drawer item come selezionato */
	private void setDrawerMenuItemSelection(int menuID)
	{
		try
		{
			// The row index comes from getMenuEntryIndex for the current list. For example,
			// MENU_PRODOTTI is row 1 for a guest and row 0 when signed in, and an id that is not
			// in the list selects row 0. Exceptions are swallowed.
			if (lvNavigation != null)
			{
				DrawerMenuAdapter adapter = (DrawerMenuAdapter) lvNavigation.getAdapter();
				lvNavigation.setItemChecked(adapter.getMenuEntryIndex(menuID), true);
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/* mostra l'activity per il login */
	public void showLoginActivity()
	{
		Intent intent = new Intent(this, LoginActivity.class);
		// The result comes back in onActivityResult under REQUEST_CODE_LOGIN.
		startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}
	
	/* mostra il popup aggiunta  */
	public void showPopupAggiuntaFragment(String testo, String sottoTesto)
	{
		if (!isDestroyed() && !isFinishing())
		{
			// Popups here are full fragments that replace mainFrame and go on the back stack, so
			// Back dismisses them like any screen.
			PopupAggiuntaFragment fragment = PopupAggiuntaFragment.newInstance(testo, sottoTesto);
			getSupportFragmentManager().beginTransaction()
			        .addToBackStack(fragment.getClass().getName())
			        .replace(R.id.mainFrame, fragment)
			        .commitAllowingStateLoss();
		}
	}
	
	/* mostra un popup generico */
	public void showPopupFragment(PopupFragment popupFragment)
	{
		if (!isDestroyed() && !isFinishing())
		{
			getSupportFragmentManager().beginTransaction()
			        .addToBackStack(popupFragment.getClass().getName())
			        .replace(R.id.mainFrame, popupFragment)
			        .commitAllowingStateLoss();
		}
	}
	
	/* mostra lo step di consenso dati personali */
	public void showPopupCollectionPermissionFragment(PopupCollectionPermissionFragment collectionPermissionsFragment)
	{
		if (!isDestroyed() && !isFinishing())
		{
			getSupportFragmentManager().beginTransaction()
			        .addToBackStack(collectionPermissionsFragment.getClass().getName())
			        .replace(R.id.mainFrame, collectionPermissionsFragment)
			        .commitAllowingStateLoss();
		}
	}
	
	/* mostra la schermata di aggiornamento dei termini e condizioni */
	public void showPopupTermsAndConditionForUpdateFragment(UpdateTermsConditionFragment updateTermsConditionFragment)
	{
		if (!isDestroyed() && !isFinishing())
		{
			getSupportFragmentManager().beginTransaction()
			        .addToBackStack(updateTermsConditionFragment.getClass().getName())
			        .replace(R.id.mainFrame, updateTermsConditionFragment)
			        .commitAllowingStateLoss();
		}
	}
	
	/* mostra la schermata di varie informazioni dipende dall'enum causal*/
	public void showPopupTutorialFragment(Utils.TicketCausal ticketCausal, final boolean alreadyPopupShown)
	{
		showPopupTutorialFragment(ticketCausal, alreadyPopupShown, false);
	}
	
	public void showPopupTutorialFragment(Utils.TicketCausal ticketCausal, final boolean alreadyPopupShown, final boolean returnOnBackPressed)
	{
		if (!isDestroyed() && !isFinishing())
		{
			// The first argument to newInstance is always null from here.
			PopupTutorialFragment fragment = PopupTutorialFragment.newInstance(null, ticketCausal, alreadyPopupShown, returnOnBackPressed);
			getSupportFragmentManager().beginTransaction()
			        .addToBackStack(fragment.getClass().getName())
			        .replace(R.id.mainFrame, fragment)
			        .commitAllowingStateLoss();
		}
	}
	
	/* mostra il profilo utente  */
	public void showProfiloFragment()
	{
		if (!isDestroyed() && !isFinishing())
		{
			if (!App.isAuthenticated())
			{
				setDrawerMenuItemSelection(MENU_PRODOTTI);
				showLoginActivity();
			}
			else
			{
				ProfiloFragment profiloFragment = new ProfiloFragment();
				getSupportFragmentManager().beginTransaction()
				        .addToBackStack(profiloFragment.getClass().getName())
				        .replace(R.id.mainFrame, profiloFragment)
				        .commitAllowingStateLoss();
			}
		}
	}
	
	/* mostra la pagina di modifica dati utente  */
	public void showModificaDatiFragment(@NonNull TFUser fullUser)
	{
		if (!isDestroyed() && !isFinishing())
		{
			if (!App.isAuthenticated())
			{
				setDrawerMenuItemSelection(MENU_PRODOTTI);
				showLoginActivity();
			}
			else
			{
				ModificaDatiFragment modificaDatiFragment = ModificaDatiFragment.newInstance(fullUser);
				getSupportFragmentManager().beginTransaction()
				        .addToBackStack(modificaDatiFragment.getClass().getName())
				        .replace(R.id.mainFrame, modificaDatiFragment)
				        .commitAllowingStateLoss();
			}
		}
	}
	
	/* mostra la pagina di modifica password  */
	public void showModificaPasswordFragment(boolean mandatory)
	{
		if (!isDestroyed() && !isFinishing())
		{
			// This check uses TFCore.isLogged rather than App.isAuthenticated.
			if (!TFCore.getInstance().isLogged())
			{
				setDrawerMenuItemSelection(MENU_PRODOTTI);
				showLoginActivity();
			}
			else
			{
				// A mandatory change clears the stack and is not pushed, so Back has no earlier
				// screen to return to.
				if (mandatory) clearBackStack();
				
				ModificaPasswordFragment fragment = ModificaPasswordFragment.newInstance(mandatory);
				
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.mainFrame, fragment);
				if (!mandatory) ft.addToBackStack(fragment.getClass().getName());
				ft.commitAllowingStateLoss();
			}
		}
	}
	
	/* mostra la pagina di modifica impostazioni notifiche */
	public void showModificaNotificheFragment()
	{
		if (!isDestroyed() && !isFinishing())
		{
			if (!App.isAuthenticated())
			{
				setDrawerMenuItemSelection(MENU_PRODOTTI);
				showLoginActivity();
			}
			else
			{
				// With notifications off, the settings popup is shown instead of the preferences
				// screen.
				if (!NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled())
					showCheckNotification();
				else
				{
					ModificaNotificheFragment fragment = ModificaNotificheFragment.newInstance();
					getSupportFragmentManager().beginTransaction()
					        .addToBackStack(fragment.getClass().getName())
					        .replace(R.id.mainFrame, fragment)
					        .commitAllowingStateLoss();
				}
			}
		}
	}
	
	/* mostra la schermo assistenza  */
	public void showAssistenzaFragment()
	{
		if (!isDestroyed() && !isFinishing())
		{
			if (!App.isAuthenticated())
			{
				setDrawerMenuItemSelection(MENU_PRODOTTI);
				showLoginActivity();
			}
			else
			{
				AssistenzaFragment assistenzaFragment = new AssistenzaFragment();
				getSupportFragmentManager().beginTransaction()
				        .addToBackStack(assistenzaFragment.getClass().getName())
				        .replace(R.id.mainFrame, assistenzaFragment)
				        .commitAllowingStateLoss();
			}
		}
	}
	
	/* mostra la schermata invita e vinci */
	public void showInviteAndWinFragment(TFMemberInfo memberInfo)
	{
		if (!isDestroyed() && !isFinishing())
		{
			// This check uses TFCore.isLogged rather than App.isAuthenticated.
			if (!TFCore.getInstance().isLogged())
			{
				setDrawerMenuItemSelection(MENU_PRODOTTI);
				showLoginActivity();
			}
			else
			{
				InviteAndWinFragment inviteAndWinFragment = InviteAndWinFragment.newInstance(memberInfo);
				getSupportFragmentManager().beginTransaction()
				        .addToBackStack(inviteAndWinFragment.getClass().getName())
				        .replace(R.id.mainFrame, inviteAndWinFragment)
				        .commitAllowingStateLoss();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d("requestCode: " + requestCode);
		switch (requestCode)
		{
			case REQUEST_CODE_LOGIN:
				// Only a successful login acts. The flag is set directly rather than through
				// setUserNeedsPasswordUpdate, so init is not called from here, and a failed user
				// fetch leaves the current screen.
				if (resultCode == RESULT_OK)
				{
					userManager.getUser(ServiceRequestMode.Normal, new TFCallback<TFUser>()
					{
						@Override
						public void onSuccess(TFUser user)
						{
							userNeedsPasswordUpdate = user.isNeedUpdatePassword();
							drawer.setDrawerLockMode(userNeedsPasswordUpdate ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED
							    : DrawerLayout.LOCK_MODE_UNDEFINED);

							if (userNeedsPasswordUpdate)
							{
								showModificaPasswordFragment(true);
							}
							else
							{
								showMainFragment();
							}
						}
						
						@Override
						public void onFail(TFError error)
						{
						
						}
					});

				}
				break;
		}
	}
	
	/* update username on menu ui */
	public void updateUserNameOnDrawer()
	{
		if (App.isAuthenticated())
		{
			// The plain greeting is set at once and replaced by the named form when the fetched
			// first name is non-empty. Any exception while reading the user is logged.
			helloTextView.setText(getString(R.string.menu_hello));
			
			userManager.getUser(ServiceRequestMode.Normal, new TFCallback<TFUser>()
			{
				@Override
				public void onSuccess(TFUser user)
				{
					if (user != null)
					{
						try
						{
							if (!user.getFirstName().isEmpty())
							{
								helloTextView.setText(String.format(MainActivity.this.getString(R.string.menu_hello_name), user.getFirstName()));
							}
							
							Logger.d("onLogIn " + user.getFirstName());
							if (App.getTracker() != null)
							{
								// The analytics username property is the user's username, or
								// "guest" when the fetch fails.
								App.getTracker().setUserProperty("username", user.getUsername());
							}
						}
						catch (Exception e)
						{
							Logger.d("updateUserNameOnDrawer exception: " + e.getMessage());
						}
					}
				}
				
				@Override
				public void onFail(TFError error)
				{
					if (App.getTracker() != null)
					{
						App.getTracker().setUserProperty("username", "guest");
					}
				}
			});
		}
	}
	
	/* mostra l'utente loggato */
	public void onLogIn()
	{
		updateUserNameOnDrawer();
		updateNavigationViewMenu();
		
		// Each task blocks its background thread on a one-count latch until the fetch callback
		// runs, success or failure. Its promise therefore resolves only after the fetch has
		// finished.
		DefaultDeferredManager deferredManager = new DefaultDeferredManager();
		
		DeferredAsyncTask<Void, Throwable, Void> userLoadTask = new DeferredAsyncTask<Void, Throwable, Void>()
		{
			@Override
			protected Void doInBackgroundSafe(Void... params) throws Exception
			{
				final CountDownLatch done = new CountDownLatch(1);
				
				userManager.getUser(ServiceRequestMode.FetchNewDataOrCache, new TFCallback<TFUser>()
				{
					@Override
					public void onSuccess(TFUser result)
					{
						done.countDown();
					}
					
					@Override
					public void onFail(TFError error)
					{
						done.countDown();
					}
				});
				
				done.await();
				
				return null;
			}
		};
		
		Promise userLoaded = userLoadTask.promise();
		
		DeferredAsyncTask<Void, Throwable, Void> wishListLoadTask = new DeferredAsyncTask<Void, Throwable, Void>()
		{
			@Override
			protected Void doInBackgroundSafe(Void... params) throws Exception
			{
				final CountDownLatch done = new CountDownLatch(1);
				
				shopWindowManager.getWishList(ServiceRequestMode.FetchNewDataOrCache, new TFCallback<TFWishList>()
				{
					@Override
					public void onSuccess(TFWishList result)
					{
						done.countDown();
					}
					
					@Override
					public void onFail(TFError error)
					{
						done.countDown();
					}
				});
				
				done.await();
				
				return null;
			}
		};
		
		Promise wishListLoaded = wishListLoadTask.promise();
		
		// The main fragment is shown only after both the user and the wishlist loads finish,
		// whatever their outcome, and not over a screen opened meanwhile (init's news or push
		// target), whether already shown or still pending.
		deferredManager
		    .when(userLoaded, wishListLoaded)
		    .then(new DoneCallback<MultipleResults>()
		    {
			    @Override
			    public void onDone(MultipleResults result)
			    {
				    if (isDestroyed()) return;
				    // Pending transactions are run first so a replace that was queued but not yet
				    // executed counts in the back-stack size.
				    getSupportFragmentManager().executePendingTransactions();
				    if (getSupportFragmentManager().getBackStackEntryCount() == 0) showMainFragment();
			    }
		    });
		
		// Order of execution does not matter, since when waits for both promises.
		wishListLoadTask.execute();
		userLoadTask.execute();
	}
	
	/* nasconde l'utente loggato */
	public void onLogout()
	{
		// Resets the greeting and the analytics username, clears the push badge, and returns to
		// home.
		helloTextView.setText(MainActivity.this.getString(R.string.menu_hello));
		
		if (App.getTracker() != null)
		{
			App.getTracker().setUserProperty("username", "guest");
		}
		
		// azzero il badge delle notifiche
		UserPreferenceManager.getInstance().resetBadgePushNotificationCount();
		updateBadgeCount();
		showMainFragment();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/* update badge count (notifiche push) */
	public void updateBadgeCount()
	{
			try
			{
				// The launcher badge mirrors the stored push count; launchers without badge
				// support only log the exception.
				int count = UserPreferenceManager.getInstance().getBadgePushNotificationCount();
				Badges.setBadge(getApplicationContext(), count);
			}
			catch (BadgesNotSupportedException badgesNotSupportedException)
			{
				Logger.d(badgesNotSupportedException.getMessage());
			}
	}
	
	/**
	 * Filled at the tail and drained from the head, so queued actions run in the order they were
	 * queued.
	 */
	private final Deque<Runnable> runWhenResumed = new ArrayDeque<Runnable>();
	
	public void runWhenResumed(Runnable runnable)
	{
		// Posted to the UI thread so isResumed and the queue are touched only there; the action
		// runs now when resumed, otherwise on the next onResume.
		runOnUiThread(() ->
		{
			if (isResumed)
			{
				runnable.run();
			}
			else
			{
				runWhenResumed.add(runnable);
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// The flag is set before draining, so an action that queues another one during the drain
		// runs it at once.
		isResumed = true;
		
		while (!runWhenResumed.isEmpty())
		{
			runWhenResumed.pop().run();
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		isResumed = false;
	}
	
	/* aggiorna notifiche menu laterale */
	public void updateNotificationsFromNavigationView()
	{
		// Builds a new adapter instead of notifying the old one, which also resets the list's
		// checked state.
		DrawerMenuAdapter adapter = new DrawerMenuAdapter(this, 0);
		
		lvNavigation.setAdapter(adapter);
	}
	
	/* adapter custom to DrawerMenuAdapter navigation */
	public class DrawerMenuAdapter extends ArrayAdapter<DrawerMenuAdapter.MenuEntry>
	{
		public DrawerMenuAdapter(@NonNull Context context, @LayoutRes int resource)
		{
			super(context, resource);
			
		}
		
		/**
		 * Nine entries each: the signed-in list ends with sign-out and has no login, and the guest
		 * list starts with login and has no sign-out. Titles are read when the adapter is built.
		 */
		private List<MenuEntry> drawerMenuItemsLogged = new ArrayList<MenuEntry>()
		{
			{
				add(new MenuEntry(MENU_PRODOTTI, getString(R.string.menu_prodotti)));
				add(new MenuEntry(MENU_FOTO, getString(R.string.menu_foto)));
				add(new MenuEntry(MENU_SCONTRINI, getString(R.string.menu_scontrini)));
				add(new MenuEntry(MENU_CONTO, getString(R.string.menu_conto)));
				add(new MenuEntry(MENU_ACCREDITI, getString(R.string.menu_accrediti)));
				add(new MenuEntry(MENU_PROFILO, getString(R.string.menu_profilo)));
				add(new MenuEntry(MENU_NEWS, getString(R.string.menu_news)));
				add(new MenuEntry(MENU_ASSISTENZA, getString(R.string.menu_assistenza)));
				add(new MenuEntry(MENU_ESCI, getString(R.string.menu_esci)));
			}
		};
		private List<MenuEntry> drawerMenuItemsNotLogged = new ArrayList<MenuEntry>()
		{
			{
				add(new MenuEntry(MENU_ACCEDI, getString(R.string.menu_accedi)));
				add(new MenuEntry(MENU_PRODOTTI, getString(R.string.menu_prodotti)));
				add(new MenuEntry(MENU_FOTO, getString(R.string.menu_foto)));
				add(new MenuEntry(MENU_SCONTRINI, getString(R.string.menu_scontrini)));
				add(new MenuEntry(MENU_CONTO, getString(R.string.menu_conto)));
				add(new MenuEntry(MENU_ACCREDITI, getString(R.string.menu_accrediti)));
				add(new MenuEntry(MENU_PROFILO, getString(R.string.menu_profilo)));
				add(new MenuEntry(MENU_NEWS, getString(R.string.menu_news)));
				add(new MenuEntry(MENU_ASSISTENZA, getString(R.string.menu_assistenza)));
			}
		};
		
		/**
		 * View holder stored as the row's tag so recycled rows skip the findViewById calls.
		 */
		private class MenuItem
		{
			public TextView txtTitle;
			public ImageView imgIcon;
		}
		
		public class MenuEntry
		{
			public String Title;
			public int Id;
			
			public MenuEntry(int id, String title)
			{
				Id = id;
				Title = title;
			}
		}
		
		private List<MenuEntry> getMenuItemList()
		{
			// Chosen on every call, so the lists switch as soon as the sign-in state changes and
			// the list is refreshed.
			if (App.isAuthenticated())
			{
				return drawerMenuItemsLogged;
			}
			else
			{
				return drawerMenuItemsNotLogged;
			}
			
		}
		
		/**
		 * Returns the first row whose Id matches, or 0 when none does.
		 */
		public int getMenuEntryIndex(int menuId)
		{
			List<MenuEntry> menuItemList = getMenuItemList();
			
			for (int i = 0; i < menuItemList.size(); i++)
			{
				if (menuItemList.get(i).Id == menuId)
				{
					return i;
				}
			}
			
			return 0;
		}
		
		@Override
		public int getCount()
		{
			return getMenuItemList().size();
		}
		
		@Override
		public MenuEntry getItem(int position) { return getMenuItemList().get(position); }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			MenuItem item = null;
			
			// A new row is inflated only when there is no recycled view; otherwise its holder is
			// read back from the tag.
			if (convertView == null)
			{
				convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.item_navigation_layout, parent, false);
				item = new MenuItem();
				item.imgIcon = (ImageView) convertView.findViewById(R.id.icona_news);
				item.txtTitle = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(item);
			}
			else
			{
				item = (MenuItem) convertView.getTag();
			}
			
			item.txtTitle.setText(App.isAuthenticated()
				? drawerMenuItemsLogged.get(position).Title
				: drawerMenuItemsNotLogged.get(position).Title);
			
			boolean showIcon = false;
			// The news icon shows when the row's title text equals "news" (ignoring case) and the
			// stored push count is above 0; the match is on the displayed title, not on the id.
			if ((App.isAuthenticated() && drawerMenuItemsLogged.get(position).Title.equalsIgnoreCase("news")
			    && UserPreferenceManager.getInstance().getBadgePushNotificationCount() > 0) ||
			    (!App.isAuthenticated() && drawerMenuItemsNotLogged.get(position).Title.equalsIgnoreCase("news")
			    && UserPreferenceManager.getInstance().getBadgePushNotificationCount() > 0))
				showIcon = true;
			
			item.imgIcon.setVisibility(showIcon ? View.VISIBLE : View.GONE);
			
			return convertView;
		}
	}
	
	/* interfaccia ascoltatore della connessione*/
	public interface onConnectionChangeListener
	{
		public void onConnectionAvailable();
		
		public void onConnectionNotAvailable();
	}
	
	/* aggiunge ascoltatore sulle modifiche connessione */
	public static void addOnConnectionChangeListener(onConnectionChangeListener ocl)
	{
		// No duplicate check: a listener added twice is called twice, and each remove takes out
		// one occurrence.
		mOnConnectionChangeListenerListeners.add(ocl);
	}
	
	/* rimuove ascoltatore sulle modifiche connessione */
	public static void removeOnConnectionChangeListener(onConnectionChangeListener ocl)
	{
		mOnConnectionChangeListenerListeners.remove(ocl);
	}
	
	public static void onConnectionAvailable()
	{
		try
		{
			// Null entries are skipped. An exception from one listener ends the loop and is
			// swallowed, so listeners after it are not called for that event.
			Stream.of(mOnConnectionChangeListenerListeners)
			    .filter(l -> l != null)
			    .forEach(l -> l.onConnectionAvailable());
		}
		catch (Exception e)
		{
		}
	}
	
	public static void onConnectionNotAvailable()
	{
		try
		{
			Stream.of(mOnConnectionChangeListenerListeners)
			    .filter(l -> l != null)
			    .forEach(l -> l.onConnectionNotAvailable());
		}
		catch (Exception e)
		{
		}
	}
	
	public void setCurrentSelectedItem(int menuItem)
	{
		// Public entry point for fragments to sync the drawer selection.
		setDrawerMenuItemSelection(menuItem);
	}
	
	public void setUserNeedsPasswordUpdate(boolean needsPasswordUpdate)
	{
		// Same value does nothing. True locks the drawer and shows the mandatory password screen.
		// False unlocks it and calls init, which is how the startup flow goes on after the change.
		if (userNeedsPasswordUpdate == needsPasswordUpdate) return;
		
		userNeedsPasswordUpdate = needsPasswordUpdate;
		
		drawer.setDrawerLockMode(userNeedsPasswordUpdate ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED
		    : DrawerLayout.LOCK_MODE_UNDEFINED);
		
		if (userNeedsPasswordUpdate)
		{
			showModificaPasswordFragment(true);
		}
		else
		{
			init();
		}
	}
}
