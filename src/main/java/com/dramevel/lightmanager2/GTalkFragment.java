/*
 * Builds the settings page for one notification source: it loads the page from XML, looks up each
 * preference by key, wires change and click listeners, shows stored choices as summaries, and then
 * enables or removes controls according to the enable switch, the API level and the stored
 * operating mode. A keyword category is rebuilt from a stored JSON object of contact names, each
 * entry opening NotificationContactFragment. Several fields are static and are set only in
 * onCreate, so the static methods updateKeywordList, setCustomColorEnabled and
 * setIconCustomColorEnabled need onCreate to have run first. onDestroyView resets
 * LightManagerService state for the current operating mode, and onResume refreshes the warning
 * banner and the keyword list.
 */
package com.dramevel.lightmanager2;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;
import com.dramevel.lightmanager2.control.DisplayUtils;


public class GTalkFragment extends PreferenceFragment {
	/**
	 * Kept static so that a later instance's onCreate can find the banner added by an earlier one
	 * and detach it before adding its own.
	 */
	private static TextView notificationWarning = null;
	private static CustomColorPickerPreference customColorPreference;
	private static CustomColorPickerPreference iconCustomColorPreference;
	/**
	 * Static so that the static updateKeywordList can reach it; it holds whatever the most recent
	 * onCreate found and is null before that.
	 */
	private static PreferenceCategory hangoutsCategory = null;
	private static PreferenceScreen pageScreen = null;
	private static Preference adPreference = null;
	private static SharedPreferences preferences;
	private int operatingMode;
	private SwitchPreference enablePreference;
	private ListPreference colorList;
	private ListPreference iconColorList;
	private ListPreference flashRateList;
	private ListPreference iconLocationList;
	private SwitchPreference allowRecreatePreference;
	private ListPreference priorityList;
	private CustomPreferenceScreen2 testScreen;
	private PreferenceCategory category;
	
