/*
 * Reads a properties resource from the classpath into a new Properties object and, separately,
 * rewrites one key in a properties file through Apache Commons Configuration. Loading failures
 * never throw; they are logged as warnings and turned into a null result. Save failures are only
 * printed.
 */
package com.ralvovio.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.BuilderParameters;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.io.FileHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for loading properties files from the classpath as well applying changes to properties during runtime.
 * 
 */
public class PropertiesUtils 
{
	
	static Logger log = LoggerFactory.getLogger(PropertiesUtils.class);


	// non-instantiable
	private PropertiesUtils()
	{

	}

	
	/**
	 * Load a properties file from the classpath.
	 * @param fileName name of properties file
	 * 
	 * @return {@link Properties} instance or null if file not found
	 */
	public static Properties getPropertyFile(String fileName)
	{
		Properties props = null;
		InputStream inStream = null;
		try
		{
			// Resolved through this class's class loader, so fileName is a resource name relative
			// to the classpath root.
			inStream = PropertiesUtils.class.getClassLoader().getResourceAsStream(fileName);
			
			// A missing resource yields null without throwing, so callers must handle a null
			// return.
			if (inStream == null)
			{
				log.warn("Unable to open property file " + fileName);
			}
			else
			{
				props = new Properties();
				props.load(inStream);
			}
		}
		catch (FileNotFoundException e)
		{
			log.warn("Unable to open property file " + fileName + ", " + e);
		} 
		catch (IOException e)
		{
			log.warn("Unable to open property file " + fileName + ", " + e);
		}
		finally
		{
			if (inStream != null)
			{
				try
				{
					inStream.close();
				}
				catch (IOException e)
				{
					log.warn("Unable to close property file " + fileName + ", " + e);
				}
			}
		}
		
		return props;
	}
	
	
	/**
	 * Sets a property in the given properties file and saves the file.
	 * 
	 * @param key
	 * @param value
	 * @param fileName
	 */
	public static void changeToUseTest(String key, String value, String fileName)
	{
		// The builder reads the named file when getConfiguration is called.
		FileBasedConfigurationBuilder<PropertiesConfiguration> builder = new FileBasedConfigurationBuilder<>(PropertiesConfiguration.class)
			    .configure(new BuilderParameters[] {
			        new Parameters().properties()
			            .setFileName(fileName)
			    });


		try 
		{
			//The class allows editing the configuration object programmatically
			PropertiesConfiguration config = builder.getConfiguration();
			// setProperty replaces any existing values of the key with the new one.
			config.setProperty(key, value);
			
			FileHandler fileHandler = new FileHandler(config, builder.getFileHandler());
			fileHandler.save();
			
		} 
		catch (ConfigurationException e) 
		{
			// Errors are only printed, so the caller gets no signal that the file was left
			// unchanged.
			e.printStackTrace();
		}
	}
}
