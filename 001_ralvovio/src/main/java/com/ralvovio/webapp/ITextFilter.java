/*
 * Buffers the iText XML that the rest of the chain writes as text and returns it converted to PDF
 * or HTML. doFilter wraps the response in an ITextResponse, runs the chain, and reads the format
 * parameter. It then binds a matching writer to an in-memory buffer, parses the XML through a
 * classpath tag map and copies the bytes to the real output. Non-HTTP requests pass straight
 * through.
 */
package com.ralvovio.webapp;

import com.lowagie.text.DocWriter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.html.HtmlWriter;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.xml.TagMap;
import com.lowagie.text.xml.XmlParser;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ITextFilter implements Filter
{
	private static final Logger log = LoggerFactory.getLogger(ITextFilter.class);
	
	public void destroy()
	{
	}

	/*
	 * Captures the iText XML written by the rest of the chain and
	 * converts it to the requested document format.
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
	{
		if (request instanceof HttpServletRequest)
		{
			log.debug("Handling response with ITextResponse");
			
			HttpServletResponse res = (HttpServletResponse) response;
			ITextResponse itr = new ITextResponse(res);

			// The chain must finish before the buffer is read, since its whole output is the XML
			// parsed below.
			chain.doFilter(request, itr);

			try
			{
				Document doc = new Document();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				String format = getFormat((HttpServletRequest) request);
				
				log.debug("Converting outpult to " + format);
				
				// For html the content type is left as the chain set it; any other value, e.g.
				// format=pdf, gives application/pdf and an attachment named letter.pdf.
				if (!"html".equals(format))
				{
					itr.setContentType("application/" + format);
					itr.setHeader("Content-disposition", "attachment; filename=letter." + format);
				}
				// The returned writer is not kept, but creating it attaches it to doc and bos, so
				// the parse below writes into bos.
				getDocWriter(format, doc, bos);

				String itextXml = itr.getStringWriter().toString().trim();
				
				log.debug(itextXml);
				
				XmlParser.parse(doc, new ByteArrayInputStream(itextXml.getBytes()), getTagMap("itext-tagmap.xml"));
				bos.close();

				// The bytes go to the wrapped response's own stream, which ITextResponse does not
				// intercept.
				ServletOutputStream out = res.getOutputStream();
				out.write(bos.toByteArray());
			}
			catch (Exception e)
			{
				log.error("Unable to create document.", e);
				throw new ServletException(e.getMessage(), e);
			}

		}
		else
		{
			chain.doFilter(request, response);
		}
	}

	private DocWriter getDocWriter(String format, Document doc, OutputStream out) throws DocumentException
	{
		if ("pdf".equals(format))
		{
			// return a PdfWriter for PDF output
			return PdfWriter.getInstance(doc, out);
		}
		else if ("html".equals(format))
		{
			// return a HtmlWriter for HTML output
			return HtmlWriter.getInstance(doc, out);
		}
		else
		{
			return PdfWriter.getInstance(doc, out);
		}
	}

	/**
	 * A missing format parameter means PDF; any other value, empty included, is returned as given.
	 */
	private String getFormat(HttpServletRequest request)
	{
		String val = request.getParameter("format");
		log.debug("requested format is " + val);
		if(val == null) val = "pdf";
		log.debug("returning " + val);
		return val;
	}

	private TagMap getTagMap(String filename)
	{
		// The tag map file is resolved relative to this class's package on the classpath.
		TagMap tm = new TagMap(this.getClass().getResourceAsStream(filename));
		return tm;
	}

	public void init(FilterConfig config) throws ServletException
	{
	}

}
