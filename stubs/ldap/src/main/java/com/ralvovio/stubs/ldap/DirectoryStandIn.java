/*
 * Stand-in for the hospital's LDAP / Active Directory server, which can't be had on this machine.
 * It serves the directory held in directory.ldif (or an LDIF file named on the command line) from
 * UnboundID's in-memory directory server on localhost. As Active Directory does, it accepts a
 * simple bind by user principal name (user@domain): the name is looked up in the
 * userPrincipalName attribute and the bind goes on as the entry found, whose userPassword decides.
 * The users it holds are the ones the LDAP import screen lists and the LDAP login authenticates;
 * their memberOf values name the group entries they sit under, as the per-domain settings expect.
 *
 * Start: java -cp <stubs classpath> com.ralvovio.stubs.ldap.DirectoryStandIn [port [ldif-file]]
 * (port 10389 by default, as /localdirectory.properties names it).
 */
package com.ralvovio.stubs.ldap;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.unboundid.ldif.LDIFReader;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.List;

public class DirectoryStandIn {

	public static final String BASE_DN = "dc=ralvovio,dc=local";

	public static final int DEFAULT_PORT = 10389;

	/** Starts the directory on localhost:port with the entries of the LDIF file, or the bundled ones when null. */
	public static InMemoryDirectoryServer start(int port, File ldif) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
		// Active Directory attributes (sAMAccountName, userPrincipalName, memberOf, ...) are not in
		// the standard schema, so entries are taken as they come.
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("default", InetAddress.getLoopbackAddress(), port, null));
		final InMemoryDirectoryServer[] server = new InMemoryDirectoryServer[1];
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
				SimpleBindRequest bind = request.getRequest();
				String name = bind.getBindDN();
				if (name.indexOf('@') > 0 && !DN.isValidDN(name)) {
					List<SearchResultEntry> found = server[0].search(BASE_DN, com.unboundid.ldap.sdk.SearchScope.SUB,
							Filter.createEqualityFilter("userPrincipalName", name)).getSearchEntries();
					// An unknown principal binds as a name that holds no entry, so the bind fails as
					// invalid credentials.
					String dn = found.size() == 1 ? found.get(0).getDN() : "cn=" + name.replace('@', '_') + "," + BASE_DN;
					request.setRequest(new SimpleBindRequest(dn, bind.getPassword().getValue(), bind.getControls()));
				}
			}
		});
		server[0] = new InMemoryDirectoryServer(config);
		if (ldif != null) {
			server[0].importFromLDIF(true, ldif);
		} else {
			try (InputStream in = DirectoryStandIn.class.getResourceAsStream("directory.ldif")) {
				server[0].importFromLDIF(true, new LDIFReader(in));
			}
		}
		server[0].startListening();
		return server[0];
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File ldif = args.length > 1 ? new File(args[1]) : null;
		InMemoryDirectoryServer server = start(port, ldif);
		System.out.println("Directory stand-in " + BASE_DN + " listening on localhost:" + server.getListenPort()
				+ " with " + server.countEntries() + " entries");
	}
}
