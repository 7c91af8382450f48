/*
 * Links a social entry's view id name to its web address, and counts the entry as enabled only
 * when an address is present.
 */
package com.gartetra.consumeraswatson.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

@SuppressWarnings({"unused", "WeakerAccess"})
public class SocialObject
{
	private String UIid;
	private String url;
	
	public int getResourceId(Context context)
	{
		// Returns 0 when no name is set or when no view id resource has that name.
		return TextUtils.isEmpty(this.UIid) ? 0 : context.getResources().getIdentifier(this.UIid, "id", context.getPackageName());
	}
	
	public Uri getUrl()
	{
		return TextUtils.isEmpty(this.url) ? null : Uri.parse(this.url);
	}
	
	public Boolean isEnabled()
	{
		return !TextUtils.isEmpty(this.url);
	}
}
