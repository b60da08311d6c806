/*
 * Loads, shows and saves four settings (server IP, server port, store number and cash number) kept
 * in the shared preferences of another installed package. onCreate opens that package's context,
 * fills the fields from the stored values and locks them. LoginClick unlocks the fields and the
 * save button only when the typed password matches a fixed string. SaveClick writes the fields
 * back and ends the process. LoadPreferences and SaveClick both read otherContext, so onCreate
 * must set it first.
 */
package com.dramevik.udpsetup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class UDPSetupActivity extends Activity {
	Context otherContext;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        try {
			// If the package is not installed, the activity finishes and returns before
			// LoadPreferences, which would otherwise use a null otherContext.
			otherContext = createPackageContext("com.pos_v.dramevik", Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			finish();
			return;
		}
		
        LoadPreferences();
        
        Button btnSave = (Button)findViewById(R.id.btnSave);
        // Every field and the save button start disabled, so nothing can be edited or saved until
        // LoginClick succeeds.
        btnSave.setEnabled(false);
        
        EditText edIP = (EditText)findViewById(R.id.edIP);
        EditText edPort = (EditText)findViewById(R.id.edPort);
        EditText edStore = (EditText)findViewById(R.id.edStore);
        EditText edCash = (EditText)findViewById(R.id.edCash);
        
        edIP.setEnabled(false);
        edPort.setEnabled(false);
        edStore.setEnabled(false);
        edCash.setEnabled(false);
    }
    
    public void LoginClick(View cvView){
    	EditText edPass = (EditText)findViewById(R.id.edPass);
    	// A wrong password leaves everything locked and shows no message, so the user can simply
    	// try again.
    	if (edPass.getText().toString().equals("16308238")){
    		Button btnSave = (Button)findViewById(R.id.btnSave);
    		EditText edIP = (EditText)findViewById(R.id.edIP);
    		EditText edPort = (EditText)findViewById(R.id.edPort);
    		EditText edStore = (EditText)findViewById(R.id.edStore);
    		EditText edCash = (EditText)findViewById(R.id.edCash);
    		btnSave.setEnabled(true);
    		edIP.setEnabled(true);
    		edPort.setEnabled(true);
    		edStore.setEnabled(true);
    		edCash.setEnabled(true);
    	}
    }
    
    private void LoadPreferences(){
    	SharedPreferences sharedPreferences = otherContext.getSharedPreferences("RH_DramevikPOSV_INI", Context.MODE_PRIVATE);

    	// Missing keys load as empty strings, so on a first run every field shows blank.
    	String sIP = sharedPreferences.getString("ServerIP", "");
    	String sPort = sharedPreferences.getString("ServerPort", "");
    	String sStore = sharedPreferences.getString("StoreNo", "");
    	String sCash = sharedPreferences.getString("CashNo", "");
    	
    	EditText edIP = (EditText)findViewById(R.id.edIP);
    	edIP.setText(sIP);
    	EditText edPort = (EditText)findViewById(R.id.edPort);
    	edPort.setText(sPort);
    	EditText edStore = (EditText)findViewById(R.id.edStore);
    	edStore.setText(sStore);
    	EditText edCash = (EditText)findViewById(R.id.edCash);
    	edCash.setText(sCash);
    }
    
    public void SaveClick(View cvView){
    	SharedPreferences store = otherContext.getSharedPreferences("RH_DramevikPOSV_INI", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = store.edit();
    	
    	EditText edIP = (EditText)findViewById(R.id.edIP);
    	EditText edPort = (EditText)findViewById(R.id.edPort);
    	EditText edStore = (EditText)findViewById(R.id.edStore);
    	EditText edCash = (EditText)findViewById(R.id.edCash);
    	// Each field is stored as the raw string typed in, with no format check, so the port is
    	// kept as text.
    	editor.putString("ServerIP", edIP.getText().toString());
    	editor.putString("ServerPort", edPort.getText().toString());
    	editor.putString("StoreNo", edStore.getText().toString());
    	editor.putString("CashNo", edCash.getText().toString());
    	
    	// commit writes synchronously, so the values are stored before System.exit below ends the
    	// process.
    	editor.commit();
    	
    	System.exit(0);
    }

    }
