/*
 * Holds an application's display name, package name and icon bitmap, all set once in the
 * constructor and then only read through getters.
 */
package com.dramevel.lightmanager2;

import android.graphics.Bitmap;

public class AppInfo {
	private String name;
	private Bitmap icon;
	private String packageName;
	public AppInfo(String name, String packageName, Bitmap icon) {
		this.name = name;
		this.packageName = packageName;
		this.icon = icon;
	}
	public String getName()
	{
		return name;
	}
	public String getPackageName()
	{
		return packageName;
	}
	public Bitmap getIcon()
	{
		return icon;
	}
}
