/*
 * Parses a comma-separated "key=value" option string into a map, then reads entries as int or
 * String with a fallback default when a key is absent or, for ints, not numeric.
 */
package com.solrelio.weblink.core.frameencoding;

import java.util.HashMap;
import java.util.Map;

public final class EncoderUtils {
	/**
	 * Parses the provided parameter string and returns the parameter map.
	 * @param encParams comma delimited encoder option=value pairs
	 * @return the parameter map.
	 */
	public static Map<String,String> parseEncoderParams(String encParams)
	{
		Map<String,String> paramMap = new HashMap<String,String>();
		if(encParams != null)
		{
			String []optionStrings = encParams.split(",");
			for(String optionStr : optionStrings) {
				String []components = optionStr.split("=");
				// Only exact pairs are kept: "a=b=c" and "flag" are dropped, and "a=" splits to
				// one part and is dropped too; a repeated key keeps its last value.
				if(components.length==2)
				{
					paramMap.put(components[0].trim(), components[1].trim());
				}
			}
		}
		return paramMap;
	}

	public static int getParam(Map<String, String> paramMap, final String key, final int defaultValue)
	{
		int rv = defaultValue;
		
		String param = paramMap.get(key);
		try
		{
			if(param != null)
			{
				rv = Integer.parseInt(param);
			}
		}
		catch(NumberFormatException e)
		{
			// A non-numeric value such as "fast" falls back to the default rather than throwing.
			rv = defaultValue;
		}
        
        return rv;
	}
	
	public static String getParam(Map<String, String> paramMap, final String key, final String defaultValue)
	{
		String rv = defaultValue;
		String param = paramMap.get(key);
		if(param != null)
		{
			rv = param;
		}
        return rv;
	}

}
