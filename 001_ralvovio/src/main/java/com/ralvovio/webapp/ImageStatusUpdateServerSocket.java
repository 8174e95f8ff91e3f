/*
 * Accepts TCP connections on a server socket and hands each one to its own
 * ImageStatusUpdateSocketListener thread, along with an EMDTApplication and an
 * ImagingStatusService. The constructor stores all three in static fields, so every instance
 * shares them and a new instance replaces them. main builds the application by reflection, binds
 * port 8082 and starts the accept loop on a new thread, with the ImagingStatusService bean of the
 * web application's Spring context; WebAppInitialiser calls it at start-up, and close on shutdown,
 * which frees the port and ends the accept loop.
 */
package com.ralvovio.webapp;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.referrals.service.ImagingStatusService;
import com.ralvovio.util.SpringApplicationContext;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageStatusUpdateServerSocket implements Runnable
{
	private static final Logger log = LoggerFactory.getLogger(ImageStatusUpdateServerSocket.class);

	private static ServerSocket serverSocket = null;

	private static EMDTApplication emApplication;
	
	private static ImagingStatusService imagingStatusService;
			
	public ImageStatusUpdateServerSocket(ServerSocket serverSocket, EMDTApplication emApplication, ImagingStatusService imagingStatusService)
	{
		ImageStatusUpdateServerSocket.serverSocket = serverSocket;
		ImageStatusUpdateServerSocket.emApplication = emApplication;
		ImageStatusUpdateServerSocket.imagingStatusService = imagingStatusService;
	}

	@Override
	public void run()
	{
		log.debug("Running imaging server socket thread..");
		Socket socket;
		ImageStatusUpdateSocketListener imageSocketListener;

		// An error on one accept is logged and the loop continues; it ends only when the socket is
		// found closed at the top of an iteration.
		while (true)
		{
			try
			{
				if (!serverSocket.isClosed())
				{
					socket = serverSocket.accept();
					imageSocketListener = new ImageStatusUpdateSocketListener(socket, emApplication, imagingStatusService);

					Thread thread = new Thread(imageSocketListener);
					thread.start();
				} 
				else
				{
					log.debug("Socket closed, quitting thread");
					return;
				}
			} 
			catch (IOException ioe)
			{
				log.error("IOException while listening to Imaging server socket: ", ioe);
			} 
			catch (Exception e)
			{
				log.error("Exception while listening to Imaging server socket: ", e);
			}
		}
	}

	public static void main(String[] args)
	{
		EMDTApplication emApplication = null;
		try
		{
			// A failure here is only logged, leaving emApplication null for the listener threads.
			emApplication = (EMDTApplication) Class.forName("com.ralvovio.emdt.EMDTApplication").newInstance();
		} 
		catch (InstantiationException e)
		{
			log.debug("Instantiation Exception" + e.getMessage());
		} 
		catch (IllegalAccessException e)
		{
			log.debug("Illegal Access Exception" + e.getMessage());
		} 
		catch (ClassNotFoundException e)
		{
			log.debug("Classnot found" + e.getMessage());
			e.printStackTrace();
		}

		try
		{
			serverSocket = new ServerSocket(8082);
		} 
		catch (IOException e1)
		{
			log.error("Unable to listen for imaging status updates on port 8082", e1);
			return;
		}

		// The service comes from the Spring context, so main runs inside the web application
		// (WebAppInitialiser starts it).
		ImageStatusUpdateServerSocket imageStatusUpdateServerSocket = new ImageStatusUpdateServerSocket(serverSocket, emApplication,
				(ImagingStatusService) SpringApplicationContext.getBean("imagingStatusService"));
		Thread a = new Thread(imageStatusUpdateServerSocket);
		a.start();
	}

	/**
	 * Closes the server socket that main opened, if any; the accept loop then finds it closed and
	 * returns.
	 */
	public static void close()
	{
		if (serverSocket != null)
		{
			try
			{
				serverSocket.close();
			}
			catch (IOException e)
			{
				log.error("Unable to close the imaging status server socket", e);
			}
		}
	}
}
