/*
 * Backing bean for an uploaded file read whole into memory: the multipart field "data" is bound as
 * a byte array by a ByteArrayMultipartFileEditor registered in the controller's init binder.
 */
package com.ralvovio.webapp.admin.spring;

public class FileUploadBean
{
	/**
	 * Null until a file is bound; an empty upload gives an empty array.
	 */
	private byte[] data;

	public byte[] getData()
	{
		return data;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}
}
