/*
 * Serves the console page at /dev/bamoe-web-console by filling the view model from the injected
 * ApplicationSettings and returning the view name bamoeSpringBootWebConsole.
 */
package com.ibm.bamoe.spring.boot.webconsole.controller;

import com.ibm.bamoe.spring.boot.webconsole.settings.ApplicationSettings;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.server.ResponseStatusException;

@Controller
@Profile({"dev", "development"})
public class WebConsoleController {

    private ApplicationSettings applicationSettings;


    @Autowired
    public WebConsoleController(ApplicationSettings applicationSettings) {
        this.applicationSettings = applicationSettings;
    }

    @GetMapping("/dev/bamoe-web-console")
    public String devWebConsole(Model model) {
        // The enabled flag is checked again on each request, so a request gets 403 Forbidden
        // instead of the page whenever the settings report the console as disabled.
        if (!applicationSettings.isWebConsoleEnabled()) {
            throw new ResponseStatusException(HttpStatus.FORBIDDEN, "BAMOE Spring Boot Web Console is disabled");
        }

        model.addAttribute("devUiUrl", applicationSettings.getKogitoDevUiUrl());
        model.addAttribute("dataIndexUrl", applicationSettings.getKogitoDataIndexUrl());
        model.addAttribute("users", applicationSettings.getUsersList());
        model.addAttribute("appOrigin", "http://%s:%d".formatted(applicationSettings.getAddress(), applicationSettings.getPort()));
        // A root context path "/" is handled apart so the path does not start with "//"; a context
        // path of "/app" gives "/app/dev/standalone.js".
        model.addAttribute("jsEntrypointPath", applicationSettings.getContextPath().equals("/") ? "/dev/standalone.js" : applicationSettings.getContextPath() + "/dev/standalone.js");

        return "bamoeSpringBootWebConsole";
    }
}
