/*
 * Dialog that adds one host or one port to the shared server configuration. The mode depends on
 * whether the title passed in the intent equals the add-service or the add-port resource string.
 * On add, it validates the edit box text through ConnectionConfig, stores it with addEntry,
 * finishes and sets the static success flag. If validation or storing fails, the dialog stays open
 * and shows a toast. The return button finishes and clears the flag.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.QL.QLRYHAndroid.tzt.android.app.tztActivityBaseDialog;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;

public class tztActivityUserAddDialog extends tztActivityBaseDialog {
	private TextView titleView5;
	
	private EditText accountEdit;
	private Button addButton,returnButton;
	private LinearLayout addServiceLayout;
	/**
	 * The last text entered in each mode. It is kept even when validation fails, until a port is
	 * added, which clears a refused host so the list shows the new port.
	 */
	public static String hostAccountText="";
	public static String plainAccountText="";

	/**
	 * The same AppConfig.serverConfig object that other screens read, so an entry stored here is
	 * visible to them.
	 */
	private ConnectionConfig serviceData = null;
	
	/**
	 * Static result flag, set true after an entry is stored and false after the return button.
	 * Nothing resets it when the dialog opens, so until one of those happens it keeps the last
	 * dialog's value.
	 */
	public static boolean  addSucceeded=false;
	
	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(AppConfig.getLayoutId(instance, "tzt_jyandhq_add_dialog"));
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                AppConfig.getDrawableId(instance, "tzticon")); 
		// This size does not last, because the second setLayout at the end of onCreate replaces
		// it.
		getWindow().setLayout(AppConfig.screenWidth,  AppConfig.screenWidth*200/320);
				
		serviceData = AppConfig.serverConfig;
		
		titleView5= (TextView)findViewById(AppConfig.getViewId(instance, "tztadddialogtitle"));
		accountEdit = (EditText)findViewById(AppConfig.getViewId(instance, "tztSerViceSZText"));
		
		addButton = (Button)findViewById(AppConfig.getViewId(instance, "tzt_adddialog_click"));
		returnButton = (Button)findViewById(AppConfig.getViewId(instance, "tzt_adddialog_return"));
		
		addServiceLayout = (LinearLayout)findViewById(AppConfig.getViewId(instance, "tztaddservicelayout"));
		
		// The title chooses the mode. If it matches neither resource string, the add button does
		// nothing.
		titleView5.setText(getIntent().getStringExtra("tztHostTextTitle"));
		
		addButton.setOnClickListener(clickListener);
		returnButton.setOnClickListener(clickListener);
		
		
		int width = getWindow().getWindowManager().getDefaultDisplay().getWidth()-20;
		// Final size is the display width less 20 pixels, with a height of 230/320 of the
		// configured screen width. For example, a screenWidth of 480 gives a height of 345.
		getWindow().setLayout(width, AppConfig.screenWidth*230/320);
	}
	
	protected View.OnClickListener clickListener = new View.OnClickListener()
	{
		public void onClick(View v){
			
			if (v.getId() == AppConfig.getViewId(instance, "tzt_adddialog_click")) {
				
				String titleText=titleView5.getText().toString();
				String addservice=getResources().getString(AppConfig.getStringId(instance, "tzt_addservice"));
				String addduankou=getResources().getString(AppConfig.getStringId(instance, "tzt_addduankou"));
				// addfaild is shown whole for empty input but cut to its first four characters
				// when addEntry refuses, so the resource must be at least four characters long.
				String addfaild=getResources().getString(AppConfig.getStringId(instance, "tzt_addfaild"));
				
				if (titleText.compareTo(addservice) == 0) {
					hostAccountText=accountEdit.getText().toString();

					// The dialog closes only when the address is valid and addEntry also returns
					// true.
					if(serviceData.isValidIp(hostAccountText))
					{
						if (serviceData.addEntry("H", hostAccountText)) 
						{
							tztActivityUserAddDialog.this.finish();
							addSucceeded=true;
						}
						else
						{
							Toast.makeText(tztActivityUserAddDialog.this, addfaild.substring(0, 4), Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						String addfaildformat= getResources().getString(AppConfig.getStringId(instance, "tzt_addfaildformat"));
						String addfaildycz= getResources().getString(AppConfig.getStringId(instance, "tzt_addfaildycz"));
						
						// Empty input gets the plain failure message. A non-empty invalid address
						// with an empty host list shows no toast at all.
						if (hostAccountText == null || hostAccountText.length() == 0) 
						{
							Toast.makeText(tztActivityUserAddDialog.this, hostAccountText+addfaild+"", Toast.LENGTH_LONG).show();
						}
						else if (serviceData.hosts.size() > 0)
						{
							// Only the first host in the list is compared. A match gives the
							// addfaildycz message; any other text gets the combined
							// already-exists-or-bad-format message, even if it is only malformed.
							if (hostAccountText.compareTo(serviceData.hosts.get(0)) == 0)
							{
								Toast.makeText(tztActivityUserAddDialog.this, hostAccountText+addfaildycz+"", Toast.LENGTH_LONG).show();
								// Returning here skips the port branch. The empty-input case does
								// not return, but the port branch still runs only when the title
								// equals the port string.
								return;
							}
							else
							{
								Toast.makeText(tztActivityUserAddDialog.this, hostAccountText+"已存在"+"或"+addfaildformat+"", Toast.LENGTH_LONG).show();
								return;
							}
						}
					}
								
				}
				
				// Port branch mirrors the host branch, using isValidPort, entry type P and the
				// ports list. On success it also clears the static host text.
				if (titleText.compareTo(addduankou) == 0) {
				
					plainAccountText=accountEdit.getText().toString();
					
					if (serviceData.isValidPort(plainAccountText)) 
					{
						if (serviceData.addEntry("P", plainAccountText)) 
						{
							tztActivityUserAddDialog.this.finish();
							hostAccountText="";
							addSucceeded=true;
						}
						else
						{
							Toast.makeText(tztActivityUserAddDialog.this, addfaild.substring(0, 4), Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						String addfaildformat= getResources().getString(AppConfig.getStringId(instance, "tzt_addfaildformat"));
						String addfaildycz= getResources().getString(AppConfig.getStringId(instance, "tzt_addfaildycz"));
						
						if (plainAccountText == null || plainAccountText.length() == 0) 
						{
							Toast.makeText(tztActivityUserAddDialog.this, plainAccountText+addfaild+"", Toast.LENGTH_LONG).show();
						}
						else if (serviceData.ports.size() > 0)
						{
							// As with hosts, only ports.get(0) is compared to choose between the
							// two messages.
							if (plainAccountText.compareTo(serviceData.ports.get(0)) == 0)
							{
								Toast.makeText(tztActivityUserAddDialog.this, plainAccountText+addfaildycz+"", Toast.LENGTH_LONG).show();
							}
							else
							{
								Toast.makeText(tztActivityUserAddDialog.this, plainAccountText+"已存在"+"或"+addfaildformat+"", Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				
				
			}else if (v.getId() == AppConfig.getViewId(instance, "tzt_adddialog_return")) {
				
				tztActivityUserAddDialog.this.finish();
				
				// Marks the dialog as cancelled; the flag is written after finish is requested.
				addSucceeded=false;
				
			}
		
		}

	};
	
	
}
