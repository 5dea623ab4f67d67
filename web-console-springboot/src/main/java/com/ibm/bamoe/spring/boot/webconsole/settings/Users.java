/*
 * Binds the console's users and their groups from properties under bamoe.web-console.users.
 */
package com.ibm.bamoe.spring.boot.webconsole.settings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * The console's users, bound from the application's properties:
 * {@code bamoe.web-console.users.<id>.groups=group1,group2}.
 */
@Component
@ConfigurationProperties(prefix = "bamoe.web-console")
public class Users {

    /**
     * Keyed by user id; LinkedHashMap keeps the ids in insertion order until a setter call
     * replaces the whole map.
     */
    private Map<String, User> users = new LinkedHashMap<>();

    public Map<String, User> getUsers() {
        return users;
    }

    public void setUsers(Map<String, User> users) {
        this.users = users;
    }

    public static class User {

        /**
         * Starts empty, so a user with no groups property gets an empty list rather than null.
         */
        private List<String> groups = new ArrayList<>();

        public List<String> getGroups() {
            return groups;
        }

        public void setGroups(List<String> groups) {
            this.groups = groups;
        }
    }
}
