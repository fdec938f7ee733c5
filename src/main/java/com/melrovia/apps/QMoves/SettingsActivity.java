/*
 * Settings screen for the user's home and work addresses, which are stored as serialized
 * SavedPlace strings through ConfigManager. populateList loads both addresses into a two-row list,
 * and tapping a row opens DialogFragmentActivity for that address type with a matching request
 * code. When the dialog returns RESULT_OK, onActivityResult takes the chosen address from
 * StringStash, deserializes and saves it, then rebuilds the list. The static load and save methods
 * take any Context and also hold the DESTINATION_ constants that SearchResultActivity uses.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.common.FileLogger;
import app.common.FontUtils;
import app.common.StringStash;
import app.map.SavedPlace;

import com.melrovia.apps.QMoves.config.ConfigManager;
import com.melrovia.apps.QMoves.config.PreferenceKeys;
import com.melrovia.apps.dialog.DialogFragmentActivity;

import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity
{
	/**
	 * Set from getClass().getName() in onCreate and used as the log tag, the static methods
	 * included.
	 */
	private static String className = "";
	
	public static final int DESTINATION_HOME = 1;
	
	public static final int DESTINATION_WORK = 2;
			
	public static final int DESTINATION_ANY = 3;
	
	/**
	 * Request codes tell onActivityResult which address the dialog was opened for.
	 */
	public static final int REQUEST_HOME_ADDRESS = 4000;
	
	public static final int REQUEST_WORK_ADDRESS = 4001;
	
	public static class WellKnownAddress
	{
		int type;
		/**
		 * Null when nothing is stored or the stored text fails to deserialize.
		 */
		SavedPlace address;
	}
	
	private SettingsAdapter settingsAdapter;
	private ArrayList<WellKnownAddress> addressItems;
	
	private Context appContext = null;
	
	
	private void closeActivity()
	{
		finish();
	}
	
	private void populateList()
	{
		// declare an array with the content for the list
		addressItems = new ArrayList<WellKnownAddress>(2);
		
		WellKnownAddress homeItem = new WellKnownAddress();
		
		homeItem.type = DESTINATION_HOME;
		homeItem.address = loadWellKnownAddress(appContext, DESTINATION_HOME);
		
		addressItems.add(homeItem);
		
		WellKnownAddress workItem = new WellKnownAddress();
		
		workItem.type = DESTINATION_WORK;
		workItem.address = loadWellKnownAddress(appContext, DESTINATION_WORK);
		
		addressItems.add(workItem);
				
		settingsAdapter = new SettingsAdapter(appContext, SettingsActivity.this, R.layout.settingsItem, addressItems);
		
		// get a reference to the view and set the content
		ListView lv = findViewById(R.id.settingsList);
		lv.setAdapter(settingsAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				if(addressItems != null)
				{
					// Opens the dialog for the tapped row's type, so its result comes back to
					// onActivityResult.
					openAddressDialog(addressItems.get(position).type);
				}
			}
		});
		
		// refresh the list
		settingsAdapter.notifyDataSetChanged();
	}
	
	public static SavedPlace loadWellKnownAddress(Context _context, int _typeOfDestination)
	{
		SavedPlace address = null;
		
		try
		{
			// Any type other than DESTINATION_HOME, DESTINATION_ANY included, reads the work key.
			String preferenceKey = (_typeOfDestination == DESTINATION_HOME)
										?
										PreferenceKeys.userHomeAddress
										:
										PreferenceKeys.userWorkAddress;
			
			ConfigManager config = new ConfigManager(_context);
									
			String strSerializedAddress = config.getString(preferenceKey, "");
			
			// An empty or absent value gives null with a warning, not a parse attempt.
			if(strSerializedAddress.length() > 0)
			{
				// we got our serialized data, now try to deserialize it
				address = SavedPlace.fromSerialized(strSerializedAddress);
				if(address == null)
				{
					// error reading or deserializing the data
					FileLogger.error(className, "loadWellknownAddressFromConfig: Couldn't deserialized: " + strSerializedAddress);
				}
			}
			else 
			{
				FileLogger.warning(className, "loadWellknownAddressFromConfig: No address could be read from the config store");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any exception from the config store or parsing also gives null.
			address = null;
		}
		
		return address;
	}
	
	public static boolean saveWellKnownAddress(Context _context, int _typeOfDestination, SavedPlace _address)
	{
		boolean saved = false;
		
		if(_address != null)
		{
			String preferenceKey = (_typeOfDestination == DESTINATION_HOME)
					?
					PreferenceKeys.userHomeAddress
					:
					PreferenceKeys.userWorkAddress;
			
			String serializedAddress = _address.serialize();
			
			ConfigManager config = new ConfigManager(_context);
			
			// The result is whatever ConfigManager.setString reports; a null address gives false
			// without touching the store.
			saved = config.setString(preferenceKey, serializedAddress);
		}
		else
		{
			FileLogger.error(className, "saveWellknownAddressFromConfig: No data to save!");
			saved = false;
		}
		
		return saved;
	}
	
	private void setupActionBar()
	{
		final ActionBar actionBar = getSupportActionBar();
    	actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.settingsTitle);
        
		actionBar.setIcon(R.drawable.settingsIcon);
	}
	
	private void applyFonts()
	{
		ViewGroup root = (ViewGroup) getWindow().getDecorView();
		FontUtils.applyFonts(this, root);
	}

	public void openAddressDialog(int _typeOfAddress)
	{
		Intent newActivity = new Intent(appContext, DialogFragmentActivity.class);
		
		// add the dialog type to the extras
		String callerArg;
		if(_typeOfAddress == SettingsActivity.DESTINATION_HOME)
		{
			callerArg = "DialogFragmentActivity.SelectHomeAddressDialog";
		}
		else
		{
			callerArg = "DialogFragmentActivity.SelectWorkAddressDialog";
		}
		newActivity.putExtra("DialogFragmentActivity.dialogType", callerArg);
		
		// The address type is passed as text, for example "1" for home.
		newActivity.putExtra("DialogFragmentActivity.callerContext", Integer.toString(_typeOfAddress));
		
		// Example: home uses 4000, and every other type uses 4001.
		startActivityForResult(newActivity, (_typeOfAddress == DESTINATION_HOME) ? REQUEST_HOME_ADDRESS : REQUEST_WORK_ADDRESS);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{ 
		super.onActivityResult(requestCode, resultCode, intent);
		if((requestCode == REQUEST_HOME_ADDRESS || requestCode == REQUEST_WORK_ADDRESS) && resultCode == RESULT_OK)
		{
			// The chosen address is read from StringStash, not from the returned intent.
			String strResultAddressString = StringStash.getInstance().take("DialogFragmentActivity.DialogResultAddress");
			if(strResultAddressString != null && strResultAddressString.length() > 0)
			{
				// first deserialize and validate
				SavedPlace pickedAddress = SavedPlace.fromSerialized(strResultAddressString);
				
				if(pickedAddress != null)
				{
					// we have a valid address, time to save it!
					if(requestCode == REQUEST_HOME_ADDRESS)
					{
						saveWellKnownAddress(appContext, DESTINATION_HOME, pickedAddress);
					}
					else if(requestCode == REQUEST_WORK_ADDRESS)
					{
						saveWellKnownAddress(appContext, DESTINATION_WORK, pickedAddress);
					}
					
					// Rebuilding the list reloads both addresses from the store, so the new value
					// is shown.
					populateList();
				}
				else
				{
					FileLogger.warning(className, "Dialog result: error deserializing address");
				}
			}
			else
			{
				FileLogger.warning(className, "onActivityResult: Invalid address");
			}
		}
	} 
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setTheme(R.style.appTheme);
		
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		
		setContentView(R.layout.settingsActivity);
		
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionBarBackground));
		
		appContext = getApplicationContext();
		className = getClass().getName();
		
		setupActionBar();
		applyFonts();
		// appContext and className must be set before this call, because loading addresses uses
		// both.
		populateList();
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == android.R.id.home)
	    {
			closeActivity();
	    }
		else
		{
			return super.onOptionsItemSelected(item);
		}
		
	    return true;
	}	
	
	@Override
	public void onResume() 
	{
		super.onResume();
	}
}
