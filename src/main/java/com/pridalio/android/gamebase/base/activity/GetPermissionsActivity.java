/*
 * Runs one runtime permission request for PermissionsUtil and reports how it ended. onCreate reads
 * the "permissions" string-list extra and asks the system with request code 10.
 * onRequestPermissionsResult turns the grant array into SUCCESS or FAIL through finishRequest. If
 * the activity is destroyed before that, onDestroy reports DESTROY instead. The resultReported
 * flag is the state that links these paths: once finishRequest has run, onDestroy skips its
 * report.
 */
package com.pridalio.android.gamebase.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pridalio.android.gamebase.R;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.PermissionsUtil;

import java.util.ArrayList;

public class GetPermissionsActivity extends Activity {
	/**
	 * Set only by finishRequest; onDestroy reads it to tell a finished request from one that was
	 * cut short.
	 */
	private boolean resultReported = false;
	
	/**
	 * The flag is set before finish() so that the onDestroy that follows sees it and does not send
	 * a second, DESTROY, result.
	 */
	private void finishRequest(PermissionsUtil.RequestResultType resultType, Exception exception) {
		Logger.d(GetPermissionsActivity.class.getSimpleName(), "requestFinish(" + resultType.toString() + ")");
		PermissionsUtil.deliverResult(resultType, exception);
		resultReported = true;
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d(GetPermissionsActivity.class.getSimpleName(), "GetPermissionsActivity.onCreate()");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_get_permissions);
		
		Intent intent = getIntent();
		
		try {
			// A missing extra gives null here, so toArray on the next line throws and the catch
			// turns that into a FAIL result.
			ArrayList<String> permissions = intent.getStringArrayListExtra("permissions");
			String[] permArray = permissions.toArray(new String[0]);
			
			// Must equal the code checked in onRequestPermissionsResult; results with any other
			// code are ignored.
			int requestCode = 10;
			requestPermissions(permArray, requestCode);
		} catch(Exception e){
			Logger.w(GetPermissionsActivity.class.getSimpleName(), "Exception : " + e.getMessage());
			// Reports FAIL and finishes without any permission dialog being shown.
			finishRequest(PermissionsUtil.RequestResultType.FAIL, e);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// simply regard as "DESTROY" if it gets destroyed before reporting result to PermissionsUtil.
		if(!resultReported) {
			PermissionsUtil.deliverResult(
	    		PermissionsUtil.RequestResultType.DESTROY,
	    		new Exception("GetPermissionsActivity has been destroyed!"));
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Builds a debug line such as "onRequestPermissionsResult(10, (A, B), (0, -1))". A null or
		// empty array leaves out its parenthesised group.
		StringBuilder builder = new StringBuilder();
		builder.append("onRequestPermissionsResult(");
		builder.append(requestCode);
		if (permissions != null && permissions.length > 0) {
			builder.append(", (");
			boolean first = true;
			for (String p : permissions) {
				if (!first) {
					builder.append(", ");
				}
				builder.append(p);
				first = false;
			}
			builder.append(")");
		}
		if (grantResults != null && grantResults.length > 0) {
			builder.append(", (");
			boolean first = true;
			for (int g : grantResults) {
				if (!first) {
					builder.append(", ");
				}
				builder.append(g);
				first = false;
			}
			builder.append(")");
		}
		builder.append(")");
		Logger.d(GetPermissionsActivity.class.getSimpleName(), builder.toString());
		
		if(requestCode == 10) {
			// An empty result means the request was interrupted or cancelled; nothing was granted.
			if(grantResults.length == 0) {
				finishRequest(
					PermissionsUtil.RequestResultType.FAIL, new Exception("Permission request cancelled!"));
				return;
			}
			// if any requested permission is denied, then report result as FAIL with the permission number that was not granted to user.
			for(int permissionNum: grantResults) {
				if(permissionNum != PackageManager.PERMISSION_GRANTED) {
					Logger.d(GetPermissionsActivity.class.getSimpleName(), "permissionNum : " + permissionNum);
					String message = "Permission not granted : " + permissionNum;
					// PERMISSION_DENIED (-1) gets a fixed message, while any other non-granted
					// value is named by its number. The first such entry ends the loop, so later
					// entries are not checked.
					if(permissionNum == PackageManager.PERMISSION_DENIED){
						message = "Permission DENIED!";
					}
					finishRequest(
		    			PermissionsUtil.RequestResultType.FAIL, new Exception(message));
					return;
				}
			}
			
			// If all requested permissions are granted, then report result as SUCCESS.
			finishRequest(PermissionsUtil.RequestResultType.SUCCESS, null);
		}
	}
}