	/**
	 * Rebuilds the keyword category from scratch each time, so it can be called repeatedly, from
	 * onCreate and from every onResume, without adding the same entries twice.
	 */
	public static void updateKeywordList()
	{
		// Up to Android 4.2, remove Hangouts Keywords functionality and return
    	if (Build.VERSION.SDK_INT <= 17)
        {
    		// On API 17 and below the whole category is detached from the page and nothing is
    		// built.
    		pageScreen.removePreference(hangoutsCategory);
            return;
        }
    	
    	// Always remove all first to get rid of orphaned entries
    	hangoutsCategory.removeAll();
    	
		// Setup the keywords entry to add keywords list
    	KeywordEditTextPreference etp = new KeywordEditTextPreference(MainActivity.appContext);
		etp.setKey(MainActivity.appContext.getString(R.string.hangouts_add_keyword_key));
		etp.setDialogTitle(MainActivity.appContext.getString(R.string.add_keyword_title));
		etp.setTitle(MainActivity.appContext.getString(R.string.add_keyword_title));
		etp.setSummary(MainActivity.appContext.getString(R.string.whatsapp_add_keyword_summary));
		hangoutsCategory.addPreference(etp);
		
		// Setup by contact functionality
		JSONObject contacts = LightManagerService.getJsonPreference(MainActivity.appContext, MainActivity.appContext.getString(R.string.pref_hangouts_by_contact));
		// A null result means no contacts are saved, and only the add-keyword entry is left in the
		// category.
		if (contacts != null)
	    {
			// The TreeMap maps each name to itself so that its values come out in String order,
			// which is case-sensitive: keys "Zed", "Ann" and "bob" give Ann, Zed, bob.
			final SortedMap <String, String> orderedMap = new TreeMap <String, String>();
    		
			// Sort the saved contact names
            Iterator <?> keys = contacts.keys();
    		while (keys.hasNext())
    		{
    			final String contactName = keys.next().toString();
            	
    			orderedMap.put(contactName, contactName);
    		}
    		
    		final Collection<String> ordered = new LinkedList<String>(orderedMap.values());
    		
            for(final String contactName : ordered)
            {
            	// Add preference for contact
            	CustomPreferenceScreen ps = new CustomPreferenceScreen(MainActivity.appContext);
            	ps.setTitle(contactName);
            	// Every contact entry gets the same key, so entries differ only by their title,
            	// and the listener below tells them apart by the captured name.
            	ps.setKey(MainActivity.appContext.getString(R.string.hangouts_by_contact_ps_key));
            	// contactName is a new final variable in each loop pass, so each listener records
            	// the name of its own entry.
            	ps.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						
						// Keep track of the selected contact name and type
			            MainActivity.lastContactName = contactName;
			            MainActivity.lastContactType = 62;
			            
		    			// Replacing the container and adding to the back stack lets Back return
		    			// here, where onResume rebuilds the list and shows any changes made on the
		    			// contact page.
		    			FragmentTransaction ft = MainActivity.fragmentManager.beginTransaction();
					      ft.replace(R.id.container, new NotificationContactFragment());
					      ft.addToBackStack("null");
					      ft.commit();
					      return true;
					}});
            	hangoutsCategory.addPreference(ps);
            }
		}
	}
	
	/**
	 * Acts on the picker found by the latest onCreate; before that the field is null and the call
	 * throws NullPointerException.
	 */
	public static void setCustomColorEnabled(boolean enabled)
	{
		customColorPreference.setEnabled(enabled);
	}
	
	public static void setIconCustomColorEnabled(boolean enabled)
	{
		iconCustomColorPreference.setEnabled(enabled);
	}
	
	/**
	 * Picks one of three layouts by screen height in dp: above 720, above 400, or 400 and below.
	 */
	private void applyAdLayout()
	{
		// The screen height in dp picks the ad layout size
	    DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
	    float density = dm.density;
	    int height = dm.heightPixels;
	    // Dividing the int pixel height by the float density gives a float, and adding 0.5 before
	    // the cast rounds it. For example, 1920 px at density 3.0 gives 640 dp, which selects
	    // ad_dummy.
	    int heightDp = (int)((height / density) + 0.5);
	    
		if (heightDp > 720)
			adPreference.setLayoutResource(R.layout.ad_dummy90);
		else if (heightDp > 400)
			adPreference.setLayoutResource(R.layout.ad_dummy);
		else
			adPreference.setLayoutResource(R.layout.ad_dummy32);
	}
	
	/**
	 * Called once in onCreate with the stored switch state and again on every toggle. Both colour
	 * lists must hold integer strings, or Integer.parseInt throws NumberFormatException.
	 */
	private void setControlsEnabled(boolean enabled)
	{
		flashRateList.setEnabled(enabled);
		colorList.setEnabled(enabled);
		iconColorList.setEnabled(enabled);
		// The LED colour picker and the icon colour picker each unlock only while the page is on and their own
		// list holds 9.
		if ((Integer.parseInt(colorList.getValue()) == 9) && enabled) //Custom Color
			setCustomColorEnabled(true);
		else
			setCustomColorEnabled(false);
		if ((Integer.parseInt(iconColorList.getValue()) == 9) && enabled) //Custom Color
			setIconCustomColorEnabled(true);
		else
			setIconCustomColorEnabled(false);
		allowRecreatePreference.setEnabled(enabled);
		iconLocationList.setEnabled(enabled);
		priorityList.setEnabled(enabled);
		testScreen.setEnabled(enabled);
		// Disabling the category greys out the add-keyword entry and all contact entries together.
		hangoutsCategory.setEnabled(enabled);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The XML must be loaded before any findPreference call below, or each lookup returns
		// null.
		addPreferencesFromResource(R.xml.gtalk);

		getActivity().setTitle(R.string.gtalk_title);
        
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        
        pageScreen = (PreferenceScreen) findPreference(this.getString(R.string.gtalk_page_key));
        
        adPreference = findPreference(this.getString(R.string.preference_ads));
        
        category = (PreferenceCategory) findPreference(this.getString(R.string.gtalk_pc_key));
        
        enablePreference = (SwitchPreference) findPreference(this.getString(R.string.gtalk_enable_key));
        
        colorList = (ListPreference) findPreference(this.getString(R.string.gtalk_color_key));
        
        iconColorList = (ListPreference) findPreference(this.getString(R.string.gtalk_icon_color_key));
        
        flashRateList = (ListPreference) findPreference(this.getString(R.string.gtalk_flashrate_key));
        
        customColorPreference = (CustomColorPickerPreference) findPreference(this.getString(R.string.gtalk_custom_color_key));
        
        iconCustomColorPreference = (CustomColorPickerPreference) findPreference(this.getString(R.string.gtalk_icon_custom_color_key));
        
        allowRecreatePreference = (SwitchPreference) findPreference(this.getString(R.string.gtalk_allow_recreate_key));
        
        iconLocationList = (ListPreference) findPreference(this.getString(R.string.gtalk_iconloc_key));
        
        priorityList = (ListPreference) findPreference(this.getString(R.string.gtalk_priority_key));
        
        testScreen = (CustomPreferenceScreen2) findPreference(this.getString(R.string.gtalk_test_key));
        
        hangoutsCategory = (PreferenceCategory) findPreference(this.getString(R.string.hangouts_by_keyword_key));
        
        // If ads removed, remove the ad preference
    	if (MainActivity.adsRemoved)
    		pageScreen.removePreference(adPreference);
    	else
    		applyAdLayout();
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
    	{
    		// Warning banner shown at the top right while notification access is missing
    		if (notificationWarning != null)
    			DisplayUtils.removeFromParent((View) notificationWarning.getParent());
	    	notificationWarning = new TextView(MainActivity.appContext);
			
			String contentString = this.getString(R.string.notification_access_required);
			notificationWarning.setText(contentString);
			notificationWarning.setTextColor(Color.WHITE);
			
			notificationWarning.setPadding(3,3,3,3);
			notificationWarning.setBackgroundColor(Color.RED);
			LinearLayout warningView = new LinearLayout(MainActivity.appContext);
			warningView.addView(notificationWarning);
			warningView.setGravity(Gravity.TOP | Gravity.RIGHT);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			// Top padding equal to the action bar height keeps the right-aligned banner below the
			// bar.
			warningView.setPadding(0,((AppCompatActivity) getActivity()).getSupportActionBar().getHeight(),0,0);
			// addContentView places the banner over the activity content, outside the preference
			// list, so it outlives this fragment's view; onDestroyView only hides it.
			getActivity().addContentView(warningView,layout);
			
			if (LightManagerService.isNotificationAccessEnabled(MainActivity.appContext))
	        	notificationWarning.setVisibility(View.INVISIBLE);
	        else
	        	notificationWarning.setVisibility(View.VISIBLE);
    	}
    	
    	// Used only when nothing is stored: on by default below API 18 and off from API 18 on.
    	boolean defaultValue = false;
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
    		defaultValue = true; // default to on if under 18
        boolean gtalkEnabled = preferences.getBoolean(this.getString(R.string.gtalk_enable_key), defaultValue);
        enablePreference.setChecked(gtalkEnabled);
        enablePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				Boolean enabled = false;
				
				try
				{
					// The new value is turned into text; only "true", in any case, gives true, and
					// any other value leaves enabled false.
					enabled = Boolean.parseBoolean(String.valueOf(newValue));
				}
				catch (Exception e)
				{
					if (GTalkFragment.preferences.getBoolean(GTalkFragment.this.getString(R.string.show_toast_key), true))
						Toast.makeText(MainActivity.appContext, "GTalkActivity onCreate() - " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
				
				// Prompt for notification permission settings if enabling
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
					if (enabled)
						if (!LightManagerService.isNotificationAccessEnabled(MainActivity.appContext))
						{
				            // The dialog only appears when switching on while notification access
				            // is missing. Its OK button opens the notification-listener settings
				            // screen by its action string, and when the user comes back, onResume
				            // refreshes the banner.
				            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.appContext);
							AlertDialog alert = builder.create();
							alert.setMessage(MainActivity.appContext.getString(R.string.enable_notification_access_message));
							alert.setButton(AlertDialog.BUTTON_NEGATIVE, MainActivity.appContext.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();}});
							alert.setButton(AlertDialog.BUTTON_POSITIVE, MainActivity.appContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									final Intent listenerIntent = new Intent(
								            "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
									startActivityForResult(listenerIntent, 0);
									}});
							alert.show();
						}
				
				// This runs whether or not the dialog is shown, and returning true lets the switch
				// store the new value.
				GTalkFragment.this.setControlsEnabled(enabled);				
				
				// Let the back up agent know something has changed
				MainActivity.notifyBackupDataChanged(MainActivity.appContext);
				
				return true;
			}
		});
        
        // Each list summary is set once here from the stored entry.
        colorList.setSummary(colorList.getEntry());
        
        iconColorList.setSummary(iconColorList.getEntry());
        
        flashRateList.setSummary(flashRateList.getEntry());
        
        customColorPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
        	@Override
            public boolean onPreferenceChange (Preference preference, Object newValue) {
        		// The new colour arrives as an object, is read as an int through its text form,
        		// and is shown as uppercase hex.
        		int color = Integer.valueOf(String.valueOf(newValue));
        		preference.setSummary(CustomColorPickerPreference.convertToHexString(color).toUpperCase());
                return true;
        	}});
        // The LED and icon colour pickers both compare against the white default, ignoring case.
        String colorString = preferences.getString(this.getString(R.string.gtalk_custom_color_key), this.getString(R.string.color_map_white_default));
        if (!colorString.equalsIgnoreCase(this.getString(R.string.color_map_white_default)))
        	customColorPreference.setSummary(colorString.toUpperCase());
        
        iconCustomColorPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
        	@Override
            public boolean onPreferenceChange (Preference preference, Object newValue) {
        		int color = Integer.valueOf(String.valueOf(newValue));
        		preference.setSummary(CustomColorPickerPreference.convertToHexString(color).toUpperCase());
                return true;
            }
        });
        colorString = preferences.getString(this.getString(R.string.gtalk_icon_custom_color_key), this.getString(R.string.color_map_white_default));
        if (!colorString.equalsIgnoreCase(this.getString(R.string.color_map_white_default)))
        	iconCustomColorPreference.setSummary(colorString.toUpperCase());
        
        // A SwitchPreference toggles before its click listener runs, so isChecked gives the new
        // state, and the message appears only when turning the switch on.
        allowRecreatePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				// If enabled, show the allow recreate message
				if (allowRecreatePreference.isChecked())
				{
					AlertDialog alert = new AlertDialog.Builder(MainActivity.appContext).create();
					alert.setMessage(MainActivity.appContext.getString(R.string.allow_recreate_message));
					alert.setButton(AlertDialog.BUTTON_POSITIVE, MainActivity.appContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();}});
					alert.show();
					
				}
				
				// Let the back up agent know something has changed
				MainActivity.notifyBackupDataChanged(MainActivity.appContext);
				
				return true;
			}
        });
        
        iconLocationList.setSummary(iconLocationList.getEntry());
        
        priorityList.setSummary(priorityList.getEntry());
	        
        // This runs before the removals below, so it also sets controls that are about to be taken
        // off the page.
        setControlsEnabled(gtalkEnabled);
        
        // The operating mode is stored as a string and parsed; a non-numeric value throws
        // NumberFormatException here.
        operatingMode = Integer.parseInt(preferences.getString(getString(R.string.operating_mode_key),getString(R.string.operating_mode_defaultvalue)));
        // Allow recreate is only offered in operating mode 0 on Android 4.3+
        if ((operatingMode != 0) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2))
        	category.removePreference(allowRecreatePreference);
        else
        	allowRecreatePreference.setEnabled(gtalkEnabled);
        // Icon options need notification access and operating mode 3
        if (!LightManagerService.isNotificationAccessEnabled((MainActivity.appContext)) || (operatingMode != 3))
        {
        	// The icon location, icon colour list and icon colour picker are removed together.
        	category.removePreference(iconLocationList);
        	category.removePreference(iconColorList);
        	category.removePreference(iconCustomColorPreference);
        }
        
        // Remove Android notification priority for non-Marshmallow  
        if (Build.VERSION.SDK_INT < 23)
        {
        	category.removePreference(priorityList);
        }
        
        // Operating mode 3 does not use these options, so remove them
    	if (operatingMode == 3)
    	{
    		// In mode 3 the flash, colour and recreate options go, the test summary changes, and
    		// the keyword category is detached instead of rebuilt.
    		category.removePreference(flashRateList);
    		category.removePreference(colorList);
    		category.removePreference(customColorPreference);
    		category.removePreference(allowRecreatePreference);
    		testScreen.setSummary(getString(R.string.test_screen_mode_summary));
    		pageScreen.removePreference(hangoutsCategory);
    	}
    	else
    	{
    		GTalkFragment.updateKeywordList();
    	}
	}

	/**
	 * Undoes what the page may have left running in the service, by operating mode; keepFlags is
	 * cleared in every mode.
	 */
	@Override
	public void onDestroyView() {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			notificationWarning.setVisibility(View.INVISIBLE);
		
		if (operatingMode == 3)
        {
			LightManagerService.stopTest();
        	ScreenModeActivity.refreshIcons();
        }
        else if (operatingMode == 0)
        {
			// In mode 0, notifications are cancelled and rebuilt only when the service's manager
			// exists.
			if (LightManagerService.notificationManager != null)
			{
				LightManagerService.notificationManager.cancelAll();
	            LightManagerService.refreshLedNotification();
			}
        }
        else if (operatingMode == 1)
        {
        	LightManagerService.stopTest();
    		LightManagerService.refreshLed(false);
        }
		
		LightManagerService.keepFlags = false;
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		
		// Set again because a fragment shown over this one, such as the contact page, may have
		// changed the title.
		getActivity().setTitle(R.string.gtalk_title);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			if (LightManagerService.isNotificationAccessEnabled(MainActivity.appContext))
				notificationWarning.setVisibility(View.INVISIBLE);
			else
				notificationWarning.setVisibility(View.VISIBLE);
		
		// Rebuilding here shows contacts that were added or removed while another fragment was in
		// front.
		GTalkFragment.updateKeywordList();
		
		super.onResume();
	}
}
