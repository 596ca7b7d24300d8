/*
 * Plain public fields carrying the SDK callback, Android handles, and a result string with its
 * flag.
 */
package com.garvitia.android.others;

import android.app.Activity;
import android.content.Context;

import com.garvitia.android.common.InterfaceCallbackSdk;

public class BoilerplateMain
{
	public String process 					= "";
	
	/**
	 * Left null, WebApi's request outcomes reach nobody.
	 */
	public InterfaceCallbackSdk InterfaceCallbackSdk_	= null;
	public Activity Activity_					= null;
	public Context Context_						= null;
	public String url_result					= "";
	public String flag							= "";
	
	public static BoilerplateMain init()
	{
		return new BoilerplateMain();
	}
}
