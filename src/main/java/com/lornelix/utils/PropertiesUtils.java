/*
 * Loads a classpath properties file once, in the constructor, and serves its values through typed
 * getters. Getters that take a default return it when the key is absent. The others parse the raw
 * value directly and throw when it is missing or malformed.
 */
package com.lornelix.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtils {
	private Properties properties;
	
	public PropertiesUtils(String propertiesName){
		InputStream input = null;
        try{
        	properties = new Properties();
        	// The leading slash makes the name resolve from the classpath root instead of from
        	// this class's package.
        	input = PropertiesUtils.class.getResourceAsStream("/"+propertiesName);
        	// A missing resource yields null, which leaves the properties empty instead of
        	// failing.
        	if(input != null){
        		properties.load(input);
        	}
        } catch (IOException e) {
            // a missing or unreadable file leaves the properties empty
        } finally{
        	try{
        		if(input != null){
        			input.close();
        		}
        	}catch(IOException e){
        		e.printStackTrace();
        	}
        }
	}
	 
	public final boolean getBooleanPropertiesValue(String key,boolean sedefaultValue){
		 // A present value gives true only for "true" in any letter case, so "yes" or "1" give
		 // false.
		 return properties.getProperty(key) == null?sedefaultValue:Boolean.parseBoolean(properties.getProperty(key));
	}
	 
	public final double getDoublePropertiesValue(String key){
		 // A missing key passes null to the parser, which throws.
		 return Double.parseDouble(properties.getProperty(key));
	}
	 
	 public final Double getDoublePropertiesValue(String key,Double sedefaultValue){
		 // The default is unboxed, so it must be non-null whenever the key may be absent.
		 return properties.getProperty(key) == null?sedefaultValue.doubleValue():Double.parseDouble(properties.getProperty(key));
	 }
	 	 
	 
	 public final float getFloatPropertiesValue(String key){
			return Float.parseFloat(properties.getProperty(key));
	 }
	 
	 public final float getFloatPropertiesValue(String key, float sedefaultValue){
		 	return properties.getProperty(key) == null?sedefaultValue:Float.parseFloat(properties.getProperty(key));
	 }
	 
	 public final int getIntPropertiesValue(String key){
		 return Integer.parseInt(properties.getProperty(key));
	}
	 
	public final int getIntPropertiesValue(String key, int sedefaultValue){
			return properties.getProperty(key) == null?sedefaultValue:Integer.parseInt(properties.getProperty(key));
	}
	
	public final String getStringPropertiesValue(String key){
		return properties.getProperty(key);
	}
	
	public final String getStringPropertiesValue(String key, String sedefaultValue){
			return properties.getProperty(key) == null?sedefaultValue:properties.getProperty(key);
	}
}
