/*
 * Spring component that reads server and Kogito endpoint properties, defaulting service URLs to
 * empty strings, the port to 8080 and the address to localhost, and exposes them through getters.
 * It also turns the injected Users entries into a list of id/groups maps.
 */
package com.ibm.bamoe.spring.boot.webconsole.settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ApplicationSettings {

	/**
	 * The trailing colon makes an unset property inject an empty string instead of failing
	 * startup.
	 */
	@Value("${kogito.service.url:}")
	private String kogitoServiceUrl;

	@Value("${kogito.jobs-service.url:}")
	private String kogitoJobsServiceUrl;

	@Value("${kogito.data-index.url:}")
	private String kogitoDataIndexUrl;

	@Value("${kogito.dev-ui.url:}")
	private String kogitoDevUiUrl;

	@Value("${server.port:8080}")
	private int port;

	@Value("${server.address:localhost}")
	private String address;

	@Value("${server.servlet.context-path:}")
	private String contextPath;

	@Value("${bamoe.web-console.enabled:false}")
	private boolean isWebConsoleEnabled;

	private Users users;

	@Autowired
	public ApplicationSettings(Users users) {
		this.users = users;
	}

	public String getKogitoServiceUrl() {
		return kogitoServiceUrl;
	}

	public String getKogitoJobsServiceUrl() {
		return kogitoJobsServiceUrl;
	}

	public String getKogitoDataIndexUrl() {
		// Without a configured Data Index, fall back to this server's own GraphQL endpoint
		if (kogitoDataIndexUrl == null || kogitoDataIndexUrl.isEmpty()) {
			return "http://%s:%d/graphql".formatted(address, port);
		} else {
			return kogitoDataIndexUrl + "/graphql";
		}
	}

	public int getPort() {
		return port;
	}

	public String getAddress() {
		return address;
	}

	public String getContextPath() {
		return contextPath;
	}

	public boolean isWebConsoleEnabled() {
		return isWebConsoleEnabled;
	}

	public String getKogitoDevUiUrl() {
		return kogitoDevUiUrl;
	}

	public List<Map<String, Object>> getUsersList() {
		var users = new ArrayList<Map<String, Object>>();
		this.users.getUsers().entrySet().forEach(entry -> {
			// Map.of throws on a null key or groups value; list order follows the users map's
			// iteration order.
			users.add(Map.of("id", entry.getKey(), "groups", entry.getValue().getGroups()));
		});
		return users;
	}

}
