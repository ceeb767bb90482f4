/*
 * Writes one stored return-to-sender message as an HTML fragment, choosing it by the "type" form
 * field, and GET is routed to POST. The message bean is looked up from the request with
 * ReturnToSenderBean.get. When no bean is found, or the type is not recognised, an empty response
 * is flushed and an unknown type is also logged.
 */
package com.telrorix.util;

import com.telrorix.core.ReturnToSenderBean;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ReturnToSenderMessageServlet extends HttpServlet
{
	private static Logger logger = DiceUtilToolBox.initializeLogger();

	// GET requests are handled the same way as POST requests
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		doPost(request, response);
	}

	// Writes the return-to-sender message selected by the "type" form field
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		try
		{
			ReturnToSenderBean returnToSenderBean = ReturnToSenderBean.get(request);
			ServletOutputStream out = response.getOutputStream();
			// These headers stop browsers and proxies from caching the fragment, so each request
			// shows the message stored at that moment.
			response.setHeader("Cache-Control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setDateHeader("Expires", 0);
			response.setContentType ("text/html");

			if(returnToSenderBean != null)
			{
				String type = DiceUtilToolBox.getFormField(request, "type");

				// Print the message that matches the requested message type
				if(type.equals("login"))
				{
					// Only the two login types check for an empty message and wrap it in an info
					// div; the other types print the stored value as it is.
					if(returnToSenderBean.getLoginMessage() != null && returnToSenderBean.getLoginMessage().length() > 0)
					{
						out.print("<div class=\"info\">" + returnToSenderBean.getLoginMessage() + "</div>");
					}
				}
				else if(type.equals("bottomLogin"))
				{
					if(returnToSenderBean.getBottomLoginMessage() != null && returnToSenderBean.getBottomLoginMessage().length() > 0)
					{
						out.print("<div class=\"info\">" + returnToSenderBean.getBottomLoginMessage() + "</div>");
					}
				}
				else if(type.equals("registration"))
				{
					out.print(returnToSenderBean.getRegistrationMessage());
				}
				else if(type.equals("requestingPage"))
				{
					out.print(returnToSenderBean.getRequestingPageMessage());
				}
				else if(type.equals("requestedPage"))
				{
					out.print(returnToSenderBean.getRequestedPageMessage());
				}
				else
				{
					logger.error("Invalid message type found: " + type);
				}
			}
			out.flush();
		}
		catch(Exception e)
		{
			// Errors are logged rather than rethrown, so the client keeps whatever output was
			// already written.
			logger.error(e,e);
		}
	}


}
