/*
 * Form-backing bean carrying two separately bound multipart uploads, a slot for a file-format
 * error message, and a flag for redirect-after-post.
 */
package com.ralvovio.emdt.spring;

import org.springframework.web.multipart.MultipartFile;

public class DOMDocumentUploadBean
{
	private MultipartFile document;
	
	private String fileFormatError;

	private MultipartFile file;
	
	/**
	 * Stays false unless a binder or controller sets it.
	 */
	private boolean prgRedirect = false;
	
	public boolean isPrgRedirect()
	{
		return prgRedirect;
	}

	public void setPrgRedirect(boolean prgRedirect)
	{
		this.prgRedirect = prgRedirect;
	}

	public String getFileFormatError() {
		return fileFormatError;
	}

	public void setFileFormatError(String fileFormatError) {
		this.fileFormatError = fileFormatError;
	}

	public MultipartFile getDocument()
	{
		return document;
	}

	public void setDocument(MultipartFile document)
	{
		this.document = document;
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
