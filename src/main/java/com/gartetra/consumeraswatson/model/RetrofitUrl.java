/*
 * Splits an absolute URL into a base part, a last path segment and decoded query parameters, and
 * can join them back into a URL string. parseFrom reads the query through getUrlParameters, then
 * builds the base path from a URI parse, and retries once with the query encoded when the first
 * parse fails. toUrl reverses the split. Equality and hashing use only the base and the last
 * segment, so two URLs that differ only in their query compare equal.
 */
package com.gartetra.consumeraswatson.model;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RetrofitUrl implements Serializable
{
	private static final long serialVersionUID = 1L;
	public static RetrofitUrl EMPTY = new RetrofitUrl("", "");
	
	public final String baseUrl;
	public final String filePath;
	public final Map<String, String> params;
	/**
	 * Text of the parsed URI kept by parseFrom; null when the object is built through the
	 * two-argument constructor.
	 */
	private String url;
	
	public RetrofitUrl(String baseUrl, String filePath)
	{
		this(baseUrl, filePath, null, null);
	}
	
	public RetrofitUrl(String baseUrl, String filePath, Map<String, String> params, String url)
	{
		this.baseUrl = baseUrl;
		this.filePath = filePath;
		this.params = params;
		this.url = url;
	}
	
	/**
	 * Returns an empty map instead of throwing when the text is not a valid URI; the failure is
	 * only printed.
	 */
	public static Map<String, String> getUrlParameters(String url)
	{
		Map<String, String> params = new HashMap<>();
		{
			try
			{
				params = getUrlParameters(new URI(url));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		return params;
	}
	
	private static Map<String, String> getUrlParameters(URI uri) throws UnsupportedEncodingException
	{
		Map<String, String> params = new HashMap<>();
		if (uri.getQuery() != null)
		{
			// Splits the raw query, so encoded '&' and '=' inside values do not split it, and
			// decodes each key and value afterwards. A repeated key keeps its last value, and a
			// bare key with no '=' maps to an empty value.
			for (String param : uri.getRawQuery().split("&"))
			{
				String[] pair = param.split("=");
				String key;
				String value;
				
				{
					key = URLDecoder.decode(pair[0], "UTF-8");
					StringBuilder str = new StringBuilder();
					if (pair.length > 1)
					{
						// values may themselves contain '=', so rejoin the remaining parts
						for (int id = 1; id < pair.length; id++)
						{
							str.append(pair[id]).append("=");
						}
						
						// Drops the trailing '=' added by the loop: for a=b=c the parts b and c
						// become b=c= and then b=c.
						if (str.toString().endsWith("="))
						{
							str = new StringBuilder(str.substring(0, str.length() - 1));
						}
					}
					value = URLDecoder.decode(str.toString(), "UTF-8");
				}
				
				{
					params.put(key, value);
				}
			}
		}
		
		return params;
	}
	
	public static RetrofitUrl parseFrom(String url)
	{
		RetrofitUrl retrofitUrl = null;
		
		URI uri = null;
		Map<String, String> params = getUrlParameters(url);
		
		String urlBasePath = null;
		{
			try
			{
				uri = new URI(url);
				{
					urlBasePath = uri.getScheme() + "://" + uri.getHost() + uri.getPath();
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		if (urlBasePath == null)
		{
			// retry with the query part encoded
			try
			{
				// Everything after the first '?' is encoded before parsing again. params stays as
				// read from the original text, which is the empty map when that text failed to
				// parse.
				int queryPartOffset = url.indexOf("?") + 1;
				url = url.substring(0, queryPartOffset) + URLEncoder.encode(url.substring(queryPartOffset), "utf-8");
				uri = new URI(url);
				{
					// This base path still carries the encoded query. Since '/' in the query is
					// encoded as %2F, the last slash falls in the path, so filePath holds the
					// final segment plus the query.
					urlBasePath = uri.getScheme() + ":" + uri.getRawSchemeSpecificPart();
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		if (urlBasePath != null)
		{
			// For example, a base path ending in /v1/items gives a baseUrl ending in /v1 and a
			// filePath of items; with no slash at all, null is returned.
			int endOfBaseUrl = urlBasePath.lastIndexOf("/");
			if (endOfBaseUrl != -1)
			{
				String baseUrl = urlBasePath.substring(0, endOfBaseUrl);
				String filePath = urlBasePath.substring(endOfBaseUrl + 1);
				
				retrofitUrl = new RetrofitUrl(baseUrl, filePath, params, uri.toString());
			}
		}
		
		return retrofitUrl;
	}
	
	/**
	 * Values are appended as stored, without re-encoding, in the map's iteration order; the first
	 * parameter gets '?' and later ones '&'.
	 */
	public static String toUrl(RetrofitUrl retrofitUrl)
	{
		StringBuilder params = new StringBuilder();
		{
			if (retrofitUrl.params != null && retrofitUrl.params.keySet().size() > 0)
			{
				for (String paramKey : retrofitUrl.params.keySet())
				{
					params.append((params.toString().contains("?")) ? "&" : "?").append(paramKey).append("=").append(retrofitUrl.params.get(paramKey));
				}
			}
		}
		
		return retrofitUrl.baseUrl + "/" + retrofitUrl.filePath + params;
	}
	
	@Override
	public boolean equals(Object object)
	{
		// Compares only baseUrl and filePath, matching hashCode below; params and url are ignored.
		return this == object || !(object == null || getClass() != object.getClass()) && this.baseUrl.equals(((RetrofitUrl)object).baseUrl) && this.filePath.equals(((RetrofitUrl)object).filePath);
	}
	
	public String getUrl()
	{
		return this.url;
	}
	
	@Override
	public int hashCode()
	{
		int result = 1;
		
		try
		{
			// Combines the two fields that equals uses, so equal objects hash alike; a null field
			// stops the computation and leaves the partial result.
			result = this.baseUrl.hashCode();
			result = 127 * result + this.filePath.hashCode();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return result;
	}
}
