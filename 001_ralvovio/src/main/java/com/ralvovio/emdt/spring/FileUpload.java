/*
 * Form-backing bean for a single multipart upload plus a redirect-after-post flag, which defaults
 * to false.
 */
package com.ralvovio.emdt.spring;

import org.springframework.web.multipart.MultipartFile;

public class FileUpload
{
	private MultipartFile file;
	
	private boolean prgRedirect = false;
	
	public boolean isPrgRedirect()
	{
		return prgRedirect;
	}

	public void setPrgRedirect(boolean prgRedirect)
	{
		this.prgRedirect = prgRedirect;
	}

	public MultipartFile getFile()
	{
		return file;
	}

	public void setFile(MultipartFile file)
	{
		this.file = file;
	}
}
