/*
 * The filters registered for requests and the tag libraries: every tag of the .tld files under
 * WEB-INF names a loadable tag class with a setter for each attribute (else the JSPs using it do
 * not compile); the iText filter turns the iText XML of a letter page into a PDF; the session
 * check lets the public pages through, publishes the login domains and sends other requests of a
 * session without a login to the login page.
 */
package com.ralvovio.accounts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvovio.WebAppTestSupport;
import com.ralvovio.webapp.ITextFilter;
import com.ralvovio.webapp.SessionCheckFilter;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class FiltersAndTagsTest extends WebAppTestSupport {

	@Test
	void everyTagOfTheTagLibrariesHasItsClassAndSetters() throws Exception {
		File[] tlds = new File("src/main/webapp/WEB-INF").listFiles((dir, name) -> name.endsWith(".tld"));
		assertEquals(3, tlds.length);
		for (File tld : tlds) {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(tld);
			NodeList tags = doc.getElementsByTagName("tag");
			for (int i = 0; i < tags.getLength(); i++) {
				Element tag = (Element) tags.item(i);
				Class<?> type = Class.forName(tag.getElementsByTagName("tag-class").item(0).getTextContent());
				List<PropertyDescriptor> props = Arrays.asList(Introspector.getBeanInfo(type).getPropertyDescriptors());
				NodeList attributes = tag.getElementsByTagName("attribute");
				for (int j = 0; j < attributes.getLength(); j++) {
					String name = ((Element) attributes.item(j)).getElementsByTagName("name").item(0).getTextContent();
					assertTrue(props.stream().anyMatch(p -> p.getName().equals(name) && p.getWriteMethod() != null), type + "." + name);
				}
			}
		}
	}

	@Test
	void letterPageIsReturnedAsPdf() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		new ITextFilter().doFilter(new MockHttpServletRequest("GET", "/emdt/letters/letter.jsp"), response, new MockFilterChain(new HttpServlet() {
			@Override
			protected void service(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
				resp.getWriter().write("<itext><paragraph>Dear Doctor</paragraph></itext>");
			}
		}));
		assertEquals("application/pdf", response.getContentType());
		assertEquals("attachment; filename=letter.pdf", response.getHeader("Content-disposition"));
		assertTrue(new String(response.getContentAsByteArray(), 0, 5).startsWith("%PDF"));
	}

	@Test
	void sessionCheckLetsPublicPagesThroughAndSendsOthersToTheLogin() throws Exception {
		SessionCheckFilter filter = new SessionCheckFilter();
		filter.init(new MockFilterConfig());
		MockHttpServletRequest open = new MockHttpServletRequest("POST", "/ralvovio/requestpassword.form");
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(open, new MockHttpServletResponse(), chain);
		assertNotNull(chain.getRequest());
		assertEquals(List.of("localdirectory"), open.getSession().getAttribute("domains"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		chain = new MockFilterChain();
		filter.doFilter(new MockHttpServletRequest("GET", "/ralvovio/admin/index.form"), response, chain);
		assertNull(chain.getRequest());
		assertEquals("http://localhost:8080/ralvovio/login.form", response.getRedirectedUrl());
	}
}
