/*
 * Shows the device accounts whose type matches one of three fixed account-type strings and lets
 * the user pick one to set up. `onCreateView` inflates the layout, and `onActivityCreated` finds
 * the list, sizes its bottom margin and fills it. If no account matches, it shows a toast and pops
 * the back stack. Clicking a name that is not yet stored saves a default JSON settings entry for
 * it under the per-account preference. It then records the name in `MainActivity`'s static
 * last-contact fields and replaces the container with `NotificationContactFragment`.
 */
package com.dramevel.lightmanager2;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONObject;

public class GmailAccountFragment extends Fragment
{		
	/**
	 * Static, so it is shared by every instance; it is reassigned on each `onActivityCreated` and
	 * read later by the click handler's error path.
	 */
	private static SharedPreferences preferences;
	private ListView accountList;

	/**
	 * Sets the list's bottom margin from the display height in dp, using the system display
	 * metrics. For example, 1920 px at density 3.0 gives 640 dp, which is over 400, so the margin
	 * is 50 dp, or 150 px.
	 */
	private void adjustListMargin()
	{
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)accountList.getLayoutParams();
		int marginDp = 32, margin;
		// Adding 0.5 and truncating to int rounds the height in dp to the nearest whole number
		// before the thresholds are compared.
		float dp = (int) (dm.heightPixels / dm.density + 0.5);
		if (dp > 720) 
			marginDp = 90;
		else if (dp > 400) 
			marginDp = 50;
		else      
			marginDp = 32; 
		margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDp, dm);
		params.setMargins(0, 0, 0, margin);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// `getView()` is non-null here only because `onCreateView` has already returned the
		// inflated layout.
		accountList = (ListView)getView().findViewById(R.id.lvGmailAccount);		
		getActivity().setTitle(R.string.add_account_title);
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// With the ads flag set the margin is zeroed; otherwise it is sized by screen height.
		if (MainActivity.adsRemoved)
		{
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)accountList.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
		}
		else
			adjustListMargin();

		AccountManager manager = AccountManager.get(MainActivity.appContext); 
		Account[] accounts = manager.getAccounts();
		final ArrayList<String> accountNames = new ArrayList<String>();

		for (Account account : accounts) 
		{
			// Only these three account types are kept, in the order `getAccounts()` returns them;
			// that order is also the adapter order.
			if (account.type.equals("com.google.android.gm.legacyimap") || account.type.equals("com.google.android.gm.pop3") || account.type.equals("com.google.android.gm.exchange"))
				accountNames.add(account.name);
		}
		
		// With nothing to choose from, the fragment removes itself so the user returns to the
		// previous screen.
		if (accountNames.isEmpty())
		{
			Toast.makeText(MainActivity.appContext, MainActivity.appContext.getString(R.string.no_gmail_account), Toast.LENGTH_LONG).show();		

			MainActivity.fragmentManager.popBackStack();
		}
		else
		{
			ArrayAdapter<String> accountAdapter = new ArrayAdapter<String>(MainActivity.appContext, R.layout.account_info, accountNames);
			accountList.setAdapter(accountAdapter);

			accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{ 
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					try
					{
						// The position maps directly into `accountNames` because the adapter was
						// built from that same list.
						String account = accountNames.get(position);

						try
						{
							// `getJSONObject` throws when the key is absent, so the catch block
							// below serves as the path for an account that is not yet stored.
							LightManagerService.getJsonPreference(MainActivity.appContext, MainActivity.appContext.getString(R.string.pref_gmail_by_account)).getJSONObject(account);
							Toast.makeText(MainActivity.appContext, MainActivity.appContext.getString(R.string.account_existed), Toast.LENGTH_LONG).show();	
						}
						catch (Exception e1)
						{
							// The list is popped before the new fragment is pushed, so pressing
							// back from the contact screen skips this list.
							MainActivity.fragmentManager.popBackStack();

							JSONObject j = new JSONObject();
							// The enable flag is stored as the string "1". The other fields take
							// their default values from string resources.
							j.put(MainActivity.appContext.getString(R.string.json_enable), "1");
							j.put(MainActivity.appContext.getString(R.string.json_flash_rate), MainActivity.appContext.getString(R.string.gmail_flashrate_defaultvalue));
							j.put(MainActivity.appContext.getString(R.string.json_color), MainActivity.appContext.getString(R.string.gmail_color_defaultvalue));
							j.put(MainActivity.appContext.getString(R.string.json_hex_code), MainActivity.appContext.getString(R.string.color_map_pink_default));

							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, MainActivity.appContext.getString(R.string.pref_gmail_by_account), account, j);
							MainActivity.notifyBackupDataChanged(MainActivity.appContext);

							// The new account is recorded in `MainActivity`'s static fields before
							// `NotificationContactFragment` is created, with type 0.
							MainActivity.lastContactName = account;
							MainActivity.lastContactType = 0;

							FragmentTransaction ft = MainActivity.fragmentManager.beginTransaction();						
							ft.replace(R.id.container, new NotificationContactFragment());
							// The back-stack entry is named with the literal string "null", not a
							// null name.
							ft.addToBackStack("null");
							ft.commit();
						}
					}
					catch (Exception e)
					{
						// Any other failure is shown as a toast only while the show-toast
						// preference is true; it defaults to true.
						if (preferences.getBoolean(MainActivity.appContext.getString(R.string.show_toast_key), true))
							Toast.makeText(MainActivity.appContext, "AddAccountActivity onActivityCreated() - " + e.getMessage(), Toast.LENGTH_LONG).show();	
					}
				} 
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// `attachToRoot` is false because the fragment framework attaches the returned view to the
		// container itself.
		return inflater.inflate(R.layout.gmail_account_list, container, false);
	}
}
