/*
 * Spring property editor that turns an uploaded multipart file or a raw byte array into a parsed
 * DOM document, which becomes the editor's value. A MultipartFile is read into bytes and passed
 * back through setValue, so both kinds of input share the byte-array path. Read or parse failures
 * are logged and rethrown as IllegalArgumentException.
 */
package com.ralvovio.emdt.spring;

import com.ralvovio.xml.DOMDocumentPropertyEditor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

public class DOMDocumentMultipartFileEditor extends DOMDocumentPropertyEditor
{
	private final static Logger log = LoggerFactory.getLogger(DOMDocumentMultipartFileEditor.class);

	@Override
	public void setValue(final Object value) 
	{
		if (value instanceof MultipartFile)
		{
			final MultipartFile multipartFile = (MultipartFile) value;
			
			try 
			{
				// Re-enter with the raw bytes so they get parsed below
				setValue(multipartFile.getBytes());
			}
			catch (final Exception e)
			{
				final String msg = "Cannot read contents of multipart file : " + e.getMessage();
				log.error(msg, e);
				throw new IllegalArgumentException(msg, e);
			}
		}
		else if (value instanceof byte[])
		{
			// An empty array is skipped and the previous value stays; any other value type, null
			// included, is ignored in the same way.
			if (((byte[])value).length > 0) 
			{
				try 
				{
					super.setValue(parseDocument((byte[])value));
				}
				catch (final Exception e)
				{
					final String msg = "Cannot read contents of multipart file : " + e.getMessage();
					log.error(msg, e);
					throw new IllegalArgumentException(msg, e);
				}
			}
		}
	}
}
